/*
 * Shows a list of text rows, each with a tick whose visibility follows a parallel list of Boolean
 * flags. getView reads the text and the flag at the same position and tags the row with its text
 * under R.id.KEY_TAG.
 */
package com.lorriza.apph.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorriza.apph.R;

import java.util.List;

/**
 * Adapter class for a list of text items with a tick
 */
public class CheckAdapter extends ArrayAdapter<String>
{
    /**
     * Supplies the row count and the row text; mSelections must have at least as many entries.
     */
    private List<String> mStrings;
    private List<Boolean> mSelections;
    private int mViewResourceId;

    private LayoutInflater mInflater;

    public CheckAdapter (Context ctx, int viewResourceId, List<String> strings, List<Boolean> selections)
    {
        super(ctx, viewResourceId, strings);
        mInflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mStrings = strings;
        mSelections = selections;
        mViewResourceId = viewResourceId;
    }

    @Override
    public int getCount ()
    {
        return mStrings.size();
    }

    @Override
    public String getItem (int position)
    {
        return mStrings.get(position);
    }

    @Override
    public long getItemId (int position)
    {
        return position;
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent)
    {
        View view = mInflater.inflate(mViewResourceId, null);

        try
        {
            TextView tv = (TextView) view.findViewById(R.id.list_text);
            tv.setText(mStrings.get(position));

            // A true flag shows the tick, and false hides it with INVISIBLE so its space is kept;
            // a null flag fails on unboxing and is caught below.
            ImageView cb = (ImageView) view.findViewById(R.id.list_check);

            //controlla se l'utente ha attivato la tick
            if (mSelections.get(position))
            {
                cb.setVisibility(View.VISIBLE);
            }
            else
            {
                cb.setVisibility(View.INVISIBLE);
            }

            // With the text as the tag, a click handler can tell which entry was tapped without
            // using the position.
            view.setTag(R.id.KEY_TAG, mStrings.get(position));

        }
        catch (Exception e)
        {
            // Errors such as a short mSelections list are logged, and the row is returned
            // unfinished.
            Log.e("Error", e.toString());
        }

        return view;
    }

}
