/*
 * Binds a list of cars to list rows and turns taps on those rows into navigation. getView fills
 * each row from the Car at the same position and stores that car's ID as a tag on the row, its
 * edit button and its inner item layout; the two click listeners read that tag back. A button tap
 * finds the car by ID and opens PlateActivity for a result, with the car's fields as extras. An
 * item tap selects the car through Cars and finishes the hosting activity with RESULT_OK.
 */
package com.lorriza.apph.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorriza.apph.PlateActivity;
import com.lorriza.apph.R;
import com.lorriza.apph.entities.Car;
import com.lorriza.apph.entities.Cars;
import com.lorriza.apph.entities.Code;
import com.lorriza.apph.entities.Utils;

import java.util.List;

public class CarsAdapter extends ArrayAdapter<String>
{
    /**
     * Drives getCount and getItem; mCars is read at the same index, so both lists need the same
     * order and length.
     */
    private List<String> mStrings;
    private List<Car> mCars;
    private int mViewResourceId;

    private LayoutInflater mInflater;

    public CarsAdapter (Context ctx, int viewResourceId, List<String> strings, List<Car> items)
    {
        super(ctx, viewResourceId, strings);
        mInflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mStrings = strings;
        mCars = items;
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
        // A new row is inflated on every call and convertView is not reused, so tags and listeners
        // are set fresh each time.
        View view = mInflater.inflate(mViewResourceId, null);
        Car myCar = mCars.get(position);

        try
        {
            TextView tv = (TextView) view.findViewById(R.id.list_descri_tipsR);
            tv.setText(myCar.getModel());

            TextView td = (TextView) view.findViewById(R.id.list_details);
            td.setText(myCar.getTarga());

            ImageButton btn = (ImageButton) view.findViewById(R.id.list_button);
            // Storing the ID under R.id.KEY_TAG lets myEditCarListener find the car without
            // knowing the row position.
            btn.setTag(R.id.KEY_TAG, myCar.getID());

            //sets tag in case the click happens on empty part of the item
            view.setTag(R.id.KEY_TAG, myCar.getID());

            ImageView tick = (ImageView) view.findViewById(R.id.list_check);

            // INVISIBLE rather than GONE keeps the tick's space in the layout when the car is not
            // selected.
            if (myCar.isSelected())
                tick.setVisibility(View.VISIBLE);
            else
                tick.setVisibility(View.INVISIBLE);

            btn.setOnClickListener(myEditCarListener);

            RelativeLayout item = (RelativeLayout) view.findViewById(R.id.list_item);
            item.setTag(R.id.KEY_TAG, myCar.getID());
            item.setOnClickListener(mySelectCarListener);
        }
        catch (Exception e)
        {
            // A failure while binding is only logged, and the partly filled row is still returned.
            Log.e("Error", e.toString());
        }

        return view;
    }

    protected View.OnClickListener myEditCarListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The tag holds the integer ID; getCar parses this string back and returns null if no
            // car in mCars has that ID.
            Car myCar = getCar(v.getTag(R.id.KEY_TAG).toString());

            Intent edit = new Intent();
            // The adapter's context is cast to Activity, so it must be built with an Activity for
            // either listener to work.
            Activity thisActivity = (Activity) getContext();
            edit.setClass(thisActivity, PlateActivity.class);

            edit.putExtra("MY", String.valueOf(myCar.getModelYear()));
            edit.putExtra("MODEL", myCar.getModel());
            edit.putExtra("IMAGE", String.valueOf(myCar.getID()));
            edit.putExtra("DIBA", myCar.getVettura());
            edit.putExtra("PATTERN", myCar.Pattern());
            edit.putExtra("ENGINE", myCar.getEngine());
            edit.putExtra("MARKET", myCar.getCountry());
            edit.putExtra("COUNTRY", myCar.Country());
            // The result comes back to the hosting activity under request code Code.PLATE.
            edit.putExtra("ACTION", "EDIT");
            edit.putExtra("TARGA", myCar.getTarga());
            edit.putExtra("DATA", myCar.getImmatricolazione());
            edit.putExtra("VIN", myCar.getVIN());

            thisActivity.startActivityForResult(edit, Code.PLATE);
        }
    };

    protected View.OnClickListener mySelectCarListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // changing car
            Utils.ItemSelected(v, getContext());
            // The tag was set from car.getID(), so parsing its string form gives the ID back, e.g.
            // tag 7 leads to SelectCar(7).
            int CarID = Integer.parseInt(v.getTag(R.id.KEY_TAG).toString());
            Cars.SelectCar(CarID);

            Intent resultIntent = new Intent();
            Activity thisActivity = (Activity) getContext();
            // The result intent carries no extras; the chosen car is already recorded in Cars
            // before the activity finishes.
            thisActivity.setResult(Activity.RESULT_OK, resultIntent);
            thisActivity.finish();
        }
    };

    private Car getCar (String CarID)
    {
        Car myCar = null;
        // Linear scan in list order; the first car with a matching ID is returned.
        for (Car car : this.mCars)
        {
            if (car.getID() == Integer.parseInt(CarID))
            {
                myCar = car;
                break;
            }
        }

        return myCar;
    }

}
