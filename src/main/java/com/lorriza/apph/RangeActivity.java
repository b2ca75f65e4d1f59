/*
 * Lets the user pick a distance range from five fixed values and returns it to the caller.
 * onCreate reads the current DealerRange from User and, if the app is started, LoadData lists the
 * values with the current one checked. Selecting a row or pressing back returns RESULT_OK with a
 * RANGE extra; home returns RESULT_FIRST_USER.
 */
package com.lorriza.apph;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.lorriza.apph.adapters.CheckAdapter;
import com.lorriza.apph.entities.User;
import com.lorriza.apph.entities.Utils;

import java.util.ArrayList;
import java.util.List;

public class RangeActivity extends Activity {

	private ImageButton btnBack;
	private ImageButton btnHome;
	protected Context mobj_THIS;
	private ListView lstView;
	/**
	 * Starts as the user's DealerRange; back returns it unchanged, and only a row selection
	 * replaces it.
	 */
	private int range;

	protected View.OnClickListener myBackListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Utils.ButtonClicked(v, mobj_THIS);
			Intent intent = new Intent();
			// Back also returns RESULT_OK, so the caller always receives a RANGE value on this
			// path.
			intent.putExtra("RANGE", range);
			setResult(RESULT_OK,intent);
            finish();
		}
	};
    protected View.OnClickListener myHomeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Utils.ButtonClicked(v, mobj_THIS);
            setResult(RESULT_FIRST_USER);
            finish();
        }
    };
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().getAttributes().windowAnimations = R.style.Shift;
		setContentView(R.layout.activity_list);
		
		btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnHome = (ImageButton) findViewById(R.id.btnHome);
		lstView = (ListView) findViewById(R.id.ac_listview);
		
 		mobj_THIS = this;
		btnBack.setOnClickListener(myBackListener);
        btnHome.setOnClickListener(myHomeListener);
        
        range = User.Instance(getApplicationContext()).DealerRange;
		
	   	if (Utils.IsAppStarted()){
	   		LoadData();
	   	}else{
            // Not started: the screen closes with the same code as home.
            setResult(Activity.RESULT_FIRST_USER);
            finish();
	   	}
	}
	private void LoadData(){
		List<String> rows = new ArrayList<String>();
		// The unit suffix is only appended to each label; the numbers themselves stay fixed.
		String um = User.Instance(mobj_THIS).DistanceUM();
		
		rows.add("50 " + um );
		rows.add("100 " + um);
		rows.add("200 " + um);
		rows.add("500 " + um);
		rows.add("1000 " + um);
		List<Boolean> checked = new ArrayList<Boolean>();
		for (int i=0; i < rows.size(); i++){
			String current = rows.get(i);
			// The number is read back from the label text up to the first space. For example, "200
			// " plus the unit gives 200, and a range of 200 checks only the third row. A
			// DealerRange matching none of the five values leaves every row unchecked.
			current = current.substring(0, current.indexOf(" "));
			if (range == Integer.valueOf(current)){
				checked.add(true);
			}else{
				checked.add(false);
			}
		}
		
		CheckAdapter adapter = new CheckAdapter(this, R.layout.list_check_item, rows, checked);
		lstView.setAdapter(adapter);
		lstView.setOnItemClickListener(mySelectListener);
	}	
    protected AdapterView.OnItemClickListener mySelectListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Utils.ItemSelected(view, mobj_THIS);
            // The row's tag must hold a label in the same "number unit" form, because the text
            // before the first space is parsed as the new range.
            String current = (String) view.getTag(R.id.KEY_TAG);
            current = current.substring(0, current.indexOf(" "));
            range = Integer.valueOf(current);   
		 	Intent intent = new Intent();
			intent.putExtra("RANGE", range);
			setResult(RESULT_OK,intent);
            finish();
		}		
	};
	}
