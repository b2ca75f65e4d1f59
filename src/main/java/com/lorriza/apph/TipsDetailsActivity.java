/*
 * Shows an HTML description, passed in the DESCRI extra, inside a WebView with DOM storage
 * enabled. Back returns RESULT_CANCELED. If the app has not been started through SplashActivity,
 * the screen finishes with RESULT_FIRST_USER instead of loading.
 */
package com.lorriza.apph;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.lorriza.apph.entities.Utils;

public class TipsDetailsActivity extends Activity {

	private ImageButton btnBack;
	private ImageButton btnHome;

	protected Context mobj_THIS;

	//**************************************************************
    //*****************      START EVENTS LISTENERS    ***************
    //**************************************************************
	protected View.OnClickListener myBackListener = new View.OnClickListener() {
		public void onClick(View v) {
			Utils.ButtonClicked(v, mobj_THIS);

			setResult(RESULT_CANCELED);
			finish();
		}
	};
	
	
	//**************************************************************
    //*****************      END EVENTS LISTENERS    ***************
    //**************************************************************
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().getAttributes().windowAnimations = R.style.Shift;
		setContentView(R.layout.activity_tips_details);
		
		btnBack = (ImageButton)this.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(myBackListener);

		mobj_THIS = this;

		if (Utils.IsAppStarted()) {
			LoadData();
		}
		else {
			setResult(RESULT_FIRST_USER);
			finish();
		}
		
		
	}
	
	
	
	
	protected void LoadData() {
		WebView details;
		
		details = (WebView)this.findViewById(R.id.web_descri_tipsR);
		
		Intent intent = getIntent();
		// The intent must carry extras; the DESCRI string is rendered as HTML, not shown as plain
		// text.
		String description = intent.getExtras().getString("DESCRI");
	
		// With a WebViewClient set, links tapped in the description load inside this view rather
		// than in an external browser.
		details.setWebViewClient(new WebViewClient());
		details.setWebChromeClient(new WebChromeClient());  
		details.getSettings().setDomStorageEnabled(true);
		// A null base URL means relative links and images in the description have no base to
		// resolve against.
		details.loadDataWithBaseURL(null, description, "text/html", "UTF-8", null);
	}




}
