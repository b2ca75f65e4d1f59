/*
 * Shows a downloaded HTML topic for a point of interest in a WebView. onCreate reads the POI id
 * from the launching intent, then getPubblicationLangForPOI checks the stored publications. For
 * each publication of type LUM it posts a codelang request on a background task, and the reply
 * picks the language. If no request is started, viewTopicHtml runs at once with the device
 * language. viewTopicHtml resolves the topic through three database lookups, reads the matching
 * file from the AR folder, rewrites parts of the markup and loads it, while onStart and onStop
 * pair an App Indexing view action.
 */
package com.lorriza.apph;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.lorriza.apph.SQLite.ARSQLiteDB;
import com.lorriza.apph.entities.Car;
import com.lorriza.apph.entities.Cars;
import com.lorriza.apph.entities.Code;
import com.lorriza.apph.entities.Pubblication;
import com.lorriza.apph.entities.RequestMethod;
import com.lorriza.apph.entities.RestClient;
import com.lorriza.apph.entities.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Locale;

public class ARContentActivity extends Activity {

	private ImageButton btnBack;
    private WebView webView;

	/**
	 * App Indexing client; it is built at the end of onCreate, connected in onStart and
	 * disconnected in onStop, so it must exist before onStart runs.
	 */
	private GoogleApiClient client2;

	//----------------------------------------------------------
	// MODES Of Page
	//----------------------------------------------------------
	private int poi_id = 1;
    /**
     * Language from the most recent server reply, recorded just before the topic is reloaded with
     * it.
     */
    private String lang_p = "";
    //----------------------------------------------------------

	private static Activity mobj_THIS;

	/**
	 * Back button: reports RESULT_CANCELED to the caller and closes this screen.
	 */
	protected View.OnClickListener myBackListener = new View.OnClickListener() {
	public void onClick(View v) {
		Utils.ButtonClicked(v, mobj_THIS);
		setResult(RESULT_CANCELED);
		finish(); } };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().getAttributes().windowAnimations = R.style.Shift;
		
		setContentView(R.layout.activity_ar_content);

		//----------------------------------------------------------
		// BACK BUTTON PRESSED
		//----------------------------------------------------------
		btnBack = (ImageButton)this.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(myBackListener);
		//----------------------------------------------------------		
		
        webView = (WebView) findViewById(R.id.webViewAr);

        // Zoom controls and DOM storage are set once here; viewTopicHtml adds the clients and
        // JavaScript later.
        webView.getSettings().setBuiltInZoomControls(true);
		    webView.getSettings().setDomStorageEnabled(true);

        Intent intent = getIntent();
        // The POI id arrives as text in EXTRA_TEXT and must parse as a decimal integer; a missing
        // extra or non-numeric text makes an exception escape onCreate.
        poi_id = Integer.parseInt(intent.getExtras().getString(Intent.EXTRA_TEXT));

        // Either shows the topic now or defers it to one or more server replies, so the page may
        // load more than once.
        getPubblicationLangForPOI();
		client2 = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
	}
    
    
    
    
    
    /**
     * Picks what to show from poi_id: a positive id loads its topic, -1 opens the intro screen,
     * and 0 or any value below -1 calls CheckARDBUpdates on a newly constructed MenuActivity.
     * Called from getPubblicationLangForPOI and from each server reply.
     */
    private void viewTopicHtml(String pub_lang)
    {   	
    	if (poi_id > 0)
    	{
    		// READ POI
    		Cursor d = ARSQLiteDB.Instance(getApplicationContext()).GetPOI(poi_id); 
    		// The topic loads only when the POI, its topic and a topic entry for the selected
    		// car's category all exist; if any cursor is empty nothing is loaded and the WebView
    		// keeps what it had.
    		if (d.moveToFirst())
    		{  
    			// LOOK FOR TOPIC 
    			Cursor e = ARSQLiteDB.Instance(getApplicationContext()).GetTopicByPOIID(poi_id); 
    			if (e.moveToFirst())
    			{
    				// IF THERE IS A TOPIC ID
            int id_topic = e.getInt(0);
            Car myCar = Cars.GetSelectedCar(getApplicationContext());
            Cursor f = ARSQLiteDB.Instance(getApplicationContext()).GetCatTopicByIdTopicIdCat(id_topic, myCar.getCatID());
            if (f.moveToFirst())
            {

              webView.setWebViewClient(new WebViewClient());
              webView.setWebChromeClient(new WebChromeClient());

              //----------------------------------------------------------
              // FORCE DEFAULT LANG
              //----------------------------------------------------------
              if (pub_lang == "")
                pub_lang = Locale.getDefault().getLanguage();
              //----------------------------------------------------------

              String filename;
              // Category 106 uses files with a 106_ prefix. Example: poi_id 5, topic 12 and
              // language it give 106_topic_5_12_IT.html for category 106 and topic_5_12_IT.html
              // otherwise.
              if (myCar.getCatID() == 106)
                filename = "106_topic_" + poi_id + "_" + id_topic + "_" + pub_lang.toUpperCase() + ".html";
              else
                filename = "topic_" + poi_id + "_" + id_topic + "_" + pub_lang.toUpperCase() + ".html";
              String folder = MenuActivity.arFolder;
              File w = new File("/data/data/com.lorriza.apph/ARDB/" + folder + "/" + filename);

              //read it
              FileInputStream in;
              try
              {
                in = new FileInputStream(w);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // The file is decoded whole, so a character split between two reads stays whole;
                // trim() below drops surrounding whitespace.
                Utils.copyFile(in, bytes);
                String strContent = bytes.toString().trim();


                in.close();

                //-----------------------------------------------------------------
                // TABLET MODE
                //-----------------------------------------------------------------
                strContent = strContent.replace("</head>", "<meta name='viewport' content='initial-scale=1,maximum-scale=3.0'/></head>");
                // Plain text rewrites: the previous line puts a viewport meta before </head>, this
                // one swaps the phone stylesheet for the tablet one, and the next hides the
                // training movie icon; each replace changes every occurrence and does nothing when
                // its text is absent.
                strContent = strContent.replace("pub_style_grid_phone.css", "pub_style_grid_tablet.css");
                strContent = strContent.replace("<img src='ico_training_mov.png'", "<img src='ico_training_mov.png' style='display:none'");

                // After logging, the page is loaded with the AR folder as base URL, so relative
                // stylesheet and image references resolve to files beside the HTML.
                Log.e("html", strContent);
                //-----------------------------------------------------------------

                webView.loadDataWithBaseURL("file:///data/data/com.lorriza.apph/ARDB/"  + folder + "/", strContent, null, "UTF-8", null);
              }
              catch (Exception ee)
              {
                // A missing or unreadable file is only logged; the WebView keeps whatever it
                // showed before.
                Log.e("Error", ee.toString());
              }

              // JavaScript is enabled on this branch even when reading the file failed.
              WebSettings webSettings = webView.getSettings();
              webSettings.setJavaScriptEnabled(true);    

            }
            // Cursors are closed inner to outer; d is closed whatever the inner lookups found.
            f.close();
        }
        e.close();
		} 
		d.close();			
	} else
    if (poi_id  == -1)
    {
      // Opens the intro screen on top of this one without finishing it.
      Intent arIntentIntro = new Intent(getApplicationContext(), ARIntroActivity.class);
      startActivity(arIntentIntro);
    }
    else
    {
      MenuActivity m = new MenuActivity();
      m.CheckARDBUpdates();
    }
		
}  
    
    

	//----------------------------------------------------------	
	// GO TO HOME
	//----------------------------------------------------------	
	public void goToHome(View v)
	{
        // Starts MenuActivity over this screen without finishing it.
        Intent intent = new Intent(this, MenuActivity.class);
		startActivity(intent);
	}
	//----------------------------------------------------------	
    

    //----------------------------------------------------------
  // GET PUBLICATIONS AND FOR EVERY PUBLI WITH A LUM MKURL POI
  //----------------------------------------------------------
  private void getPubblicationLangForPOI() {
    File pubFolder = new File("/data/data/com.lorriza.apph/pubs/");
    File[] listOfFiles = pubFolder.listFiles();

    // A null listing means the folder is missing or unreadable; it, or a folder with no LUM
    // publication to ask about, shows the topic at once in the device language.
    if (listOfFiles == null) {
      String lang = Locale.getDefault().getLanguage();
      viewTopicHtml(lang);
    }
    else {
      boolean asked = false;
      for (File f : listOfFiles) {
        // The publication code is the part after the first underscore in a file name, e.g. p_ABC_x
        // gives ABC; names without an underscore are skipped.
        String[] id_publi = f.getName().split("_");
        if (id_publi.length > 1) {
          String codice = id_publi[1];
          Pubblication Item = Pubblication.GetPubblicationByCode(getApplicationContext(), codice);

          // Each LUM publication starts its own request, so several LUM files mean several
          // replies, each of which may reload the topic; the page from the last one stays.
          if (Item.Type.equals("LUM")) {
            RequestDataLangPOI(codice);
            asked = true;
          }
        }
      }
      // The topic is shown here only when no request was started, because otherwise the replies
      // show it.
      if (!asked)
        viewTopicHtml(Locale.getDefault().getLanguage());
    }
  }
  //----------------------------------------------------------


  //----------------------------------------------------------
  // REQUEST DATA FROM SERVER
  //----------------------------------------------------------
  private void RequestDataLangPOI(String strCode)
  {
    // Posts command=codelang with the publication code to Code._SRV_WEBPAGE; the request runs on
    // the task's background thread.
    RestClient client = new RestClient(Code._SRV_WEBPAGE);
    client.AddParam("command", "codelang");
    client.AddParam("in_code", strCode);

    RequestDataLangPOITask r = new RequestDataLangPOITask();

    r.setContext(this);

    r.execute(client);
  }
  //---------------------------------------------------------





  private class RequestDataLangPOITask extends AsyncTask<RestClient, Integer, String> implements ARContentActivity.IRequestDataLangTask {
    /**
     * Holds the context passed in by setContext, which RequestDataLangPOI calls before execute.
     */
    protected Context parentContext=null;

    public void setContext(Context con) {
      parentContext = con;
    }

    @Override
    protected String doInBackground(RestClient... params) {
      // Any exception from the request is printed and ignored; getResponse is still returned, so
      // onPostExecute gets whatever the client holds, possibly null.
      RestClient client = params[0];
      try {
        client.Execute(RequestMethod.POST);
      } catch (Exception e) {
        e.printStackTrace();
      }

      return client.getResponse();
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onPostExecute(String result) {
      // Runs on the main thread, so touching the WebView is allowed. The reply is split on ';' and
      // each piece holding --EOF-- after at least one character yields a language. Example:
      // REPLYDATA;it--EOF-- gives the pieces REPLYDATA and it--EOF--; the first is skipped and the
      // second shows the topic in it.
      if (result != null) {
        String[] pubs = result.split(";");

        try {
          for (int i = 0; i < pubs.length; i++)
          {
            if (pubs[i].length() > 0 && !pubs[i].equals("REPLYDATA") && !pubs[i].equals("REPLYNULL") && !pubs[i].equals("\n") && (pubs[i].indexOf("--EOF--")>0))
            {
              int f = pubs[i].indexOf("--EOF--");
              String pub_lang = pubs[i].substring(0,f);
              if (pub_lang == "")
                pub_lang = Locale.getDefault().getLanguage();

              lang_p = pub_lang;

              viewTopicHtml(pub_lang);
            }
          }
        } catch (Exception ee) {
          // An exception stops the remaining pieces; languages already applied stay shown.
          Log.e("Error", ee.toString());
        }
      }
      // with no answer the topic is shown in the device language
      else viewTopicHtml(Locale.getDefault().getLanguage());
    }
  }

  /**
   * Declares setContext so the task exposes the method that stores its parent context.
   */
  public interface IRequestDataLangTask {
    public void setContext(Context con);
  }



	@Override
	public void onStart() {
		super.onStart();

		// App Indexing: start the view action for this page
		client2.connect();
		// onStop builds an identical action, so the end call matches the view started here.
		Action viewAction = Action.newAction(
				Action.TYPE_VIEW,
				"ARContent Page",
				Uri.parse("http://host/path"),
				Uri.parse("android-app://com.lorriza.apph/http/host/path")
		);
		AppIndex.AppIndexApi.start(client2, viewAction);
	}

	@Override
	public void onStop() {
		super.onStop();

		// App Indexing: end the view action for this page
		Action viewAction = Action.newAction(
				Action.TYPE_VIEW,
				"ARContent Page",
				Uri.parse("http://host/path"),
				Uri.parse("android-app://com.lorriza.apph/http/host/path")
		);
		AppIndex.AppIndexApi.end(client2, viewAction);
		// Disconnect follows end, so the end call is made while the client is still connected.
		client2.disconnect();
	}
}
