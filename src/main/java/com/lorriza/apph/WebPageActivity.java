/*
 * Shows one HTML content file from the publication's folder in a WebView, using the code, version,
 * content file, parent, level and title from the launching Intent. LoadData reads the file,
 * inserts a viewport tag, blanks each line that calls the page's interactive show or hide script,
 * and makes the navigation toggle visible when a show call was found. It then loads the text with
 * the publication folder as base URL. Links containing "_click" open another instance of this
 * activity for the named paragraph. Home and index results from children are passed up by
 * finishing.
 */
package com.lorriza.apph;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lorriza.apph.entities.Base64;
import com.lorriza.apph.entities.Chapter;
import com.lorriza.apph.entities.Code;
import com.lorriza.apph.entities.Paragraph;
import com.lorriza.apph.entities.ShortCuts;
import com.lorriza.apph.entities.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Timer;
import java.util.TimerTask;

public class WebPageActivity extends Activity {
    /**
     * This page; LoadData sets it, and the listeners hand it to Utils and ShortCuts.
     */
    private Activity mobj_THIS;
    /**
     * The navigation listener runs show_interactive and hide_interactive on this view through
     * loadUrl.
     */
    private WebView webView;
    private Chapter chapter;
    private String pubCode;
    private String parParent;
    private String pubContent;
    /**
     * Null when the Intent has no TITLE; it is only shown in txtTitle.
     */
    private String parLabel;
    /**
     * Passed unchanged to every child page opened from a link in this page.
     */
    private Integer parLevel;
    private String pubVersion;
    private ImageButton btnBack;
    private ImageButton btnHome;
    private ImageButton btnIndex;
    private ImageButton btnDrive;
    private ImageButton btnDashboard;
    private ImageButton btnTechspecs;
    private ImageButton btnSearch;
    private ImageButton btnNavi;
    private ImageButton btnMTC;
    
    // Back BUTTON Script
    protected OnClickListener myBackListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Utils.ButtonClicked(v,mobj_THIS);
            // This class's onActivityResult does not relay RESULT_CANCELED, so only this page
            // closes.
            setResult(RESULT_CANCELED);
            finish();
        }
    };

    // Home BUTTON Script
    protected OnClickListener myHomeListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Utils.ButtonClicked(v,mobj_THIS);
            setResult(RESULT_FIRST_USER);
            finish();
        }
    };

    // Index BUTTON Script
    protected OnClickListener myIndexListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Utils.ButtonClicked(v,mobj_THIS);
            // Unlike TopicsActivity, which finishes with a result code, shortcuts here hand both
            // the application context and this activity to ShortCuts.
            ShortCuts.GoToIndex(getApplicationContext(),mobj_THIS);
        }
    };

    // Dashboard BUTTON Script
    protected OnClickListener myDashboardListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Utils.ButtonClicked(v, mobj_THIS);
            ShortCuts.GoToDashboard(getApplicationContext(), mobj_THIS);
        }
    };

    // Techspecs BUTTON Script
    protected OnClickListener myTechspecsListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Utils.ButtonClicked(v,mobj_THIS);
            ShortCuts.GoToTechspecs(getApplicationContext(),mobj_THIS);
        }
    };

    // Drive BUTTON Script
    protected OnClickListener myDriveListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Utils.ButtonClicked(v,mobj_THIS);
            ShortCuts.GoToDrive(getApplicationContext(),mobj_THIS);
        }
    };

    // Search BUTTON Script
    protected OnClickListener mySearchListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Utils.ButtonClicked(v,mobj_THIS);
            // Search is the only shortcut that also receives pubCode.
            ShortCuts.GoToSearch(getApplicationContext(),mobj_THIS,pubCode);
        }
    };

    // MTC BUTTON Script
    protected OnClickListener myMTCListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Utils.ButtonClicked(v,mobj_THIS);
            ShortCuts.GoToMTC(getApplicationContext(), mobj_THIS);
        }
    };

    // Interactive navigation BUTTON Script
    protected OnClickListener myNaviListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Utils.ButtonClicked(v, mobj_THIS);
            // Tag "1" marks the interactive part as shown; any other tag, including none, takes
            // the show branch, and the tag flips at once while the page changes 150 ms later.
            if (v.getTag() == "1") {
                v.setTag("0");
                // The Handler is made on the UI thread inside onClick, and the Timer task runs on
                // a background thread, so the WebView and button changes are posted back to the UI
                // thread.
                final Handler handler = new Handler();
                final Timer t = new Timer();
                t.schedule(new TimerTask() {
                    public void run() {
                        t.cancel();             // its one task is done: the thread ends
                        handler.post(new Runnable() {
                            public void run() {
                                webView.loadUrl("javascript:hide_interactive();");
                                btnNavi.setImageResource(R.drawable._bar_fwd_7);
                                btnNavi.setAlpha(255);
                            }
                        });
                    }
                }, 150);

            } else {
                v.setTag("1");
                final Handler handler = new Handler();
                final Timer t = new Timer();
                t.schedule(new TimerTask() {
                    public void run() {
                        t.cancel();             // its one task is done: the thread ends
                        handler.post(new Runnable() {
                            public void run() {
                                // The button switches to the back image while the interactive part
                                // is shown and to the forward image after hide.
                                webView.loadUrl("javascript:show_interactive();");
                                btnNavi.setImageResource(R.drawable._bar_back_7);
                                btnNavi.setAlpha(255);
                            }
                        });
                    }

                }, 150);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assegno il tema
        getWindow().getAttributes().windowAnimations = R.style.Shift;

        // Current View
        setContentView(R.layout.activity_webpage);

        // Inizializzo BUTTONS
        this.btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(myBackListener);
        this.btnHome = (ImageButton) findViewById(R.id.btnHome);
        btnHome.setOnClickListener(myHomeListener);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            parParent = extras.getString("PARENT");
            pubCode = extras.getString("CODE");
            pubContent= extras.getString("CONTENT");
            // getInt returns 0 when LEVEL is missing, and TITLE is then null; the dashboard and
            // drive buttons in TopicsActivity send neither.
            parLevel= extras.getInt("LEVEL");
            parLabel= extras.getString("TITLE");
            pubVersion=extras.getString("VERSION");
        }

        // Cerco il chapter
        chapter=Chapter.Load(this,parParent,pubCode);

        // Titolo
        TextView txtTitle=(TextView)findViewById(R.id.txtTitle);
        // A null parLabel leaves the title empty.
        txtTitle.setText(parLabel);

        this.btnMTC = (ImageButton) findViewById(R.id.btnMTC);
            this.btnIndex = (ImageButton) findViewById(R.id.btnIndex);
        this.btnDrive = (ImageButton) findViewById(R.id.btnDrive);
        this.btnDashboard = (ImageButton) findViewById(R.id.btnDashboard);
        this.btnTechspecs = (ImageButton) findViewById(R.id.btnTechspecs);
        this.btnSearch = (ImageButton) findViewById(R.id.btnSearch);
        this.btnNavi = (ImageButton) findViewById(R.id.btnNavi);
        btnIndex.setOnClickListener(myIndexListener);
        btnSearch.setOnClickListener(mySearchListener);
        btnDashboard.setOnClickListener(myDashboardListener);
        btnTechspecs.setOnClickListener(myTechspecsListener);
        btnDrive.setOnClickListener(myDriveListener);
        btnNavi.setOnClickListener(myNaviListener);
        btnMTC.setOnClickListener(myMTCListener);

        // Prendo la pagina
        webView=(WebView)findViewById(R.id.webView);
        webView.getSettings().setBuiltInZoomControls(true);
        // JavaScript must be on for the loadUrl calls that run show_interactive and
        // hide_interactive.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        // Nascondo le shortcut se necessario
        ShortCuts.CheckShortcuts(this);
        // The toggle starts hidden; LoadData shows it only when the page holds a show_interactive
        // call.
        btnNavi.setVisibility(View.GONE);

        // Carico i dati
        if (Utils.IsAppStarted()==true) {
            LoadData();
        }
        else {
            this.setResult(RESULT_FIRST_USER);
            finish();
        }

    }

    protected void LoadData() {
        // TESTO
        System.gc();
        mobj_THIS=this;

        WebView ctrlHTML = (WebView)findViewById(R.id.webView);
        ctrlHTML.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean blnResult;
                // Only URLs containing "_click" are handled here; returning false lets the WebView
                // load any other URL itself.
                if(url.contains("_click")) {
                    // GUID is everything from the first "GUID" to the end, including that word:
                    // "x_click?GUID42" gives "GUID42".
                    String GUID=url.substring(url.indexOf("GUID"));
                    Paragraph cont = Chapter.getContentParagraph(mobj_THIS, pubCode, GUID);
                    Intent content = new Intent();
                    content.setClass(getApplicationContext(), WebPageActivity.class);
                    content.putExtra("CODE", pubCode);
                    // The child's PARENT is the GUID, and its content file and title come from the
                    // paragraph found for that GUID.
                    content.putExtra("PARENT", GUID);
                    content.putExtra("CONTENT", cont.ContentID);
                    content.putExtra("TITLE", cont.Label);
                    content.putExtra("LEVEL", parLevel);
                    content.putExtra("VERSION", pubVersion);
                    startActivityForResult(content, Code.WEBPAGE);
                    blnResult=true;
                }
                else
                    blnResult=false;
                return (blnResult);
            }
        });

        // For example, code "A1" and version "3" give /data/data/com.lorriza.apph/pubs/PUB_A1_3/,
        // and pubContent names a file inside it.
        String myPubFolder = "/data/data/com.lorriza.apph/pubs/PUB_" + pubCode +"_"+ pubVersion +"/";

        File w = new File(myPubFolder + pubContent);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        try {
            FileInputStream in = new FileInputStream(w);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            Utils.copyFile(in, bytes);
            // The file is decoded whole, so a character split between two reads stays whole.
            // trim removes surrounding whitespace.
            String text = bytes.toString().trim();
            in.close();

            // Scrivo il Viewport
            String script="<meta name='viewport' content='initial-scale=1,maximum-scale=3.0'/></head>";
            // Each "</head>" becomes the viewport tag followed by "</head>", so the closing tag
            // stays; a page without "</head>" gets no viewport tag.
            text=text.replace("</head>",script);

            // Cerco gli script di interazione
            String[] htmlSplit;

            String htmlCode="";
            // Lines are joined back with "\n" after each one, so the result always ends in a
            // newline.
            htmlSplit=text.split("\n");
            text="";
            // Hidden again before each scan, so the button is only visible when this page asks for
            // it.
            btnNavi.setVisibility(View.GONE);
            for(int i=0;i<htmlSplit.length;i++) {
                // The whole line is replaced, so any other markup on a line that calls
                // show_interactive is dropped too.
                if (htmlSplit[i].contains("show_interactive();")) {
                    btnNavi.setImageResource(R.drawable._bar_fwd_7);
                    btnNavi.setVisibility(View.VISIBLE);
                    htmlSplit[i]="<!-- REPLACED -->";
                }
                // This check runs after the show check, and a line already replaced no longer
                // contains either call.
                if (htmlSplit[i].contains("hide_interactive();"))
                    htmlSplit[i]="<!-- REPLACED -->";
                text+= htmlSplit[i]+"\n";
            }

            Log.e("html",text);
            // The same folder as a file URL, so relative src and href values in the page resolve
            // against it; a null MIME type makes the WebView treat the data as text/html.
            htmlCode = "file:///data/data/com.lorriza.apph/pubs/PUB_" + pubCode +"_"+ pubVersion +"/";
            ctrlHTML.loadDataWithBaseURL(htmlCode, text, null, "UTF-8", null);

        }
        catch (Exception error) {
            // Any failure to read the file is only logged, and the activity stays open with
            // nothing loaded.
            Log.e("Error",error.toString());
        }

        WebSettings webSettings = ctrlHTML.getSettings();
        webSettings.setJavaScriptEnabled(true);

        mobj_THIS = this;
    }

    /**
     * Puts pubfolder in front of every single-quoted href value. For "a href='p.html'>x" the split
     * gives "a " and "p.html'>x"; nameEnd is 6, so the link "p.html" is rebuilt with the folder,
     * then substring(7) adds ">x".
     */
    private String ParseLink(String text, String pubfolder) {
        String result = "";
        String[] items = text.split("href='");
        int nameEnd = -1;
        for (int i = 0; i < items.length; i++) {
            result += items[i].substring(nameEnd + 1);
            if (i < (items.length - 1)) {
                nameEnd = items[i + 1].indexOf("'");
                String linkName = items[i + 1].substring(0, nameEnd);
                result += "href='" + pubfolder + linkName + "'";
            }
        }
        return result;
    }

    /**
     * Uses the same split-and-rebuild scheme as ParseLink, but each single-quoted img src value is
     * replaced by a PNG data URL made from the bytes read from the named file.
     */
    private String ParseImage(String text, String pubFolder) {
        String result = "";
        String[] items = text.split("img src='");
        int nameEnd = -1;
        for (int i = 0; i < items.length; i++) {
            result += items[i].substring(nameEnd + 1);
            if (i < (items.length - 1)) {
                nameEnd = items[i + 1].indexOf("'");
                String imgName = items[i + 1].substring(0, nameEnd);
                result += "img src='data:image/png;base64,";
                try {
                    File imgfile = new File(pubFolder + imgName);
                    FileInputStream in = new FileInputStream(imgfile);
                    byte[] buffer = new byte[1024];
                    String image = "";
                    while (in.read(buffer) != -1) {
                        image += new String(buffer).trim();
                        buffer = new byte[1024];
                    }
                    in.close();
                    result += Base64.encodeToString(image.getBytes(), true);
                    result += "'";
                } catch (Exception error) {
                    Log.e("Error", error.toString());
                }
            }
        }
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The same relay as in TopicsActivity: home and index codes close this page with that
        // code, and other codes leave it open.
        switch (resultCode) {
            case RESULT_FIRST_USER:
                setResult(RESULT_FIRST_USER);
                finish();
                break;
            case Code.RESULT_INDEX:
                setResult(Code.RESULT_INDEX);
                finish();
                break;
            default:
                break;
        }
    }
}
