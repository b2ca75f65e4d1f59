/*
 * Lists dealers with a flag image, a name, and a line with the distance from a fixed GeoPoint and
 * the address. The point is given once at construction. Each row converts the point's microdegree
 * coordinates to degrees and asks its Dealer for the distance. The unit follows the user's
 * DistanceUM setting, and the row is tagged with the dealer's Code for click handling.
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

import com.google.android.maps.GeoPoint;
import com.lorriza.apph.R;
import com.lorriza.apph.entities.Dealer;
import com.lorriza.apph.entities.User;

import java.util.List;

public class DealersAdapter extends ArrayAdapter<String>
{
    private List<String> mStrings;
    private List<Dealer> mDealers;
    /**
     * Reference position held in microdegrees (E6 integers), as GeoPoint stores it.
     */
    private GeoPoint mPoint;
    private int mViewResourceId;

    private LayoutInflater mInflater;

    public DealersAdapter (Context ctx, int viewResourceId, List<String> strings, List<Dealer> items, GeoPoint thisPoint)
    {
        super(ctx, viewResourceId, strings);
        mInflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mStrings = strings;
        mDealers = items;
        mPoint = thisPoint;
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
            TextView tv = (TextView) view.findViewById(R.id.list_descri_tipsR);
            tv.setText(mStrings.get(position));

            TextView td = (TextView) view.findViewById(R.id.list_details);
            Dealer mydealer = mDealers.get(position);

            //setta la bandierina
            ImageView iv = (ImageView) view.findViewById(R.id.img_item);
            iv.setImageResource(mydealer.getDrawable(Dealer.BitmapTarget.List));

            Double distanceKM = 0.0;
            Double distanceMI = 0.0;
            if (User.Instance(getContext()).DistanceUM().equals("Mi"))
            {
                // Dividing the E6 values by 1E6 gives decimal degrees, e.g. 45123456 becomes
                // 45.123456; longitude is passed before latitude.
                distanceKM = mydealer.Distance(mPoint.getLongitudeE6() / 1E6, mPoint.getLatitudeE6() / 1E6);
                // The km figure is multiplied by 12500/20000 = 0.625, e.g. 8.0 km gives 5.00.
                distanceMI = (distanceKM / 20000) * 12500;
                // %1$.2f prints two decimals; the line reads value, unit label, a dash, then the
                // address.
                td.setText((String.format("%1$.2f", distanceMI)) + " " + User.Instance(getContext()).DistanceUM() + " - " + mydealer.GetAddress());
            }
            else
            {
                distanceKM =  mydealer.Distance(mPoint.getLongitudeE6() / 1E6, mPoint.getLatitudeE6() / 1E6);
                td.setText((String.format("%1$.2f", distanceKM)) + " " + User.Instance(getContext()).DistanceUM() + " - " + mydealer.GetAddress());
            }

            // This is important; this makes easy taking tag in onClick event
            view.setTag(R.id.KEY_TAG, mDealers.get(position).Code);
        }
        catch (Exception e)
        {
            Log.e("Error", e.toString());
        }

        return view;
    }

}
