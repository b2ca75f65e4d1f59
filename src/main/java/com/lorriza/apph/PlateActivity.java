/*
 * Shows a form where the user enters a number plate and a registration date for a car, then either
 * creates a new stored car or updates or deletes an existing one, depending on the ACTION extra.
 * In NEW mode the car picture and its logo are downloaded in the background first, and Done stays
 * disabled until that download succeeds; if it fails, a popup offers to retry. Done builds a Car
 * from the pipe-separated PATTERN extra and the dot-separated COUNTRY extra, stores it, and
 * finishes with a result for the caller. In EDIT mode the stored picture is loaded, the fields are
 * prefilled, and the abort button becomes a delete action behind a confirmation popup. All popups
 * share the popUp field, and mYear, mMonth and mDay feed the date picker.
 */
package com.lorriza.apph;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lorriza.apph.entities.Car;
import com.lorriza.apph.entities.Cars;
import com.lorriza.apph.entities.Code;
import com.lorriza.apph.entities.Maintenances;
import com.lorriza.apph.entities.RequestMethod;
import com.lorriza.apph.entities.RestClient;
import com.lorriza.apph.entities.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Extras are copied into the sel* fields in onCreate, and each listener and task reads them from
 * there.
 */
public class PlateActivity extends Activity  {
	
	private EditText txtData;
	private EditText txtTarga;
	private ImageButton btnBack;
	private Button btnDone;
	private Button btnAbort;
	private String selModel;
	private String selEngine;
	private String selVIN;
	private String selImage;
	/**
	 * In EDIT mode the IMAGE extra held in selImage is parsed as the car id, and it is also the
	 * base name of the picture file.
	 */
	private String selDiba;	
	/**
	 * Expected as at least five fields split on "|": category id, engine id, gear id, option id,
	 * engine text and an optional sixth option text.
	 */
	private String selPattern;
	/**
	 * Expected as "<country id>.<market code>". For example, "7.AB" gives country id 7 and code
	 * "AB".
	 */
	private String selCountry;	
	private String selMarket;
	private String selMY;
	private String action;
	protected Context mobj_THIS;
	/**
	 * Holds the most recently created popup, so myCloseConfirm dismisses whichever warning, delete
	 * or retry popup was shown last.
	 */
	protected PopupWindow popUp;
	/**
	 * Static, so the car built or loaded here is also what RequestMaintenanceTask reads when it
	 * stores rows.
	 */
	protected static Car myCar;
	/**
	 * Hold a full year with a zero-based month, which is what DatePickerDialog expects when
	 * onCreateDialog builds it.
	 */
	private int mYear;
    private int mMonth;
    private int mDay;

    static final int DATE_DIALOG_ID = 0;

    protected DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year, 
                                      int monthOfYear, int dayOfMonth) {
                    // java.util.Date counts years from 1900
                    mYear = year-1900;
                    mDay = dayOfMonth;
                    mMonth = monthOfYear;
                    
                    // The deprecated Date constructor takes the 1900-based year with a zero-based
                    // month. For example, 2010, 4 and 3 give 3 May 2010, which is then formatted
                    // as a locale short date.
                    Date dtm = new Date(mYear, mMonth, mDay);
            		txtData.setText(DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(dtm));
                }
            };
            
	protected OnClickListener myBackListener = new OnClickListener() 
	{
		public void onClick(View v) 
		{
			Utils.ButtonClicked(v, mobj_THIS);
			setResult(RESULT_CANCELED);
			finish(); 
		}
	};
	
	protected OnClickListener myHomeListener = new OnClickListener() 
	{
		public void onClick(View v) 
		{
			Utils.ButtonClicked(v, mobj_THIS);
			// In EDIT mode FillView relabels this button as delete, so it asks for confirmation
			// instead of leaving.
			if (action.equals("EDIT")) {
				ConfirmDelete();
			}
			else {
				// RESULT_FIRST_USER tells the caller the user abandoned the insert, as distinct
				// from RESULT_CANCELED sent by the back button.
				setResult(RESULT_FIRST_USER); 
				finish(); 
			}	
		}
	};
	
	protected OnClickListener myDoneListener = new OnClickListener() 
	{
		public void onClick(View v) 
		{	
			Utils.ButtonClicked(v, mobj_THIS);
			
			// An empty plate stops the save. The date may stay empty because it is passed to the
			// car as text.
			if (txtTarga.getText().toString().equals(""))
				ShowMessage(mobj_THIS.getResources().getString(R.string.MSG_NUMBERPLATE_ERR_1));
			else {
				if (action.equals("NEW")) {
					myCar = new Car();
					int carID = 0;
					// The "\\|" and "\\." patterns are regex-escaped because split takes a regular
					// expression. For example, "12|3|4||1.6|X" gives catID 12, engID 3, gearID 4,
					// optID "", engine "1.6" and opt "X".
					String[] pattern= selPattern.split("\\|");
					String[] country= selCountry.split("\\.");
					
					try {
						int catID 	= Integer.parseInt(pattern[0]);
						int engID 	= Integer.parseInt(pattern[1]);
						int gearID 	= Integer.parseInt(pattern[2]);
						String optID;
						if (pattern[3].length()>0)
							optID 	= pattern[3].toString();
						else
							optID 	= "";
						String engine = pattern[4];
						String opt;
						// The sixth field is optional. When only five fields are present, opt
						// falls back to an empty string.
						if (pattern.length==6) {
							if (pattern[5].length()>0)
								opt 	= pattern[5];
							else
								opt 	= "";
						}
						else
							opt 	= "";
						 
						int ctryID 	  = Integer.parseInt(country[0]);
						String mk 	  = country[1];
						
						myCar.Init(selModel, selDiba, mk, ctryID,
								   selMarket, catID,
								   Integer.parseInt(selMY), engID, gearID, optID, engine, opt,
								   txtTarga.getText().toString(), txtData.getText().toString(), 
								   selImage, selVIN);
						myCar.setImage(selImage);
						// Store returns the new id, or -1 when saving fails, which the check below
						// turns into an error popup.
						carID = myCar.Store(v.getContext());
					}
					catch (Exception ex) { Log.e("error", ex.toString()); }
					
					if (carID==-1) 
						ShowMessage(mobj_THIS.getResources().getString(R.string.MSG_NUMBERPLATE_ERR_2));
					else
					{
						Intent resultIntent = new Intent();	
						setResult(Activity.RESULT_OK, resultIntent);	
						resultIntent.putExtra("ACTION", "PUBS");
						finish();  		    
			        }
				}
				else {	
					
		        	// For EDIT the car is reloaded by id, and only plate and date change before it
		        	// is stored again.
		        	myCar = Cars.GetCarById(Integer.parseInt(selImage));
		        	myCar.setTarga(txtTarga.getText().toString());
		        	myCar.setImmatricolazione(txtData.getText().toString());
		        	myCar.Store(v.getContext());
		        	
		        	Intent resultIntent = new Intent();	
					// The caller receives the id of the car it edited, with RESULT_OK.
					resultIntent.putExtra("car_id", myCar.getID());
					setResult(Activity.RESULT_OK, resultIntent);	
					finish();  	
		        	
				}
	        }
		}
	};
	
	protected OnClickListener myDataListener = new OnClickListener() 
	{
		public void onClick(View v) 
		{	
			Utils.ButtonClicked(v, mobj_THIS);
			// Both a click and gaining focus open the picker, because onCreate sets txtData to
			// TYPE_NULL so the keyboard never opens for typing.
			showDialog(DATE_DIALOG_ID);
		}
	};
	
	protected OnFocusChangeListener myDataFocusListener = new OnFocusChangeListener() 
	{
		public void onFocusChange(View v, boolean hasFocus) 
		{	
			if (hasFocus)
				showDialog(DATE_DIALOG_ID);
		}
	};

	/**
	 * Managed dialogs are created once per id, so the picker opens on the date set by FillView
	 * before the first showDialog call.
	 */
	@Override
	protected Dialog onCreateDialog(int id) { return new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay); }

	protected OnClickListener myCloseConfirm = new OnClickListener() 
	{
		public void onClick(View v) 
		{
			Utils.ButtonClicked(v, mobj_THIS);
			popUp.dismiss();
		}
	};
	
	protected OnClickListener myDoConfirm = new OnClickListener() 
	{
		public void onClick(View v) 
		{
			Utils.ButtonClicked(v, mobj_THIS);

			// Deleting looks the car up by the id carried in selImage. The activity then finishes
			// without setting a result, so the caller gets RESULT_CANCELED.
			myCar = Cars.GetCarById(Integer.parseInt(selImage));
    		myCar.Delete();
    		
	        popUp.dismiss();
	        ((Activity) PlateActivity.this.mobj_THIS).finish();  		    
		}
	};
	
	protected OnClickListener myRetryConfirm = new OnClickListener() 
	{
		public void onClick(View v) 
		{
			Utils.ButtonClicked(v, mobj_THIS);
		    popUp.dismiss();
		    
			// Retrying reruns FillView with the original intent extras, which starts a fresh image
			// download in NEW mode.
			FillView(((Activity) PlateActivity.this.mobj_THIS).getIntent().getExtras());
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The window animation must be set before the content view is attached.
		getWindow().getAttributes().windowAnimations = R.style.Shift;  
		setContentView(R.layout.activity_plate);

		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(myBackListener);	
		btnDone = (Button) findViewById(R.id.btnDone);
		btnDone.setOnClickListener(myDoneListener);
		btnAbort = (Button) findViewById(R.id.btnAbortInsert);
		btnAbort.setOnClickListener(myHomeListener);
		txtTarga   = (EditText) findViewById(R.id.txt_targa);
		txtTarga.setInputType(InputType.TYPE_CLASS_TEXT);
		txtData    = (EditText) findViewById(R.id.txt_data);
		txtData.setInputType(InputType.TYPE_NULL);
		txtData.setOnFocusChangeListener(myDataFocusListener);
		txtData.setOnClickListener(myDataListener);

		
		// mobj_THIS must be set before FillView runs, since the popups and listeners all reach the
		// activity through it.
		mobj_THIS = this;
		Bundle extras = getIntent().getExtras();
		selMY = extras.getString("MY");
		selModel = extras.getString("MODEL");
		selImage = extras.getString("IMAGE");
		selDiba = extras.getString("DIBA");
		selPattern = extras.getString("PATTERN");
		selEngine = extras.getString("ENGINE");
		selMarket = extras.getString("MARKET");
		selCountry = extras.getString("COUNTRY");
		// The VIN is upper-cased once here, so the label and the stored car both use the same
		// case.
		selVIN = extras.getString("VIN").toUpperCase();
		action = extras.getString("ACTION");

		// When Utils.IsAppStarted is false, the form is not filled; the activity ends at once with
		// RESULT_FIRST_USER.
		if (Utils.IsAppStarted()) 
			FillView(extras);
		else {
			setResult(RESULT_FIRST_USER); 
			finish(); 	
		}
	}
	
	
	private void FillView(Bundle extras) {
		System.gc();
		
		TextView tvModel = (TextView) findViewById(R.id.label_model);
		tvModel.setText(selModel);
		TextView tvEngine = (TextView) findViewById(R.id.label_engine);
		tvEngine.setText(selEngine);
		TextView tvVIN = (TextView) findViewById(R.id.label_vin);
		tvVIN.setText(selVIN);
		
		ImageView iv;
		iv = (ImageView)findViewById(R.id.img_car);
		
		if (action.equals("EDIT")) {
			try {
				
                // Reads the picture saved earlier by RequestImageTask. If the file is missing,
                // decodeFile gives null and the view stays empty.
                Bitmap img = BitmapFactory.decodeFile("/data/data/com.lorriza.apph/images/" + selImage + ".png");
                iv.setImageBitmap(img);
			}
			catch (Exception e) {
			    Log.e("MyTag", "Failure to get drawable id.", e);
			}
			
			btnDone.setText(R.string.UPDATE);
			btnAbort.setText(R.string.CAR_DELETE);
			
			txtTarga.setText(extras.getString("TARGA"));
			txtData.setText(extras.getString("DATA"));
			
			Date dtm;
			try {
			
				// The DATA text is parsed back with the same short default-locale format used to
				// write it. If parsing fails, the picker starts at today.
				dtm = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).parse(extras.getString("DATA"));
			}
			catch (Exception ex) {
				Log.e("Error", ex.toString()); 
				dtm = new Date();
			}
    		 
			// getYear is 1900-based, so 1900 is added to get the full year the picker needs.
			mYear = dtm.getYear()+1900;
			mMonth = dtm.getMonth();
			mDay = dtm.getDate();
		}
		else {
			// Done stays disabled and grey until RequestImageTask has saved the picture and
			// re-enables it.
			btnDone.setClickable(false);
			btnDone.setTextColor(getResources().getColor(R.color.grey));
			 
			try {			
				Date dtm = new Date();
				
    			mYear = dtm.getYear()+1900;
    			mMonth = dtm.getMonth();
    			mDay = dtm.getDate();
			     
                new RequestImageTask().execute(selImage + ".png");
			}
			catch (Exception e) {
			    Log.e("MyTag", "Failure to get drawable id.", e);
			}
		}
	}

	/**
	 * Posts a maintenance request and stores each row of the reply. In every case the activity
	 * then finishes with RESULT_OK and ACTION "PUBS".
	 */
	private class RequestMaintenanceTask extends AsyncTask<RestClient, Integer, String> implements IRequestDataTask
	{
		protected Context parentContext;
		
		public void setContext(Context ctx) { parentContext = ctx; }
		
		@Override
		protected String doInBackground(RestClient... params) 
		{
			RestClient client = params[0];
			
		  	// A failed POST is only logged, and the response read next may then be null, which
		  	// takes the toast branch.
		  	try { client.Execute(RequestMethod.POST); } 
		  	catch (Exception e) { e.printStackTrace(); }

	  		return client.getResponse();
		}
					
		@Override
		protected void onPreExecute() { }
		
		@Override
		protected void onPostExecute(String result) 
		{
			if (result != null) {
				// The reply is a list of records separated by ";". Empty items, the REPLYDATA and
				// REPLYNULL markers and a bare newline are skipped.
				String[] items = result.split(";");
				try
				{
					for (int i=0; i<items.length; i++) 
					{
						if (items[i].length()>0 && 
							!items[i].equals("REPLYDATA") && 
							!items[i].equals("REPLYNULL") &&
							!items[i].equals("\n")) {
							// Text from the "--EOF--" marker onward is cut off, but only when the
							// marker comes after some content.
							if (items[i].indexOf("--EOF--")>0)
								items[i] = items[i].substring(0,items[i].indexOf("--EOF--")); 
							
							String[] fields = items[i].split("\\|");
							// Records whose first field is "DIZ" go to StoreDiz; any other record
							// is stored as a row of myCar.
							if (fields[0].equals("DIZ"))
								Maintenances.StoreDiz(parentContext, fields);
							else
	    						Maintenances.StoreRow(parentContext, myCar.getID(), fields);     					
						}
					}
				} catch (Exception e) { Log.e("Error", e.toString()); }					
			}
			else {
				Toast.makeText(getApplicationContext(), 
   					 			getResources().getString(R.string.MSG_REQUEST_ERROR), Toast.LENGTH_SHORT).show();
			}
				
			Intent resultIntent = new Intent();	
			setResult(Activity.RESULT_OK, resultIntent);	
			resultIntent.putExtra("ACTION", "PUBS");
			finish();
		}		
	}
	
	protected void ShowMessage(String text) {
		 LayoutInflater layoutInflater = (LayoutInflater) mobj_THIS.getSystemService(LAYOUT_INFLATER_SERVICE);   
		 final View layout = layoutInflater.inflate(R.layout.popup_warning, null, true);
		 
		 DisplayMetrics dm = new DisplayMetrics();
	     ((Activity) mobj_THIS).getWindowManager().getDefaultDisplay().getMetrics(dm);
		 
		 // The popup covers the whole screen, and its background is dimmed to alpha 95 out of 255
		 // below.
		 popUp = new PopupWindow(layout, dm.widthPixels, dm.heightPixels, true); 
		 
		 popUp.setBackgroundDrawable(new BitmapDrawable());
	     popUp.setOutsideTouchable(false);
	     
		 Button btnClose = (Button) layout.findViewById(R.id.btnClose);
		 btnClose.setOnClickListener(myCloseConfirm);
		 
		 FrameLayout back = (FrameLayout) layout.findViewById(R.id.back);
		 back.getBackground().setAlpha(95);
		 
		 TextView txtMessage = (TextView) layout.findViewById(R.id.txtMessage);
		 txtMessage.setText(text);
		 
		 ((Activity) PlateActivity.this.mobj_THIS).findViewById(R.id.tableRow2).post(new Runnable() {
	            public void run() {
	                popUp.showAtLocation((View) ((Activity) PlateActivity.this.mobj_THIS).findViewById(R.id.tableRow2), Gravity.CENTER,0,0);
	            }
	      });
	}

	/**
	 * Builds the delete confirmation: No only dismisses, and Yes runs myDoConfirm, which deletes
	 * the car and finishes.
	 */
	protected void ConfirmDelete() {
		 LayoutInflater layoutInflater = (LayoutInflater) mobj_THIS.getSystemService(LAYOUT_INFLATER_SERVICE);   
		 final View layout = layoutInflater.inflate(R.layout.popup_confirm, null, true);
		 
		 DisplayMetrics dm = new DisplayMetrics();
	     ((Activity) mobj_THIS).getWindowManager().getDefaultDisplay().getMetrics(dm);
		 
		 popUp = new PopupWindow(layout, dm.widthPixels, dm.heightPixels, true); 
		 
		 popUp.setBackgroundDrawable(new BitmapDrawable());
	     popUp.setOutsideTouchable(false);
	     
		 Button btnClose = (Button) layout.findViewById(R.id.btnNo);
		 btnClose.setOnClickListener(myCloseConfirm);
		 Button btnProceed = (Button) layout.findViewById(R.id.btnYes);
		 btnProceed.setOnClickListener(myDoConfirm);

		 FrameLayout back = (FrameLayout) layout.findViewById(R.id.back);
		 back.getBackground().setAlpha(95);
		 
		 TextView txtTitle = (TextView) layout.findViewById(R.id.txtTitle);
		 txtTitle.setText(mobj_THIS.getResources().getString(R.string.MSG_CAR_DELETE));  
	
		 ((Activity) PlateActivity.this.mobj_THIS).findViewById(R.id.tableRow2).post(new Runnable() {
	            public void run() {
	                popUp.showAtLocation((View) ((Activity) PlateActivity.this.mobj_THIS).findViewById(R.id.tableRow2), Gravity.CENTER,0,0);
	            }
	     });
	}	

	
	/**
	 * Sends command "mnt2" with the car's maintenance pattern, its country id, and the list of
	 * description columns to return, then hands the client to RequestMaintenanceTask.
	 */
	private void RequestMaintenance() 
	{
		RestClient client = new RestClient(Code._SRV_WEBPAGE);
		client.AddParam("command", "mnt2");
		client.AddParam("pub_id", myCar.MaintPattern());
		client.AddParam("ctry_id", String.valueOf(myCar.getCountryID()));
		client.AddParam("mnt_fld", "DIZ_ID|DIZ_GROUP|DIZ_IT|DIZ_EN|DIZ_FR|DIZ_DE|DIZ_ES|DIZ_ZH|DIZ_JA");
		
		RequestMaintenanceTask task = new RequestMaintenanceTask();
	    task.setContext(this);
		task.execute(client);
	}

	// Downloads the car image and its logo into the local images folder
	private class RequestImageTask extends AsyncTask<String, Integer, Integer> 
    {
		private String filename;
		
		@Override
        protected Integer doInBackground(String... params) 
        {
        	// Result is the total byte count of both files, or -1 if any step throws. For example,
        	// 20000 bytes of picture plus 3000 bytes of logo give 23000.
        	int result;
        	int downloadedSize = 0;
        	filename = params[0];
 
            try 
            {
    			URL url = new URL(Code._SRV_FOLDERIMG + filename); 
    			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                // Only connecting is limited to 1500 ms.
                urlConnection.setConnectTimeout(1500);
                urlConnection.connect();
                 
    			File imgDir;
    			imgDir = new File("/data/data/com.lorriza.apph/images/");	
	            // mkdirs creates the images folder and any missing parents on the first download.
	            if (!imgDir.exists()) 
	            	imgDir.mkdirs();
                 
                File file = new File(imgDir, filename);
                FileOutputStream fileOutput = new FileOutputStream(file);
                InputStream inputStream = urlConnection.getInputStream();
                  
                int bufferLength = 0;
                byte[] buffer = new byte[1024];
        
	    		// read returns -1 at the end of the stream, which ends the copy. Each chunk is
	    		// added to downloadedSize.
	    		while ((bufferLength = inputStream.read(buffer)) > 0) {
	                fileOutput.write(buffer, 0, bufferLength);
	                downloadedSize += bufferLength;
	            }
	    		
	    		fileOutput.close();
	    		inputStream.close();
	    		urlConnection.disconnect();

	    		// The logo lives on the server under the same name with a "_logo_" prefix, and it
	    		// is saved locally with that name too.
	    		url = new URL(Code._SRV_FOLDERIMG + "_logo_" + filename); 
    			urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setConnectTimeout(1500);
                urlConnection.connect();
                
                File file_logo = new File(imgDir, "_logo_" + filename);
                fileOutput = new FileOutputStream(file_logo);
                inputStream = urlConnection.getInputStream();
                
	    		bufferLength = 0;
                buffer = new byte[1024];
                while ((bufferLength = inputStream.read(buffer)) > 0) {
	                fileOutput.write(buffer, 0, bufferLength);
	                downloadedSize += bufferLength;
	            }
                
                fileOutput.close();
                inputStream.close();
                urlConnection.disconnect();
                
                result = downloadedSize; 
                
            }
            catch (Exception e) {
                Log.e("Error", e.toString()); 
            	result = -1;
    		} 
         
            return result; 
        }
 
        @Override
        protected void onPreExecute() { }

        @Override
        protected void onPostExecute(Integer result) 
        {
        	// Zero bytes counts as a failure, the same as -1, and leads to the retry popup.
        	if (result>0) {
	        	ImageView iv = (ImageView)findViewById(R.id.img_car);
                Bitmap img = BitmapFactory.decodeFile("/data/data/com.lorriza.apph/images/" + selImage + ".png");
            	iv.setImageBitmap(img);
            
            	// Done becomes usable only once the picture has been saved.
            	btnDone.setClickable(true);
            	btnDone.setTextColor(getResources().getColor(R.color.black));
            }
        	else 
        		new RetryImageTask().execute();
        }
    }
 
	/**
	 * Does no background work of its own. It only queues the retry popup on the UI thread and
	 * returns 0.
	 */
	private class RetryImageTask extends AsyncTask<String, Integer, Integer> 
    {
		private String filename;
		
        @Override
        protected Integer doInBackground(String... params) 
        {
        	// The popup is built and shown on the UI thread, which owns the views.
        	runOnUiThread(new Runnable() {
        	public void run() {
	            LayoutInflater layoutInflater = (LayoutInflater) mobj_THIS.getSystemService(LAYOUT_INFLATER_SERVICE);
	    		View layout = layoutInflater.inflate(R.layout.popup_confirm, null, true);

	    		DisplayMetrics dm = new DisplayMetrics();
	    	    ((Activity) mobj_THIS).getWindowManager().getDefaultDisplay().getMetrics(dm);
    			  
	    		popUp = new PopupWindow(layout, dm.widthPixels, dm.heightPixels, true);
    			  
	    		popUp.setBackgroundDrawable(new BitmapDrawable());
	    	    popUp.setOutsideTouchable(false);
    			     
	    	    Button btnClose = (Button) layout.findViewById(R.id.btnNo);
	    	    btnClose.setOnClickListener(myCloseConfirm);
	    	    // The shared confirm layout is relabeled here: No becomes cancel, and Yes becomes
	    	    // update, wired to myRetryConfirm.
	    	    btnClose.setText(R.string.CANCEL);
	    	    Button btnProceed = (Button) layout.findViewById(R.id.btnYes);
	    	    btnProceed.setOnClickListener(myRetryConfirm);
	    	    btnProceed.setText(R.string.UPDATE);

	    	    FrameLayout back = (FrameLayout) layout.findViewById(R.id.back);
	    	    back.getBackground().setAlpha(95);
    			     
	    	    TextView txtTitle = (TextView) layout.findViewById(R.id.txtTitle);
	            txtTitle.setText(mobj_THIS.getResources().getString(R.string.MSG_CONN_INCOMPLETE_DATA));  
        
	            ((Activity) PlateActivity.this.mobj_THIS).findViewById(R.id.tableRow2).post(new Runnable() {
	    	            public void run() {
	    	                popUp.showAtLocation((View) ((Activity) PlateActivity.this.mobj_THIS).findViewById(R.id.tableRow2), Gravity.CENTER,0,0);
	    	            }
	    	    });
 
        	}
        	});
        	return 0;
    	}
    }

	/**
	 * Lets a task receive the context it stores data with before execute is called.
	 */
	public interface IRequestDataTask {
		public void setContext(Context ctx);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch ( requestCode )
        {
        	// Only results for the Code.PUBS request are handled; other request codes are ignored.
        	case Code.PUBS:
		        if ( resultCode == Activity.RESULT_OK ) {
		        	Intent resultIntent = new Intent();	
					// RESULT_OK passes the returned car_id on to this activity's own caller.
					resultIntent.putExtra("car_id", data.getExtras().getString("car_id"));
					setResult(Activity.RESULT_OK, resultIntent);	
					finish();					   
		        }	        
		        // RESULT_FIRST_USER is passed on unchanged with an empty intent, and this activity
		        // finishes.
		        if (resultCode == RESULT_FIRST_USER) {
		        	Intent resultIntent = new Intent();	
					setResult(resultCode, resultIntent);	
					finish();						   
		        }
		        
        }
	}
	
}
