/*
 * Lists the cars held by Cars and lets the user pick one or add another by VIN. On start it shows
 * the list when any car is stored, and otherwise opens the VIN popup at once. An unknown VIN is
 * POSTed through a RequestDataTask. The task splits the reply into fields for MarketActivity, then
 * sends the VIN and device UID in a second GET request. Child results come back through
 * onActivityResult and are passed on with setResult and finish. ShowVIN must run before
 * myVINWarning or the tasks, because it sets txtVin, txtTitle and rowTitle.
 */
package com.lorriza.apph;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.lorriza.apph.adapters.CarsAdapter;
import com.lorriza.apph.entities.Car;
import com.lorriza.apph.entities.Cars;
import com.lorriza.apph.entities.Code;
import com.lorriza.apph.entities.RequestMethod;
import com.lorriza.apph.entities.RestClient;
import com.lorriza.apph.entities.Utils;
import com.lorriza.apph.tips.helper.DeviceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CarsActivity extends BaseActivity {
	private ImageButton btnBack;
	private Button btnClose;
	private Button btnNew;
	private Button btnProceed;
	private ListView lstView;
	/**
	 * Set to this activity in onCreate; the listeners and the inner tasks use it for resources,
	 * inflaters and toasts.
	 */
	protected Context mobj_THIS;
	/**
	 * Holds either the VIN popup or the duplicate warning, and is replaced each time one is built,
	 * so dismiss always acts on the latest one.
	 */
	protected PopupWindow popUp;
	protected TableRow rowTitle;
	protected TextView txtTitle;
	/**
	 * Set only by ShowVIN, together with txtTitle and rowTitle; they stay null until the popup has
	 * been built once.
	 */
	protected EditText txtVin;
	protected int yOffset;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().getAttributes().windowAnimations = R.style.Shift;
		setContentView(R.layout.activity_cars);

		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(myBackListener);

		lstView = (ListView) findViewById(R.id.ac_listview);
		btnNew = (Button) findViewById(R.id.btnAdd);
		btnNew.setOnClickListener(myNewListener);

		this.mobj_THIS = this;

		// If the app was not started, the activity closes with RESULT_FIRST_USER, which callers
		// treat as the signal to unwind.
		if (Utils.IsAppStarted()) {
			// An empty store leaves nothing to list, so the user is asked for a VIN straight away.
			if (Cars.GetCars(getApplicationContext()).size() > 0)
				LoadData();
			else
				ShowVIN();
		} else {
			setResult(RESULT_FIRST_USER);
			finish();
		}
	}

	/**
	 * Rebuilds the list from storage. It also dismisses a VIN popup left open and shows again what
	 * ShowVIN hid, so it can be called after adding a car.
	 */
	private void LoadData() {
		// ImageView's integer alpha runs from 0 to 255, so 255 restores the back button to full
		// opacity.
		btnBack.setAlpha(255);
		btnBack.setVisibility(View.VISIBLE);
		btnNew.setVisibility(View.VISIBLE);
		lstView.setVisibility(View.VISIBLE);

		List<String> value = new ArrayList<String>();
		List<String> index = new ArrayList<String>();
		List<Car> cars = Cars.GetCars(getApplicationContext());

		for (Car obj_car : cars) {
			// Car IDs are passed as strings, in the same order as cars, so the adapter can pair
			// each ID with its car.
			value.add(String.valueOf(obj_car.getID()));
		}
		CarsAdapter adapter = new CarsAdapter(this, R.layout.list_cars_item, value, cars);
		lstView.setAdapter(adapter);
		lstView.setOnItemClickListener(mySelectListener);

		// popUp is still null when this runs from onCreate, hence the null check.
		if (popUp != null && popUp.isShowing()) {
			popUp.dismiss();
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// An OK result forwards the child's car_id extra, so data must carry that extra;
		// RESULT_FIRST_USER is passed up so the whole stack unwinds.
		case 10:
			if (resultCode == Activity.RESULT_OK) {
				final Intent resultIntent = new Intent();
				resultIntent.putExtra("car_id", data.getExtras().getString("car_id"));
				setResult(Activity.RESULT_OK, resultIntent);
				finish();
			}
			if (resultCode == Activity.RESULT_FIRST_USER) {
				final Intent resultIntent = new Intent();
				setResult(resultCode, resultIntent);
				finish();
			}
			break;
		case Code.MARKET:
			if (resultCode == Activity.RESULT_OK) {
				// Only the ACTION value PUBS is handed up to the caller; any other ACTION rebuilds
				// the list from storage.
				if (data.getExtras().getString("ACTION").equals("PUBS")) {
					final Intent resultIntent = new Intent();
					resultIntent.putExtra("ACTION", data.getExtras().getString("ACTION"));
					setResult(resultCode, resultIntent);
					finish();
				} else {
					LoadData();
				}
			}
			if (resultCode == Activity.RESULT_FIRST_USER) {
				final Intent resultIntent = new Intent();
				setResult(resultCode, resultIntent);
				finish();
			}
			break;
		case Code.PLATE:
			// Any result other than RESULT_FIRST_USER, including a cancel, reloads the list.
			if (resultCode == Activity.RESULT_FIRST_USER) {
				setResult(Activity.RESULT_FIRST_USER);
				finish();
			} else {
				LoadData();
			}
			break;
		}
	}

	/**
	 * Hides the list widgets behind a full-screen focusable popup, so the EditText can take
	 * keyboard input.
	 */
	protected void ShowVIN() {
		btnBack.setVisibility(View.INVISIBLE);
		btnNew.setVisibility(View.INVISIBLE);
		lstView.setVisibility(View.INVISIBLE);

		final LayoutInflater inflater = (LayoutInflater) mobj_THIS.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.popup_vin, null, true);

		final DisplayMetrics dm = new DisplayMetrics();
		((CarsActivity) mobj_THIS).getWindowManager().getDefaultDisplay().getMetrics(dm);

		popUp = new PopupWindow(layout, dm.widthPixels, dm.heightPixels, true);
		yOffset = dm.heightPixels / 15;
		yOffset = dm.densityDpi;
		popUp.setBackgroundDrawable(new BitmapDrawable());
		popUp.setOutsideTouchable(false);
		popUp.setFocusable(true);
		popUp.setTouchable(true);

		btnClose = (Button) layout.findViewById(R.id.btnNo);
		btnClose.setOnClickListener(myCloseWarning);
		btnProceed = (Button) layout.findViewById(R.id.btnYes);
		btnProceed.setOnClickListener(myVINWarning);

		final FrameLayout back = (FrameLayout) layout.findViewById(R.id.back);
		// An alpha of 95 out of 255 makes the backdrop translucent, so the screen behind shows
		// dimmed.
		back.getBackground().setAlpha(95);

		txtVin = (EditText) layout.findViewById(R.id.txtVin);
		txtTitle = (TextView) layout.findViewById(R.id.txtTitle);
		rowTitle = (TableRow) layout.findViewById(R.id.rowTitle);

		// Prefills the field with the VIN of the car that Cars reports as selected.
		txtVin.setText(Cars.GetSelectedCar(getApplicationContext()).getVIN());

		((CarsActivity) mobj_THIS).findViewById(R.id.container).post(new Runnable() {
			@Override
			public void run() {
				popUp.showAtLocation((View) findViewById(R.id.container), Gravity.CENTER, 0, 0);
			}
		});
	}

	protected OnClickListener myBackListener = new OnClickListener() {
		@Override
		public void onClick(final View v) {
			Utils.ButtonClicked(v, mobj_THIS);
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
	};

	protected OnClickListener myNewListener = new OnClickListener() {
		@Override
		public void onClick(final View v) {
			Utils.ButtonClicked(v, mobj_THIS);
			ShowVIN();
		}
	};

	/**
	 * Serves both the No button of the VIN popup and the Close button of the duplicate warning.
	 * With no stored cars there is no list to return to, so it acts as back and finishes with
	 * RESULT_CANCELED.
	 */
	protected OnClickListener myCloseWarning = new OnClickListener() {
		@Override
		public void onClick(final View v) {
			Utils.ButtonClicked(v, mobj_THIS);
			popUp.dismiss();
			if (Cars.GetCars(getApplicationContext()).size() > 0) {
				btnBack.setVisibility(View.VISIBLE);
				btnNew.setVisibility(View.VISIBLE);
				lstView.setVisibility(View.VISIBLE);
				btnNew.setTextColor(mobj_THIS.getResources().getColor(R.color.text_dark));
			} else
				myBackListener.onClick(btnBack);
		}
	};

	/**
	 * Compares the text as typed, ignoring case as the server lookup does, with each stored VIN. An
	 * unknown VIN goes to the server; a known one swaps the popup for a warning.
	 */
	protected OnClickListener myVINWarning = new OnClickListener() {
		@Override
		public void onClick(final View v) {
			Utils.ButtonClicked(v, mobj_THIS);
			// Resets the title text and row colour left red by an earlier failed lookup before the
			// new check.
			txtTitle.setText(v.getContext().getResources().getText(R.string.MSG_VIN_INSERT));
			rowTitle.setBackgroundColor(v.getContext().getResources().getColor(R.color.transparent));

			boolean isExists = false;
			for (Car obj_car : Cars.GetCars(v.getContext())) {
				// The loop checks every stored car and does not stop at the first match.
				if (obj_car.getVIN().equalsIgnoreCase(txtVin.getText().toString())) {
					isExists = true;
				}
			}

			if (!isExists) {
				RequestData();
			} else {
				// The VIN popup is dismissed before the warning popup replaces it in popUp.
				popUp.dismiss();
				popUp = new PopupWindow(v.getContext());
				final LayoutInflater inflater = (LayoutInflater) v.getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				final View layout = inflater.inflate(R.layout.popup_warning, null, true);

				DisplayMetrics dm = new DisplayMetrics();
				((CarsActivity) mobj_THIS).getWindowManager().getDefaultDisplay().getMetrics(dm);

				popUp = new PopupWindow(layout, dm.widthPixels, dm.heightPixels, true);
				yOffset = dm.heightPixels / 12;
				yOffset = dm.densityDpi;
				popUp.setBackgroundDrawable(new BitmapDrawable());
				popUp.setOutsideTouchable(false);

				final Button btnClose = (Button) layout.findViewById(R.id.btnClose);
				btnClose.setOnClickListener(myCloseWarning);

				final TextView txtMessage = (TextView) layout.findViewById(R.id.txtMessage);
				txtMessage.setText(v.getContext().getResources().getString(R.string.MSG_VIN_DUPLICATE));

				final FrameLayout back = (FrameLayout) layout.findViewById(R.id.back);
				back.getBackground().setAlpha(95);

				// The warning sits yOffset pixels above centre, and yOffset equals densityDpi; on
				// a 320 dpi screen that is 320 pixels up.
				popUp.showAtLocation(v, Gravity.CENTER, 0, -yOffset);
			}
		}
	};

	protected OnItemClickListener mySelectListener = new OnItemClickListener() {
		@Override
		public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long arg) {
			Utils.ItemSelected(view, mobj_THIS);
			// The car ID comes from the row view's tag stored under R.id.KEY_TAG; a tag that is
			// not numeric makes parseInt throw.
			final int cid = Integer.parseInt(view.getTag(R.id.KEY_TAG).toString());
			// The selection is stored in Cars and the result intent carries no extras, so the
			// caller reads the chosen car from Cars.
			Cars.SelectCar(cid);
			final Intent resultIntent = new Intent();
			setResult(Activity.RESULT_OK, resultIntent);
			finish();
		}
	};

	/**
	 * Sends a GET request with command vinUid, the uppercased VIN and the uppercased device UID.
	 * Its task ignores the reply.
	 */
	private void RequestDataVin() {
		final String url = "https://notify.example/" + "_mobileNotify.php";
		final RestClient client = new RestClient(url);
		client.AddParam("command", "vinUid");

		String VIN = txtVin.getText().toString().toUpperCase();
		client.AddParam("vin", VIN);

		DeviceInfo df = new DeviceInfo(getApplicationContext());
		String uid = df.getDeviceUid().toUpperCase();
		client.AddParam("uid", uid);

		final RequestDataTaskVinUid task = new RequestDataTaskVinUid();
		task.setContext(this);
		task.execute(new RestClient[] { client });
	}

	/**
	 * POSTs the uppercased VIN as in_vin with command vin; RequestDataTask handles the reply on
	 * the UI thread.
	 */
	private void RequestData() {
		final String url = Code._SRV_WEBPAGE;
		final RestClient client = new RestClient(url);
		client.AddParam("command", "vin");

		String VIN = txtVin.getText().toString().toUpperCase();
		client.AddParam("in_vin", VIN);

		final RequestDataTask task = new RequestDataTask();
		task.setContext(this);
		task.execute(new RestClient[] { client });
	}

	private class RequestDataTask extends AsyncTask<RestClient, Integer, String> {
		protected Context parentContext;

		public void setContext(final Context ctx) {
			this.parentContext = ctx;
		}

		@Override
		protected String doInBackground(RestClient... params) {
			RestClient client = params[0];
			try {
				client.Execute(RequestMethod.POST);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			return client.getResponse();
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(final String result) {
			if (result != null) {
				// Items are separated by semicolons; empty items, REPLYDATA, REPLYNULL and a lone
				// newline are skipped.
				final String[] values = result.split(";");
				boolean error = false;
				String model = "";
				String image = "";
				String my = "";
				String diba = "";
				String pattern = "";
				String engine = "";
				String market = "";

				try {
					for (int i = 0; i < values.length; i++) {
						if (values[i].length() > 0 && !values[i].equals("REPLYDATA") && !values[i].equals("REPLYNULL") && !values[i].equals("\n"))
						{
							// Text from --EOF-- onward is cut off, so "A|B--EOF--" becomes "A|B";
							// a marker at index 0 is left in place, because the check needs a
							// position above 0.
							if (values[i].indexOf("--EOF--") > 0)
								values[i] = values[i].substring(0, values[i].indexOf("--EOF--"));

							if (values[i].contains("|")) {
								// A record needs at least 12 pipe fields. Fields 0 to 5 join into
								// pattern, then 6 is engine, 7 my, 8 diba, 9 market, 10 model and
								// 11 the image file. Fewer fields throw, and the catch below
								// handles it.
								final String[] split = values[i].split("\\|");
								// The flag named error is set true when a record parses, and it is
								// this flag that opens MarketActivity below.
								error = true;
								model = split[10];
								my = split[7];
								diba = split[8];
								engine = split[6];
								pattern = split[0] + "|" + split[1] + "|" + split[2] + "|" + split[3] + "|" + split[4] + "|" + split[5];
								market = split[9];

								// NOT_FOUND clears the flag and shows the no-publication message
								// in red, so the fields parsed above go unused.
								if (split[11].equals("NOT_FOUND")) {
									error = false;
									txtTitle.setText(parentContext.getResources().getText(R.string.MSG_NO_PUB_AVAILABLE));
									rowTitle.setBackgroundColor(parentContext.getResources().getColor(R.color.red));
								} else
									image = split[11].substring(0, split[11].indexOf(".")).toLowerCase();
							} else {
								txtTitle.setText(parentContext.getResources().getText(R.string.MSG_INVALID_VIN_NUMBER));
								rowTitle.setBackgroundColor(parentContext.getResources().getColor(R.color.red));
							}
						}
					}
				} catch (Exception e2) {
					// Any parse failure clears the flag, so no navigation happens and the VIN is
					// reported invalid.
					error = false;
					txtTitle.setText(parentContext.getResources().getText(R.string.MSG_INVALID_VIN_NUMBER));
				}

				// The Handler is created on the UI thread in onPostExecute, so the Timer thread
				// can post the colour change back to it 400 ms later.
				final Handler handler = new Handler();

				Timer t = new Timer();
				t.schedule(new TimerTask() {
					public void run() {
						handler.post(new Runnable() {
							public void run() {
								btnProceed.setTextColor(mobj_THIS.getResources().getColor(R.color.button_blue));
							}
						});
					}
				}, 400);

				// Parsed fields and the typed VIN go to MarketActivity under request code
				// Code.MARKET, and onActivityResult handles its reply.
				if (error) {

					final Intent next = new Intent();
					next.putExtra("MODEL", model);
					next.putExtra("IMAGE", image);
					next.putExtra("MY", my);
					next.putExtra("DIBA", diba);
					next.putExtra("PATTERN", pattern);
					next.putExtra("ENGINE", engine);
					next.putExtra("MARKET", market);
					next.putExtra("VIN", txtVin.getText().toString());
					next.setClass(getApplicationContext(), MarketActivity.class);
					startActivityForResult(next, Code.MARKET);

					// Register the VIN with the notification server
					RequestDataVin();
				} else {
					rowTitle.setBackgroundColor(parentContext.getResources().getColor(R.color.red));
				}
			}
			else {
				// A null reply means the request returned nothing, so only a short toast is shown
				// and the popup stays open.
				Toast.makeText(mobj_THIS, getResources().getString(R.string.MSG_REQUEST_ERROR), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Runs the vinUid GET request in the background; onPostExecute is empty, so the reply is
	 * discarded.
	 */
	private class RequestDataTaskVinUid extends AsyncTask<RestClient, Integer, String> implements IRequestDataTaskVinUid {
		protected Context parentContext;

		@Override
		public void setContext(final Context ctx) {
			this.parentContext = ctx;
		}

		@Override
		protected String doInBackground(RestClient... params) {
			RestClient client = params[0];
			try {
				client.Execute(RequestMethod.GET);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			return client.getResponse();
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(final String result) {
		}
	}

	/**
	 * Declares the setContext method that RequestDataTaskVinUid implements.
	 */
	public interface IRequestDataTaskVinUid {
		void setContext(Context arg0);
	}
}
