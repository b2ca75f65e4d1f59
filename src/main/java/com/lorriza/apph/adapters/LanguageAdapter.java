/*
 * Lists publications by their language. Only the size of mStrings is used, to count rows; getItem
 * and getView read mTags at the same position, so mTags must be at least as long. ArrayAdapter is
 * built without a list, so its own storage stays empty and the overrides supply all data.
 */
package com.lorriza.apph.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorriza.apph.R;
import com.lorriza.apph.entities.Pubblication;

import java.util.List;

public class LanguageAdapter extends ArrayAdapter<Pubblication>
{
    private List<String> mStrings;
    private List<Pubblication> mTags;
    private int mViewResourceId;

    private LayoutInflater mInflater;

    public LanguageAdapter (Context ctx, int viewResourceId, List<String> strings, List<Pubblication> items)
    {
        super(ctx, viewResourceId);
        mInflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mStrings = strings;
        mTags = items;
        mViewResourceId = viewResourceId;
    }

    @Override
    public int getCount ()
    {
        return mStrings.size();
    }

    @Override
    public Pubblication getItem (int position)
    {
        return mTags.get(position);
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

        ImageView arrow = (ImageView) view.findViewById(R.id.list_arrow);
        arrow.setVisibility(View.INVISIBLE);

        TextView tv = (TextView) view.findViewById(R.id.list_descri_tipsR);
        tv.setText(mTags.get(position).Language);

        TextView tv1 = (TextView) view.findViewById(R.id.list_details);
        // The description is filled in but kept INVISIBLE, like the arrow, so only the language
        // shows while the layout keeps its spacing.
        tv1.setVisibility(View.INVISIBLE);
        tv1.setText(mTags.get(position).Description);

        return view;
    }
}
