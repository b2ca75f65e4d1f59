/*
 * Shows one text per row and attaches two tags, so a click handler can read both the shown text
 * and a matching hidden value. The strings and tags are parallel lists read at the same position;
 * only mStrings sets the row count and getItem.
 */
package com.lorriza.apph.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lorriza.apph.R;

import java.util.List;

public class DataAdapter extends ArrayAdapter<String>
{
    private List<String> mStrings;
    private List<String> mTags;
    private int mViewResourceId;

    private LayoutInflater mInflater;

    public DataAdapter (Context ctx, int viewResourceId, List<String> strings, List<String> tags)
    {
        super(ctx, viewResourceId, strings);
        mInflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mStrings = strings;
        mTags = tags;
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
            // KEY_TEXT holds the visible text and KEY_TAG the mTags entry at that position; if
            // mTags is shorter, the row keeps its text and KEY_TEXT but gets no KEY_TAG.
            view.setTag(R.id.KEY_TEXT, mStrings.get(position));
            view.setTag(R.id.KEY_TAG, mTags.get(position));
        }
        catch (Exception e)
        {
            Log.e("Error", e.toString());
        }

        return view;
    }
}
