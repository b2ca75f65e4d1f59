/*
 * Shows one dealer's name, address, phone, e-mail and distance, and lets the user mail, call or
 * route to that dealer. onCreate reads the caller's position from the LONGITUDE and LATITUDE
 * extras, and LoadData looks the dealer up by the CODE extra. Calls go through the ConfirmCall
 * popup, whose Yes button runs requestCallPhonePermission. The number dialled is read from the
 * phone label's text at that moment, either directly or in onRequestPermissionsResult after
 * CALL_PHONE is granted.
 */
package com.lorriza.apph;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lorriza.apph.entities.Dealer;
import com.lorriza.apph.entities.Utils;

import java.util.ArrayList;
import java.util.List;

public class DealerDetailsActivity extends Activity {
	
	private Dealer dealer;
	/**
	 * Caller's position from the intent extras; it feeds the distance label and is the start point
	 * of the route.
	 */
	private double currentLat;
	private double currentLong;
	private ImageButton btnBack;
	private ImageButton btnHome;
	private TextView txt_phone; 
	private TextView txt_mail; 
	private Button btnRoute;
	private ImageButton btnDealer;
	private ImageButton btnMail;
	private ImageButton btnCall;
	protected Context mobj_THIS;
	/**
	 * Request code matched in onRequestPermissionsResult to recognise the CALL_PHONE answer.
	 */
	private final int REQUEST_CALL_PHONE = 1; 
	protected PopupWindow popUp;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
    	getWindow().getAttributes().windowAnimations = R.style.Shift; 
    	
		setContentView(R.layout.activity_dealer_details);
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnRoute = (Button) findViewById(R.id.btnRoute);
		btnHome = (ImageButton) findViewById(R.id.btnHome);
		btnDealer = (ImageButton) findViewById(R.id.btn_dealer);
		txt_phone = (TextView) findViewById(R.id.label_phone);
		txt_mail = (TextView) findViewById(R.id.label_email);
		btnCall = (ImageButton) findViewById(R.id.btnCall);
		btnMail = (ImageButton) findViewById(R.id.btnMail);
		mobj_THIS = this;
		
		btnBack.setOnClickListener(myBackListener);
		btnRoute.setOnClickListener(myMapListener);
		btnHome.setOnClickListener(myHomeListener);
		// The phone and mail labels share the listeners of the call and mail buttons, so tapping
		// the text acts like tapping the icon.
		txt_phone.setOnClickListener(myCallListener);
		txt_mail.setOnClickListener(OnMail);
		btnCall.setOnClickListener(myCallListener);
		btnMail.setOnClickListener(OnMail);
		
		// Both coordinates are expected in the extras; Bundle.getDouble returns 0.0 for a missing
		// key.
		Bundle bundle = getIntent().getExtras();
 		currentLong = bundle.getDouble("LONGITUDE");
 		currentLat = bundle.getDouble("LATITUDE");

        // Data loads only when Utils reports the app started; otherwise the activity finishes with
        // RESULT_FIRST_USER.
        if (Utils.IsAppStarted())
        	LoadData();
        else {
        	setResult(RESULT_FIRST_USER);
        	finish();
        }
	}

	private void LoadData() {
		
		// The dealer is looked up by the CODE extra, and every later step uses the returned
		// object.
		String code = this.getIntent().getExtras().getString("CODE");
		dealer = Dealer.Get(code);
		
		btnDealer.setImageResource(dealer.getDrawable(Dealer.BitmapTarget.Details));
		
		TextView txtName = (TextView) findViewById(R.id.label_name);
		txtName.setText(dealer.Name);
		 
		TextView txtAddress = (TextView) findViewById(R.id.label_address);
		txtAddress.setText(dealer.GetAddress());
		 
		TextView txtPhone = (TextView) findViewById(R.id.label_phone);
		// This label's text is the number later dialled, so whatever is set here is what the call
		// intent receives.
		txtPhone.setText(dealer.Phone);

		TextView txtEmail = (TextView) findViewById(R.id.label_email);
		txtEmail.setText(dealer.Email);
		 
		TextView txtDistance = (TextView) findViewById(R.id.label_distance);
		// Distance is formatted with two decimals in the default locale, for example 3.14159
		// becomes "3.14 Km", or "3,14 Km" where a comma is the decimal mark; longitude is passed
		// before latitude.
		txtDistance.setText(String.format("%1$.2f", dealer.Distance(currentLong, currentLat)) + " Km");

		// The mail listener reads the address from this tag, not from the e-mail label.
		btnMail.setTag(dealer.Email);
	}
		
	protected OnClickListener myBackListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Utils.ButtonClicked(v, mobj_THIS);
			setResult(RESULT_CANCELED);
			finish();
		}
	};

	protected OnClickListener myMapListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Route URL from the caller's position to the dealer, for example
			// saddr=45.1,9.2&daddr=45.4,9.1; latitude comes before longitude for both points.
			final String url = "http://maps.google.com/maps?saddr=" + String.valueOf(currentLat) + "," + String.valueOf(currentLong) + "&daddr=" + dealer.Latitude + "," + dealer.Longitude;

			Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			
			startActivity(mapIntent);
		}
	};

	protected OnClickListener myHomeListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Utils.ButtonClicked(v, mobj_THIS);
			// Home returns RESULT_FIRST_USER, unlike Back's RESULT_CANCELED, so the caller can
			// tell the two exits apart.
			setResult(RESULT_FIRST_USER);
			finish();
		}
	};

	protected OnClickListener myCallListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Utils.ButtonClicked(v, mobj_THIS);
			// The prompt names no number; the number is taken from the phone label only when the
			// call is made.
			ConfirmCall(mobj_THIS.getString(R.string.CALL_DEALER));
		};
	};
	


	protected OnClickListener OnMail = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Utils.ButtonClicked(v, mobj_THIS);
			// ACTION_SEND with the rfc822 type targets mail apps; the recipient is the tag set in
			// LoadData, turned into a String by appending an empty string.
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("message/rfc822");
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
            intent.putExtra(android.content.Intent.EXTRA_TEXT, "");

            intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {btnMail.getTag() + ""});
            intent.setType("message/rfc822");
            startActivity(Intent.createChooser(intent, null));
            
		}
	};

	/**
	 * Builds a full-screen, focusable confirmation popup with message as its title; No only
	 * dismisses it, and Yes goes on to requestCallPhonePermission.
	 */
	protected void ConfirmCall(String message) {
		
		@SuppressWarnings("static-access")
		LayoutInflater layoutInflater  = (LayoutInflater)mobj_THIS.getSystemService(mobj_THIS.LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.popup_confirm,  null, true);  
		DisplayMetrics dm = new DisplayMetrics();
		((DealerDetailsActivity)mobj_THIS).getWindowManager().getDefaultDisplay().getMetrics(dm);
		popUp = new PopupWindow(popupView, dm.widthPixels, dm.heightPixels, true);  
 
		popUp.setBackgroundDrawable(new BitmapDrawable());  
		popUp.setOutsideTouchable(false);
    	Button btnClose = (Button)popupView.findViewById(R.id.btnNo);  
    	btnClose.setOnClickListener(myCloseConfirm);
    	Button btnProceed = (Button)popupView.findViewById(R.id.btnYes);  
    	btnProceed.setOnClickListener(myDoConfirm); 
		FrameLayout back = (FrameLayout)popupView.findViewById(R.id.back);
		// An alpha of 95 out of 255 leaves the backdrop about 37% opaque.
		back.getBackground().setAlpha(95);
		TextView txtTitle = (TextView)popupView.findViewById(R.id.txtTitle);
		txtTitle.setText(message);
		
		((DealerDetailsActivity)mobj_THIS).findViewById(R.id.RelativeLayout1).post(new Runnable() {  
			public void run() {  
				popUp.showAtLocation((View) ((DealerDetailsActivity)mobj_THIS).findViewById(R.id.RelativeLayout1), Gravity.CENTER, 0, 0);  
			}  
		}); 
	}

	protected OnClickListener myCloseConfirm = new OnClickListener() {
		@Override
		public void onClick(View v) {
			popUp.dismiss();;
		}
	};
	
	protected OnClickListener myDoConfirm = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The popup is dismissed after the permission step, whether a call starts, a request
			// dialog opens or nothing happens.
			requestCallPhonePermission();
			popUp.dismiss();;
		}
	};
	
	/**
	 * Dials the phone label's number when CALL_PHONE is held. Otherwise, on API 23 and later, it
	 * requests the permission and returns, leaving the call to onRequestPermissionsResult; below
	 * API 23 without the permission, nothing is dialled.
	 */
	private void requestCallPhonePermission(){
		
	    int hasCallPermission = ContextCompat.checkSelfPermission(mobj_THIS,
	            Manifest.permission.CALL_PHONE);
	    List<String> permissions = new ArrayList<String>();
	    permissions.add(Manifest.permission.CALL_PHONE);
	 
	    if (hasCallPermission != PackageManager.PERMISSION_GRANTED) {
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	            ActivityCompat.requestPermissions((Activity) mobj_THIS, permissions.toArray(new String[permissions.size()]),REQUEST_CALL_PHONE);
	            return;
	        }
	    }
	    else  { 
	        Intent callIntent = new Intent(Intent.ACTION_CALL);
	        callIntent.setData(Uri.parse("tel:"+ txt_phone.getText().toString()));
	        startActivity(callIntent);
	    }
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
	    switch (requestCode) {
	        case REQUEST_CALL_PHONE:
	            // Only the first result is checked because only CALL_PHONE was requested; an empty
	            // array counts as denied.
	            if(grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
			        Intent callIntent = new Intent(Intent.ACTION_CALL);
			        callIntent.setData(Uri.parse("tel:"+ txt_phone.getText().toString()));
			        startActivity(callIntent);
			    }else{
	                Toast.makeText(mobj_THIS, "CALL_PHONE DENIED",Toast.LENGTH_SHORT).show();
	            }
	 
	            break;
	        default:
	            super.onRequestPermissionsResult(requestCode, permissions,
	                    grantResults); 
	    }
	}
}
