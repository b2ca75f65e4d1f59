/*
 * Lists a car's publications for deletion. Tapping a row or its delete button looks up the
 * publication by its type tag for the selected car and opens a full-screen confirmation popup.
 * Confirming deletes that publication and finishes the PubblicationsActivity. The delete listener
 * stores the found publication in a field that the confirm handler reads, so the confirm acts on
 * the latest tap. Names and type tags are parallel lists read at the same row position.
 */
package com.lorriza.apph.adapters;

import android.content.Context;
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

import com.lorriza.apph.PubblicationsActivity;
import com.lorriza.apph.R;
import com.lorriza.apph.entities.Car;
import com.lorriza.apph.entities.Cars;
import com.lorriza.apph.entities.Pubblication;
import com.lorriza.apph.entities.Utils;

import java.util.List;

public class PubDeleteAdapter extends ArrayAdapter<String>
{
    private List<String> mStrings;
    private List<String> mTags;
    private LayoutInflater mInflater;
    private int mViewResourceId;
    protected View mSelView;
    protected Context mobj_THIS;
    protected PopupWindow popUp;
    /**
     * Publication found by the latest delete tap, read by myDoConfirm.
     */
    protected Pubblication mySelPub;
    /**
     * Car resolved once in the constructor and used both for the lookup and for the delete.
     */
    protected Car myCar;
    
    protected View.OnClickListener myDeleteListener = new View.OnClickListener() 
    {
        public void onClick(View view) 
        {
        	try
        	{
				// The cast throws for any view that is not a RelativeLayout, such as the delete
				// ImageButton, and the empty catch then skips the Utils.ItemSelected call.
				RelativeLayout layout = (RelativeLayout) view;
				Utils.ItemSelected(view,getContext());
			} catch (Exception e) { }
        	
        	// getView sets the type tag on the delete button and on the list_item layout.
        	String pubType = (String) view.getTag(R.id.KEY_TAG);
        	mySelPub = Pubblication.GetCarPubblicationByType(mobj_THIS, pubType,myCar.getID());
        	
            ConfirmDelete();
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
			Utils.ButtonClicked(view,mobj_THIS);
			
			// Deletes for the car captured at construction, then dismisses the popup and finishes
			// the activity rather than updating this adapter's lists.
			mySelPub.Delete(mobj_THIS,myCar.getID());
			
			popUp.dismiss();
						
			
			((PubblicationsActivity) mobj_THIS).finish();
			
			    	
		} 
    };

    public PubDeleteAdapter(Context ctx, int viewResourceId, List<String> names, List<String> items) 
    {
        // The names list also goes to the base adapter, while counts and items come from the
        // overrides over mStrings.
        super(ctx, viewResourceId, names);
        mInflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mStrings = names;
        mTags = items;
        mobj_THIS = ctx;
        myCar = Cars.GetSelectedCar(mobj_THIS);
        mViewResourceId = viewResourceId;
    }

    @Override
    public int getCount() 
    {
        return mStrings.size();
    }

    @Override
    public String getItem(int position) 
    {
        return mStrings.get(position);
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

        // The delete button and the list_item layout both carry type and name tags, so either can
        // supply them to a handler.
        ImageButton btnDL = (ImageButton)view.findViewById(R.id.list_delete);
        btnDL.setTag(R.id.KEY_TAG,mTags.get(position));
        btnDL.setTag(R.id.KEY_TEXT,mStrings.get(position));
        btnDL.setOnClickListener(myDeleteListener);
        // The inflated root also opens the confirmation, so a tap anywhere on the row starts a
        // delete.
        view.setOnClickListener(myDeleteListener);
	        
        RelativeLayout item = (RelativeLayout)view.findViewById(R.id.list_item);
        item.setTag(R.id.KEY_TAG, mTags.get(position));
        item.setTag(R.id.KEY_TEXT, mStrings.get(position));
                
        TextView tv = (TextView)view.findViewById(R.id.list_text);
        tv.setText(mStrings.get(position));
        return view;
    }
    
    
    protected void ConfirmDelete()
	{
	  
		 // inflate the layout of the popup window
	    LayoutInflater inflater = (LayoutInflater) mobj_THIS.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View layout = inflater.inflate(R.layout.popup_confirm, null,true);
	    
        DisplayMetrics dm = new DisplayMetrics(); 
        ((PubblicationsActivity) mobj_THIS).getWindowManager().getDefaultDisplay().getMetrics(dm); 
        // Full-display size and focusable, so the popup covers the screen until No or Yes
        // dismisses it.
        popUp = new PopupWindow(layout, dm.widthPixels, dm.heightPixels, true);
        
		popUp.setBackgroundDrawable(new BitmapDrawable());
		popUp.setOutsideTouchable(false);
	    
		Button btnClose = (Button) layout.findViewById(R.id.btnNo);
		btnClose.setOnClickListener(myCloseConfirm);
		Button btnProceed = (Button) layout.findViewById(R.id.btnYes);
		btnProceed.setOnClickListener(myDoConfirm);
		
		FrameLayout back = (FrameLayout) layout.findViewById(R.id.back);


		// Alpha runs from 0 to 255, so 95 leaves the backdrop partly transparent.
		back.getBackground().setAlpha(95);
	    
	    
        ((PubblicationsActivity) mobj_THIS).findViewById(R.id.ac_listview).post(new Runnable() { 
         
         public void run() {  
        	     // Posted through the list view but anchored to the container view. The activity
        	     // layout must hold both ac_listview and container, or findViewById returns
        	     // nothing to use.
        	     popUp.showAtLocation((View) ((PubblicationsActivity) mobj_THIS).findViewById(R.id.container), Gravity.CENTER, 0, 0);
         }

         });
	}

}
