/*
 * Lists markets by description, ticks the row at the chosen position, and tags each row with its
 * description and a key built from the matching Country. The Country is found by comparing
 * descriptions, not by position, so mStrings and mCountries need not share order.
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
import com.lorriza.apph.entities.Country;

import java.util.List;

/**
 * Adapter class for Market list
 */
public class MarketAdapter extends ArrayAdapter<String>
{
    private List<String> mStrings;
    private List<Country> mCountries;
    private int mViewResourceId;
    /**
     * Defaults to 0, so the first row is ticked until SelectPosition is called; SelectPosition
     * does not notify the list, so rows already shown keep their tick until rebuilt.
     */
    private int mSelectedPosition;

    private LayoutInflater mInflater;

    public MarketAdapter (Context ctx, int viewResourceId, List<String> strings, List<Country> countries)
    {
        super(ctx, viewResourceId, strings);
        mInflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mStrings = strings;
        mCountries = countries;
        mViewResourceId = viewResourceId;
    }

    public void SelectPosition (int iPosition)
    {
        mSelectedPosition = iPosition;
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

            String ctry_desc = mStrings.get(position);
            view.setTag(R.id.KEY_TEXT, ctry_desc);
            Country ctry = getCountry(ctry_desc);
            // The key joins ID and Market with a dot, e.g. ID 3 and market 12 give "3.12".
            view.setTag(R.id.KEY_TAG, ctry.ID() + "." + ctry.Market());

            ImageView cb = (ImageView) view.findViewById(R.id.list_check);

            // Only the selected row's tick is made visible here; other rows keep the visibility
            // the layout gives it.
            if (position == mSelectedPosition)
            {
                cb.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e)
        {
        }

        // Any error, such as no Country matching the description, is ignored, and the row is
        // returned as far as it was bound.
        return view;
    }

    private Country getCountry (String descr)
    {
        Country myCntry = null;
        // Returns the first Country whose GetDescription equals descr, or null when none matches.
        for (Country country : this.mCountries)
        {
            if (country.GetDescription().equals(descr))
            {
                myCntry = country;
                break;
            }
        }

        return myCntry;
    }

}
