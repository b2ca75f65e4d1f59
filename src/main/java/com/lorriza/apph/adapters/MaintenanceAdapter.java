/*
 * Shows a car's maintenance items with a checkbox button each. The user can mark the next pending
 * item done, or an executed item undone, after a confirmation popup. The constructor finds the
 * first item not yet executed, and only that item and executed ones keep an enabled button. A
 * checkbox tap stores the item and button in fields; ConfirmSwitch then shows a full-screen popup
 * whose Yes handler reads those fields, calls Execute or Abort with the selected car's ID, and
 * calls the activity's LoadData. A tap on the row body opens OperationsActivity for that item.
 */
package com.lorriza.apph.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorriza.apph.MaintenanceActivity;
import com.lorriza.apph.OperationsActivity;
import com.lorriza.apph.R;
import com.lorriza.apph.entities.Car;
import com.lorriza.apph.entities.Cars;
import com.lorriza.apph.entities.Code;
import com.lorriza.apph.entities.Maintenance;
import com.lorriza.apph.entities.Utils;

import java.util.List;

public class MaintenanceAdapter extends ArrayAdapter<String>
{
    private Context actContext;
    private List<Maintenance> mTags;
    private int mViewResourceId;
    /**
     * The first item in list order whose Executed is false; it stays null when every item is
     * executed.
     */
    private Maintenance firstFree = null;
    private MaintenanceActivity myActivity;
    protected PopupWindow popUp;
    /**
     * Set by myCheckListener and read by myDoConfirm together with btnClicked, so the popup must
     * open only after both are set.
     */
    private Maintenance myMaint;
    /**
     * Taken once at construction; Execute and Abort use this car's ID even if the selected car
     * changes later.
     */
    private Car myCar;
    private ImageButton btnClicked;
    private LayoutInflater mInflater;
    protected Context m_objTHIS;

    public MaintenanceAdapter (Context ctx, int viewResourceId, List<Maintenance> item)
    {
        // No list is passed to ArrayAdapter; getCount and getItem read mTags instead.
        super(ctx, viewResourceId);

        actContext = ctx;
        // The context must be a MaintenanceActivity, because LoadData and the popup code reach it
        // through casts.
        myActivity = (MaintenanceActivity) actContext;
        mInflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mTags = item;

        m_objTHIS = ctx;
        // The null check keeps the earliest pending item even though the loop runs to the end of
        // the list.
        for (Maintenance mnt : mTags)
        {
            if (!mnt.Executed && firstFree == null)
            {
                firstFree = mnt;
            }
        }

        mViewResourceId = viewResourceId;
        myCar = Cars.GetSelectedCar(ctx);
    }

    @Override
    public int getCount ()
    {
        return mTags.size();
    }

    @Override
    public String getItem (int position)
    {
        return mTags.get(position).Title;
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

        ImageButton btnCheck = (ImageButton) view.findViewById(R.id.list_button);
        btnCheck.setTag(R.id.KEY_TAG, mTags.get(position));

        // Executed items show the checked image and stay enabled so they can be undone; the first
        // pending item stays enabled with the default image; every other pending item is disabled
        // and dimmed.
        if (mTags.get(position).Executed)
            btnCheck.setImageResource(R.drawable.checkbox_on_7);
        else if (!mTags.get(position).equals(firstFree))
        {
            //if this is not the first elemente not done,
            //make it disable (no listener) and lighter
            btnCheck.setEnabled(false);
            btnCheck.setAlpha(50);
        }
        // The listener is attached to every button, but disabled buttons do not deliver clicks.
        btnCheck.setOnClickListener(myCheckListener);

        TextView tv = (TextView) view.findViewById(R.id.list_descri_tipsR);
        tv.setText(mTags.get(position).Title);

        TextView tv1 = (TextView) view.findViewById(R.id.list_details);
        tv1.setText(mTags.get(position).Subtitle(m_objTHIS));

        RelativeLayout item = (RelativeLayout) view.findViewById(R.id.list_item);
        item.setTag(R.id.KEY_TAG, mTags.get(position));
        item.setOnClickListener(mySelectMaintListener);

        return view;
    }

    protected View.OnClickListener myCheckListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Utils.ButtonClicked(v, getContext());
            myMaint = (Maintenance) v.getTag(R.id.KEY_TAG);
            btnClicked = (ImageButton) v.findViewById(R.id.list_button);
            // The prompt matches the direction of the switch: MSG_MNT_DONE for a pending item,
            // MSG_MNT_TODO for an executed one.
            int messageID = R.string.MSG_MNT_DONE;
            if (myMaint.Executed)
                messageID = R.string.MSG_MNT_TODO;
            ConfirmSwitch(m_objTHIS.getString(messageID));
        }
    };

    protected View.OnClickListener mySelectMaintListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Utils.ItemSelected(v, getContext());

            Intent operI = new Intent();
            operI.setClass(actContext, OperationsActivity.class);
            // Only the item's Sigla is passed on; the result returns to the activity under request
            // code Code.OPERATION.
            operI.putExtra("SIGLA", ((Maintenance) v.getTag(R.id.KEY_TAG)).Sigla);
            ((Activity) actContext).startActivityForResult(operI, Code.OPERATION);
        }
    };

    protected View.OnClickListener myCloseConfirm = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            popUp.dismiss();
        }
    };

    protected View.OnClickListener myDoConfirm = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Utils.ButtonClicked(v, getContext());

            if (!myMaint.Executed)
            {
                // Execute or Abort records the change for the stored car ID, and the button image
                // is swapped at once before LoadData runs.
                myMaint.Execute(actContext, myCar.getID());
                btnClicked.setImageResource(R.drawable.checkbox_on_7);
            }
            else
            {
                myMaint.Abort(actContext, myCar.getID());
                btnClicked.setImageResource(R.drawable.checkbox_off_7);
            }

            myActivity.LoadData();

            popUp.dismiss();
        }
    };

    protected void ConfirmSwitch (String sMessage)
    {

        LayoutInflater inflater = (LayoutInflater) m_objTHIS
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.popup_confirm, null, true);

        DisplayMetrics dm = new DisplayMetrics();
        ((MaintenanceActivity) m_objTHIS).getWindowManager().getDefaultDisplay().getMetrics(dm);

        // The popup is as large as the display and focusable; setOutsideTouchable(false) keeps
        // touches outside it from closing it.
        popUp = new PopupWindow(layout, dm.widthPixels, dm.heightPixels, true);
        popUp.setBackgroundDrawable(new BitmapDrawable());

        popUp.setOutsideTouchable(false);

        Button btnClose = (Button) layout.findViewById(R.id.btnNo);
        btnClose.setOnClickListener(myCloseConfirm);

        Button btnProceed = (Button) layout.findViewById(R.id.btnYes);
        btnProceed.setOnClickListener(myDoConfirm);

        //set alpha
        FrameLayout back = (FrameLayout) layout.findViewById(R.id.back);
        // Drawable alpha runs from 0 to 255, so 95 leaves the popup's backing frame partly
        // see-through.
        back.getBackground().setAlpha(95);

        TextView txtTitle = (TextView) layout.findViewById(R.id.txtTitle);
        txtTitle.setText(sMessage);

        // shows the popup from the list view's message queue
        ((MaintenanceActivity) m_objTHIS).findViewById(R.id.ac_listview).post(new Runnable()
        {

            @Override
            public void run ()
            {
                // Runs later on the UI thread, not inside the click callback, and centres the
                // popup over R.id.container with no offset.
                popUp.showAtLocation((View) ((MaintenanceActivity) m_objTHIS).findViewById(R.id.container), Gravity.CENTER, 0, 0);
            }
        });
    }
}
