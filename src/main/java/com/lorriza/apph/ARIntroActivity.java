package com.lorriza.apph;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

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

public class ARIntroActivity extends Activity {

    private WebView webView;
    private ImageButton btnBack;

    private static Activity mobj_THIS;

    /**
     * Back button: returns RESULT_CANCELED to the caller and closes the screen.
     */
    protected View.OnClickListener myBackListener = new View.OnClickListener() {
       public void onClick(View v) {
      	 	Utils.ButtonClicked(v, mobj_THIS);
      	 	setResult(RESULT_CANCELED); 
          	finish();
       }
    };  

    /**
     * Language from the latest server reply; it stays empty until a reply arrives, which makes
     * viewIntro fall back to the device language.
     */
    private String lang_p = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().getAttributes().windowAnimations = R.style.Shift;
		
		// Uses the same layout as ARContentActivity, so the same WebView and back button ids are
		// found below.
		setContentView(R.layout.activity_ar_content);

        webView = (WebView) findViewById(R.id.webViewAr);
        btnBack = (ImageButton)this.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(myBackListener);               

        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDomStorageEnabled(true);    

    // Requests run in the background, so viewIntro below always starts with lang_p still empty and
    // uses the device language; each later reply shows the intro again in its language.
    getPubblicationLangForPOI();
        viewIntro(lang_p);
  }
    
    //----------------------------------------------------------
    // Start intro proportional to car
    //----------------------------------------------------------
    public void viewIntro(String pub_lang)
    {

        // A new client replaces the previous one on each call, so repeated viewIntro calls from
        // server replies do not stack handlers.
        webView.setWebViewClient(new WebViewClient() {
        	
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean bRet = true;

                if (url.equals("ardiscover://")) {
               		Intent arIntent = new Intent(android.content.Intent.ACTION_SEND);
                    arIntent.setType("text/plain");
                    arIntent.putExtra(Intent.EXTRA_TEXT, "ARContentActivity");

                    // setAction replaces ACTION_SEND, and setClassName makes the intent explicit;
                    // if that package is not installed the page stays as it is.
                    arIntent.setAction("com.unity3d.player.UnityPlayerNativeActivity");
                    arIntent.setClassName("com.lorriza.ardiscoverh", "com.unity3d.player.UnityPlayerNativeActivity");

                    try {
                        startActivity(arIntent);
                    } catch (ActivityNotFoundException e) {
                        Log.e("Error", e.toString());
                    }
                }
                
                return bRet;
            }

            public void onLoadResource(WebView view, String url) {
                if (url.equals("ardiscover://")) {
               		Intent arIntent = new Intent(android.content.Intent.ACTION_SEND);
                    arIntent.setType("text/plain");
                    arIntent.putExtra(Intent.EXTRA_TEXT, "ARContentActivity");

                    arIntent.setAction("com.unity3d.player.UnityPlayerNativeActivity");
                    arIntent.setClassName("com.lorriza.ardiscoverh", "com.unity3d.player.UnityPlayerNativeActivity");

                    try {
                        startActivity(arIntent);
                    } catch (ActivityNotFoundException e) {
                        Log.e("Error", e.toString());
                    }
                }
            }      
        }); 

    	// The default chrome client is installed on every call, replacing any earlier one.
    	webView.setWebChromeClient(new WebChromeClient());

        //----------------------------------------------------------
        if (pub_lang == "")
            pub_lang = Locale.getDefault().getLanguage();
        //----------------------------------------------------------

      String filename = "";

      // READ POI (Tutorial)
      Cursor d = ARSQLiteDB.Instance(getApplicationContext()).GetPOI(1);
      // Tutorial content is tied to POI 1. The filename is set only when the POI, its topic and a
      // topic entry for the selected car's category all exist; otherwise it stays empty.
      if (d.moveToFirst()) {
        // LOOK FOR TOPIC
        Cursor e = ARSQLiteDB.Instance(getApplicationContext()).GetTopicByPOIID(1);
        if (e.moveToFirst()) {
          // IF THERE IS A TOPIC ID
          int id_topic = e.getInt(0);

          Car myCar = Cars.GetSelectedCar(getApplicationContext());
          Cursor f = ARSQLiteDB.Instance(getApplicationContext()).GetCatTopicByIdTopicIdCat(id_topic, myCar.getCatID());
          if (f.moveToFirst()) {

              // Category 106 uses a 106_ prefix: language it gives 106_tutorial_IT.html for that
              // category and tutorial_IT.html for the rest.
              if (myCar.getCatID() == 106)
                 filename = "106_tutorial_" + pub_lang.toUpperCase() + ".html";
             else
                 filename = "tutorial_" + pub_lang.toUpperCase() + ".html";
          }
          f.close();
        }
        e.close();
      }
      // Cursors are closed inner to outer; d is closed whatever the lookups found.
      d.close();

       String folder = MenuActivity.arFolder;
       // With an empty filename this path names the AR folder itself, so opening it as a file
       // fails and the catch below only logs it.
       File w = new File("/data/data/com.lorriza.apph/ARDB/" + folder + "/" + filename);

       try {
            FileInputStream in = new FileInputStream(w);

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
            // Same rewrites as ARContentActivity: the previous line puts a viewport meta before
            // </head>, this one swaps the phone stylesheet for the tablet one, and the next hides
            // the training movie icon; each replace does nothing when its text is absent.
            strContent = strContent.replace("pub_style_grid_phone.css", "pub_style_grid_tablet.css");
            strContent = strContent.replace("<img src='ico_training_mov.png'", "<img src='ico_training_mov.png' style='display:none'");

            // Logs the full page, then loads it with the AR folder as base URL, so relative
            // stylesheet and image paths resolve next to the HTML.
            Log.e("html", strContent);
            //-----------------------------------------------------------------

            webView.loadDataWithBaseURL("file:///data/data/com.lorriza.apph/ARDB/" +  folder + "/", strContent, null, "UTF-8", null);
           }
      catch (Exception ee) {
           // A missing file is only logged, and the WebView keeps its previous page, including one
           // loaded by an earlier call.
           Log.e("Error", ee.toString());
      }
       
       // JavaScript is enabled after every call, whether or not a page was loaded.
       WebSettings webSettings = webView.getSettings();
       webSettings.setJavaScriptEnabled(true);    

    }    
    //------------------------------------------------------------
    
	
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
    // GET PUBBLICATIONS AND FOR EVERY PUBLI WITH A LUM MKURL POI
    //----------------------------------------------------------
    private void getPubblicationLangForPOI()
    {
        // Starts one language request per stored LUM publication; unlike ARContentActivity it
        // never shows the page itself, since onCreate calls viewIntro right after.
        File pubFolder = new File("/data/data/com.lorriza.apph/pubs/");
        File[] listOfFiles = pubFolder.listFiles();

        String lang;

        // A missing or unreadable pubs folder gives a null listing; then only the device language
        // is picked and no request is made.
        if (listOfFiles == null)
        {
            lang = Locale.getDefault().getLanguage();
        }
        else
        {
            for (File f : listOfFiles)
            {
                // The code is the part after the first underscore in the file name, e.g. p_ABC_x
                // gives ABC; names without an underscore are skipped.
                String[] id_publi = f.getName().split("_");

                if  (id_publi.length > 1)
                {
                    String codice = id_publi[1];

                    Pubblication Item = Pubblication.GetPubblicationByCode(getApplicationContext(), codice);

                    // Every LUM publication starts its own request, so several can each reload the
                    // intro later.
                    if (Item.Type.equals("LUM"))
                        RequestDataLangPOI(codice);
                }
            }
        }
    }
    //----------------------------------------------------------


    //----------------------------------------------------------
    // REQUEST DATA FROM SERVER
    //----------------------------------------------------------
    private void RequestDataLangPOI(String strCode)
    {
        // Posts command=codelang with the code to Code._SRV_WEBPAGE on a background task; the
        // reply arrives later in onPostExecute.
        RestClient client = new RestClient(Code._SRV_WEBPAGE);
        client.AddParam("command", "codelang");
        client.AddParam("in_code", strCode);

        RequestDataLangPOITask r = new RequestDataLangPOITask();

        r.setContext(this);

        r.execute(client);

    }
    //---------------------------------------------------------



    private class RequestDataLangPOITask extends AsyncTask<RestClient, Integer, String> implements IRequestDataLangTask {
        /**
         * Holds the context passed in by setContext, which RequestDataLangPOI calls before
         * execute.
         */
        protected Context parentContext = null;

        public void setContext(Context con) {
            parentContext = con;
        }

        @Override
        protected String doInBackground(RestClient... params) {
            // A failed request is printed and ignored; getResponse is returned anyway, possibly
            // null.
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
            // A null reply changes nothing and leaves the device-language intro that onCreate
            // showed. Otherwise the reply is split on ';' and each piece holding --EOF-- after at
            // least one character gives a language: it--EOF-- yields it and reloads the intro.
            // REPLYDATA, REPLYNULL and empty pieces are skipped.
            if (result != null) {
                String[] pubs = result.split(";");

                try {
                    for (int i = 0; i < pubs.length; i++) {
                        if (pubs[i].length() > 0 && !pubs[i].equals("REPLYDATA") && !pubs[i].equals("REPLYNULL") && !pubs[i].equals("\n") && (pubs[i].indexOf("--EOF--") > 0)) {
                            int f = pubs[i].indexOf("--EOF--");
                            String pub_lang = pubs[i].substring(0, f);
                            if (pub_lang == "")
                                pub_lang = Locale.getDefault().getLanguage();

                            lang_p = pub_lang;
                            viewIntro(lang_p);
                        }
                    }
                } catch (Exception ee) {
                    // An exception stops the remaining pieces; languages already applied stay
                    // shown.
                    Log.e("Error", ee.toString());
                }
            }
        }
    }

    /**
     * Declares setContext so the task exposes the method that stores its parent context.
     */
    public interface IRequestDataLangTask {
        public void setContext(Context con);
    }

}
