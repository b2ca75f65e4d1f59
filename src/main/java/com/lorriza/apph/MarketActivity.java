/*
 * Fetches from the server the countries available for the car described by the intent extras and
 * lists them, preselecting the user's own country when it appears. onCreate reads the car details,
 * then RequestData builds a pattern from the PATTERN extra and posts the lang command through an
 * AsyncTask that shows and dismisses the progress dialog. Tapping a row starts PlateActivity with
 * the car details, the row's country and ACTION NEW. The result from PlateActivity is forwarded:
 * RESULT_OK with car_id and ACTION, or RESULT_FIRST_USER with an empty intent.
 */
package com.lorriza.apph;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.lorriza.apph.adapters.MarketAdapter;
import com.lorriza.apph.entities.Cars;
import com.lorriza.apph.entities.Code;
import com.lorriza.apph.entities.Countries;
import com.lorriza.apph.entities.Country;
import com.lorriza.apph.entities.RequestMethod;
import com.lorriza.apph.entities.RestClient;
import com.lorriza.apph.entities.User;
import com.lorriza.apph.entities.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class MarketActivity extends Activity
{
    private ListView lstView;
    
    private ImageButton btnBack;
    private ImageButton btnHome;

    /**
     * Car details copied from the launching intent and passed on unchanged to PlateActivity when a
     * row is chosen.
     */
    private String selMY;
    private String selImage;
    private String selModel;
    private String selDiba;
    private String selPattern;
    private String selEngine;
    private String selVIN;
    
    protected Context mobj_THIS;
    
    private ProgressDialog wait;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        getWindow().getAttributes().windowAnimations = R.style.Shift;
        
        setContentView(R.layout.activity_markets);

        btnBack = (ImageButton)findViewById(R.id.btnBack);
        btnBack.setOnClickListener(myBackListener);

        btnHome = (ImageButton)findViewById(R.id.btnHome);
        btnHome.setOnClickListener(myHomeListener);
        
        //If there're no cars, don't show Car button
        if(Cars.GetCars(this).size()==0)
        {
    	  btnHome.setVisibility(View.INVISIBLE);
        }
        
        lstView = (ListView)findViewById(R.id.ac_listview);
       
        mobj_THIS = this;
        
        // Extras are read without a null check, so this activity expects to be launched with them.
        Bundle extras = getIntent().getExtras();

        selMY = extras.getString("MY");
        selModel = extras.getString("MODEL");
        selImage = extras.getString("IMAGE");
        selDiba = extras.getString("DIBA");
        selPattern = extras.getString("PATTERN");
        selEngine = extras.getString("ENGINE");
        selVIN = extras.getString("VIN");
        
        if (Utils.IsAppStarted())
        {
	        RequestData();
        }
        else
        {
    		// Without a started app no request is made, and RESULT_FIRST_USER tells the caller to
    		// unwind.
    		this.setResult(RESULT_FIRST_USER);
    		this.finish();
        }
	}

	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id)
	{
	    Dialog dialog = null;
	    
	    switch(id) 
	    {
	    	case Code.DIALOG_TASKING:
		        wait = new ProgressDialog(MarketActivity.this);
		        wait.setMessage("Loading");
		        wait.setCancelable(true);
		        dialog = wait;
		        break;
	        default:
	            dialog = super.onCreateDialog(id);
	    }    
	    return dialog;
	}
	
	private void RequestData()
	{
        String pubLanguagePattern = "";
        
        // PATTERN must hold at least four pipe fields; fields 1 to 3 are joined with dots and
        // field 0 is dropped. For example a|b|c|d gives b.c.d.
        String[] tmpPatt = selPattern.split("\\|");
        pubLanguagePattern += tmpPatt[1] + ".";
        pubLanguagePattern += tmpPatt[2] + ".";
        pubLanguagePattern += tmpPatt[3];
        
		RestClient client = new RestClient(Code._SRV_WEBPAGE);
	    client.AddParam("command", "lang");
	    // in_prefix is the DIBA extra exactly as received.
	    client.AddParam("in_prefix", selDiba);
	    client.AddParam("in_pattern", pubLanguagePattern);
	    
	    new RequestDataTask().execute(client);
	}
	
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{ 
	    super.onActivityResult(requestCode, resultCode, data); 
	    Intent resultIntent; 
	    switch(requestCode) 
	    { 
	    	case Code.PLATE:
	    		// RESULT_OK passes car_id and ACTION from PlateActivity on to this activity's
	    		// caller and closes this screen.
	    		if (resultCode == Activity.RESULT_OK)
	    		{
		    		resultIntent = new Intent();
		            resultIntent.putExtra("car_id",data.getExtras().getString("car_id"));
		            resultIntent.putExtra("ACTION",data.getExtras().getString("ACTION"));
		            setResult(Activity.RESULT_OK, resultIntent);
		            finish();
	    		}	    		
	    		
	    		// RESULT_FIRST_USER is forwarded with an empty intent, the same code Home sends;
	    		// any other result code keeps the list open.
	    		if (resultCode == RESULT_FIRST_USER)
	    		{
		    	    resultIntent = new Intent();
		    	    setResult(resultCode,resultIntent);
		    	    finish();
	    		}
	    		
	    	    break;
	    } 
	}    
    
    protected View.OnClickListener myBackListener = new View.OnClickListener() 
    {
        @Override
        public void onClick(View v)
        {
        	Utils.ButtonClicked(v, mobj_THIS);
        	// Back returns RESULT_CANCELED, so no car is passed on.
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
    
    protected AdapterView.OnItemClickListener mySelectListener = new AdapterView.OnItemClickListener() 
    {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg)
        {
        	Utils.ItemSelected(view, mobj_THIS);

    		// The tag and text stored on the tapped row view are sent as COUNTRY and MARKET.
    		String tag = (String)view.getTag(R.id.KEY_TAG);
    		String txt = (String)view.getTag(R.id.KEY_TEXT);
        	
    		Intent i = new Intent();
    		i.putExtra("MODEL", selModel);
    		i.putExtra("IMAGE", selImage);
    		i.putExtra("MY", selMY);
    		i.putExtra("DIBA", selDiba);
    		i.putExtra("PATTERN", selPattern);
    		i.putExtra("ENGINE", selEngine);
    		i.putExtra("COUNTRY", tag);
    		i.putExtra("MARKET", txt);
    		i.putExtra("ACTION", "NEW");
    		i.putExtra("VIN", selVIN);

    		i.setClass(getApplicationContext(), com.lorriza.apph.PlateActivity.class);
    		// Started with Code.PLATE so that onActivityResult can forward its answer.
    		startActivityForResult(i, Code.PLATE);
        }
    };

    private class RequestDataTask extends AsyncTask<RestClient, Integer, String> 
    {
        protected String doInBackground(RestClient ... clients) 
        {
            RestClient client = clients[0];
                try 
                {
					// Exceptions are only printed; the response is returned anyway, and
					// onPostExecute treats null as a failed request.
					client.Execute(RequestMethod.POST);
				} 
				catch (Exception e)
				{
					e.printStackTrace();
				}
				
                return client.getResponse();
        }
        
        @Override
        protected void onPreExecute() 
        {    
        	showDialog(Code.DIALOG_TASKING);
        }
 
        @Override
        protected void onPostExecute(String result) 
        {
        	if (result != null)
         	{
        		List<String> list = new ArrayList<String>();
         		List<Country> tags = new ArrayList<Country>();
         		
        		String[] items = result.split(";"); 
        		// newSel is the user's country's row, found once the labels are sorted.
        		int newSel = 0;
        		// The user's country ID and the device language choose the description used later
        		// to find the preselected row.
        		String userCountry = String.valueOf(User.Instance(MarketActivity.this.getApplicationContext()).CountryID());
        		String lang = Locale.getDefault().getLanguage();

        		for (int i=0;i<items.length ; i++) 
        		{
        			// Marker items and empty parts are skipped, and a trailing --EOF-- is cut off
        			// when text comes before it.
        			if (items[i].length()>0 && !items[i].equals("REPLYDATA") && !items[i].equals("REPLYNULL") && !items[i].equals("\n"))
        			{
        				if (items[i].indexOf("--EOF--")>0)
        				{
        					items[i] = items[i].substring(0,items[i].indexOf("--EOF--"));
        				}
        				   
        				// Field 1 is passed as the country ID to both lookups; field 0 is passed
        				// as the third argument of the description lookup.
        				String[] fields = items[i].split("\\|");

        				String ctry_desc = Countries.GetCountryDescById(fields[1], lang, fields[0], mobj_THIS);
        				   
        				Country ctry = Countries.GetCountryById(fields[1], mobj_THIS);
        				if (ctry != null)
        				{
        					// Only countries that resolve get a label and a tag, so the two lists
        					// stay the same length.
        					list.add(ctry_desc);
        					tags.add(Countries.GetCountryById(fields[1], mobj_THIS));
        				}
        			}
        		}
        		// Both lists are sorted, then the user's country description is looked up among
        		// the labels. If it is missing, indexOf gives -1 and Math.max turns that into 0.
        		// For example, sorted labels France, Italy, Spain with the user's description
        		// Italy give 1.
        		Collections.sort(list);
        		Collections.sort(tags);
        		newSel = Math.max(0, list.indexOf(Countries.GetCountryDescById(userCountry, lang, "", mobj_THIS)));
        		   
    		    MarketAdapter adapter = new MarketAdapter(getApplicationContext(), R.layout.list_text_checked_item, list, tags);

    		    // An index of zero gets no explicit selection or scroll; a larger index is marked
    		    // in the adapter and scrolled to once the adapter is set.
    		    if (newSel > 0)
    		    {
    		    	adapter.SelectPosition(newSel);
    		    }
    		    lstView.setAdapter(adapter);
                lstView.setOnItemClickListener(mySelectListener);
                   
                if (newSel > 0)
                {
                    lstView.setSelection(newSel);
                }
        	}
        	else
        	{
        		// A null response shows the request-error toast; the dialog is dismissed in both
        		// branches.
        		Toast.makeText(getApplicationContext(), getResources().getString(R.string.MSG_REQUEST_ERROR), Toast.LENGTH_SHORT).show();
	        }
       	    dismissDialog(Code.DIALOG_TASKING);
 
        }
    }   
	
}
