/*
 * Lets the user pick the language of a publication for the selected car, then returns that
 * publication to the calling activity with its server file name filled in. onCreate reads
 * PUB_TYPE, PUB_NAME and PUB_CODE from the intent. An empty code starts a language-list request;
 * any other code looks up the selected car's publication of that type and goes straight to the
 * file-name request. Both requests run as AsyncTasks that show the shared progress dialog before
 * posting and dismiss it afterwards, and a tapped list row feeds RequestFiles the same way. The
 * activity ends with RESULT_OK plus ITEM and PUB_NAME on success, RESULT_CANCELED from Back, or
 * RESULT_FIRST_USER from Home or when the app is not started.
 */
package com.lorriza.apph;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorriza.apph.adapters.LanguageAdapter;
import com.lorriza.apph.entities.Car;
import com.lorriza.apph.entities.Cars;
import com.lorriza.apph.entities.Code;
import com.lorriza.apph.entities.Pubblication;
import com.lorriza.apph.entities.RequestMethod;
import com.lorriza.apph.entities.RestClient;
import com.lorriza.apph.entities.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LanguageActivity extends Activity 
{
    private ListView lstView;
    
    private ImageButton btnBack;
    private ImageButton btnHome;
    
    /**
     * Listeners and helpers reach the activity through it. It is set in onCreate before any lookup
     * or request uses it.
     */
    protected Context mobj_THIS;

    private TextView txtTitle;
 
    /**
     * Publication type, display name and code from the launching intent; they stay null when the
     * intent carries no extras.
     */
    private String pubType;
    private String pubCode;
    private String pubName;
    
    /**
     * The publication whose file name is being requested; RequestFiles sets it before starting the
     * task, and RequestFileTask.onPostExecute fills in its Filename and returns it.
     */
    private Pubblication selPub;

    /**
     * Progress dialog created once by onCreateDialog; the managed-dialog calls showDialog and
     * dismissDialog reuse it for both kinds of request.
     */
    private ProgressDialog wait;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        // The no-title feature has to be requested before setContentView, otherwise the framework
        // throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().getAttributes().windowAnimations = R.style.Shift;
        
        setContentView(R.layout.activity_pubblications);

        btnHome = (ImageButton)findViewById(R.id.btnHome);
        btnHome.setOnClickListener(myHomeListener);
        
        btnBack = (ImageButton)findViewById(R.id.btnBack);
        btnBack.setOnClickListener(myBackListener);
        
        lstView = (ListView)findViewById(R.id.ac_listview);
        lstView.setOnItemClickListener(mySelectListener);
        
        mobj_THIS = this;

        txtTitle = (TextView)findViewById(R.id.txtTitle);
        
        Bundle extras = getIntent().getExtras();
        if (extras != null) 
        {
        	pubType = extras.getString("PUB_TYPE");
        	pubName = extras.getString("PUB_NAME");
        	pubCode = extras.getString("PUB_CODE");
        }
        
        // This screen reuses the publications layout, whose delete button is hidden here rather
        // than removed, so it still takes up its space.
        ImageButton btnDelete = (ImageButton)findViewById(R.id.btnDelete);
        btnDelete.setVisibility(View.INVISIBLE);
        
        txtTitle.setText(pubName);
        
        // When the app is not started no request is made, and RESULT_FIRST_USER tells the caller
        // to unwind just as Home does.
        if (Utils.IsAppStarted())
        {
	        // Relies on PUB_CODE having been supplied. An empty code means no language is chosen
	        // yet, so the language list is fetched; otherwise the publication for the selected car
	        // and type is resolved and its file requested directly.
	        if (pubCode.equals(""))
	        {
		        RequestData();
	        }
	        else
	        {
	        	Car myCar = Cars.GetSelectedCar(mobj_THIS);
	        	selPub = Pubblication.GetCarPubblicationByType(mobj_THIS, pubType, myCar.getID());
	        	RequestFiles(selPub);
	        }
        }
        else
        {
    		this.setResult(RESULT_FIRST_USER);
    		this.finish();
        }
        
	}    

	/**
	 * Builds the dialog for Code.DIALOG_TASKING the first time showDialog asks for it; it is
	 * cancelable, so the user can dismiss it with Back while a request is still running.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id)
	{
	    Dialog dialog = null;
	    
	    switch(id) 
	    {
	    	case Code.DIALOG_TASKING:
		        wait = new ProgressDialog(LanguageActivity.this);
		        wait.setMessage("Loading");
		        wait.setCancelable(true);
		        dialog = wait ;
		        break;
	        default:
	            dialog = super.onCreateDialog(id);
	    }    
	    return dialog;
	}
	
	private void RequestData()
	{
        // The language pattern is built from the selected car and the publication type, and the
        // server answers with the matching publication records.
        Car car = Cars.GetSelectedCar(this.getApplicationContext());
				
		RestClient client = new RestClient(Code._SRV_WEBPAGE);
	    client.AddParam("command", "publang");
	    client.AddParam("in_pattern", car.PubLangPattern(pubType));	    
	    
	    new RequestDataTask().execute(client);
	}
    
	private void RequestFiles(Pubblication pub)
	{
		RestClient client = new RestClient(Code._SRV_WEBPAGE);
	    client.AddParam("command", "filename");
	    client.AddParam("in_pub_code", pub.Code);
	    // Stored before the task starts, because onPostExecute runs later on the UI thread and
	    // reads this field, not the argument.
	    selPub = pub;
	    new RequestFileTask().execute(client);
	}

    /**
     * Posts the filename command off the UI thread and, when a reply arrives, returns the chosen
     * publication to the caller.
     */
    private class RequestFileTask extends AsyncTask<RestClient, Integer, String> 
    {
        protected String doInBackground(RestClient ... clients) 
        {
            RestClient client = clients[0];
                // Exceptions from the request are only printed; the task still returns whatever
                // response the client holds, and onPostExecute treats null as a failed request.
                try {
					client.Execute(RequestMethod.POST);
				} catch (Exception e) {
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
        	// A null response shows the request-error toast and leaves the activity open; the
        	// dialog is dismissed in both branches.
        	if (result != null)
        	{
        		String filename = ""; 
        		String[] items = result.split(";");  
        		try 
        		{
        		   // The reply is split on semicolons. The markers REPLYDATA and REPLYNULL, empty
        		   // strings and lone newlines are skipped, and the file name is the first pipe
        		   // field of the last record kept. For example REPLYDATA;a.pdf|12;b.pdf|7--EOF--
        		   // gives b.pdf once the EOF marker is cut off.
        		   for (int i=0;i<items.length ; i++) 
        		   {
        			   if (items[i].length()>0 && !items[i].equals("REPLYDATA") && !items[i].equals("REPLYNULL") && !items[i].equals("\n"))
        			   {
        				   // The marker is cut only when some text comes before it, since indexOf
        				   // must be greater than zero.
        				   if (items[i].indexOf("--EOF--")>0)
        				   {
        					   items[i] = items[i].substring(0,items[i].indexOf("--EOF--"));
        				   }
        				   filename = items[i].split("\\|")[0];
        			   }
        		   }
        		   
       		       Intent resultIntent = new Intent();
        		   selPub.Filename = filename;
        		   
    			   // An existing temporary file of that name under the app's pubs/temp folder is
    			   // removed before the result is returned.
    			   File tmpFile = new File("/data/data/com.lorriza.apph/pubs/temp/"+ filename);
    			   if (tmpFile.exists())
    			   {
    				   tmpFile.delete();
    			   }
    			   
        		   // Returns the publication with its Filename set, together with the display
        		   // name; passing it as an Intent extra requires Pubblication to be Serializable
        		   // or Parcelable.
        		   resultIntent.putExtra("ITEM", selPub);
        		   resultIntent.putExtra("PUB_NAME", pubName);
        		   setResult(Activity.RESULT_OK, resultIntent);
        		   finish();
        		   
        		}
        		catch(Exception e)
        		{
        		   // A failure while parsing or returning is only logged, and the activity stays
        		   // open without setting a result.
        		   Log.e("Error", e.toString());
        		}
        	}
        	else
        	{
        		Toast.makeText(getApplicationContext(), getResources().getString(R.string.MSG_REQUEST_ERROR), Toast.LENGTH_SHORT).show();
	        }
       	    dismissDialog(Code.DIALOG_TASKING);
        }
    }
    
    /**
     * Posts the publang command and fills the list with one row per language record in the reply.
     */
    private class RequestDataTask extends AsyncTask<RestClient, Integer, String> 
    {
        protected String doInBackground(RestClient ... clients) 
        {
            RestClient client = clients[0];
                try {
					client.Execute(RequestMethod.POST);
				} catch (Exception e) {
					e.printStackTrace();
				}
                return client.getResponse();
        }
        
        @Override
        protected void onPreExecute() 
        {    
        	showDialog(Code.DIALOG_TASKING);
        }


        @SuppressWarnings("deprecation")
		@Override
        protected void onPostExecute(String result) 
        {
        	if (result != null)
        	{
        		List<String> list = new ArrayList<String>();
         		List<Pubblication> tags = new ArrayList<Pubblication>();
         		
        		String[] items = result.split(";");  
        		try 
        		{
        			
        		   for (int i=0;i<items.length ; i++) 
        		   {
        			   // The same marker filtering and EOF trimming as in RequestFileTask apply to
        			   // each record.
        			   if (items[i].length()>0 && !items[i].equals("REPLYDATA") && !items[i].equals("REPLYNULL") && !items[i].equals("\n"))
        			   {
        				   if (items[i].indexOf("--EOF--")>0)
        				   {
        					   items[i] = items[i].substring(0,items[i].indexOf("--EOF--"));
        				   }
        				   // Each record needs at least five pipe fields: code, type, description,
        				   // language code and language name. A shorter record throws, which ends
        				   // parsing, but the rows added before it are still shown.
        				   String[] fields = items[i].split("\\|");
        				   
        				   Pubblication pub = new Pubblication();
        				   
        				   pub.Code = fields[0];
        				   pub.Type = fields[1];
        				   pub.Description = fields[2];
        				   pub.LangCode = fields[3];
        				   pub.Language = fields[4];
        				   
        				   // The row label is the language code, and the matching publication is
        				   // kept at the same index in tags.
        				   list.add(pub.LangCode);
        		   		   tags.add(pub);
        			   }
        		   }
        		}
        		catch(Exception e)
        		{
        		   Log.e("Error", e.toString());
        		}
        		
    		    // The adapter is set even when no record parsed, which leaves the list empty.
    		    LanguageAdapter adapter = new LanguageAdapter(getApplicationContext(), R.layout.list_dealers_item, list, tags);
        		lstView.setAdapter(adapter);
                lstView.setOnItemClickListener(mySelectListener);
        	}
        	else
        	{
        		Toast.makeText(getApplicationContext(), getResources().getString(R.string.MSG_REQUEST_ERROR), Toast.LENGTH_SHORT).show();
	        }
       	    dismissDialog(Code.DIALOG_TASKING);
        }
    }

    /**
     * Back returns RESULT_CANCELED, so the caller receives no publication.
     */
    protected View.OnClickListener myBackListener = new View.OnClickListener() 
    {
        @Override
        public void onClick(View v)
        {
        	Utils.ButtonClicked(v, mobj_THIS);
        	setResult(RESULT_CANCELED);
        	finish();            	
        }
    };

    /**
     * Home returns RESULT_FIRST_USER, the same code this activity sends when the app is not
     * started.
     */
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
    
    /**
     * Tapping a language row requests the file for that row's publication; the cast relies on the
     * adapter returning Pubblication items.
     */
    protected AdapterView.OnItemClickListener mySelectListener = new AdapterView.OnItemClickListener() 
    {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg)
        {
        	Utils.ItemSelected(view, mobj_THIS);
        	
        	Pubblication listItem = (Pubblication) adapterView.getItemAtPosition(position);
      	    
        	RequestFiles(listItem);
        }
    };
    
}
