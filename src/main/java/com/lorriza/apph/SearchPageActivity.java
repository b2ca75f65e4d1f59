/*
 * Lets the user search one publication's paragraphs and jump to a match, or go to sections linked
 * from the selected car's publication. Each change to the search box reruns Search.Load with the
 * box text and rebinds the list, tagging rows with paragraph IDs. Tapping a row opens
 * TopicsActivity for that ID. The toolbar either finishes with a result code for the caller or
 * opens a linked paragraph. The CODE, PARENT and VERSION extras read in onCreate are passed on to
 * each child screen. onActivityResult passes the home and index codes back up by finishing with
 * the same code.
 */
package com.lorriza.apph;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.lorriza.apph.adapters.ParagraphAdapter;
import com.lorriza.apph.entities.Cars;
import com.lorriza.apph.entities.Chapter;
import com.lorriza.apph.entities.Code;
import com.lorriza.apph.entities.Paragraph;
import com.lorriza.apph.entities.Pubblication;
import com.lorriza.apph.entities.Search;
import com.lorriza.apph.entities.ShortCuts;
import com.lorriza.apph.entities.Utils;

import java.util.ArrayList;
import java.util.List;

public class SearchPageActivity extends Activity {


    private ImageButton btnSearch;
    private ImageButton btnBack;
    private ImageButton btnHome;
    private ImageButton btnIndex;
    private ImageButton btnMTC;
    private ImageButton btnDrive;
    private ImageButton btnDashboard;
    private ImageButton btnTechspecs;

    private ListView lstView;
    private EditText txtSearch;

    /**
     * Set to this activity partway through onCreate. Listeners and LoadData pass it on as the
     * context, and the MTC listener casts it back to SearchPageActivity.
     */
    private Context mobj_THIS;

    /**
     * These stay null when the starting intent has no extras, and the nulls are then passed to
     * Chapter.Load, Search.Load and every child intent.
     */
    private String pubCode;
    private String parParent;
    private String pubVersion;

    private Chapter chapter;

    //**************************************************************
    //*****************    START EVENTS LISTENERS    ***************
    //**************************************************************
    protected View.OnClickListener myBackListener = new View.OnClickListener() {
        public void onClick(View v) {
            Utils.ButtonClicked(v, mobj_THIS);

            // RESULT_CANCELED tells the caller that the user only stepped back one screen; this
            // class's own onActivityResult takes no action on it.
            setResult(RESULT_CANCELED);
            finish();
        }
    };

    protected View.OnClickListener myHomeListener = new View.OnClickListener() {
        public void onClick(View v) {
            Utils.ButtonClicked(v, mobj_THIS);

            // RESULT_FIRST_USER is the code that onActivityResult below answers by finishing with
            // the same code. A chain of such screens therefore closes one after another when home
            // is pressed.
            setResult(RESULT_FIRST_USER);
            finish();
        }
    };

    protected View.OnClickListener myIndexListener = new View.OnClickListener() {
        public void onClick(View v) {
            Utils.ButtonClicked(v, mobj_THIS);

            // Code.RESULT_INDEX is passed up the stack the same way as the home code, one screen
            // at a time.
            setResult(Code.RESULT_INDEX);
            finish();
        }
    };

    protected View.OnClickListener myMTCListener = new View.OnClickListener() {
        public void onClick(View v) {
            Utils.ButtonClicked(v, mobj_THIS);

            ShortCuts.GoToMTC(getApplicationContext(), (SearchPageActivity)mobj_THIS);
        }
    };

    protected View.OnClickListener myDashboardListener = new View.OnClickListener() {
        public void onClick(View v) {
            Utils.ButtonClicked(v, mobj_THIS);

            Intent content;

            // The publication is looked up again on each click, for the car selected at that
            // moment. An empty Link_Instruments makes the button do nothing.
            Pubblication myPub = Pubblication.GetCarPubblicationByCode(getApplicationContext(), pubCode, Cars.GetSelectedCar(getApplicationContext()).getID());
            if (myPub.Link_Instruments.length() > 0) {
                // The linked paragraph supplies PARENT and CONTENT for the child screen; CODE and
                // VERSION are the ones this screen received.
                Paragraph par = Pubblication.GetParagraphById(getApplicationContext(), pubCode, myPub.Link_Instruments);

                content = new Intent();
                content.setClass(getApplicationContext(), WebPageActivity.class);
                content.putExtra("CODE", pubCode);
                content.putExtra("PARENT", par.Parent);
                content.putExtra("CONTENT", par.ContentID);
                content.putExtra("VERSION", pubVersion);
                // Code.WEBPAGE is only a request code here; onActivityResult looks at the result
                // code alone.
                SearchPageActivity.this.startActivityForResult(content, Code.WEBPAGE);
            }
        }
    };

    protected View.OnClickListener myTechspecsListener = new View.OnClickListener() {
        public void onClick(View v) {
            Utils.ButtonClicked(v, mobj_THIS);

            Intent content;

            Pubblication myPub = Pubblication.GetCarPubblicationByCode(getApplicationContext(), pubCode, Cars.GetSelectedCar(getApplicationContext()).getID());
            // Same lookup as the dashboard button, but it uses the tech-specs link and opens
            // ParagraphActivity rather than a web page.
            if (myPub.Link_TechSpecs.length() > 0) {
                Paragraph par = Pubblication.GetParagraphById(getApplicationContext(), pubCode, myPub.Link_TechSpecs);

                content = new Intent();
                content.setClass(getApplicationContext(), ParagraphActivity.class);
                content.putExtra("CODE", pubCode);
                content.putExtra("PARENT", par.Parent);
                content.putExtra("CONTENT", par.ContentID);
                content.putExtra("VERSION", pubVersion);
                SearchPageActivity.this.startActivityForResult(content, Code.PARAGRAPH);
            }
        }
    };

    protected View.OnClickListener myDriveListener = new View.OnClickListener() {
        public void onClick(View v) {
            Utils.ButtonClicked(v, mobj_THIS);

            Intent content;

            Pubblication myPub = Pubblication.GetCarPubblicationByCode(getApplicationContext(), pubCode, Cars.GetSelectedCar(getApplicationContext()).getID());
            // The drive link opens in WebPageActivity, like the dashboard link.
            if (myPub.Link_Drive.length() > 0) {
                Paragraph par = Pubblication.GetParagraphById(getApplicationContext(), pubCode, myPub.Link_Drive);

                content = new Intent();
                content.setClass(getApplicationContext(), WebPageActivity.class);
                content.putExtra("CODE", pubCode);
                content.putExtra("PARENT", par.Parent);
                content.putExtra("CONTENT", par.ContentID);
                content.putExtra("VERSION", pubVersion);
                SearchPageActivity.this.startActivityForResult(content, Code.WEBPAGE);
            }
        }
    };


    protected AdapterView.OnItemClickListener mySelectListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapter, View view, int position, long arg) {
            Utils.ItemSelected(view, mobj_THIS);
            Intent content;

            content = new Intent();
            content.setClass(getApplicationContext(), TopicsActivity.class);
            content.putExtra("CODE", pubCode);
            // The row's KEY_TAG value is sent as both PARENT and CONTENT. LoadData gives the
            // adapter each paragraph's ID as the row tags, so this value is expected to be that
            // ID.
            content.putExtra("PARENT", view.getTag(R.id.KEY_TAG).toString());
            content.putExtra("CONTENT", view.getTag(R.id.KEY_TAG).toString());
            content.putExtra("VERSION", pubVersion);
            // The request code is Code.SEARCH. Home or index results from the topics screen are
            // passed on by onActivityResult.
            startActivityForResult(content, Code.SEARCH);
        }

    };

    //**************************************************************
    //*****************      END EVENTS LISTENERS    ***************
    //**************************************************************

    //**************************************************************
    //*****************       START VIEW EVENTS      ***************
    //**************************************************************

    private TextWatcher tw = new TextWatcher()
    {
        public void afterTextChanged(Editable s) {}
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        public void onTextChanged(CharSequence s, int start,int before, int count)
        {
            // Every change, including deleting back to an empty box, runs a full new query and
            // replaces the adapter.
            LoadData();
        }
    };

    //**************************************************************
    //*****************       END VIEW EVENTS      *****************
    //**************************************************************

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window animation is set before the content view is inflated.
        getWindow().getAttributes().windowAnimations = R.style.Shift;
        setContentView(R.layout.activity_search);

        btnBack = (ImageButton)this.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(myBackListener);

        btnHome = (ImageButton)this.findViewById(R.id.btnHome);
        btnHome.setOnClickListener(myHomeListener);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            pubCode = extras.getString("CODE");
            parParent = extras.getString("PARENT");
            pubVersion = extras.getString("VERSION");
        }

        chapter = Chapter.Load(SearchPageActivity.this, parParent, pubCode);

        // Must be set before the LoadData call below, because LoadData passes this field to
        // Search.Load; it would still be null if this assignment moved later.
        mobj_THIS = this;

        txtSearch = (EditText)this.findViewById(R.id.txt_search);
        lstView = (ListView)this.findViewById(R.id.ac_listview);

        // The watcher is attached before the first LoadData. Any later change to the box text,
        // typed or set in code, triggers a reload.
        txtSearch.addTextChangedListener(tw);

        btnMTC = (ImageButton)this.findViewById(R.id.btnMTC);
        btnIndex = (ImageButton)this.findViewById(R.id.btnIndex);
        btnDrive = (ImageButton)this.findViewById(R.id.btnDrive);
        btnDashboard = (ImageButton)this.findViewById(R.id.btnDashboard);
        btnTechspecs = (ImageButton)this.findViewById(R.id.btnTechspecs);
        btnSearch = (ImageButton)this.findViewById(R.id.btnSearch);
        btnIndex.setOnClickListener(myIndexListener);
        btnDashboard.setOnClickListener(myDashboardListener);
        btnTechspecs.setOnClickListener(myTechspecsListener);
        btnDrive.setOnClickListener(myDriveListener);
        btnMTC.setOnClickListener(myMTCListener);

        // The search button is dimmed and made unclickable, and no listener is attached to it on
        // this screen.
        btnSearch.setAlpha(50);
        btnSearch.setClickable(false);

        ShortCuts.CheckShortcuts(SearchPageActivity.this);

        // The started flag is set by Utils.ApplicationStart, which SplashActivity calls. Without
        // it the screen closes at once with RESULT_FIRST_USER, the same code the home button
        // returns.
        if (Utils.IsAppStarted()) {
            LoadData();
        }
        else {
            setResult(RESULT_FIRST_USER);
            finish();
        }
    }

    /**
     * Runs on the UI thread for the initial load and for each keystroke. It queries with the
     * current box text, reloads the chapter, and builds a new adapter each time.
     */
    public void LoadData() {
        Search items = Search.Load(mobj_THIS, pubCode, txtSearch.getText().toString());
        chapter = Chapter.Load(SearchPageActivity.this, parParent, pubCode);

        List<Paragraph> list = new ArrayList<Paragraph>();
        List<String> tags = new ArrayList<String>();

        // The list and tags are filled in step, so index n in both refers to the same paragraph.
        // For example, three matches give three rows tagged with their three IDs.
        for(Paragraph par : items.GetParagraphs()) {
            list.add(par);
            tags.add(par.ID);
        }

        ParagraphAdapter adapter = new ParagraphAdapter(getApplicationContext(), R.layout.list_text_item, list, tags);
        lstView.setAdapter(adapter);
        // The same listener is set again on each reload, so rows are clickable whatever the query
        // returned.
        lstView.setOnItemClickListener(mySelectListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The switch is on resultCode only, so home or index from any child screen is passed up.
        // RESULT_OK, RESULT_CANCELED and other codes leave this screen open.
        switch(resultCode) {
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
