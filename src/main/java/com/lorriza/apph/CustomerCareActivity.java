/*
 * Shows customer-care contact options for the selected car and starts mail or phone calls from
 * them. onCreate binds the views and listeners. LoadData then decides which mail address,
 * assistance number, call list or two-button call card to show, using Contacts lookups keyed by
 * the car's country ID and the network country code, and stores each address or number in a view
 * tag. Every call path first writes the chosen number into the shared phoneNumber field.
 * ConfirmCall then opens a confirmation popup whose Yes button runs requestCallPhonePermission,
 * which dials phoneNumber at once or after onRequestPermissionsResult grants CALL_PHONE.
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
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorriza.apph.adapters.ContactAdapter;
import com.lorriza.apph.entities.Car;
import com.lorriza.apph.entities.Cars;
import com.lorriza.apph.entities.Contact;
import com.lorriza.apph.entities.Contacts;
import com.lorriza.apph.entities.Contacts.FetchType;
import com.lorriza.apph.entities.Utils;

import java.util.ArrayList;
import java.util.List;

public class CustomerCareActivity extends Activity {
	
	private Car myCar;

	private ImageButton btnMail;
	private ImageButton btnAssistance;
	private Button btnGreen;
	private Button btnBlack;
	private ImageView cc_card;
	
	/**
	 * Request code passed to requestPermissions and matched in onRequestPermissionsResult to
	 * recognise the answer to the CALL_PHONE request.
	 */
	private final int REQUEST_CALL_PHONE = 1; 
	
	private ImageButton btnBack;
	protected ListView listCalls;
	private RelativeLayout layoutCard;
	/**
	 * Two-letter upper-case network country code, or empty when unknown; it keys the Code and
	 * CodeSkipNo contact lookups and is compared with a mail contact's ISO.
	 */
	protected String networkCountry;
	/**
	 * Number to dial; each call listener overwrites it just before ConfirmCall, and it is read
	 * only when the call intent is built, so the last listener to run decides which number is
	 * dialled.
	 */
	protected String phoneNumber;
	/**
	 * Reference to this activity, used as the Context by the anonymous listeners and the popup
	 * code.
	 */
	protected Context mobj_THIS;
	/**
	 * Confirmation popup last built by ConfirmCall; the Yes and No listeners dismiss whatever
	 * instance is stored here.
	 */
	protected PopupWindow popUp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
    	getWindow().getAttributes().windowAnimations = R.style.Shift; 
    	
		setContentView(R.layout.activity_customer_care);
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(myBackListener);
        // Set before LoadData so that a CDMA phone, for which LoadData skips the network lookup,
        // still leaves an empty code rather than null.
        networkCountry = "";
		mobj_THIS = this;

		btnMail = (ImageButton) findViewById(R.id.btnMail);
		btnAssistance = (ImageButton) findViewById(R.id.btnAssistance);
		listCalls = (ListView) findViewById(R.id.listCalls);

		btnMail.setOnClickListener(OnMail);
		btnAssistance.setOnClickListener(OnAssistance);
		
		cc_card = (ImageView) findViewById(R.id.cc_card);
		btnGreen = (Button) findViewById(R.id.btnGreenCall);
		btnBlack = (Button) findViewById(R.id.btnBlackCall);
		btnGreen.setOnClickListener(myGreenCallListener);
		btnBlack.setOnClickListener(myBlackCallListener);
		layoutCard = (RelativeLayout) findViewById(R.id.layoutCard);
		
        // Data loads only when Utils reports the app as started; otherwise the activity finishes
        // at once with RESULT_FIRST_USER for the caller to handle.
        if (Utils.IsAppStarted())
        	LoadData();
        else {
        	setResult(RESULT_FIRST_USER);
        	finish();
        }
	}

	private void LoadData() {

		Car myCar = Cars.GetSelectedCar(this);
		
		// The call card starts hidden and only the free-assistance branch below shows it;
		// phoneNumber starts empty until a call listener sets it.
		layoutCard.setVisibility(View.GONE);
		phoneNumber = "";
		
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// Only non-CDMA phones take the network country here. A value of exactly two characters is
		// kept and upper-cased, for example "it" becomes "IT"; null or any other length becomes
		// empty.
		if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
			networkCountry = tm.getNetworkCountryIso();
			if (networkCountry == null || networkCountry.length() != 2)
				networkCountry = "";
			else
				networkCountry = networkCountry.toUpperCase();
		}
		// Contacts are fetched only for a car with a positive ID. Otherwise the card and the
		// assistance button, which would have no number, stay hidden.
		if (myCar.getID() > 0)
		{
			// Mail contacts are looked up by the car's country ID, while call-centre numbers are
			// looked up by the network country code, once with FetchType.Code and once with
			// FetchType.CodeSkipNo.
			Contacts contacts = new Contacts(this, String.valueOf(myCar.getCountryID()), FetchType.ID);
			Contacts callcenter = new Contacts(this, networkCountry, FetchType.Code);
			Contacts callcenterAll = new Contacts(this, networkCountry, FetchType.CodeSkipNo);
			
			List<Contact> mails = contacts.GetContactsByType(this, Contact.ContactType.ContactMail);
			contacts.GetContactsByType(this, Contact.ContactType.AssistanceFree);
			List<Contact> phones = callcenter.GetContactsByType(this, Contact.ContactType.ContactPhone);
			List<Contact> ass_toll = callcenterAll.GetContactsByType(this, Contact.ContactType.AssistanceToll);
			List<Contact> call_free = callcenterAll.GetContactsByType(this, Contact.ContactType.AssistanceFree);
			List<Contact> all_phones = callcenterAll.GetContactsByType(this, Contact.ContactType.ContactPhone);
			
			// The call card is shown only when a free assistance number other than "NO" exists
			boolean flag = ((call_free.size() > 0) ? !call_free.get(0).Value().equals("NO") : false);
			
			// Without a usable free assistance number, the mail button, assistance button and call
			// list are filled instead of the card.
			if (!flag) {
				if (mails.size() > 0) {
					btnMail.setTag(mails.get(0).Value());
					// Both branches give the assistance button the first toll assistance number or
					// hide it. When the mail contact's ISO differs from the network country, the
					// call list is hidden first, though the phone block below may still make it
					// visible.
					if (mails.get(0).ISO().equals(networkCountry)) {
						if (ass_toll.size() > 0)
							btnAssistance.setTag(ass_toll.get(0).Value());
						else HideAssistance();
					}
					else {
						listCalls.setVisibility(View.GONE);
						if (ass_toll.size() > 0)
							btnAssistance.setTag(ass_toll.get(0).Value());
						else HideAssistance();
					}
				
					// Each phone contact's value becomes a row label, and the same contacts go to
					// the adapter; mySelectListener later reads the number from the row's call
					// button tag.
					if (phones.size() > 0) {
						
						ArrayList<String> names = new ArrayList<String>();
						
						for(Contact cntct : phones) {
							names.add(cntct.Value());
						}
						 
						ListAdapter adapter = new ContactAdapter(this, R.layout.list_call_item, names, phones);
						
						listCalls.setAdapter(adapter);
						listCalls.setOnItemClickListener(mySelectListener);
						listCalls.setVisibility(View.VISIBLE);
					}
				}
				else {
					// With no mail contact, the assistance section is hidden and mail falls back
					// to a fixed address.
					HideAssistance();
					btnMail.setTag("info@customer-care.example");
					listCalls.setVisibility(View.GONE);
				}
			}
			else {
				// Card case: the green button gets the first free assistance number and the black
				// button the first number from the CodeSkipNo phone lookup, while the list and the
				// assistance button are hidden.
				layoutCard.setVisibility(View.VISIBLE);
				
				HideAssistance();
				btnMail.setTag("info@customer-care.example");
				listCalls.setVisibility(View.GONE);
				btnGreen.setTag(call_free.get(0).Value());
				btnBlack.setTag(all_phones.get(0).Value());
			}
		}
		else HideAssistance();
	}
	
	/**
	 * Hides both the assistance button and the roadside_assistance view, so no label remains
	 * without its button.
	 */
	protected void HideAssistance() {
		btnAssistance.setVisibility(View.GONE);
		findViewById(R.id.roadside_assistance).setVisibility(View.GONE);
	}

	protected OnClickListener myBackListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Closes with RESULT_CANCELED, which differs from the RESULT_FIRST_USER used when the
			// app is not started.
			Utils.ButtonClicked(v, mobj_THIS);
			setResult(RESULT_CANCELED);
			finish();
		}
	};

	protected OnClickListener OnMail = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Utils.ButtonClicked(v, mobj_THIS);
			// Builds an ACTION_SEND with the rfc822 MIME type so the chooser offers mail apps,
			// with empty subject and body and the address LoadData stored in the mail button tag;
			// appending an empty string turns the tag Object into a String.
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("message/rfc822");
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
            intent.putExtra(android.content.Intent.EXTRA_TEXT, "");

            intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {btnMail.getTag() + ""});
            intent.setType("message/rfc822");
            startActivity(Intent.createChooser(intent, null));
            
		}
	};
	
	protected OnItemClickListener mySelectListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position,
				long arg) {
			
			// The number comes from the call button inside the tapped row, not from the position,
			// so this relies on ContactAdapter tagging each row's btnCall.
			ImageButton btnCall = (ImageButton)view.findViewById(R.id.btnCall);
			Utils.ButtonClicked(btnCall, mobj_THIS);
			phoneNumber = btnCall.getTag().toString();
			String text = mobj_THIS.getString(R.string.CALL_CONTACT_CENTER) + phoneNumber.toString();
			ConfirmCall(text);
		}

		
	};

	protected OnClickListener OnAssistance = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Utils.ButtonClicked(v, mobj_THIS);
			// The assistance prompt shows no number, unlike the contact-centre prompts, which
			// append it to the message.
			phoneNumber = btnAssistance.getTag().toString();
			ConfirmCall(mobj_THIS.getString(R.string.CALL_ROADSIDE_ASSISTANCE));
		};
	};

	protected OnClickListener myGreenCallListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Utils.ButtonClicked(v, mobj_THIS);
			phoneNumber = btnGreen.getTag().toString();
			String text = mobj_THIS.getString(R.string.CALL_CONTACT_CENTER) + phoneNumber.toString();
			ConfirmCall(text);
		};
	};

	protected OnClickListener myBlackCallListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Utils.ButtonClicked(v, mobj_THIS);
			phoneNumber = btnBlack.getTag().toString();
			String text = mobj_THIS.getString(R.string.CALL_CONTACT_CENTER) + phoneNumber.toString();
			ConfirmCall(text);
		};
	};
	
	/**
	 * Builds a full-screen, focusable popup sized from the display metrics, wires No to
	 * myCloseConfirm and Yes to myDoConfirm, and shows message as its title. It only prompts, so
	 * the number to dial must already be in phoneNumber.
	 */
	public void ConfirmCall(String message) {
		
		@SuppressWarnings("static-access")
		LayoutInflater layoutInflater  = (LayoutInflater)mobj_THIS.getSystemService(mobj_THIS.LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.popup_confirm,  null, true);  
		DisplayMetrics dm = new DisplayMetrics();
		((CustomerCareActivity)mobj_THIS).getWindowManager().getDefaultDisplay().getMetrics(dm);
		popUp = new PopupWindow(popupView, dm.widthPixels, dm.heightPixels, true);  
 
		popUp.setBackgroundDrawable(new BitmapDrawable());  
		popUp.setOutsideTouchable(false);
    	Button btnClose = (Button)popupView.findViewById(R.id.btnNo);  
    	btnClose.setOnClickListener(myCloseConfirm);
    	Button btnProceed = (Button)popupView.findViewById(R.id.btnYes);  
    	btnProceed.setOnClickListener(myDoConfirm); 
		FrameLayout back = (FrameLayout)popupView.findViewById(R.id.back);
		// Alpha runs from 0 to 255, so 95 leaves the backdrop about 37% opaque and keeps the
		// activity visible behind it.
		back.getBackground().setAlpha(95);
		TextView txtTitle = (TextView)popupView.findViewById(R.id.txtTitle);
		txtTitle.setText(message);
		
		((CustomerCareActivity)mobj_THIS).findViewById(R.id.RelativeLayout1).post(new Runnable() {  
			public void run() {  
				popUp.showAtLocation((View) ((CustomerCareActivity)mobj_THIS).findViewById(R.id.RelativeLayout1), Gravity.CENTER, 0, 0);  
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
			// The permission step runs first, and the popup is dismissed in every case: the call
			// starts, a request dialog appears, or nothing happens.
			requestCallPhonePermission();
			popUp.dismiss();;
		}
	};
	

	public void SetPhoneNumber(String number) {
		phoneNumber = number;
	}
	
	/**
	 * With CALL_PHONE granted, dials phoneNumber through ACTION_CALL at once. Without it, API 23
	 * and later ask for the permission and leave the dialling to onRequestPermissionsResult; below
	 * API 23 the method returns without dialling.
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
	        // The number is appended as-is to a tel: URI, for example "800123" gives tel:800123.
	        callIntent.setData(Uri.parse("tel:"+ phoneNumber));
	        startActivity(callIntent);
	    }
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
	    switch (requestCode) {
	        case REQUEST_CALL_PHONE:
	            // Only the first result is checked because the request asked for CALL_PHONE alone;
	            // an empty array, as when the request is interrupted, counts as a denial.
	            if(grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
			        Intent callIntent = new Intent(Intent.ACTION_CALL);
			        callIntent.setData(Uri.parse("tel:"+ phoneNumber));
			        startActivity(callIntent);
			    }else{
	                Toast.makeText(mobj_THIS, "CALL_PHONE DENIED",Toast.LENGTH_SHORT).show();
	            }
	 
	            break;
	        // Other request codes go to the base class unchanged.
	        default:
	            super.onRequestPermissionsResult(requestCode, permissions,
	                    grantResults);
	    }
	}
}
