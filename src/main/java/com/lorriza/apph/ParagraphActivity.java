/*
 * Lists the child paragraphs of one node of a publication's index and navigates into them. The
 * node, publication code, title, level and version arrive as intent extras. LoadData loads the
 * chapter and binds its paragraphs, keeping the chapter so item clicks can find a paragraph by the
 * ID tagged on its row. A paragraph with content opens WebPageActivity, and one with children
 * opens another ParagraphActivity; both are started for a result. On the way back,
 * RESULT_FIRST_USER closes each ParagraphActivity in turn. Code.RESULT_INDEX closes those with a
 * positive level until one at level 0 opens the root of the car's LUM publication.
 */
package com.lorriza.apph;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lorriza.apph.SQLite.CustomPubSQLiteDB;
import com.lorriza.apph.adapters.ParagraphAdapter;
import com.lorriza.apph.entities.Cars;
import com.lorriza.apph.entities.Chapter;
import com.lorriza.apph.entities.Code;
import com.lorriza.apph.entities.Paragraph;
import com.lorriza.apph.entities.Pubblication;
import com.lorriza.apph.entities.ShortCuts;
import com.lorriza.apph.entities.Utils;

import java.util.ArrayList;

public class ParagraphActivity extends Activity {

    private ImageButton btnBack;
    private ImageButton btnHome;
    private ImageButton btnIndex;
    private ImageButton btnSearch;
    private ImageButton btnTechspecs;
    private ImageButton btnMTC;
    private ImageButton btnDrive;
    private ImageButton btnDashboard;
    private ListView lstView;
    protected Context mobj_THIS;
    /**
     * Loaded by LoadData; mySelectListener resolves clicked rows against it by paragraph ID.
     */
    private Chapter chapter;
    private String parParent;
    private String pubCode;
    private String parTitle;
    private String pubVersion;
    /**
     * Depth from the "LEVEL" extra; 0 marks a top list, where an index request stops unwinding.
     */
    private Integer parLevel;
    private TextView txtTitle;

    protected View.OnClickListener myBackListener = new View.OnClickListener()
    {
        public void onClick(View v) {
            Utils.ButtonClicked(v, mobj_THIS);
            ParagraphActivity.this.setResult(RESULT_CANCELED);
            ParagraphActivity.this.finish();
        }
    };

    protected View.OnClickListener myHomeListener = new View.OnClickListener()
    {
        public void onClick(View v) {
            Utils.ButtonClicked(v, mobj_THIS);
            ParagraphActivity.this.setResult(RESULT_FIRST_USER);
            ParagraphActivity.this.finish();
        }
    };

    protected View.OnClickListener myIndexListener = new View.OnClickListener()
    {
        public void onClick(View v) {
            Utils.ButtonClicked(v, mobj_THIS);
            ParagraphActivity.this.setResult(Code.RESULT_INDEX);
            ParagraphActivity.this.finish();
        }
    };

    protected View.OnClickListener myDashboardListener = new View.OnClickListener()
    {
        public void onClick(View v) {
            Utils.ButtonClicked(v, mobj_THIS);
            ShortCuts.GoToDashboard(getApplicationContext(),(ParagraphActivity)mobj_THIS);
        }
    };

    protected View.OnClickListener myTechspecsListener = new View.OnClickListener()
    {
        public void onClick(View v) {
            Utils.ButtonClicked(v, mobj_THIS);
            ShortCuts.GoToTechspecs(getApplicationContext(),(ParagraphActivity)mobj_THIS);
        }
    };

    protected View.OnClickListener myDriveListener = new View.OnClickListener()
    {
        public void onClick(View v) {
            Utils.ButtonClicked(v, mobj_THIS);
            ShortCuts.GoToDrive(getApplicationContext(),(ParagraphActivity)mobj_THIS);
        }
    };

    /**
     * Unlike the other toolbar shortcuts, search also passes pubCode, the publication being
     * browsed.
     */
    protected View.OnClickListener mySearchListener = new View.OnClickListener()
    {
        public void onClick(View v) {
            Utils.ButtonClicked(v, mobj_THIS);
            ShortCuts.GoToSearch(getApplicationContext(),(ParagraphActivity)mobj_THIS,pubCode);
        }
    };

    protected View.OnClickListener myMTCListener = new View.OnClickListener()
    {
        public void onClick(View v) {
            Utils.ButtonClicked(v, mobj_THIS);
            ShortCuts.GoToMTC(getApplicationContext(),(ParagraphActivity)mobj_THIS);
        }
    };

    protected AdapterView.OnItemClickListener mySelectListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> ai, View v, int itemPosition, long itemId)
        {
            Utils.ItemSelected(v, mobj_THIS);
            // The row's KEY_TAG tag holds the paragraph ID that LoadData gave the adapter in
            // arrayOfTags, so the lookup goes through the loaded chapter rather than through
            // itemPosition.
            Paragraph par = chapter.getParagraphById(v.getTag(R.id.KEY_TAG).toString());
            // Content takes precedence over children. A paragraph with a non-empty ContentID opens
            // as a web page even if ChildrenCount is positive, and one with neither does nothing.
            if (par.ContentID.length()>0)
            {
                //Apro in WebView il capitolo
                Intent content = new Intent();
                content.setClass(getApplicationContext(), WebPageActivity.class);
                content.putExtra("CODE",pubCode);
                content.putExtra("PARENT",par.ID);
                content.putExtra("CONTENT",par.ContentID);
                // The child receives the paragraph's own Level, not this screen's parLevel plus
                // one. pubCode and pubVersion are carried unchanged down the chain.
                content.putExtra("LEVEL",par.Level);
                content.putExtra("TITLE",par.Label);
                content.putExtra("VERSION",pubVersion);
                startActivityForResult(content,Code.WEBPAGE);
            }
            else if (par.ChildrenCount>0) {
                //Apro il sottoindice del capitolo
                Intent content = new Intent();
                content.setClass(getApplicationContext(), ParagraphActivity.class);
                content.putExtra("CODE",pubCode);
                content.putExtra("PARENT",par.ID);
                content.putExtra("TITLE",par.Label);
                content.putExtra("LEVEL",par.Level);
                content.putExtra("VERSION",pubVersion);
                startActivityForResult(content,Code.PARAGRAPH);
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().getAttributes().windowAnimations = R.style.Shift;
        setContentView(R.layout.activity_paragraph);

        // Exceptions while wiring views or reading extras are only logged, so the IsAppStarted
        // check and LoadData below still run.
        try
        {
            btnBack = (ImageButton) findViewById(R.id.btnBack);
            btnBack.setOnClickListener(myBackListener);
            lstView = (ListView) findViewById(R.id.ac_listview);
            btnHome = (ImageButton) findViewById(R.id.btnHome);
            btnHome.setOnClickListener(myHomeListener);

            mobj_THIS = this; //Imposto l'oggetto corrente

            txtTitle=(TextView)findViewById(R.id.txtTitle);
            btnMTC=(ImageButton)findViewById(R.id.btnMTC);
            btnIndex=(ImageButton)findViewById(R.id.btnIndex);
            btnDrive=(ImageButton)findViewById(R.id.btnDrive);
            btnDashboard=(ImageButton)findViewById(R.id.btnDashboard);
            btnTechspecs=(ImageButton)findViewById(R.id.btnTechspecs);
            btnSearch=(ImageButton)findViewById(R.id.btnSearch);

            btnIndex.setOnClickListener(myIndexListener);
            btnSearch.setOnClickListener(mySearchListener);
            btnDashboard.setOnClickListener(myDashboardListener);
            btnTechspecs.setOnClickListener(myTechspecsListener);
            btnDrive.setOnClickListener(myDriveListener);
            btnMTC.setOnClickListener(myMTCListener);

            Bundle extras = getIntent().getExtras();

            if (extras != null) {
                parParent = extras.getString("PARENT");
                pubCode = extras.getString("CODE");
                parTitle = extras.getString("TITLE");
                // getInt yields 0 when "LEVEL" is absent, so a missing level makes this screen act
                // as a top list.
                parLevel = extras.getInt("LEVEL");
                pubVersion  = extras.getString("VERSION");
            }

            txtTitle.setText(parTitle);
            ShortCuts.CheckShortcuts(this);
        }
        catch(Exception e) {
            Log.e("Error", e.toString());
        }

        // If the app has not been started, the screen closes with RESULT_FIRST_USER, which parent
        // ParagraphActivity screens pass on in turn.
        if (!Utils.IsAppStarted())
        {
            this.setResult(RESULT_FIRST_USER);
            this.finish();
        }
        else
            LoadData(); //Mando in esecuzione il generatore di lista
    }

    protected void LoadData()
    {
        ArrayList<Paragraph> arrayOfParagraphs = new ArrayList<>();
        // A list parallel to arrayOfParagraphs: index i holds the ID of paragraph i.
        ArrayList<String> arrayOfTags = new ArrayList<>();
        try {
            // Any failure here is logged and leaves the list without an adapter or click listener.
            chapter = Chapter.Load(this, parParent, pubCode);
            for (Paragraph par : chapter.GetParagraphs()) {
                arrayOfParagraphs.add(par);
                arrayOfTags.add(par.ID);
            }

            ParagraphAdapter adapter = new ParagraphAdapter(getApplicationContext(), R.layout.list_text_item, arrayOfParagraphs, arrayOfTags);
            lstView.setAdapter(adapter);
            lstView.setOnItemClickListener(mySelectListener);
        }
        catch(Exception e) {
            Log.e("Error", e.toString());
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The switch is on resultCode, so web page and nested paragraph screens are handled alike,
        // whichever request started them.
        switch (resultCode) {

            case RESULT_FIRST_USER:
                ParagraphActivity.this.setResult(RESULT_FIRST_USER);
                ParagraphActivity.this.finish();
                break;

            case Code.RESULT_INDEX:
                // Example: with screens at levels 0, 1 and 2, Index pressed on level 2 returns
                // RESULT_INDEX to level 1. Level 1 returns it again, and level 0 handles it in the
                // else branch instead of closing.
                if (parLevel>0)
                {
                setResult(Code.RESULT_INDEX);
                finish();
                }
                else
                {
                    // At a top list, the selected car's LUM publication is fetched. Unless it is
                    // already the one shown, its root is opened as a new level-0 screen, carrying
                    // the current pubVersion.
                    Pubblication myPub = Pubblication.GetCarPubblicationByType(getApplicationContext(),"LUM", Cars.GetSelectedCar(getApplicationContext()).getID());
                    // Already showing the owner's manual: nothing to open
                    if (pubCode != null && pubCode.equals(myPub.Code)) break;
                    Intent content = new Intent();
                    content.setClass(getApplicationContext(), ParagraphActivity.class);
                    // The publication database's root paragraph becomes PARENT, the node whose
                    // children the new screen lists.
                    content.putExtra("PARENT", CustomPubSQLiteDB.Instance(getApplicationContext(),myPub.Code).GetRootParagraph(null));
                    content.putExtra("CODE",myPub.Code);
                    content.putExtra("LEVEL",0);
                    content.putExtra("TITLE",myPub.Description);
                    content.putExtra("VERSION",pubVersion);
                    ((ParagraphActivity) mobj_THIS).startActivityForResult(content, Code.PARAGRAPH);
                }
                break;

            default:
                break;

        }

    }


}
