/*
 * Shows the maintenance list for the selected car and lets the user switch between two filters
 * with a single button. The mode starts as HISTORY, which loads with showAll false. Each press of
 * the filter button flips the mode, relabels the button through SetButtons and reloads the list
 * through LoadData. A RESULT_FIRST_USER that comes back for Code.OPERATION is passed up by
 * finishing with the same code.
 */
package com.lorriza.apph;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.lorriza.apph.adapters.MaintenanceAdapter;
import com.lorriza.apph.entities.Car;
import com.lorriza.apph.entities.Cars;
import com.lorriza.apph.entities.Code;
import com.lorriza.apph.entities.Maintenance;
import com.lorriza.apph.entities.Maintenances;
import com.lorriza.apph.entities.Utils;

import java.util.List;

public class MaintenanceActivity extends Activity 
{
    /**
     * The current filter. SetButtons and LoadData both read it, so it must be changed before they
     * are called.
     */
    private ViewMode mode;
	
	private enum ViewMode
	{
		LIST,
		HISTORY
	}	
	
    private ListView lstView;
    
    private ImageButton btnBack;
    private Button btnFilter;
    
    protected Activity mobj_THIS;

    private Car myCar;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        getWindow().getAttributes().windowAnimations = R.style.Shift;
        
        setContentView(R.layout.activity_maintenances);
        
        mobj_THIS = this;
        
        btnBack = (ImageButton)findViewById(R.id.btnBack);
        btnBack.setOnClickListener(myBackListener);
        
        lstView = (ListView)findViewById(R.id.ac_listview);
        
        btnFilter = (Button)findViewById(R.id.btnFilter);
        btnFilter.setOnClickListener(myFilterListener);
        
        mode = ViewMode.HISTORY;
        
        SetButtons();

        // The car is read once here, and every later reload uses it.
        myCar = Cars.GetSelectedCar(this.getApplicationContext());
        
        if (Utils.IsAppStarted())
        {
            LoadData();
        }
        else
        {
    		// Without a started app nothing is loaded, and the caller is told to unwind with
    		// RESULT_FIRST_USER.
    		this.setResult(RESULT_FIRST_USER);
    		this.finish();
        }
        
	}    

	/**
	 * The label names the action of the next press: in HISTORY mode it offers to show the history,
	 * in LIST mode to hide it.
	 */
	private void SetButtons()
	{
		switch (mode)
    	{
    		case LIST:
				btnFilter.setText(R.string.BTN_HIDE_MNT_HISTORY);    			    				
	    		break;
    		case HISTORY:
				btnFilter.setText(R.string.BTN_SHOW_MNT_HISTORY);    			    				
	    		break;
    		default:
    			break;
    	}
	}
	
	public void LoadData() 
	{

        // LIST maps to showAll true and HISTORY to false; the initial value true applies only to
        // an unmatched mode.
        boolean showAll = true;
		
		switch (mode)
    	{
    		case LIST:
    			showAll = true;
    			break;
    		case HISTORY:
    			showAll = false;
	    		break;
    		default:
    			break;
    	}

		// Each call rebuilds the list from Maintenances for the stored car, with a new adapter.
		List<Maintenance> colItems = Maintenances.GetMaintenancesList(this.getApplicationContext(),myCar.getID(), showAll);
		MaintenanceAdapter adapter = new MaintenanceAdapter(this, R.layout.list_manut_item, colItems);
	       
        adapter.notifyDataSetChanged();
        lstView.setAdapter(adapter);

        btnFilter.setTextColor(getResources().getColor(R.color.text_dark));
        
    }
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{ 
	    super.onActivityResult(requestCode, resultCode, data); 
	    switch(requestCode) 
	    { 
	    	case Code.OPERATION:
	    		// Any other result code for this request keeps the screen open.
	    		if (resultCode == RESULT_FIRST_USER)
	    		{
		    		setResult(RESULT_FIRST_USER);
		    		finish();
	    		}
	    	break;
	    } 
	}    

    protected View.OnClickListener myBackListener = new View.OnClickListener() 
    {
        @Override
        public void onClick(View v)
        {
        	Utils.ButtonClicked(v, mobj_THIS);
        	// Back returns RESULT_CANCELED to the caller.
        	setResult(RESULT_CANCELED);
        	finish();            	
        }
    };

    protected View.OnClickListener myFilterListener = new View.OnClickListener() 
    {
        @Override
        public void onClick(View v)
        {
        	Utils.ButtonClicked(v, mobj_THIS);
        	
        	// Toggles between the two modes; the relabel and reload that follow read the new
        	// value.
        	switch (mode)
        	{
        		case HISTORY:
        			mode = ViewMode.LIST;
        			break;
        		case LIST:
        			mode = ViewMode.HISTORY;
        			break;
        		default:
        			break;
        	}
        	SetButtons();
        	LoadData();
        }
    };
    
    protected AdapterView.OnItemClickListener mySelectListener = new AdapterView.OnItemClickListener() 
    {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg)
        {
        }
    };
    
}
