/*
 * Builds the home screen from the selected car and sends each entry button to Open, which opens
 * the car list instead while no car is chosen. When the app has been started, onCreate also starts
 * background jobs. CheckARDBUpdates fetches the AR content and sets the static arFolder that the
 * AR button waits on. CheckPubUpdatesTask marks stored publications for which the server has a
 * newer version. When the menu is opened from a tip notification, RequestTipsTask stores the tips'
 * ids and shows the newest unread tip. Every screen that returns passes through onActivityResult,
 * which reloads the car view before any further navigation.
 */
package com.lorriza.apph;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorriza.apph.SQLite.TipsDataDB;
import com.lorriza.apph.entities.Car;
import com.lorriza.apph.entities.Cars;
import com.lorriza.apph.entities.Code;
import com.lorriza.apph.entities.Pubblication;
import com.lorriza.apph.entities.RequestMethod;
import com.lorriza.apph.entities.RestClient;
import com.lorriza.apph.entities.Utils;
import com.lorriza.apph.entities.ZipFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The app's home: the selected car, and an entry for each screen. A screen that answers
 * RESULT_FIRST_USER ("home") comes back here; back closes the app through SplashActivity.
 */
public class MenuActivity extends Activity
{
	/**
	 * Name of the AR content's folder under Code._APP_FOLDERARDB.
	 */
	public static String arFolder = "";

	/**
	 * Kept so the anonymous click listener can pass the activity to Utils.ButtonClicked; inside
	 * the listener, this would be the listener itself.
	 */
	protected Activity mobj_THIS;

	private TextView txtModel;
	private ImageView imgCar;
	private ImageView imgLogo;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		getWindow().getAttributes().windowAnimations = R.style.Shift;
		setContentView(R.layout.activity_menu);

		mobj_THIS = this;

		txtModel = (TextView) findViewById(R.id.txtModel);
		imgCar = (ImageView) findViewById(R.id.img_car);
		imgLogo = (ImageView) findViewById(R.id.img_logo);

		// All nine entries share one listener, which tells them apart by view id.
		findViewById(R.id.btnCars).setOnClickListener(myEntryListener);
		findViewById(R.id.btnPersonalData).setOnClickListener(myEntryListener);
		findViewById(R.id.btnDealers).setOnClickListener(myEntryListener);
		findViewById(R.id.btnCustomerCare).setOnClickListener(myEntryListener);
		findViewById(R.id.btnContacts).setOnClickListener(myEntryListener);
		findViewById(R.id.btnPubs).setOnClickListener(myEntryListener);
		findViewById(R.id.btnMaintenance).setOnClickListener(myEntryListener);
		findViewById(R.id.btnHistory).setOnClickListener(myEntryListener);
		findViewById(R.id.btnAR).setOnClickListener(myEntryListener);

		// When Utils reports that the app is not started, the menu closes at once with
		// RESULT_FIRST_USER, so none of the loading and background work below ever runs in that
		// case.
		if (Utils.IsAppStarted()) {
			LoadData();
			CheckARDBUpdates();
			// The codes of all stored publications are read on the main thread before the task
			// starts; the task skips empty codes.
			new CheckPubUpdatesTask().execute(Pubblication.GetAllStoredPubblications(getApplicationContext()).toArray(new String[0]));
			// opened from a tip's notification: the newest unread tip is shown, once
			if ("Y".equals(getIntent().getStringExtra("tips")) && !Utils.PopUpShown) {
				// Tips come from their own server address, Code._SRV_WEBPAGE_TIPS_TW, not from the
				// script that the update checks call.
				RestClient client = new RestClient(Code._SRV_WEBPAGE_TIPS_TW);
				client.AddParam("command", "tips");
				new RequestTipsTask().execute(client);
			}
		}
		else {
			setResult(RESULT_FIRST_USER);
			finish();
		}
	}

	/**
	 * Shows the selected car: its model, and the picture and logo that Car.Store saved.
	 */
	private void LoadData()
	{
		// The returned car is used without a null check, as in Open, where ID 0 means no car is
		// selected.
		Car myCar = Cars.GetSelectedCar(getApplicationContext());

		txtModel.setText(myCar.getModel());
		// Pictures are found by car ID: car 7 reads 7.png and _logo_7.png in the images folder.
		// decodeFile returns null for a missing file, which leaves the view empty.
		imgCar.setImageBitmap(BitmapFactory.decodeFile(Code._APP_FOLDERIMAGES + myCar.getID() + ".png"));
		imgLogo.setImageBitmap(BitmapFactory.decodeFile(Code._APP_FOLDERIMAGES + "_logo_" + myCar.getID() + ".png"));
	}

	/**
	 * Entries that need a car open the car list instead while none is selected.
	 */
	private void Open(Class<?> screen, int requestCode, boolean needsCar)
	{
		Intent intent = new Intent();

		// The check runs at click time. For example, Maintenance with no car opens CarsActivity
		// under Code.CARS, so its result reaches onActivityResult as a Code.CARS result.
		if (needsCar && Cars.GetSelectedCar(getApplicationContext()).getID() == 0) {
			screen = CarsActivity.class;
			requestCode = Code.CARS;
		}
		intent.setClass(getApplicationContext(), screen);
		// The test comes after the redirect, so the MODE extra goes only to the dealer screen
		// itself and never to a redirected CarsActivity.
		if (screen == DealerMapsActivity.class)
			intent.putExtra("MODE", "LIST");

		startActivityForResult(intent, requestCode);
	}

	private OnClickListener myEntryListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Runs for every entry before the switch, including AR while its content is still
			// missing.
			Utils.ButtonClicked(v, mobj_THIS);

			switch (v.getId()) {
				case R.id.btnCars:			Open(CarsActivity.class, Code.CARS, false); break;
				case R.id.btnPersonalData:	Open(PersonalDataActivity.class, Code.PERSONALDATA, false); break;
				case R.id.btnDealers:		Open(DealerMapsActivity.class, Code.DEALERS, false); break;
				// Customer care and Contacts both use Code.CONTACTS; onActivityResult only reloads
				// the car for either of them.
				case R.id.btnCustomerCare:	Open(CustomerCareActivity.class, Code.CONTACTS, true); break;
				case R.id.btnContacts:		Open(ContactsActivity.class, Code.CONTACTS, false); break;
				case R.id.btnPubs:			Open(PubblicationsActivity.class, Code.PUBS, true); break;
				case R.id.btnMaintenance:	Open(MaintenanceActivity.class, Code.MAINTENANCES, true); break;
				case R.id.btnHistory:		Open(HistoryActivity.class, Code.SOCIAL, false); break;
				case R.id.btnAR:
					// the AR pages need their content, which CheckARDBUpdates brings
					if (arFolder.length() > 0)
						Open(ARIntroActivity.class, Code.MENU, true);
					// While arFolder is still empty, a tap on AR does nothing after ButtonClicked.
					break;
				default: break;
			}
		}
	};

	/**
	 * Every screen may have changed the car or the user, so the menu is refreshed. A car just
	 * stored (ACTION "PUBS") goes on to its publications.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// LoadData runs for every result, whatever the request or result code, so a car changed or
		// deleted on any screen shows at once.
		super.onActivityResult(requestCode, resultCode, data);

		LoadData();

		// Only a Code.CARS result with RESULT_OK and ACTION "PUBS" goes on. Open then checks the
		// car again, so if the car list returned without a selection, the car list opens again.
		if (requestCode == Code.CARS && resultCode == RESULT_OK && data != null
				&& "PUBS".equals(data.getStringExtra("ACTION")))
			Open(PubblicationsActivity.class, Code.PUBS, true);
	}

	/**
	 * Asks the server for the current archive of each stored publication; one with a newer
	 * version than the stored one is marked obsolete, so the publications list offers the update.
	 */
	private class CheckPubUpdatesTask extends AsyncTask<String, Integer, Integer>
	{
		/**
		 * Set when the task is constructed, on the main thread, so doInBackground reads no
		 * activity state.
		 */
		private final Context ctx = getApplicationContext();

		@Override
		protected Integer doInBackground(String... codes)
		{
			// One request per code, one after another; if one code fails, the error is logged and
			// the loop moves to the next code.
			for (String code : codes) {
				if (code.equals(""))
					continue;
				RestClient client = new RestClient(Code._SRV_WEBPAGE);
				client.AddParam("command", "filename");
				client.AddParam("in_pub_code", code);
				try {
					client.Execute(RequestMethod.POST);
					// REPLYDATA;PUB_<code>_<version>.zip--EOF--
					String version = Pubblication.GetVersionByFilename(client.getResponse().split(";")[1].split("--EOF--")[0]);
					Pubblication pub = Pubblication.GetPubblicationByCode(ctx, code);
					// Uses String.compareTo, so the versions are compared as text. Only a strictly
					// greater version marks the publication, and a stored publication with no
					// version is never marked.
					if (pub.Version != null && version.compareTo(pub.Version) > 0)
						pub.SetIncomingVersion(ctx, version);
				}
				catch (Exception e) {
					Log.e("Error", e.toString());
				}
			}
			return 0;
		}
	}

	/**
	 * The notification server's tips, REPLYDATA;<id>|<html>;...--EOF--: new ids are stored unread,
	 * and the newest unread tip is opened and marked read.
	 */
	private class RequestTipsTask extends AsyncTask<RestClient, Integer, String>
	{
		@Override
		protected String doInBackground(RestClient... params)
		{
			try {
				// A failure is only printed; getResponse is then null, because Execute clears it
				// first, and onPostExecute returns early.
				params[0].Execute(RequestMethod.POST);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			return params[0].getResponse();
		}

		@Override
		protected void onPostExecute(String result)
		{
			if (result == null)
				return;
			TipsDataDB tips = TipsDataDB.Instance(getApplicationContext());
			int newest = -1;
			String description = "";
			// For example, REPLYDATA;5|<p>a</p>;7|<p>b</p>--EOF--\n gives the items 5|<p>a</p> and
			// 7|<p>b</p>. The --EOF-- cut also drops the trailing newline that RestClient adds.
			for (String item : result.split(";")) {
				// REPLYNULL is the reply with no tips. A bare "\n" is the line end that RestClient
				// appends after the last ';'.
				if (item.length() == 0 || item.equals("REPLYDATA") || item.equals("REPLYNULL") || item.equals("\n"))
					continue;
				if (item.indexOf("--EOF--") > 0)
					item = item.substring(0, item.indexOf("--EOF--"));
				// The limit of 2 keeps any '|' inside the tip's HTML as part of the description.
				String[] fields = item.split("\\|", 2);
				int id = Integer.parseInt(fields[0].trim());
				// Count reads the first column of the first row; 0, or no row at all, stores the
				// id as new.
				if (Count(tips.IDExists(id)) == 0)
					tips.InsertIDTips(id);
				// Read tips are skipped, so a tip shown once never comes back. Among unread tips
				// the highest id wins: with 5 and 7 unread, 7 is shown.
				if (Count(tips.TipsIfRead(id)) == 0 && id > newest) {
					newest = id;
					description = fields[1];
				}
			}
			if (newest >= 0) {
				// Set before the screen opens, so a menu created again later in the same process
				// does not request tips a second time.
				Utils.PopUpShown = true;
				// Only the tip shown is marked read; the other unread tips wait for later
				// notifications.
				tips.UpdateIDTips(newest);
				Intent details = new Intent();
				details.setClass(getApplicationContext(), TipsDetailsActivity.class);
				details.putExtra("DESCRI", description);
				startActivityForResult(details, Code.MENU);
			}
		}
	}

	private static int Count(Cursor c)
	{
		// An empty cursor counts as 0. The cursor is always closed here, so each caller must pass
		// a fresh cursor and not use it again.
		int count = c.moveToFirst() ? c.getInt(0) : 0;
		c.close();
		return count;
	}

	/**
	 * Brings the AR content up to date and sets arFolder, in the background: the server names its
	 * current archive (command ardb, answered like filename); a folder not there yet is downloaded
	 * from Code._SRV_FOLDERARDB and unzipped into Code._APP_FOLDERARDB, and its database goes where
	 * ARSQLiteDB opens it, as DownloadActivity does for a publication. It needs no Context.
	 */
	public void CheckARDBUpdates()
	{
		new AsyncTask<Void, Integer, Integer>() {
			@Override
			protected Integer doInBackground(Void... params)
			{
				// Uses the same server script and reply format as the publication check.
				RestClient client = new RestClient(Code._SRV_WEBPAGE);
				client.AddParam("command", "ardb");
				try {
					client.Execute(RequestMethod.POST);
					String filename = client.getResponse().split(";")[1].split("--EOF--")[0];
					// Dropping the last four characters removes ".zip": X.zip gives the folder X.
					String folder = filename.substring(0, filename.length() - 4);
					// An existing folder is the only check, so each archive name is downloaded and
					// unpacked once; after that, this code only sets arFolder.
					if (!new File(Code._APP_FOLDERARDB + folder).exists()) {
						HttpURLConnection conn = (HttpURLConnection) new URL(Code._SRV_FOLDERARDB + filename).openConnection();
						OutputStream out = new FileOutputStream(Code._APP_FOLDERARDB + filename);
						InputStream in = conn.getInputStream();
						Utils.copyFile(in, out);
						in.close();
						out.close();
						// The archive is expected to unpack into the folder named after it, since
						// the database is read from that folder next.
						new ZipFactory(Code._APP_FOLDERARDB + filename, Code._APP_FOLDERARDB).unzip();
						Utils.DeleteFile(Code._APP_FOLDERARDB + filename);

						in = new FileInputStream(Code._APP_FOLDERARDB + folder + "/imas_ardb.sqlite");
						// Copied into Code._APP_FOLDERDB, the folder where SQLiteDB's helper opens
						// every database file.
						out = new FileOutputStream(Code._APP_FOLDERDB + "imas_ardb.sqlite");
						Utils.copyFile(in, out);
						in.close();
						out.close();
					}
					// Reached only when the folder was already there or every step succeeded; any
					// exception leaves arFolder unchanged, so the AR entry stays inactive.
					arFolder = folder;
				}
				catch (Exception e) {
					Log.e("Error", e.toString());
				}
				return 0;
			}
		}.execute();
	}
}
