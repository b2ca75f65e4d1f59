/*
 * Shows one operation's details from the intent extras: its title, its note, and whether it is a
 * replacement or an inspection. LoadData fills the views only when the app is started; Back ends
 * with RESULT_CANCELED and Home with RESULT_FIRST_USER.
 */
package com.lorriza.apph;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorriza.apph.entities.Utils;

public class OperationDetailsActivity extends Activity
{
    private ImageButton btnBack;
    private ImageButton btnHome;

    protected Context mobj_THIS;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        getWindow().getAttributes().windowAnimations = R.style.Shift;
        
        setContentView(R.layout.activity_operation_details);

        btnBack = (ImageButton)findViewById(R.id.btnBack);
        btnBack.setOnClickListener(myBackListener);

        btnHome = (ImageButton)findViewById(R.id.btnHome);
        btnHome.setOnClickListener(myHomeListener);

        mobj_THIS = this;
        if (Utils.IsAppStarted())
        {
            LoadData();
        }
        else
        {
    		// When the app is not started the screen closes at once with RESULT_FIRST_USER, the
    		// same code Home returns.
    		this.setResult(RESULT_FIRST_USER);
    		this.finish();
        }
	}
    
    protected void LoadData()
    {
        TextView title = (TextView)findViewById(R.id.list_title_tips);
        TextView groupLabel = (TextView)findViewById(R.id.list_groupLabel);
        TextView details = (TextView)findViewById(R.id.list_details);
        ImageView group = (ImageView)findViewById(R.id.list_group); 

    	Bundle extras = getIntent().getExtras();
    	
        // Without extras the layout's default texts and image stay. With extras, TYPE must be
        // present, because equals is called on it.
        if (extras != null)
        {
	        title.setText(extras.getString("TITLE"));
	        details.setText(extras.getString("NOTE"));

	        // Only TYPE R shows the replace label and icon; any other value, including an empty
	        // one, shows the inspect pair.
	        if (extras.getString("TYPE").equals("R"))
	        {
	        	groupLabel.setText(R.string.MNT_REPLACE);
	        	group.setImageResource(R.drawable.mnt_ico_r2x);
	        }
	        else
	        {
	        	groupLabel.setText(R.string.MNT_INSPECT);
	        	group.setImageResource(R.drawable.mnt_ico_i2x);
	        }
        }
    }

    
    protected View.OnClickListener myBackListener = new View.OnClickListener() 
    {
        @Override
        public void onClick(View v)
        {
        	Utils.ButtonClicked(v, mobj_THIS);
        	
        	// Back returns RESULT_CANCELED, so the caller stays where it is.
        	setResult(RESULT_CANCELED);
        	finish();            	
        }
    };

    protected View.OnClickListener myHomeListener = new View.OnClickListener() 
    {
        @Override
        public void onClick(View v)
        {
        	Utils.ButtonClicked(v, mobj_THIS);
    		setResult(RESULT_FIRST_USER);
    		finish();
        }
    };
        
}
