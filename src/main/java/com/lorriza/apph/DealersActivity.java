/*
 * Lists or maps dealer and service entries within a chosen range of the device's last known
 * position, with pop-up lists to change the range and the entry type. onCreate reads the user's
 * stored range, selection and start mode. If the app was started, it labels the buttons, registers
 * for GPS and network fixes and builds the map overlays. Every location fix, mode switch or
 * setting change goes through LoadData, whose task fetches, sorts and filters dealers on the UI
 * thread, then feeds both the list adapter and the map overlay. The last fix is kept in the static
 * thisPoint, which the sort, the filter, the adapter and the details intent all read.
 */
package com.lorriza.apph;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.lorriza.apph.adapters.CheckAdapter;
import com.lorriza.apph.adapters.DealersAdapter;
import com.lorriza.apph.entities.Code;
import com.lorriza.apph.entities.Dealer;
import com.lorriza.apph.entities.Dealers;
import com.lorriza.apph.entities.User;
import com.lorriza.apph.entities.User.Selection;
import com.lorriza.apph.entities.Utils;
import com.lorriza.maps.MapLocationOverlay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class DealersActivity extends MapActivity
{	
	private ImageButton btnBack;
	private Button btnMap;
	private Button btnRange;
	private Button btnSelection;
	private ListView lstView;
	private ViewMode mode;
	private int range;
	private Selection selection;
	/**
	 * Last fix in microdegrees. It is static, so it outlives this instance, and it stays null
	 * until the first location update.
	 */
	private static GeoPoint thisPoint;
	/**
	 * Set in onCreate and used as the Context for popups, resources and User lookups throughout.
	 */
	protected static Context mobj_THIS;
	
    private ProgressDialog wait;
	
    //The map objects
    private MapView mapView;
    MapController mapController;
    private MyLocationOverlay myLocationOverlay;
    private MapLocationOverlay	mapOverlay;

    private LocationManager locationManager;	
	private LocationListener locationListener;

    /**
     * Dealers that passed the last range filter, in distance order. The list is replaced on every
     * load and handed to the map overlay.
     */
    private LinkedList<Dealer> dealers;

  	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        getWindow().getAttributes().windowAnimations = R.style.Shift;
        setContentView(R.layout.activity_dealers);        

	    btnBack = (ImageButton)findViewById(R.id.btnBack);
		btnMap = (Button)findViewById(R.id.btnMap);
		btnRange = (Button)findViewById(R.id.btnRange);
		btnSelection = (Button)findViewById(R.id.btnAll);
        mapView = (MapView) findViewById(R.id.mapView);
        mapController = mapView.getController();
        
		btnBack.setOnClickListener(myBackListener);
		btnMap.setOnClickListener(myMapListener);
		btnRange.setOnClickListener(myRangeListener);
		btnSelection.setOnClickListener(mySelectionListener);

		lstView = (ListView)findViewById(R.id.ac_listview);
		
        selection = User.Instance(getApplicationContext()).MapSelection;
        range = User.Instance(getApplicationContext()).DealerRange;
        
	    Bundle extras = getIntent().getExtras();
	    mobj_THIS = this;
	    
	    // Only a MODE extra of exactly "MAP" opens the map; no extras at all gives the list.
	    if (extras != null && extras.getString("MODE").equals("MAP")) 	
	    	mode = ViewMode.MAP;
        else mode = ViewMode.LIST;
        
        // SetButtons needs the range and selection read above, and InitLocator must run before any
        // fix can arrive. The task's onPostExecute runs after onCreate returns, and by then
        // LoadMap has created the overlays that AdjustMap adds.
        if(Utils.IsAppStarted()) 
		{
        	SetButtons();
        	InitLocator();
	        LoadData();
	        LoadMap();
	        Refresh();
		}
        else 
        {
        	setResult(Activity.RESULT_FIRST_USER);
        	finish();
        }
	}
  	
  	//Dialogs
    static final int DIALOG_PLEASE_WAIT = 10000;
    
    /**
     * For DIALOG_PLEASE_WAIT, creates a cancelable "Loading" progress dialog and keeps it in wait;
     * any other id gets the default handling.
     */
    @Override
    protected Dialog onCreateDialog(int id) 
    {
        switch (id) 
        {
        case DIALOG_PLEASE_WAIT:
       		wait = new ProgressDialog(this);
   			wait.setMessage("Loading");
   			wait.setCancelable(true);
   			return wait;
        default:
            return super.onCreateDialog(id);
        }
    }    
  	
  	
  	/**
  	 * Shows one of list or map, labels the mode button with the other mode and reloads. The map
  	 * path also resets the zoom for the current range.
  	 */
  	protected void Refresh()
  	{
		switch(mode) 		  
		{	
		case LIST:
			btnMap.setText(R.string.MAP);
			lstView.setVisibility(View.VISIBLE);
			mapView.setVisibility(View.INVISIBLE);
			
			LoadData();
 
			break;
			
		case MAP:
			btnMap.setText(R.string.LIST);
			lstView.setVisibility(View.INVISIBLE);
			mapView.setVisibility(View.VISIBLE);
			
			SetZoom();
			LoadData();
			break;
		} 		
  	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	    super.onActivityResult(requestCode, resultCode, data);
	    
	    String sel;
	    switch(requestCode)
	    {
	    // A new range is stored on the shared User and saved before the view reloads.
	    case Code.RANGE:
		    if (resultCode == Activity.RESULT_OK)
		    {			   
		    	range = data.getExtras().getInt("RANGE");
		    	
		    	User.Instance(getApplicationContext()).DealerRange = range;
				SetButtons();
				
		    	User.Instance(getApplicationContext()).Save();
		    	Refresh();
		    }
		    break;

	    case Code.SELECTION:
		    if (resultCode == Activity.RESULT_OK)
		    {			   
		    	sel = data.getExtras().getString("SELECTION");

				// The returned label is matched against the three string resources; a label that
				// matches none keeps the previous selection.
				if(sel.equals(getResources().getString(R.string.ALL)))   
					selection = Selection.All;
				if(sel.equals(getResources().getString(R.string.DEALERS)))	 
					selection = Selection.Dealer;
				if(sel.equals(getResources().getString(R.string.SERVICE)))
					selection = Selection.Service;
				User.Instance(getApplicationContext()).MapSelection = selection;
				SetButtons();	
				
				Refresh();
		    }
		    break;
	    }
	    
	    // Checked after the switch for any request code, so a child that closed with
	    // RESULT_FIRST_USER closes this activity too and passes RESULT_CANCELED up.
	    if(resultCode == Activity.RESULT_FIRST_USER)
	    {
	    	setResult(Activity.RESULT_CANCELED);
	        finish();
	    }
	}
	

	private void SetButtons()
	{
		// The label is the number plus the user's distance unit; range 200 with unit Mi gives "200
		// Mi".
		btnRange.setText(String.valueOf(range)+" "+User.Instance(mobj_THIS).DistanceUM());
		
		switch(selection)
		{
		case All:
			btnSelection.setText(R.string.ALL);
			break;
		case Dealer:
			btnSelection.setText(R.string.DEALERS);
			break;
		case Service:
			btnSelection.setText(R.string.SERVICE);
			break;
		}
	}
  	protected View.OnClickListener myBackListener = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			Utils.ButtonClicked(v, mobj_THIS);
			setResult(Activity.RESULT_CANCELED);
	        finish();
		}
	};
	
  	protected View.OnClickListener myMapListener = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			Utils.ButtonClicked(v, mobj_THIS);
			switch(mode) 		  
			{
				case LIST:
					mode = ViewMode.MAP;
					break;
				case MAP:
					mode = ViewMode.LIST;
					break;
			}
			Refresh();
		}
	};
	
  	
  	
	protected PopupWindow popUp;
	protected View.OnClickListener myRangeListener = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			Utils.ButtonClicked(v, mobj_THIS);
			
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), RangeActivity.class);
			
	        // Closes any popup still open, so only one is shown at a time.
	        if(popUp != null) popUp.dismiss();			
	        popUp = new PopupWindow(v.getContext());
			        
	        LayoutInflater layoutInflater 
	           = (LayoutInflater)v.getContext().getSystemService(LAYOUT_INFLATER_SERVICE);  
	        View layout = layoutInflater.inflate(R.layout.list_layout, null, true);
	        
	        DisplayMetrics dm = new DisplayMetrics();
	        ((Activity) mobj_THIS).getWindowManager().getDefaultDisplay().getMetrics(dm);
	        
	        // Size is 200 by 220 density-independent pixels converted to pixels; at density 1.5
	        // the popup is 300 by 330 pixels. Focusable is set so it takes touches.
	        popUp = new PopupWindow(layout, Math.round(200*dm.density), Math.round(220*dm.density), true);
	        // set the popup background, fill it with a drawable.
	        popUp.setBackgroundDrawable(new BitmapDrawable());
	        // touching the area next to the popup, dismiss popup
	        popUp.setOutsideTouchable(true);
	        
			List<String> values = new ArrayList<String>();
	        
	        String um = User.Instance(mobj_THIS).DistanceUM();
	        
	        // Five fixed choices. SetZoom has a zoom level for exactly these values, and the
	        // parsing below relies on the number coming before the first space.
	        values.add("50 "+um);
			values.add("100 "+um);
			values.add("200 "+um);
			values.add("500 "+um);
			values.add("1000 "+um);
	        
			String current;
			List<Boolean> selections = new ArrayList<Boolean>();
			for(int i=0; i<values.size(); i++)
			{
				current = values.get(i);
				// Keeps the text before the first space, so "500 Mi" becomes 500, and that row is
				// checked only when it equals the current range.
				current = current.substring(0, current.indexOf(" "));
				if(range == Integer.valueOf(current))
					selections.add(true);
				else selections.add(false);
			}
			CheckAdapter adapter = new CheckAdapter(mobj_THIS, R.layout.list_check_item, values, selections);
			ListView lstRange = (ListView)layout.findViewById(R.id.lstView);
			lstRange.setAdapter(adapter);
			lstRange.setOnItemClickListener(myRangeSelectListener);
			
			// Placed with bottom-left gravity, offset by the button's left edge and by its bottom
			// plus 6 pixels.
			popUp.showAtLocation(layout, Gravity.BOTTOM | Gravity.LEFT, v.getLeft() ,v.getTop() + v.getHeight() + 6);
			// Restores the dark text color on all three toolbar buttons.
			ResetButtons();			
		}
	};
	protected OnItemClickListener myRangeSelectListener = new OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> list, View view, int position, long arg)
    	{
			Utils.ItemSelected(view, mobj_THIS);
			
			String item = (String) (view.getTag(R.id.KEY_TAG));                                                  
			
			item = item.substring(0, item.indexOf(" "));
			
			// Parsed the same way as the labels above; a tag of "100 Mi" gives range 100.
			range = Integer.valueOf(item);

			// Stored and saved before SetButtons and Refresh, which read range for the label, the
			// zoom and the filter.
			User.Instance(getApplicationContext()).DealerRange = range;
			SetButtons();
			
			User.Instance(getApplicationContext()).Save();
			Refresh();
			
			popUp.dismiss();
    	}		
	};

  	protected View.OnClickListener mySelectionListener = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			Utils.ButtonClicked(v, mobj_THIS);
			
			Intent select = new Intent();
			select.setClass(getApplicationContext(), DealerSelectionActivity.class);
			
	        if(popUp != null) popUp.dismiss();			
	        popUp = new PopupWindow(v.getContext());
			        
	        LayoutInflater layoutInflater 
	           = (LayoutInflater)v.getContext().getSystemService(LAYOUT_INFLATER_SERVICE);  
	        View layout = layoutInflater.inflate(R.layout.list_layout, null, true);
	        
	        DisplayMetrics dm = new DisplayMetrics();
	        ((Activity) mobj_THIS).getWindowManager().getDefaultDisplay().getMetrics(dm);
	        
	        // Same popup as for the range, but 130 density-independent pixels high, with the three
	        // type labels; the row whose label decodes to the current selection is checked.
	        popUp = new PopupWindow(layout, Math.round(200*dm.density), Math.round(130*dm.density), true);
	        popUp.setBackgroundDrawable(new BitmapDrawable());
	        popUp.setOutsideTouchable(true);
	        
	        List<String> values = new ArrayList<String>();
			values.add(mobj_THIS.getResources().getString(R.string.DEALERS));
			values.add(mobj_THIS.getResources().getString(R.string.SERVICE));
			values.add(mobj_THIS.getResources().getString(R.string.ALL));
			
			String current;
			List<Boolean> selections = new ArrayList<Boolean>();
			for(int i=0; i<values.size(); i++)
			{
				current = values.get(i);
				if(selection.toString().equals(DecodeItem(current)))
					selections.add(true);
				else selections.add(false);
			}
			
			CheckAdapter adapter = new CheckAdapter(mobj_THIS, R.layout.list_check_item, values, selections);
			ListView lstType = (ListView)layout.findViewById(R.id.lstView);
			lstType.setAdapter(adapter);
			lstType.setOnItemClickListener(mySelectionTypeListener);
			
			popUp.showAtLocation(layout, Gravity.BOTTOM | Gravity.LEFT, v.getLeft() ,v.getTop() + v.getHeight() + 6);
			ResetButtons();
		}
	};
	protected OnItemClickListener mySelectionTypeListener = new OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> list, View view, 
    			int position, long arg)
    	{
			Utils.ItemSelected(view, mobj_THIS);
			
			// The label from the tapped row's tag is mapped back to the enum; if none matches, the
			// old selection is kept and written to the shared User.
			String sel = (String) (view.getTag(R.id.KEY_TAG));	                                                    
	                                                        
			if(sel.equals(mobj_THIS.getResources().getString(R.string.ALL)))   
				selection = Selection.All;
			if(sel.equals(mobj_THIS.getResources().getString(R.string.DEALERS)))	 
				selection = Selection.Dealer;
			if(sel.equals(mobj_THIS.getResources().getString(R.string.SERVICE)))
				selection = Selection.Service;
			
			User.Instance(getApplicationContext()).MapSelection = selection;
			SetButtons();	
			
			Refresh();
			
			popUp.dismiss();
    	}		
	};
	/**
	 * Same label-to-enum-name mapping as in DealerSelectionActivity: the last matching resource
	 * wins, and no match returns the empty string.
	 */
	private String DecodeItem(String item)
	{
		String result = "";

		if(item.equals(getResources().getString(R.string.DEALERS))) 
			result = Selection.Dealer.toString();
		if(item.equals(getResources().getString(R.string.SERVICE))) 
			result = Selection.Service.toString();
		if(item.equals(getResources().getString(R.string.ALL))) 
			result = Selection.All.toString();		
		
		return result;
	}
	
	private void InitLocator()
	{
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Each fix is converted from degrees to integer microdegrees, so latitude 45.5 becomes
		// 45500000. The map then recentres and the dealer list reloads.
		locationListener = new LocationListener() 
		{	
		    @Override
		    public void onLocationChanged(Location location)
		    {
		    	mapView.invalidate();
	        	Double geoLat = location.getLatitude()*1E6;
	    		Double geoLng = location.getLongitude()*1E6;
	    		thisPoint = new GeoPoint(geoLat.intValue(), geoLng.intValue());
	    		mapController.animateTo(thisPoint);
	    							
				LoadData();
		    }
		    @Override
		    public void onProviderDisabled(String provider){}
		    @Override
		    public void onProviderEnabled(String provider){}
		    @Override
		    public void onStatusChanged(String provider, int status, Bundle extras){}
		 };  
		 
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
			Toast.makeText(this, "GPS localization is disabled. You can turn it on from Settings Menu.", Toast.LENGTH_LONG).show();
		else
		{
			 try
			 {
				// A minimum time and distance of zero ask for every fix the provider produces. A
				// failure is only logged, so startup goes on.
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);	
			 }
			 catch(Exception e)
			 {
				 Log.e("Error", e.toString());  
			 }
		}
		
		// Network fixes go to the same listener, so whichever provider reported last sets
		// thisPoint.
		if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
			Toast.makeText(this, "NETWORK localization is disabled. You can turn it on from Settings Menu.", Toast.LENGTH_LONG).show();
		else
		{
			 try
			 {
				 locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);	
			 }
			 catch(Exception e)
			 {
				 Log.e("Error", e.toString());  
			 }
		}
	}

	/**
	 * Each call starts a new task. onCreate and Refresh both call this, so a start runs two loads.
	 */
	protected void LoadData() 
	{
		ResetButtons();
		new LoadDataTask().execute(this);
	}
	
	protected void ResetButtons()
	{
		btnMap.setTextColor(mobj_THIS.getResources().getColor(R.color.text_dark));
		btnSelection.setTextColor(mobj_THIS.getResources().getColor(R.color.text_dark));
		btnRange.setTextColor(mobj_THIS.getResources().getColor(R.color.text_dark));
	}

    private void LoadMap() 
    {
        mapView.setClickable(true);
        mapView.setBuiltInZoomControls(true);

        SetZoom();

        //Define My Location Overlay
        myLocationOverlay = new MyLocationOverlay(this, mapView);
        // Location drawing starts here and is switched off and on again in onPause and onResume.
        myLocationOverlay.enableMyLocation();
        
        mapOverlay = new MapLocationOverlay(this);
        
        AdjustMap();
    }

    private void SetZoom()
    {
        // Zoom level per range: 50 gives 11 and 1000 gives 6. Any value other than the five popup
        // choices falls back to 9.
        int zoom = 9;
        
        switch(range)
        { 
        case 50: 
        	zoom = 11; 
        	break;
        case 100: 
        	zoom = 10; 
        	break;
        case 200: 
        	zoom = 9; 
        	break;
        case 500: 
        	zoom = 7; 
        	break;
        case 1000: 
        	zoom = 6; 
        	break;
        }
    	
        mapController.setZoom(zoom);
    }

    
    private void AdjustMap() 
    {
        // The overlays are rebuilt from scratch on each call, so repeated loads don't stack
        // copies. The location overlay is added first and so is drawn beneath the dealer overlay.
        List<Overlay> overlays = mapView.getOverlays();                
        //Clear  previous Overlay 
        overlays.clear();
        overlays.add(myLocationOverlay);
        mapOverlay.setDealers(this.dealers);
        overlays.add(mapOverlay);
    }
    
	/**
	 * Last fix, or null before the first update.
	 */
	public GeoPoint currentPosition()
	{
		return thisPoint;
	}

    @Override
    protected boolean isRouteDisplayed() 
    {
        return false;
    }
    
    
    private enum ViewMode{LIST,MAP}

    /**
     * The background step does nothing. Fetching, sorting, range filtering and adapter setup all
     * happen in onPostExecute on the UI thread.
     */
    private class LoadDataTask extends AsyncTask<Context, Integer, String>
	{
    	private Context myContext;
    	
    	protected String doInBackground(Context... params) 
    	{
    		// Only keeps the context for the adapter built in onPostExecute.
    		myContext = params[0];
    		return "";
    	}
    	
		protected void onPreExecute() 
		{
	    }

		protected void onPostExecute(String result) 
	    {
			try
	    	{			    
	    		List<String> names = new ArrayList<String>();
	    		List<Dealer> loc_dealers = Dealers.GetDealers(selection, getApplicationContext());
	    		// Sorted nearest first from thisPoint, so names and dealers below stay in distance
	    		// order.
	    		Collections.sort(loc_dealers, new MyDealerComparable());	    		
	    		dealers = new LinkedList<Dealer>();
	    		
	    		Double dist;
	    		
	    		for(Dealer item : loc_dealers)
	    		{
	    			if(thisPoint != null)
	    				dist = Utils.GetDistance(thisPoint.getLongitudeE6()/1E6, thisPoint.getLatitudeE6()/1E6, item.Longitude, item.Latitude);
	    			else dist = Double.valueOf(String.valueOf(range)+"1");
	    			
	    			if(User.Instance(mobj_THIS).DistanceUM().equals("Mi")) 
	    				dist = (dist/20000)*12500;	    	
	    			
	    			// The test is inclusive, so a dealer exactly at the range is kept.
	    			if(dist<=range) 
	    			{
	    				names.add(item.Name);
	    				dealers.add(item);
	    			}
	    		}
	    		
				DealersAdapter adapter = new DealersAdapter(myContext, R.layout.list_dealers_item, names, dealers, thisPoint);
				lstView.setAdapter(adapter);
				lstView.setOnItemClickListener(mySelectListener);
	    	}
	    	catch(Exception e)
	    	{
	    		// Errors are only logged. AdjustMap below still runs and hands the overlay
	    		// whatever dealers holds at that point.
	    		Log.e("Error", e.toString());
	    	}

	    	DealersActivity.this.AdjustMap();
	    }
	}
    /**
     * Orders dealers by distance from thisPoint. Collections.sort is stable, so with no position
     * every pair compares equal and the fetched order is kept.
     */
    private class MyDealerComparable implements Comparator<Dealer> 
    {
		@Override
		public int compare(Dealer lhs, Dealer rhs) 
		{
			// Equal distances give 0, as the sort's contract asks.
			if(thisPoint == null) return 0;
			else 
			{
				return Double.compare(lhs.Distance(thisPoint.getLongitudeE6()/1E6, thisPoint.getLatitudeE6()/1E6),
					   rhs.Distance(thisPoint.getLongitudeE6()/1E6, thisPoint.getLatitudeE6()/1E6));
			}
		}
    }
    
	protected OnItemClickListener mySelectListener = new OnItemClickListener() 
	{		
    	public void onItemClick(AdapterView<?> list, View view, 
    			int position, long arg)
    	{
    		Utils.ItemSelected(view, mobj_THIS);
    		
    		String item = (String) (view.getTag(R.id.KEY_TAG));      		
    		
    		Intent details = new Intent();
    		details.setClass(getApplicationContext(), DealerDetailsActivity.class);
    		details.putExtra("CODE", item); 
    		
            // The details screen gets the fix in degrees, or 0 for both coordinates when there is
            // no fix yet.
            if(thisPoint != null)
            {
        	    details.putExtra("LATITUDE", thisPoint.getLatitudeE6()/1E6); 
        	    details.putExtra("LONGITUDE", thisPoint.getLongitudeE6()/1E6); 
            }
            else
            {
            	details.putExtra("LATITUDE", 0);
            	details.putExtra("LONGITUDE", 0);
            }

			// Started for a result, so a RESULT_FIRST_USER from the details screen also closes
			// this activity through onActivityResult.
			startActivityForResult(details, Code.DETAILS);
    	}
    };
	
	/**
	 * Rounds to the given number of decimals: getRound(3.14159, 2) scales to 314.159, rounds to
	 * 314 and returns 3.14.
	 */
	public static double getRound(double x, int digits) 
	{
	    double powerOfTen = Math.pow(10, digits);
	    return Math.round(x * powerOfTen) / powerOfTen;
	}
	
    
    
    @Override
    public void onPause() 
    {
    	super.onPause();
    	
		// Stops location updates and the location overlay while paused; onResume registers them
		// again.
		if(locationManager != null) 
			locationManager.removeUpdates(locationListener);
		if(myLocationOverlay != null) 
			myLocationOverlay.disableMyLocation();
    }    
    
    @Override
    protected void onResume() 
    {
    	super.onResume();
    	
		// The GPS provider is registered again here without checking whether it is enabled; the
		// network provider, as in onCreate, only when it is.
		if(locationManager != null) 
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
		if(locationManager != null && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
		
    	if(myLocationOverlay != null) 
    		myLocationOverlay.enableMyLocation();
    }
}
