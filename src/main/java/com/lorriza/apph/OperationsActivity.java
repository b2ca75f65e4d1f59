/*
 * Shows the selected car's maintenance operations for the value passed in the "SIGLA" extra, split
 * into two lists the user switches between with a pair of buttons. onCreate wires the buttons and
 * counts the "Y" operations once to decide whether the toggle to them appears. LoadData then
 * queries the operations for the current mode and binds them to the list. Back closes with
 * RESULT_CANCELED. Home, and a child returning RESULT_FIRST_USER for request 56, close with
 * RESULT_FIRST_USER.
 */
package com.lorriza.apph;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lorriza.apph.adapters.OperationAdapter;
import com.lorriza.apph.entities.Car;
import com.lorriza.apph.entities.Cars;
import com.lorriza.apph.entities.Maintenances;
import com.lorriza.apph.entities.Operation;
import com.lorriza.apph.entities.Utils;

import java.util.List;

public class OperationsActivity extends Activity {

    /**
     * REQUIRED lists the operations queried with type "N" and RECOMMENDED those with "Y".
     * SetButtons uses the mode to pick the title and button visibility, and LoadData uses it to
     * pick the query and the row layout.
     */
    private enum ViewMode {
        REQUIRED,
        RECOMMENDED
    }

    private ImageButton btnBack;
    private ImageButton btnHome;
    private ListView lstView;
    protected Context mobj_THIS;

    private Button btnRequired;
    private Button btnRecommended;
    private ViewMode mode;
    /**
     * Count of "Y" operations, taken once in onCreate and not refreshed by later reloads, so the
     * RECOMMENDED toggle's visibility reflects the count at creation.
     */
    private int numSuggested;
    private Car myCar;
    /**
     * Passed to every operations query; it stays 0 when the intent carries no extras.
     */
    private int siglaM;

    private TextView txtTitle;

    protected View.OnClickListener myBackListener = new View.OnClickListener()
    {
        public void onClick(View v) {
            Utils.ButtonClicked(v, mobj_THIS);
            OperationsActivity.this.setResult(RESULT_CANCELED);
            OperationsActivity.this.finish();
        }
    };

    /**
     * Both filter buttons share this listener, and it ignores which one was pressed and just flips
     * the mode. This stays consistent because SetButtons hides the button for the mode already
     * shown, so only the other one can be clicked.
     */
    protected View.OnClickListener myFilterListener = new View.OnClickListener()
    {
        public void onClick(View v) {
            switch(mode)
            {
                case REQUIRED:
                    mode=ViewMode.RECOMMENDED;
                    break;
                case RECOMMENDED:
                    mode=ViewMode.REQUIRED;
                    break;
            }
            SetButtons();
            LoadData();
        }
    };
    
    protected View.OnClickListener myHomeListener = new View.OnClickListener()
    {
        public void onClick(View v) {
            Utils.ButtonClicked(v, mobj_THIS);
            OperationsActivity.this.setResult(RESULT_FIRST_USER);
            OperationsActivity.this.finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);

        getWindow().getAttributes().windowAnimations = R.style.Shift;
        setContentView(R.layout.activity_operations);

        btnBack = (ImageButton)findViewById(R.id.btnBack);
        btnBack.setOnClickListener(myBackListener);
        btnHome = (ImageButton)findViewById(R.id.btnHome);
        btnHome.setOnClickListener(myHomeListener);
        lstView = (ListView)findViewById(R.id.ac_listview);
        btnRequired=(Button)findViewById(R.id.btnRequired);
        btnRequired.setOnClickListener(myFilterListener);
        btnRecommended=(Button)findViewById(R.id.btnRecommended);
        btnRecommended.setOnClickListener(myFilterListener);
        txtTitle=(TextView)findViewById(R.id.txtTitle);

        mobj_THIS = this; //Imposto l'oggetto corrente

        mode=ViewMode.REQUIRED;
        // Its ID is read here and in each LoadData call without a null check.
        myCar = Cars.GetSelectedCar(getApplicationContext());

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            siglaM = extras.getInt("SIGLA");
        }

        // The "Y" count is taken before the IsAppStarted check so SetButtons has it for the first
        // REQUIRED view; for example, zero such operations leaves no toggle button visible at all.
        List<Operation> colSuggested = com.lorriza.apph.entities.Maintenances.GetOperationsByType(getApplicationContext(),myCar.getID(),siglaM, "Y");
        numSuggested=colSuggested.size();
        SetButtons();

        // If the app has not been started, the screen closes with RESULT_FIRST_USER, the same
        // result Home sends, instead of loading the list.
        if (!Utils.IsAppStarted())
        {
            this.setResult(RESULT_FIRST_USER);
            this.finish();
        }
        else
            LoadData(); //Mando in esecuzione il generatore di lista
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode)
        {
            // A child that returned RESULT_FIRST_USER makes this activity pass the same result on
            // and close; other results for this request leave it open.
            case 56 :
                if (resultCode == RESULT_FIRST_USER)
                {
                    setResult(RESULT_FIRST_USER);
                    finish();
                }
            break;
        }
    }

    private void SetButtons()
    {
        switch(mode){
            case REQUIRED:
                txtTitle.setText(R.string.MNT_REQUESTED);
                btnRequired.setVisibility(View.GONE);
                if (numSuggested>0)
                    this.btnRecommended.setVisibility(View.VISIBLE);
                else
                    this.btnRecommended.setVisibility(View.GONE);
                break;
            case RECOMMENDED:
                txtTitle.setText(R.string.MNT_SUGGESTED);
                btnRecommended.setVisibility(View.GONE);
                btnRequired.setVisibility(View.VISIBLE);
                break;
        }
    }

    protected void LoadData()
    {
        // Type defaults to "N" for REQUIRED. The modes also use different row layouts:
        // list_operation_item for RECOMMENDED and list_operation_item2 for REQUIRED.
        String type="N";
        if (mode==ViewMode.RECOMMENDED) type="Y";
        List<Operation> colItems = com.lorriza.apph.entities.Maintenances.GetOperationsByType(getApplicationContext(),myCar.getID(),siglaM, type);
        if (mode==ViewMode.RECOMMENDED) {
            OperationAdapter adapter = new OperationAdapter(OperationsActivity.this, R.layout.list_operation_item, colItems);
            lstView.setAdapter(adapter);
        }
        else
        {
            OperationAdapter adapter = new OperationAdapter(OperationsActivity.this, R.layout.list_operation_item2, colItems);
            lstView.setAdapter(adapter);
        }

    }

}
