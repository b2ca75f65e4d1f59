/*
 * Startup screen that prepares local storage, picks a reachable server, and routes the user to the
 * first screen they need. About 250 ms after onCreate, Initialize runs on the UI thread. It marks
 * the app as started, creates data folders, and copies bundled SQLite databases that are missing.
 * It also replaces the global database when that database lacks a row for the language it checks.
 * Then it queries the _SRV_URL_S server and falls back to _SRV_URL_ if that gets no response. The
 * first server that answers becomes the app URL, and routing sends the user to personal data, car
 * selection or the menu. This activity stays under those screens and reopens the menu when they
 * return.
 */
package com.lorriza.apph;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.lorriza.apph.SQLite.GlobalSQLiteDB;
import com.lorriza.apph.entities.Car;
import com.lorriza.apph.entities.Cars;
import com.lorriza.apph.entities.Code;
import com.lorriza.apph.entities.RequestMethod;
import com.lorriza.apph.entities.RestClient;
import com.lorriza.apph.entities.Update;
import com.lorriza.apph.entities.User;
import com.lorriza.apph.entities.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity {

    protected Context mobj_THIS;
    PopupWindow popUp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getAttributes().windowAnimations = R.style.Shift;
        setContentView(R.layout.activity_splash);

        mobj_THIS = this;

        // The Handler is made on the UI thread, and the Timer fires on its own thread. Posting
        // through the Handler makes Initialize and all its activity calls run on the UI thread.
        final Handler handler = new Handler();
        Timer t = new Timer();
        TimerTask tt = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Initialize();
                    }
                });
            }
        };
        t.schedule(tt, 250);
    }

    private void Initialize() {
        // This sets the flag that other screens check with Utils.IsAppStarted before loading;
        // those screens finish with RESULT_FIRST_USER when it is unset.
        Utils.ApplicationStart();

        // mkdirs also creates any missing parent folders and is skipped when the folder already
        // exists.
        File dest = new File("/data/data/com.lorriza.apph/databases/");
        if(!dest.exists()) {
            dest.mkdirs();
        }

        dest = new File("/data/data/com.lorriza.apph/images/");
        if(!dest.exists()) {
            dest.mkdirs();
        }

        dest = new File("/data/data/com.lorriza.apph/ARDB/");
        if(!dest.exists()) {
            dest.mkdirs();
        }

        dest = new File("/data/data/com.lorriza.apph/databases/imas_user_data_db.sqlite");
        if (dest.exists()) {
            try {
                // Reads the selected car from the existing user database. Any exception is caught,
                // so startup goes on.
                Car myCar = Cars.GetSelectedCar(this);
                myCar.getID();
            }
            catch (Exception ex) {
                // DB error
            }
        }

        // The user database is copied only when absent, so an existing one and its data are kept.
        if (!dest.exists()) {
            Utils.CopyAsset(this, "databases", "imas_user_data_db.sqlite", "imas_user_data_db.sqlite");
        }

        dest = new File("/data/data/com.lorriza.apph/databases/imas_data_tips_db.sqlite");
        if (!dest.exists()) {
            // The tips and documents databases follow the same copy-if-missing rule.
            Utils.CopyAsset(this, "databases", "imas_data_tips_db.sqlite", "imas_data_tips_db.sqlite");
        }

        dest = new File("/data/data/com.lorriza.apph/databases/imas_doc_db.sqlite");
        if (!dest.exists()) {
            Utils.CopyAsset(this, "databases", "imas_doc_db.sqlite", "imas_doc_db.sqlite");
        }

        dest = new File("/data/data/com.lorriza.apph/databases/imas_global_db.sqlite");
        long lastModified = dest.lastModified();
        Date mDate = new Date(lastModified);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy:MM:dd:HH:mm:ss");
        String formattedDateString = "20150907175912";
        if (!dest.exists()) {
            // When the global database is missing, the version is recorded and then the bundled
            // copy is made.
            Update upd = new Update(getApplicationContext());
            upd.SetVersion(getApplicationContext(), formattedDateString, upd.GetCurrentVersion());
            Utils.CopyAsset(this, "databases", "imas_global_db.sqlite", "imas_global_db.sqlite");
        }
        else {
            // An existing global database with no row for "ko" is overwritten by the bundled copy,
            // once the cursor and the shared connection on it are closed. SetVersion runs before
            // the copy in both branches.
            Cursor d = GlobalSQLiteDB.Instance(getApplicationContext()).GetExistsLang("ko"); // prendo una qualsiasi lingua nuova aggiunta
            if (!d.moveToFirst()) {
                d.close();
                GlobalSQLiteDB.Close();
                Update upd = new Update(getApplicationContext());
                upd.SetVersion(getApplicationContext(), formattedDateString, upd.GetCurrentVersion());
                Utils.CopyAsset(this, "databases", "imas_global_db.sqlite", "imas_global_db.sqlite");
            }
            d.close();
        }

        // The server check starts only after all local databases are in place.
        RequestData_s();
    }

    /**
     * The "tips" extra is forwarded only when the splash intent carried it with the exact value
     * "Y".
     */
    private void GotoMenu() {
        Intent menu = new Intent();

        Intent iin= getIntent();
        Bundle b = iin.getExtras();
        if (b != null) {
            String data = b.getString("tips");
            if (data != null) {
                if (data.equals("Y"))
                    menu.putExtra("tips", "Y");
            }
        }

        menu.setClass(getApplicationContext(), MenuActivity.class);
        // Code.MENU is used as the request code; when the menu returns anything but
        // RESULT_CANCELED, onActivityResult opens it again.
        startActivityForResult(menu, Code.MENU);
    }

    private void GotoVIN() {
        Intent newCar = new Intent();
        newCar.setClass(getApplicationContext(), CarsActivity.class);
        // Request code 10 must match the case 10 in onActivityResult.
        startActivityForResult(newCar, 10);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The switch is on requestCode. A cancelled menu or personal-data screen closes the
        // splash, and other results open the menu.
        switch(requestCode) {
            case Code.MENU:
                Utils.PopUpShown = false;
                if (resultCode == RESULT_CANCELED)
                    finish();
                else
                    GotoMenu();
                break;
            case Code.PERSONALDATA:
                if (resultCode == RESULT_CANCELED)
                    finish();
                else
                    GotoMenu();
                break;
            // Whatever CarsActivity returns, the menu opens next.
            case 10:
                GotoMenu();
                break;

        }
    }

    /**
     * Sends the same request to the _SRV_URL_ server; it is only reached as the fallback from
     * RequestDataTask_s.
     */
    private void RequestData() {
        String url = Code._SRV_URL_ + "_mobile.php";

        RestClient request = new RestClient(url);
        // The request is only a reachability probe: success means getResponse returned something
        // other than null.
        request.AddParam("command", "");

        RequestDataTask getRequest = new RequestDataTask();
        getRequest.setContext(this);
        getRequest.execute(request);
    }

    private void RequestData_s() {
        String url = Code._SRV_URL_S + "_mobile.php";

        RestClient request = new RestClient(url);
        request.AddParam("command", "");

        RequestDataTask_s getRequest = new RequestDataTask_s();
        getRequest.setContext(this);
        getRequest.execute(request);
    }

    //**************************************************************
    //*****************   START BACKGROUND TASK      ***************
    //**************************************************************
    private class RequestDataTask extends AsyncTask<RestClient, Integer, String> {

        protected Context parentContext;

        public void setContext (Context ctx) {
            parentContext = ctx;
        }

        @Override
        protected String doInBackground(RestClient... params) {
            RestClient client = params[0];
            // Exceptions are printed and swallowed; the outcome is carried only by whether
            // getResponse returns null.
            try {

                client.Execute(RequestMethod.POST);
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            return client.getResponse();
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String result) {

            // This runs on the UI thread, so it can start activities and show the toast.
            if (result != null) {
                Code.setUrl(Code._SRV_URL_);

                // An empty user name sends the user to personal data first, before the car check.
                if (User.Instance(getApplicationContext()).Nome().length() == 0) {
                    Intent persData = new Intent();
                    persData.setClass(getApplicationContext(), PersonalDataActivity.class);
                    startActivityForResult(persData, Code.PERSONALDATA);
                }
                else {
                    Car myCar = Cars.GetSelectedCar(mobj_THIS);
                    // A car ID of 0 is taken as no car selected, so car selection opens instead of
                    // the menu.
                    if (myCar.getID() == 0) {
                        GotoVIN();
                    }
                    else
                        GotoMenu();
                }
                return;
            }
            else {
                // Both servers returned null: the URL is cleared, the error is shown and the app
                // closes, as no next screen can start.
                Code.setUrl("");
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.MSG_REQUEST_ERROR), Toast.LENGTH_SHORT).show();
                finish();
            }
        }

    }

    private class RequestDataTask_s extends AsyncTask<RestClient, Integer, String> {

        protected Context parentContext;

        public void setContext (Context ctx) {
            parentContext = ctx;
        }

        @Override
        protected String doInBackground(RestClient... params) {
            RestClient client = params[0];
            try {

                client.Execute(RequestMethod.POST);
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            return client.getResponse();
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String result) {

            // Routing is the same as in RequestDataTask, but the app URL is set to _SRV_URL_S.
            if (result != null) {
                Code.setUrl(Code._SRV_URL_S);

                if (User.Instance(getApplicationContext()).Nome().length() == 0) {
                    Intent persData = new Intent();
                    persData.setClass(getApplicationContext(), PersonalDataActivity.class);
                    startActivityForResult(persData, Code.PERSONALDATA);
                }
                else {
                    Car myCar = Cars.GetSelectedCar(mobj_THIS);
                    if (myCar.getID() == 0) {
                        GotoVIN();
                    }
                    else
                        GotoMenu();
                }
                return;
            }
            else {
                // fall back to the other server
                RequestData();
            }
        }

    }

    //**************************************************************
    //*****************    END BACKGROUND TASK      ****************
    //**************************************************************




}
