/*
 * Lists the paragraphs that Search.Result returns for the publication code and parent passed in
 * the launching Intent, and opens a tapped entry either as a web page or as a further paragraph
 * list. Toolbar buttons either close this screen with a result code for the caller (back, home,
 * index, search) or open the dashboard, drive or tech-spec paragraph that the publication links
 * to. onCreate reads the extras and wires the views, then LoadData stores srcResult, which the
 * item listener later reads. Home and index results from child screens are passed up by finishing
 * with the same code.
 */
package com.lorriza.apph;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.lorriza.apph.adapters.ParagraphAdapter;
import com.lorriza.apph.entities.Cars;
import com.lorriza.apph.entities.Code;
import com.lorriza.apph.entities.Paragraph;
import com.lorriza.apph.entities.Pubblication;
import com.lorriza.apph.entities.Search;
import com.lorriza.apph.entities.ShortCuts;
import com.lorriza.apph.entities.Utils;

import java.util.ArrayList;
import java.util.List;

public class TopicsActivity extends Activity {
    /**
     * Holds this activity and is handed to Utils by every listener; it is set in onCreate before
     * the method returns, so it is set before any click can run a listener.
     */
    private Context mobj_THIS;
    private String pubCode;
    /**
     * Parent id that Search.Result uses to choose the paragraphs; it stays null when the Intent
     * carries no extras.
     */
    private String parParent;
    private String pubVersion;
    private ListView lstView;
    private ImageButton btnBack;
    private ImageButton btnHome;
    private ImageButton btnIndex;
    private ImageButton btnDrive;
    private ImageButton btnDashboard;
    private ImageButton btnTechspecs;
    private ImageButton btnSearch;
    /**
     * LoadData fills this, and the item listener looks each tapped row up in it, so it must be
     * loaded before any row can be selected.
     */
    private Search srcResult;

    // Back BUTTON Script
    protected OnClickListener myBackListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Utils.ButtonClicked(v,mobj_THIS);
            // RESULT_CANCELED reaches the default branch of this class's onActivityResult, so a
            // parent of this kind stays open.
            setResult(RESULT_CANCELED);
            finish();
        }
    };

    // Home BUTTON Script
    protected OnClickListener myHomeListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Utils.ButtonClicked(v,mobj_THIS);
            // RESULT_FIRST_USER makes each parent of this kind finish with the same code,
            // unwinding the stack one screen at a time.
            setResult(RESULT_FIRST_USER);
            finish();
        }
    };

    // Index BUTTON Script
    protected OnClickListener myIndexListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Utils.ButtonClicked(v,mobj_THIS);
            setResult(Code.RESULT_INDEX);
            finish();
        }
    };

    // Dashboard BUTTON Script
    protected OnClickListener myDashboardListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Utils.ButtonClicked(v,mobj_THIS);
            // The publication is looked up again on every click from pubCode and the currently
            // selected car.
            Pubblication myPub=Pubblication.GetCarPubblicationByCode(getApplicationContext(), pubCode, Cars.GetSelectedCar(getApplicationContext()).getID());
            // An empty Link_Instruments means there is no dashboard page, so the click does
            // nothing beyond Utils.ButtonClicked.
            if (myPub.Link_Instruments.length()>0) {
                Paragraph par = Pubblication.GetParagraphById(getApplicationContext(),pubCode, myPub.Link_Instruments);
                Intent content = new Intent();
                content.setClass(getApplicationContext(), WebPageActivity.class);
                content.putExtra("CODE", pubCode);
                // PARENT is the linked paragraph's Parent here, whereas a tapped list row sends
                // its own ID.
                content.putExtra("PARENT", par.Parent);
                content.putExtra("CONTENT", par.ContentID);
                content.putExtra("VERSION", pubVersion);
                startActivityForResult(content, Code.WEBPAGE);
            }
        }
    };

    // Techspecs BUTTON Script
    protected OnClickListener myTechspecsListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Utils.ButtonClicked(v,mobj_THIS);
            Pubblication myPub=Pubblication.GetCarPubblicationByCode(getApplicationContext(), pubCode, Cars.GetSelectedCar(getApplicationContext()).getID());
            // Tech specs open ParagraphActivity under Code.PARAGRAPH, while the dashboard and
            // drive buttons open WebPageActivity under Code.WEBPAGE.
            if (myPub.Link_TechSpecs.length()>0) {
                Paragraph par = Pubblication.GetParagraphById(getApplicationContext(),pubCode, myPub.Link_TechSpecs);
                Intent content = new Intent();
                content.setClass(getApplicationContext(), ParagraphActivity.class);
                content.putExtra("CODE", pubCode);
                content.putExtra("PARENT", par.Parent);
                content.putExtra("CONTENT", par.ContentID);
                content.putExtra("VERSION", pubVersion);
                startActivityForResult(content, Code.PARAGRAPH);
            }
        }
    };

    // Drive BUTTON Script
    protected OnClickListener myDriveListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Utils.ButtonClicked(v,mobj_THIS);
            Pubblication myPub=Pubblication.GetCarPubblicationByCode(getApplicationContext(), pubCode, Cars.GetSelectedCar(getApplicationContext()).getID());
            if (myPub.Link_Drive.length()>0) {
                Paragraph par = Pubblication.GetParagraphById(getApplicationContext(),pubCode, myPub.Link_Drive);
                Intent content = new Intent();
                content.setClass(getApplicationContext(), WebPageActivity.class);
                content.putExtra("CODE", pubCode);
                content.putExtra("PARENT", par.Parent);
                content.putExtra("CONTENT", par.ContentID);
                content.putExtra("VERSION", pubVersion);
                startActivityForResult(content, Code.WEBPAGE);
            }
        }
    };

    // Search BUTTON Script
    protected OnClickListener mySearchListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Utils.ButtonClicked(v,mobj_THIS);
            // 999 is not one of the codes this class relays in onActivityResult, so its meaning is
            // left to the caller.
            setResult(999);
            finish();
        }
    };

    protected AdapterView.OnItemClickListener mySelectListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Utils.ItemSelected(view,mobj_THIS);
            // The row's value under R.id.KEY_TAG is a paragraph ID, because LoadData gives the
            // adapter each paragraph's ID as a tag.
            Paragraph par = srcResult.getParagraphById(view.getTag( R.id.KEY_TAG).toString());
            // Content takes priority: a paragraph with a ContentID opens as a web page even if it
            // also has children.
            if (par.ContentID.length()>0) {
                Intent content = new Intent();
                content.setClass(getApplicationContext(), WebPageActivity.class);
                content.putExtra("CODE", pubCode);
                content.putExtra("PARENT", par.ID);
                content.putExtra("CONTENT", par.ContentID);
                content.putExtra("LEVEL", par.Level);
                content.putExtra("VERSION", pubVersion);
                startActivityForResult(content, Code.WEBPAGE);
            }
            else {
                // With no content, only a paragraph that has children opens a new list; a
                // paragraph with neither does nothing.
                if(par.ChildrenCount>0) {
                    Intent content = new Intent();
                    content.setClass(getApplicationContext(), ParagraphActivity.class);
                    content.putExtra("CODE", pubCode);
                    content.putExtra("PARENT", par.ID);
                    content.putExtra("TITLE",par.Label);
                    content.putExtra("LEVEL", par.Level);
                    content.putExtra("VERSION", pubVersion);
                    startActivityForResult(content, Code.PARAGRAPH);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assegno il tema
        getWindow().getAttributes().windowAnimations = R.style.Shift;

        // Current View
        setContentView(R.layout.activity_paragraph);

        // Inizializzo BUTTONS
        this.btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(myBackListener);
        this.btnHome = (ImageButton) findViewById(R.id.btnHome);
        btnHome.setOnClickListener(myHomeListener);

        // Without extras, pubCode, parParent and pubVersion stay null and are passed on as null to
        // Search.Result and to child Intents.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            pubCode = extras.getString("CODE");
            parParent = extras.getString("PARENT");
            pubVersion = extras.getString("VERSION");
        }

        // Load Activity reference
        this.mobj_THIS=this;

        // Set Listeners
        this.lstView = ((ListView) this.findViewById(R.id.ac_listview));

        this.btnIndex = (ImageButton) findViewById(R.id.btnIndex);
        this.btnDrive = (ImageButton) findViewById(R.id.btnDrive);
        this.btnDashboard = (ImageButton) findViewById(R.id.btnDashboard);
        this.btnTechspecs = (ImageButton) findViewById(R.id.btnTechspecs);
        this.btnSearch = (ImageButton) findViewById(R.id.btnSearch);
        btnIndex.setOnClickListener(myIndexListener);
        btnSearch.setOnClickListener(mySearchListener);
        btnDashboard.setOnClickListener(myDashboardListener);
        btnTechspecs.setOnClickListener(myTechspecsListener);
        btnDrive.setOnClickListener(myDriveListener);

        // Nascondo le shortcut se necessario
        ShortCuts.CheckShortcuts(this);

        // Carico i dati
        if (Utils.IsAppStarted()==true)
            LoadData();
        else {
            // When Utils.IsAppStarted is false the screen closes with the home code, so parents of
            // this kind relay it and close as well.
            this.setResult(RESULT_FIRST_USER);
            finish();
        }
    }

    /**
     * Each paragraph goes into objItems and its ID into objTags at the same index, so row position
     * and tag match.
     */
    protected void LoadData() {
        // Cerco la catena di paragrafi da visualizzare
        srcResult = Search.Result(mobj_THIS,pubCode, parParent);

        List<Paragraph> objItems = new ArrayList<Paragraph>();
        List<String> objTags = new ArrayList<String>();

        for (Paragraph obj : srcResult.GetParagraphs()) {
            objItems.add(obj);
            objTags.add(obj.ID);
        }

        ParagraphAdapter adapter = new ParagraphAdapter(getApplicationContext(), R.layout.list_text_item, objItems, objTags);
        lstView.setAdapter(adapter);
        // The item listener is attached only after srcResult and the adapter are set.
        lstView.setOnItemClickListener(mySelectListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only resultCode is checked, so a home or index result from either kind of child is
        // relayed; every other code leaves this screen open.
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
