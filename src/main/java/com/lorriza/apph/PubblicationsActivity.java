/*
 * Shows the publications stored for the selected car in a list, filling the local database from a
 * web service when it is empty. onCreate either opens a delete list (ACTION PUB_DELETE) or calls
 * RequestData, the central entry point. RequestData first asks for maintenance data when the car
 * has none and mbln_CheckMaint is set. When that task finishes, it clears the flag and calls
 * RequestData again. Next, RequestData either sends the publist request or builds the list from
 * stored rows. onActivityResult handles child screens (language choice, download, delete, car
 * change) by reloading through RequestData or passing RESULT_FIRST_USER up.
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
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.lorriza.apph.SQLite.GlobalSQLiteDB;
import com.lorriza.apph.adapters.PubDeleteAdapter;
import com.lorriza.apph.adapters.PubblicationAdapter;
import com.lorriza.apph.entities.Car;
import com.lorriza.apph.entities.Cars;
import com.lorriza.apph.entities.Code;
import com.lorriza.apph.entities.Maintenances;
import com.lorriza.apph.entities.Pubblication;
import com.lorriza.apph.entities.RequestMethod;
import com.lorriza.apph.entities.RestClient;
import com.lorriza.apph.entities.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PubblicationsActivity extends Activity {

	private ImageButton btnBack;
	private ImageButton btnDelete;
	private ImageButton btnHome;

	/**
	 * Car chosen in onCreate via Cars.GetSelectedCar; every database query and web request in this
	 * class is keyed by its ID or patterns.
	 */
	private Car myCar;
	protected Context mobj_THIS;
	
	private ListView lstView;

	protected PopupWindow popUp;
	
	protected Pubblication mySelPub;
	/**
	 * Stored publication types for the car, reloaded at the start of RequestData and RequestDelete
	 * before being listed.
	 */
	protected List<String> carPubs;
	/**
	 * Set true only in onCreate and cleared only by RequestMaintenanceTask, so maintenance data is
	 * requested at most once per creation, even when the reply stored nothing.
	 */
	protected boolean mbln_CheckMaint;

	/**
	 * Created by onCreateDialog and shown or dismissed by both tasks through the DIALOG_TASKING
	 * id.
	 */
	private ProgressDialog wait;


	protected View.OnClickListener myBackListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Utils.ButtonClicked(v, mobj_THIS);
            // Back reports RESULT_CANCELED, unlike home, so a caller can tell the two apart.
            setResult(RESULT_CANCELED);
			finish();
		}
	};
    protected View.OnClickListener myHomeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Utils.ButtonClicked(v, mobj_THIS);
            // A caller that passes RESULT_FIRST_USER up the chain (as requests CARS, LANGUAGE,
            // PARAGRAPH and PUB_DELETE below do) also closes back toward home.
            setResult(RESULT_FIRST_USER);
            finish();
        }
    };
    protected View.OnClickListener myDeleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Utils.ButtonClicked(v, mobj_THIS);
            // Opens a second instance of this same activity in delete mode; its result comes back
            // under PUB_DELETE, where RESULT_FIRST_USER is passed up and anything else reloads
            // this list.
            Intent intNew = new Intent();
            intNew.setClass(getApplicationContext(), PubblicationsActivity.class);
            intNew.putExtra("ACTION", Code.PUB_DELETE);
            startActivityForResult(intNew, Code.PUB_DELETE);
        }
    };

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
        getWindow().getAttributes().windowAnimations = R.style.Shift;
        setContentView(R.layout.activity_pubblications);
        
        btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(myBackListener);

        lstView = (ListView) findViewById(R.id.ac_listview);
        
        btnHome = (ImageButton) findViewById(R.id.btnHome);
        btnHome.setOnClickListener(myHomeListener);

        btnDelete = (ImageButton) findViewById(R.id.btnDelete);
        btnDelete.setOnClickListener(myDeleteListener);

        // Listeners and result handlers use this as their context; it is set before any click or
        // result can arrive.
        mobj_THIS = this;		
        myCar = Cars.GetSelectedCar(getApplicationContext());

		mbln_CheckMaint = true;
        
        Bundle extras = getIntent().getExtras(); 
    	if (extras != null) {
    		int intParent = extras.getInt("PARENT");
    		if (intParent == Code.PLATE) {
    			
    		}
    		// Delete mode needs the app to be started; otherwise control falls through to the
    		// check below, which closes the screen.
    		int intAction = extras.getInt("ACTION");
    		if (intAction == Code.PUB_DELETE) {
               	if (Utils.IsAppStarted()){
            		Utils.DownloadEnd();
               		// The return skips RequestData, so delete mode never fetches or stores
               		// publications.
               		RequestDelete();
                    return;
            	}
    		}
    	}

    	
    	// When the app is not started, the screen closes at once with the same code the home
    	// button returns.
    	if (Utils.IsAppStarted()){
        	RequestData();
    	} else {
            setResult(Activity.RESULT_FIRST_USER);
            finish();
    	}

    }


    /**
     * Builds the only dialog this class shows, a cancelable "Loading" progress dialog; any other
     * id goes to the default handling.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog obj_Dialog = null;
        switch (id) {
        case Code.DIALOG_TASKING:
	           	wait = new ProgressDialog(this);
	           	wait.setMessage("Loading");
	           	wait.setCancelable(true);
          	obj_Dialog = wait;
          	break; 
        default:
            obj_Dialog = super.onCreateDialog(id);
          } 
          return obj_Dialog;
    }
	private void RequestData(){
		carPubs = Pubblication.GetCarStoredPubblications(getApplicationContext(),myCar.getID());
		// On the first pass with no stored maintenance rows, only the maintenance request is sent;
		// its completion re-enters here with the flag cleared, so the second pass goes on to the
		// publications.
		if ( Maintenances.CountMaintenances(getApplicationContext(), myCar.getID()) == 0 & mbln_CheckMaint ){
			RequestMaintenance();
		}else{
	 		// With no stored publications there is nothing to delete yet, so the delete button is
	 		// dimmed and disabled while the list is fetched with the car's PubPattern.
	 		if ( carPubs.size() == 0){
	 			btnDelete.setAlpha(50);
	 			btnDelete.setClickable(false);
		     	RestClient client = new RestClient(Code._SRV_WEBPAGE);
		        client.AddParam("command", "publist");
		        client.AddParam("in_pattern", myCar.PubPattern());

		        RequestDataTask myRetrieve = new RequestDataTask();
		        myRetrieve.setContext(this);
		        myRetrieve.execute(client);
			}else{
				LoadFromDB();
			}
		}
		
	}
	private void RequestDelete(){
		carPubs = Pubblication.GetCarStoredPubblications(getApplicationContext(),myCar.getID());
	 	// rows and tags stay index-aligned: a publication is added to both or to neither, and only
	 	// those with a non-empty Code are offered for deletion.
	 	List<String> rows = new ArrayList<String>();
        List<String> tags = new ArrayList<String>();
        // Hidden because this screen already is the delete list.
        btnDelete.setVisibility(View.INVISIBLE);
	 	for (String pub : carPubs) {
            Pubblication obj_Pub = Pubblication.GetCarPubblicationByType(getApplicationContext(),pub, myCar.getID());
            if(!obj_Pub.Code.equals("")){
            	rows.add(obj_Pub.Description);
            	tags.add(obj_Pub.Type);
            }
		}
        
        PubDeleteAdapter adapter = new PubDeleteAdapter(this, R.layout.list_pub_item_delete, rows, tags);
        lstView.setAdapter(adapter);

	}
	private void RequestMaintenance(){
     	RestClient client = new RestClient(Code._SRV_WEBPAGE);
        // The field list asks for an id, a group and one column per language; these are the same
        // seven languages that RequestDataTask reads for publications.
        client.AddParam("command", "mnt2");
        client.AddParam("pub_id",myCar.MaintPattern());
        client.AddParam("ctry_id", String.valueOf(myCar.getCountryID()));
        client.AddParam("mnt_fld", "DIZ_ID|DIZ_GROUP|DIZ_IT|DIZ_EN|DIZ_FR|DIZ_DE|DIZ_ES|DIZ_ZH|DIZ_JA");

        RequestMaintenanceTask myRetrieve = new RequestMaintenanceTask();
        myRetrieve.setContext(this);
        myRetrieve.execute(client);

	}
	private void LoadFromDB(){
    	// The button starts disabled and is enabled once any stored publication has a non-empty
    	// Code. For example, with three stored entries and one coded, it ends enabled.
    	btnDelete.setAlpha(50);
    	btnDelete.setClickable(false);
        List<String> rows = new ArrayList<String>();
        for (String pub : carPubs) {
            Pubblication obj_Pub = Pubblication.GetCarPubblicationByType(getApplicationContext(),pub, myCar.getID());
            if(!obj_Pub.Code.equals("")){
            	btnDelete.setClickable(true);
            	btnDelete.setAlpha(255);
            }
            // Unlike RequestDelete, every stored publication is listed, and carPubs serves as the
            // tags in the same order.
            rows.add(obj_Pub.Description);
		}
        PubblicationAdapter adapter = new PubblicationAdapter(this, R.layout.list_pub_item, rows,carPubs);
        lstView.setAdapter(adapter);

	}
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	switch(requestCode){
    		case Code.CARS: if(resultCode==RESULT_OK){
                Intent intent = new Intent();
                // Forwards the car_id extra this activity was started with, so its start intent
                // must carry extras when this result arrives.
                intent.putExtra("car_id", getIntent().getExtras().getString("car_id"));
        		setResult(RESULT_OK,intent);
                finish();
    	      	}
    	      	if (resultCode==Activity.RESULT_FIRST_USER)
    	      	{
    	      		Intent intent = new Intent();
            		setResult(resultCode,intent);
                	finish();
    	      	}
	            break;
    		case Code.LANGUAGE:
    			if (resultCode == RESULT_OK){

    	      		// The language screen returns the chosen Pubblication as the serializable ITEM
    	      		// and its display name as PUB_NAME; it is recorded for this car before the
    	      		// download check.
    	      		Bundle extras = data.getExtras();
    	      		 Pubblication mySelPub = (Pubblication)extras.getSerializable("ITEM");
    	      		 String pubName = extras.getString("PUB_NAME");
    	      		 mySelPub.UpdateInCar(getApplicationContext(), myCar.getID(), pubName );

    		         //download the publication unless its folder already exists
    	 	        String pubPath = "/data/data/com.lorriza.apph/pubs/" + mySelPub.Filename.substring(0, mySelPub.Filename.length() - 4);

    	 	        File dir = new File(pubPath);
    	 	        if(!dir.exists()) {

    	                 Intent intNew = new Intent();
    	                 intNew.setClass(getApplicationContext(), DownloadActivity.class);
    	                 intNew.putExtra("ITEM", mySelPub);
    	                 intNew.putExtra("TITLE", pubName);
    	                 // DownloadActivity answers under DOWNLOAD, handled below: OK reloads the
    	                 // list and CANCELED shows a toast.
    	                 startActivityForResult(intNew, Code.DOWNLOAD);
    	 	        }else{
    	 	        	// another car downloaded it: record its version, as the download does
    	 	        	mySelPub.SetVersion(mobj_THIS, Pubblication.GetVersionByFilename(mySelPub.Filename));
    	 	        	// Marks the install done for this car, then reloads so the list reflects
    	 	        	// it.
    	 	        	mySelPub.InstallCompleted(mobj_THIS,myCar.getID());
    	 	        	RequestData();
    	 	        }
    			}
    	      	if (resultCode==Activity.RESULT_FIRST_USER)
    	      	{
    	      		Intent intent = new Intent();
            		setResult(resultCode,intent);
                	finish();
    	      	}
	            break;
    		case Code.DOWNLOAD:  
    			if (resultCode == RESULT_OK){
    				RequestData();    				
    			}
    			if (resultCode == RESULT_CANCELED){
    				// RESULT_CANCELED from the download means the remote file could not be
    				// fetched; the list is left as it was.
    				Toast.makeText(getApplicationContext(), R.string.MSG_CANT_FIND_REMOTE_FILE, Toast.LENGTH_LONG).show();
    			}
	            break;
    		case Code.MAINTENANCE_DOWNLOAD:  
    			// Only a successful maintenance download triggers a reload.
    			if (resultCode == RESULT_OK){
    				RequestData();    				
    			}
	            break;
    		case Code.PARAGRAPH:
    	      	if (resultCode==Activity.RESULT_FIRST_USER)
    	      	{
    	      		setResult(Activity.RESULT_FIRST_USER);
    	      		finish();
    	      	}
	            break;
    		// Any result other than RESULT_FIRST_USER, including back, returns to the list and
    		// reloads it, so deleted entries disappear.
    		case Code.PUB_DELETE:
    	      	if (resultCode==Activity.RESULT_FIRST_USER)
    	      	{
    	      		setResult(Activity.RESULT_FIRST_USER);
    	      		finish();
    	      	}else{
    	      		//back to list
	            	RequestData();
    	      	}
	            break;    
    		case Code.MODEL_UPDATE: 
               	// Reloads whatever the result code is.
               	RequestData();
	           break;
    	  default:
          break;
    	}
    }
	//Async Task ( Fetch publication list )
	 private class RequestDataTask extends AsyncTask<RestClient, Integer, String> implements IRequestDataTask {
		protected Context parentContext;
	 
		/**
		 * Must be called before execute, since onPostExecute hands parentContext to the adapter.
		 */
		public void setContext(Context context)
		{
		  parentContext = context;
		}
	 
		protected String doInBackground(RestClient... urls) {

	         RestClient client = urls[0];
			 try {
				 // An exception here is only printed; getResponse is returned anyway, and
				 // onPostExecute treats null as a failed request.
				 client.Execute(RequestMethod.POST);  
		     } catch (Exception e) {
		        e.printStackTrace();
		     }
	        return client.getResponse();
		}
		protected void onPreExecute() {
			// Runs on the UI thread before the request; both branches of onPostExecute dismiss
			// this dialog.
			showDialog(Code.DIALOG_TASKING);
		} 
		
		protected void onPostExecute(String result) {
			if ( result != null) {
               //parse result
               List<String> rows = new ArrayList<String>();
               List<String> tags = new ArrayList<String>();

				// The reply holds records separated by ";" and fields separated by "|". Empty,
				// REPLYDATA, REPLYNULL and newline-only records carry no data and are skipped.
				String aszLines[] = result.split(";");

		        	for (int i = 0; i < aszLines.length; i++) {
		        	try{
		        		//check for end of stream
		        		if (!(aszLines[i].length() <= 0 | aszLines[i].equals("REPLYDATA") | aszLines[i].equals("REPLYNULL") | aszLines[i].equals("\n")))
		             	{


		                   // Cuts the trailing marker only when it follows some text. For example,
		                   // "A|B--EOF--" becomes "A|B".
		                   if (aszLines[i].indexOf("--EOF--") > 0)
		                   {
		                	   aszLines[i] = aszLines[i].substring(0, aszLines[i].indexOf("--EOF--"));
	                       }

		                   String[] aszFields = aszLines[i].split("\\|");
		                   //fall back to the stored description when the current language column is missing
		                   String pubName = "";
		                   // If the current language's column lies past the last field, the name
		                   // comes from the database. For example, with index 5 and 4 fields, the
		                   // stored description is used for type aszFields[0].
		                   if ((GlobalSQLiteDB.CountryMetaData.GetColumnIndexByCurrentLang()) > aszFields.length -1){
		                	   pubName = Pubblication.GetPubblicationDescr(getApplicationContext(), aszFields[0]);
		                   }else{
		                	   pubName = aszFields[GlobalSQLiteDB.CountryMetaData.GetColumnIndexByCurrentLang()];
		                   }
		                   // Rows and tags are added before the per-language lookups below, which
		                   // are not range-checked. A short record is still listed, but it is not
		                   // stored; its exception ends only that record.
		                   rows.add(pubName);
		                   // Field 0 is the publication type, used as the list tag and as the
		                   // stored key.
		                   tags.add(aszFields[0]);
		                   //store book
		                   Pubblication obj_Pub = new Pubblication();
		                   obj_Pub.Type = aszFields[0];
		                   obj_Pub.Description = pubName;
		                   // The language code comes from the device locale, not from the column
		                   // chosen above.
		                   obj_Pub.LangCode = Locale.getDefault().getLanguage();
		                   String it = aszFields[GlobalSQLiteDB.CountryMetaData.GetColumnIndexByLang("it")];
		                   String en = aszFields[GlobalSQLiteDB.CountryMetaData.GetColumnIndexByLang("en")];
		                   String fr = aszFields[GlobalSQLiteDB.CountryMetaData.GetColumnIndexByLang("fr")];
		                   String de = aszFields[GlobalSQLiteDB.CountryMetaData.GetColumnIndexByLang("de")];
		                   String es = aszFields[GlobalSQLiteDB.CountryMetaData.GetColumnIndexByLang("es")];
		                   String zh = aszFields[GlobalSQLiteDB.CountryMetaData.GetColumnIndexByLang("zh")];
		                   String ja = aszFields[GlobalSQLiteDB.CountryMetaData.GetColumnIndexByLang("ja")];
		                   // Saves the type, chosen description and all seven language names for
		                   // this car, so the next RequestData finds stored rows and skips the web
		                   // call.
		                   obj_Pub.AddToCar(getApplicationContext(), myCar.getID(),it,en,fr,de,es,zh,ja);
		             	}
		        	} catch (Exception e) {
		        		// Caught per record, so one malformed record does not stop the rest.
		        		Log.e("Error",e.toString());
		        	}
		        	}
				
		        // Built even when no record parsed, which gives an empty list.
		        PubblicationAdapter adapter = new PubblicationAdapter(parentContext, R.layout.list_pub_item, rows, tags);
		        lstView.setAdapter(adapter);

			}else{
		        // The request failed: the list is rebuilt from stored rows. This local list
		        // shadows the field, so the field keeps its earlier value.
		        List<String> carPubs = Pubblication.GetCarStoredPubblications(getApplicationContext(),myCar.getID());
		        List<String> rows = new ArrayList<String>();
		        for (String pub : carPubs) {
		            Pubblication obj_Pub = Pubblication.GetCarPubblicationByType(getApplicationContext(),pub, myCar.getID());
		           String itemDescr =  obj_Pub.Description;
		            rows.add(itemDescr);
				}
		        PubblicationAdapter adapter = new PubblicationAdapter(parentContext, R.layout.list_pub_item, rows, carPubs);
		        lstView.setAdapter(adapter);
			}
			// The dialog is dismissed on both the success path and the fallback path.
			dismissDialog(Code.DIALOG_TASKING);
		}
	 }
	 /**
	  * Downloads maintenance data for the car and stores it, then always resumes RequestData.
	  */
	 private class RequestMaintenanceTask extends AsyncTask<RestClient, Integer, String> implements IRequestDataTask {
		protected Context parentContext;
	 
		public void setContext(Context context)
		{
		  parentContext = context;
		}
	 
		protected String doInBackground(RestClient... urls) {

	         RestClient client = urls[0];
			 try {
				 client.Execute(RequestMethod.POST);  
		     } catch (Exception e) {
		        e.printStackTrace();
		     }
	        return client.getResponse();
		}
		protected void onPreExecute() {
			showDialog(Code.DIALOG_TASKING);
		} 
		protected void onPostExecute(String result) {
			if ( result != null) {
               //parse result
				String aszLines[] = result.split(";");
	        	
		        // Here one try wraps the whole loop, so an exception skips all later records while
		        // earlier ones stay stored.
		        try{
		        	for (int i = 0; i < aszLines.length; i++) {
		        		//check for end of stream
		        		if (!(aszLines[i].length() <= 0 | aszLines[i].equals("REPLYDATA") | aszLines[i].equals("REPLYNULL") | aszLines[i].equals("\n")))
		             	{

		                   if (aszLines[i].indexOf("--EOF--") > 0)	{
		                	   aszLines[i] = aszLines[i].substring(0, aszLines[i].indexOf("--EOF--"));
	                       }

		                   String[] arrFields = aszLines[i].split("\\|");
		                   // NO_MNT_AVAILABLE rows store nothing. Rows tagged DIZ go to StoreDiz
		                   // without a car ID; all other rows are stored for this car.
		                   if (!arrFields[0].equals("NO_MNT_AVAILABLE")){
		             		      if (arrFields[0].equals("DIZ")){
		             		    	  Maintenances.StoreDiz(parentContext, arrFields);
		             		      }else{
		             		    	 Maintenances.StoreRow(parentContext, myCar.getID(), arrFields);
		             		      }
		                   }
		             	}
		        	}
		        } catch (Exception e) {
					Log.e("Error",e.toString());
		        }		        
	        }else{
	        	// A null reply shows an error toast but still continues below.
	        	Toast.makeText(getApplicationContext(), getResources().getString(R.string.MSG_REQUEST_ERROR), Toast.LENGTH_SHORT).show();
	        }
			dismissDialog(Code.DIALOG_TASKING);
			// The flag is cleared before RequestData, so the call lists publications instead of
			// requesting maintenance again, whether or not anything was stored.
			mbln_CheckMaint = false;
	       	RequestData();
		}
	 }

	/**
	 * Shared by both tasks so their context is set the same way before execute.
	 */
	public interface IRequestDataTask {
		void setContext(Context context);
	}
}
