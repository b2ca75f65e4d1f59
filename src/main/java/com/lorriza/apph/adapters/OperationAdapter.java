/*
 * Renders maintenance operations as list rows. An optional operation's executed state can be
 * toggled through a full-screen confirmation popup, and tapping a row opens a details screen.
 * Toggling runs in two steps. The check button handler stores the operation and button in fields
 * and shows the popup, then the popup's Yes handler reads those fields to call Execute or Abort
 * for the selected car and swap the checkbox image. The car is resolved once when the adapter is
 * built, and the context must be an OperationsActivity for the popup to appear.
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
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorriza.apph.OperationDetailsActivity;
import com.lorriza.apph.OperationsActivity;
import com.lorriza.apph.R;
import com.lorriza.apph.entities.Car;
import com.lorriza.apph.entities.Cars;
import com.lorriza.apph.entities.Operation;
import com.lorriza.apph.entities.Utils;

import java.util.List;

public class OperationAdapter extends ArrayAdapter<String>
{
    private List<Operation> mTags;
    /**
     * Operation the next confirmation acts on. getView writes it for each rendered row, and
     * myCheckListener reassigns it from the button tag just before the popup opens.
     */
    private Operation myOper;
    private LayoutInflater mInflater;
	private int mViewResourceId;
    protected Context m_objTHIS;
    protected PopupWindow popUp;
    private Car myCar;
    /**
     * Check button whose image myDoConfirm swaps after the toggle.
     */
    private ImageButton btnClicked;

    protected View.OnClickListener myCheckListener = new View.OnClickListener() 
    {
        public void onClick(View view) 
        {

			Utils.ItemSelected(view,getContext());

        	myOper = (Operation) view.getTag(R.id.KEY_TAG);
        	// The clicked view is the button itself, and findViewById returns the view it is
        	// called on when that view carries the id.
        	btnClicked = (ImageButton) view.findViewById(R.id.list_button); 

        	// Prompt follows the current state: an operation not yet executed asks with
        	// MSG_MNT_DONE, an executed one with MSG_MNT_TODO.
        	int messageID = R.string.MSG_MNT_DONE;
        	if (myOper.Executed)
        		messageID = R.string.MSG_MNT_TODO;
        	
        	ConfirmSwitch(m_objTHIS.getString(messageID));
        	         	
        }
    };

    protected View.OnClickListener myDetailsListener = new View.OnClickListener() 
    {
		public void onClick(View view)
		{
			Utils.ButtonClicked(view,m_objTHIS);

			// Reads the plain tag getView stores on the row, which is separate from the KEY_TAG
			// set on the check button.
			Operation myOper = (Operation)view.getTag();
    		
    		// Opens OperationDetailsActivity with title, type and note as extras. The context must
    		// be an Activity, which receives any result under request code 56.
    		Intent pubDetails = new Intent();
    		pubDetails.setClass(m_objTHIS,OperationDetailsActivity.class);
    		pubDetails.putExtra("TITLE",myOper.Title);
    		pubDetails.putExtra("TYPE",myOper.Type);
    		pubDetails.putExtra("NOTE",myOper.Note);
    		((Activity) getContext()).startActivityForResult(pubDetails, 56);
		}
    };


    protected View.OnClickListener myCloseConfirm = new View.OnClickListener()
    {
		public void onClick(View view)
		{
			popUp.dismiss();
		} 
    };
    
    protected View.OnClickListener myDoConfirm = new View.OnClickListener()
    {
		public void onClick(View view)
		{
			
			// Branches on the state at confirm time. For example, Executed false calls Execute and
			// shows checkbox_on_7, while Executed true calls Abort and shows checkbox_off_7.
			if (!myOper.Executed)
			{
				myOper.Execute(actContext, myCar.getID());
				btnClicked.setImageResource(R.drawable.checkbox_on_7);
			}
			else
			{
				myOper.Abort(actContext, myCar.getID());
				btnClicked.setImageResource(R.drawable.checkbox_off_7);
			}
			
			
			popUp.dismiss();	
		} 
    };
    
    private Context actContext;
	
    public OperationAdapter(Context ctx, int viewResourceId,List<Operation> items) 
    {
        // The base adapter gets no item list, so the list relies on the overridden getCount and
        // getItem backed by mTags.
        super(ctx, viewResourceId);
        actContext = ctx;
        mInflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mTags = items;
        m_objTHIS = ctx;
        mViewResourceId = viewResourceId;
        // Selected car is captured once here, so a later change of selection is not seen by this
        // adapter.
        myCar = Cars.GetSelectedCar(ctx);
    }

    @Override
    public int getCount() 
    {
        return mTags.size();
    }

    @Override
    public String getItem(int position) 
    {
        return mTags.get(position).Title;
    }

    @Override
    public long getItemId(int position) 
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
    	View view = mInflater.inflate(mViewResourceId, null);
    	
    	myOper = mTags.get(position);
    	
    	// Only optional operations get a wired check button. One already executed is shown checked
    	// and disabled, so it cannot be tapped on a freshly built row.
    	if(myOper.Optional)
    	{
	        ImageButton btnCheck = (ImageButton)view.findViewById(R.id.list_button);
	        btnCheck.setTag(R.id.KEY_TAG,mTags.get(position));
	        btnCheck.setOnClickListener(myCheckListener);
	        if (mTags.get(position).Executed)
	        {
	        	btnCheck.setImageResource(R.drawable.checkbox_on_7);
	        	btnCheck.setEnabled(false);
	        }
    	}
    		
    		ImageView gv = (ImageView)view.findViewById(R.id.list_group);
    		// Type "R" picks mnt_ico_r2x, and any other value falls through to mnt_ico_i2x.
    		if (myOper.Type.equals("R"))
    			gv.setImageResource(R.drawable.mnt_ico_r2x);
    		else
    			gv.setImageResource(R.drawable.mnt_ico_i2x);
    		
	        TextView tv = (TextView)view.findViewById(R.id.list_descri_tipsR);
	        tv.setText(mTags.get(position).Title);
	       
	        TextView tv1 = (TextView)view.findViewById(R.id.list_details);
	        tv1.setText(mTags.get(position).Note);
	        
	        // Row tag carries the Operation itself for myDetailsListener.
	        view.setTag(myOper);
	        view.setOnClickListener(myDetailsListener);
        
        return view;
    }

    
	 protected void ConfirmSwitch(String message)
	 {
	    // inflate the layout of the popup window
	    LayoutInflater inflater = (LayoutInflater) m_objTHIS.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View layout = inflater.inflate(R.layout.popup_confirm, null,true);
	    
        DisplayMetrics dm = new DisplayMetrics(); 
        ((OperationsActivity) m_objTHIS).getWindowManager().getDefaultDisplay().getMetrics(dm); 
        // Sized to the full display in pixels and created focusable, so the popup covers the
        // screen and takes input until dismissed.
        popUp = new PopupWindow(layout, dm.widthPixels, dm.heightPixels, true);
        
		popUp.setBackgroundDrawable(new BitmapDrawable());
		popUp.setOutsideTouchable(false);
	    
		Button btnClose = (Button) layout.findViewById(R.id.btnNo);
		btnClose.setOnClickListener(myCloseConfirm);
		Button btnProceed = (Button) layout.findViewById(R.id.btnYes);
		btnProceed.setOnClickListener(myDoConfirm);
		
		
		FrameLayout back = (FrameLayout) layout.findViewById(R.id.back);
		// Alpha runs from 0 to 255, so 95 leaves the backdrop partly transparent over the screen
		// behind it.
		back.getBackground().setAlpha(95);
		
		TextView txtTitle = (TextView) layout.findViewById(R.id.txtTitle);
	    txtTitle.setText(message);
		
	    // display the popup window
	    ((OperationsActivity) m_objTHIS).findViewById(R.id.ac_listview).post(new Runnable() { 
		
	     public void run() {  
	    	         	     // Showing is posted to the list view, so it runs on a later UI pass
	    	         	     // with that view attached and a window to anchor to.
	    	         	     popUp.showAtLocation((View) ((OperationsActivity) m_objTHIS).findViewById(R.id.ac_listview), Gravity.CENTER, 0, 0);	     
	     }
	     });    
	 }


    
}
