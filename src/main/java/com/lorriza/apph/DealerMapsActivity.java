/*
 * Shows the dealers within a chosen distance of the device, either as a list or as map markers,
 * and lets the user change the distance and the dealer type through popups. The stored type and
 * distance are read from User at creation, the screen is set up, and once location permission is
 * granted goMap subscribes to position updates. Each fix is stored in the shared thisPoint, moves
 * the camera and triggers LoadData. LoadData's task rebuilds the sorted, range-filtered dealer
 * list on the UI thread and feeds it to both the list adapter and the map marker. Changes made
 * through the popups or returned child results are written back to User before reloading.
 */
package com.lorriza.apph;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.maps.GeoPoint;
import com.lorriza.apph.adapters.CheckAdapter;
import com.lorriza.apph.adapters.DealersAdapter;
import com.lorriza.apph.entities.Code;
import com.lorriza.apph.entities.Dealer;
import com.lorriza.apph.entities.Dealers;
import com.lorriza.apph.entities.User;
import com.lorriza.apph.entities.Utils;
import com.lorriza.maps.MapMarker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * Besides receiving position updates, the activity registers itself as the map's location source
 * in initializeMap; activate keeps no listener, so the map sees positions only through the camera
 * moves in onLocationChanged.
 */
public class DealerMapsActivity extends FragmentActivity implements LocationListener, LocationSource {

    /**
     * Static reference to the current instance, used as the context in the listeners and cast to
     * Activity for permissions and display metrics.
     */
    protected static Context mobj_THIS;
    private static final int PERMISSION_REQUEST_CODE = 101;

    /**
     * Last device position in integer microdegrees, shared by every instance because it is static;
     * it stays null until the first fix, and while null the sort keeps the fetched order and
     * distances fall back to the placeholder.
     */
    private static GeoPoint thisPoint;

    private ListView lstView;
    private ImageButton btnBack;
    private Button btnRange, btnMap, btnSelection;
    protected PopupWindow popUp;

    /**
     * Rebuilt on each load with only the dealers inside the range, in distance order; LoadMap
     * hands this same list to the marker.
     */
    private LinkedList<Dealer> dealers;
    private GoogleMap googleMap;
    private SupportMapFragment fm;

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
    }

    @Override
    public void deactivate() {
    }

    private enum ViewMode {
        LIST, MAP
    }

    private ViewMode mode;
    /**
     * Distance limit in the user's unit; the range popup offers only 50, 100, 200, 500 and 1000.
     */
    private int range;
    private User.Selection selection;

    /**
     * Created only inside initializeMap, so it exists only after that method ran with a null
     * googleMap.
     */
    private MapMarker mapMarker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dealer_maps);

        lstView = (ListView) findViewById(R.id.ac_listview);
        btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnRange = (Button) findViewById(R.id.btnRange);
        btnSelection = (Button) findViewById(R.id.btnAll);
        btnMap = (Button) findViewById(R.id.btnMap);
        btnBack.setOnClickListener(myBackListener);
        btnRange.setOnClickListener(myRangeListener);
        btnMap.setOnClickListener(myMapListener);
        btnSelection.setOnClickListener(mySelectionListener);

        // The stored values must be read before SetButtons, which prints them and switches on
        // selection.
        selection = User.Instance(getApplicationContext()).MapSelection;
        range = User.Instance(getApplicationContext()).DealerRange;

        Bundle extras = this.getIntent().getExtras();
        mobj_THIS = this;
        // Any extra other than exactly "MAP", or no extras at all, opens in list mode.
        if (extras != null && "MAP".equals(extras.getString("MODE")))
            mode = ViewMode.MAP;
        else
            mode = ViewMode.LIST;
        // The order matters: initializeMap sets fm and mapMarker, which Refresh and the task's
        // LoadMap then use.
        if (Utils.IsAppStarted()) {
            SetButtons();
            initializeMap();
            LoadData();
            Refresh();
        }

        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext()); //Maps Service Check

        // Without Play Services the error dialog is shown and no permission is requested, so goMap
        // never runs and no updates are subscribed.
        if (status != ConnectionResult.SUCCESS) {
            int requestCode = 10;
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this, requestCode);
            dialog.show();
        } else {
            fm = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            googleMap = fm.getMap();
            requestPositionPermission();
        }
    }

    /**
     * Runs only once fine location is usable. It shows the map's own location layer, takes the
     * best enabled provider, reports its last known fix at once if there is one, then subscribes
     * for further fixes.
     */
    private void goMap() {
        googleMap.setMyLocationEnabled(true);

        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        // Empty criteria plus true for enabledOnly picks among enabled providers only.
        String provider = locationManager.getBestProvider(criteria, true);
        // With every provider off there is no position to follow.
        if (provider == null)
            return;
        Location location = locationManager.getLastKnownLocation(provider);
        if (location != null) {
            onLocationChanged(location);
        }
        // Updates at most every 20000 ms with no minimum movement; they stop in onDestroy.
        locationManager.requestLocationUpdates(provider, 20000, 0, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The updates that goMap asked for end with the screen.
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
    }


    /**
     * Below Android M the permission is granted at install time, so goMap runs directly; from M on
     * a missing permission is requested, and the answer arrives in onRequestPermissionsResult
     * under PERMISSION_REQUEST_CODE.
     */
    private void requestPositionPermission() {
        String callPermission = Manifest.permission.ACCESS_FINE_LOCATION;
        int hasPermission = ContextCompat.checkSelfPermission(mobj_THIS, callPermission);
        String[] permissions = {callPermission};

        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions((Activity) mobj_THIS, permissions, PERMISSION_REQUEST_CODE);
            } else {
                goMap();
            }
        } else {
            goMap();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE: {
                // Only one permission is requested, so the first result decides; an empty result
                // array counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    goMap();
                } else {
                    // On denial no updates are subscribed and thisPoint stays as it was.
                    Toast.makeText(mobj_THIS, "POSITION DENIED", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    // function to load map. If map is not created it will create it for you
    private void initializeMap() {
        // Guarded by the null check, so later calls keep the existing marker and location source.
        if (googleMap == null) {
            fm = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            googleMap = fm.getMap();
            mapMarker = new MapMarker(this, googleMap);
            googleMap.setLocationSource(this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {

        // GeoPoint takes integer microdegrees: a latitude of 45.4642 becomes 45464200 after
        // scaling and truncation.
        Double geoLat = location.getLatitude() * 1E6;
        Double geoLng = location.getLongitude() * 1E6;

        thisPoint = new GeoPoint(geoLat.intValue(), geoLng.intValue());

        geoLat = location.getLatitude();
        geoLng = location.getLongitude();

        // LatLng, unlike GeoPoint, takes plain degrees, so the raw values are read again.
        LatLng point = new LatLng(geoLat, geoLng);

        // The zoom stays the one SetZoom chose for the range.
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(point));

        // Every fix reloads, so the list order and range filter follow the new position.
        LoadData();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case Code.RANGE:
                if (resultCode == Activity.RESULT_OK) {
                    // The RANGE child returns the new distance as an int extra; it is stored on
                    // User and saved before the screen reloads.
                    range = data.getExtras().getInt("RANGE");
                    User.Instance(getApplicationContext()).DealerRange = range;
                    SetButtons();
                    User.Instance(getApplicationContext()).Save();
                    Refresh();
                    LoadData();
                }
                break;

            case Code.SELECTION:
                if (resultCode == Activity.RESULT_OK) {
                    // The three checks are independent; a value matching none of the labels leaves
                    // selection unchanged.
                    String sel = data.getExtras().getString("SELECTION");
                    if (sel.equals(getResources().getString(R.string.ALL)))
                        selection = User.Selection.All;
                    if (sel.equals(getResources().getString(R.string.DEALERS)))
                        selection = User.Selection.Dealer;
                    if (sel.equals(getResources().getString(R.string.SERVICE)))
                        selection = User.Selection.Service;

                    User.Instance(getApplicationContext()).MapSelection = selection;
                    SetButtons();
                    LoadData();
                    Refresh();
                }
                break;
        }

        // A child that returns RESULT_FIRST_USER closes this screen too, whatever the request code.
        if (resultCode == RESULT_FIRST_USER) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }

    }

    /**
     * Each call starts a new task; every finished task replaces the list adapter and redraws the
     * markers, so the last one to finish wins.
     */
    protected void LoadData() {
        ResetButtons();
        new LoadDataTask().execute(this);
    }

    /**
     * mapMarker is only set by initializeMap, so this needs that method to have run first.
     */
    private void LoadMap() {
        mapMarker.setDealers(dealers);
        mapMarker.draw();
    }

    /**
     * doInBackground only keeps the context; all the work happens in onPostExecute on the UI
     * thread, where views may be touched.
     */
    private class LoadDataTask extends AsyncTask<Context, Integer, String> {

        private Context myContext;

        @Override
        protected String doInBackground(Context... params) {

            myContext = params[0];

            return "";
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                List<String> names = new ArrayList<>();

                // Re-reading the stored value keeps the selection field in step with User before
                // fetching.
                selection = User.Instance(getApplicationContext()).MapSelection;

                List<Dealer> loc_dealers = Dealers.GetDealers(selection, getApplicationContext());
                // With no fix the comparator returns 0 for every pair; Collections.sort is stable,
                // so the fetched order stays.
                Collections.sort(loc_dealers, new MyDealerComparable());

                dealers = new LinkedList<>();

                for (Dealer item : loc_dealers) {
                    Double dist;
                    if (thisPoint != null) {
                        // GetDistance takes longitude before latitude, for the device and then the
                        // dealer; microdegrees are divided back to degrees.
                        dist = Utils.GetDistance(thisPoint.getLongitudeE6() / 1E6,
                                thisPoint.getLatitudeE6() / 1E6, item.Longitude, item.Latitude);
                    } else
                        // no current position: use a placeholder distance built from the range
                        dist = Double.valueOf(String.valueOf(range) + "1");

                    // Multiplying by 12500/20000 is a factor of 0.625, so a distance of 80 becomes
                    // 50 and compares with a range in miles.
                    if (User.Instance(mobj_THIS).DistanceUM().equals("Mi"))
                        dist = (dist / 20000) * 12500;

                    // Inclusive bound. Traced without a fix and range 50: the placeholder is 501,
                    // or 313.125 after the mile factor, both above 50, so that dealer is left out.
                    if (dist <= range) {
                        names.add(item.Name);    //Only the close dealers
                        dealers.add(item);
                    }
                }
                // names and dealers are filled in the same loop, so index i of each refers to the
                // same dealer; thisPoint may be null here.
                DealersAdapter adapter = new DealersAdapter(myContext,
                        R.layout.list_dealers_item, names, dealers, thisPoint);

                lstView.setAdapter(adapter);
                lstView.setOnItemClickListener(mySelectListener);
            } catch (Exception e) {
                // Any failure is only logged; LoadMap below still runs with whatever dealers holds
                // at that point.
                Log.e("Error", e.toString());
            }

            LoadMap();

        }
    }


    /**
     * Opens the details screen for the tapped dealer, whose code is read from the row's KEY_TAG
     * tag, passing the device position in degrees when there is a fix.
     */
    protected AdapterView.OnItemClickListener mySelectListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long arg) {
            Utils.ItemSelected(view, mobj_THIS);
            String item = (String) view.getTag(R.id.KEY_TAG);
            Intent details = new Intent();
            details.setClass(getApplicationContext(), DealerDetailsActivity.class);
            details.putExtra("CODE", item);
            if (thisPoint != null) {
                details.putExtra("LATITUDE", thisPoint.getLatitudeE6() / 1E6);
                details.putExtra("LONGITUDE", thisPoint.getLongitudeE6() / 1E6);
            } else {
                // Without a fix the extras are integer zeros, while a fix stores doubles.
                details.putExtra("LATITUDE", 0);
                details.putExtra("LONGITUDE", 0);
            }

            startActivityForResult(details, Code.DETAILS);
        }
    };

    protected View.OnClickListener myBackListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Utils.ButtonClicked(v, mobj_THIS);

            // Going back reports a cancel to the caller.
            setResult(RESULT_CANCELED);
            finish();
        }
    };

    /**
     * Opens a popup listing the fixed ranges with the current one checked; a pick is handled by
     * myRangeSelectListener.
     */
    protected View.OnClickListener myRangeListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Utils.ButtonClicked(v, mobj_THIS);
            Intent rangeIntent = new Intent();
            rangeIntent.setClass(getApplicationContext(), RangeActivity.class); //Range PopUp

            if (popUp != null)
                popUp.dismiss();

            popUp = new PopupWindow(v.getContext()); //Pop Up Class

            LayoutInflater inflater = (LayoutInflater) v.getContext() //Pop Up Creation
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.list_layout,
                    null, true);

            // Scaling of popup
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) mobj_THIS).getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Size is given in dp scaled to pixels: at density 2 the popup is 400 by 220 dp times
            // 2, that is 400 by 440 px.
            popUp = new PopupWindow(layout,
                    Math.round(200 * dm.density),
                    Math.round(220 * dm.density), true);

            // A background drawable together with setOutsideTouchable lets a tap outside the popup
            // dismiss it.
            popUp.setBackgroundDrawable(new BitmapDrawable());
            popUp.setOutsideTouchable(true);

            List<String> values = new ArrayList<>();
            String um = User.Instance(mobj_THIS).DistanceUM();
            values.add("50 " + um);
            values.add("100 " + um);
            values.add("200 " + um);
            values.add("500 " + um);
            values.add("1000 " + um);

            // The number before the space is compared with range, e.g. "200 Mi" gives 200; if
            // range is none of the five, nothing is checked.
            List<Boolean> selections = new ArrayList<>();
            for (int i = 0; i < values.size(); i++) {
                String current = values.get(i);
                current = current.substring(0, current.indexOf(" "));
                if (range == Integer.valueOf(current))
                    selections.add(true);
                else
                    selections.add(false);
            }

            CheckAdapter adapter = new CheckAdapter(mobj_THIS, R.layout.list_check_item,
                    values, selections);

            ListView lstRange = (ListView) layout.findViewById(R.id.lstView);
            lstRange.setAdapter(adapter);
            lstRange.setOnItemClickListener(myRangeSelectListener);

            // Placed from the bottom-left of the window at the button's left edge, 6 px beyond the
            // button's bottom.
            popUp.showAtLocation(layout, Gravity.BOTTOM | Gravity.LEFT, v.getLeft(), v.getTop() + v.getHeight() + 6);

            ResetButtons();
        }

    };

    /**
     * Takes the number before the first space of the tapped label, e.g. "500 km" gives 500, stores
     * and saves it; Refresh then rezooms in map mode and reloads in both modes.
     */
    protected AdapterView.OnItemClickListener myRangeSelectListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long arg) {
            Utils.ItemSelected(view, mobj_THIS);
            String item = (String) view.getTag(R.id.KEY_TAG);
            item = item.substring(0, item.indexOf(" "));
            range = Integer.valueOf(item);
            User.Instance(getApplicationContext()).DealerRange = range;
            SetButtons(); //Manage Buttons
            User.Instance(getApplicationContext()).Save();
            Refresh(); //Manage Buttons
            popUp.dismiss();
            btnRange.setText(String.valueOf(range) + " " + User.Instance(mobj_THIS).DistanceUM()); //Manage Buttons
        }
    };

    /**
     * Swaps between list and map; Refresh applies the new mode and reloads.
     */
    protected View.OnClickListener myMapListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Utils.ButtonClicked(v, mobj_THIS);

            switch (mode) {
                case LIST:
                    mode = ViewMode.MAP; // List - Map
                    break;

                case MAP:
                    mode = ViewMode.LIST; // Map - List
                    break;
            }

            Refresh(); // Manager Dealers Views
        }
    };

    /**
     * Same popup as the range one but shorter, listing the three dealer types with the current
     * selection checked.
     */
    protected View.OnClickListener mySelectionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Utils.ButtonClicked(v, mobj_THIS);
            Intent select = new Intent();
            select.setClass(getApplicationContext(), DealerSelectionActivity.class); //Selection PopUp

            if (popUp != null)
                popUp.dismiss();

            popUp = new PopupWindow(v.getContext()); //Pop Up Class

            LayoutInflater inflater = (LayoutInflater) v.getContext() //Pop Up Creation
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.list_layout,
                    null, true);

            // Scaling of popup
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) mobj_THIS).getWindowManager().getDefaultDisplay().getMetrics(dm);
            popUp = new PopupWindow(layout,
                    Math.round(200 * dm.density),
                    Math.round(130 * dm.density), true);

            popUp.setBackgroundDrawable(new BitmapDrawable());
            popUp.setOutsideTouchable(true);

            List<String> values = new ArrayList<>();
            values.add(mobj_THIS.getResources().getString(R.string.DEALERS));
            values.add(mobj_THIS.getResources().getString(R.string.SERVICE));
            values.add(mobj_THIS.getResources().getString(R.string.ALL));

            List<Boolean> selections = new ArrayList<>();
            for (int i = 0; i < values.size(); i++) {
                String current = values.get(i);
                // The enum name is compared with the decoded label, since the list shows localized
                // strings.
                if (selection.toString().equals(DecodeItem(current)))
                    selections.add((true));
                else
                    selections.add((false));
            }

            CheckAdapter adapter = new CheckAdapter(mobj_THIS, R.layout.list_check_item, values, selections);

            ListView lstType = (ListView) layout.findViewById(R.id.lstView);
            lstType.setAdapter(adapter);
            lstType.setOnItemClickListener(mySelectionTypeListener);

            popUp.showAtLocation(layout, Gravity.BOTTOM | Gravity.LEFT, v.getLeft(), v.getTop() + v.getHeight() + 6);

            ResetButtons();         //Manage Buttons
        }
    };

    /**
     * Maps a localized label to the matching enum name; an unknown label gives the empty string,
     * which matches no enum name.
     */
    private String DecodeItem(String item) {
        String result = "";

        if (item.equals(getResources().getString(R.string.DEALERS)))
            result = User.Selection.Dealer.toString();

        if (item.equals(getResources().getString(R.string.SERVICE)))
            result = User.Selection.Service.toString();

        if (item.equals(getResources().getString(R.string.ALL)))
            result = User.Selection.All.toString();

        return result;
    }

    /**
     * Uses the same label-to-enum mapping as the SELECTION result and stores the choice on User
     * before reloading.
     */
    protected AdapterView.OnItemClickListener mySelectionTypeListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long arg) {
            Utils.ItemSelected(view, mobj_THIS);
            String sel = (String) view.getTag(R.id.KEY_TAG);

            if (sel.equals(mobj_THIS.getResources().getString(R.string.ALL)))
                selection = User.Selection.All;

            if (sel.equals(mobj_THIS.getResources().getString(R.string.DEALERS)))
                selection = User.Selection.Dealer;

            if (sel.equals(mobj_THIS.getResources().getString(R.string.SERVICE)))
                selection = User.Selection.Service;

            User.Instance(getApplicationContext()).MapSelection = selection;

            SetButtons();
            LoadData();

            Refresh();

            popUp.dismiss();
        }
    };

    /**
     * Orders dealers by ascending distance from thisPoint, computing both distances on each
     * comparison.
     */
    private class MyDealerComparable implements Comparator<Dealer> {

        @Override
        public int compare(Dealer lhs, Dealer rhs) {
            return thisPoint == null ? 0 : Double.compare(lhs.Distance(thisPoint.getLongitudeE6() / 1E6, thisPoint.getLatitudeE6() / 1E6),
                    rhs.Distance(thisPoint.getLongitudeE6() / 1E6, thisPoint.getLatitudeE6() / 1E6));

        }

    }

    /**
     * Larger ranges zoom out: 50 gives level 11 and 1000 gives level 6, and any other range falls
     * back to 9. Each zoom level halves the scale, so the chosen area roughly fits the range.
     */
    private void SetZoom() {
        int zoom;

        switch (range) {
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
            default:
                zoom = 9;
                break;
        }

        googleMap.animateCamera(CameraUpdateFactory.zoomTo(zoom));
    }

    /**
     * fm must be set before this runs; its view is hidden or shown opposite to the list. Both
     * modes reload, and map mode also applies the zoom for the current range.
     */
    protected void Refresh() {
        //MANAGE LIST - MAP TABS
        switch (mode) {
            case LIST:
                btnMap.setText(R.string.MAP);
                lstView.setVisibility(ListView.VISIBLE);
                fm.getView().setVisibility(View.INVISIBLE);
                LoadData();
                break;
            case MAP:
                btnMap.setText(R.string.LIST);
                lstView.setVisibility(ListView.INVISIBLE);
                fm.getView().setVisibility(View.VISIBLE);
                SetZoom();
                LoadData();
                break;

            default:
                break;
        }
    }

    /**
     * Puts all three buttons back to the dark text color.
     */
    protected void ResetButtons() {
        btnMap.setTextColor(mobj_THIS.getResources().getColor(R.color.text_dark));
        btnSelection.setTextColor(mobj_THIS.getResources().getColor(R.color.text_dark));
        btnRange.setTextColor(mobj_THIS.getResources().getColor(R.color.text_dark));
    }

    /**
     * selection must be non-null here, since switching on a null enum throws.
     */
    private void SetButtons() {
        btnRange.setText(String.valueOf(range) + " " + User.Instance(mobj_THIS).DistanceUM());

        switch (selection) {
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

    /**
     * Returns the shared static position, null before the first fix.
     */
    public GeoPoint currentPosition() {
        return thisPoint;
    }

}
