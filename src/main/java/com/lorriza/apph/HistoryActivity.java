/*
 * Shows a fixed remote timeline page in a WebView with zoom controls and JavaScript enabled,
 * behind back and home buttons that close the screen with RESULT_CANCELED or RESULT_FIRST_USER.
 * HistoryWebViewClient keeps every link inside the same view and shows a cancelable Loading dialog
 * from a page start until its matching finish. Results from activities started from here are
 * passed up unchanged when they carry the home or index codes.
 */
package com.lorriza.apph;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.lorriza.apph.entities.Base64;
import com.lorriza.apph.entities.Code;
import com.lorriza.apph.entities.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.util.Locale;

public class HistoryActivity extends Activity {

	private ImageButton btnBack;
	private ImageButton btnHome;
	/**
	 * Set in onCreate before any listener can fire; used as the Context for button feedback and
	 * for the dialog.
	 */
	protected Context mobj_THIS;
	private WebView webView;
	/**
	 * Shared by the client's callbacks: null or hidden means a new dialog may be shown, and
	 * onPageFinished sets it to null after dismissing it.
	 */
	private ProgressDialog dialog;

	protected View.OnClickListener myBackListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Utils.ButtonClicked(v, mobj_THIS);
			HistoryActivity.this.setResult(RESULT_CANCELED);
			HistoryActivity.this.finish();
		}
	};

	protected View.OnClickListener myHomeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Utils.ButtonClicked(v, mobj_THIS);
			HistoryActivity.this.setResult(RESULT_FIRST_USER);
			HistoryActivity.this.finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().getAttributes().windowAnimations = R.style.Shift;
		setContentView(R.layout.activity_history);

		mobj_THIS = this;

		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(myBackListener);

		btnHome = (ImageButton) findViewById(R.id.btnHome);
		btnHome.setOnClickListener(myHomeListener);

		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setBuiltInZoomControls(true);

		// When the app was not started normally, the screen closes with the home code without
		// loading anything.
		if (Utils.IsAppStarted())
			LoadData();
		else {
			setResult(RESULT_FIRST_USER);
			finish();
		}
	}

	protected class HistoryWebViewClient extends WebViewClient {
		private final int PAGE_STARTED = 1;
		private final int PAGE_REDIRECTED = 2;
		/**
		 * Records whether the last event was a page start or a link override, so that a finish for
		 * a page that was redirected away does not close the dialog.
		 */
		private int webViewPreviousState;

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link is loaded in this same view, and returning true stops the default
			// handling of the URL.
			webViewPreviousState = PAGE_REDIRECTED;
			webView.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			webViewPreviousState = PAGE_STARTED;
			// Only one dialog is shown at a time: a start that arrives while a dialog is open
			// keeps the existing one.
			if (dialog == null || !dialog.isShowing()) {
				dialog = ProgressDialog.show(mobj_THIS, "", "Loading", true, true, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialogInterface) {
						// Cancelling with the back key resets the state, so the next finish still
						// counts as matching a start.
						webViewPreviousState = PAGE_STARTED;
					}
				});
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Example: a start sets STARTED and a link override then sets REDIRECTED, so the
			// finish that follows leaves the dialog up until the new page's start and finish.
			if (webViewPreviousState == PAGE_STARTED && dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
		}
	}

	protected void LoadData() {
		// The client is attached before loadUrl so that the first load already shows the dialog.
		webView.setWebViewClient(new HistoryWebViewClient());
		webView.loadUrl("http://www.lorriza.com/maserati/en/en/index/About-us/timeline.html");
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.getSettings().setJavaScriptEnabled(true);
	}

	private String ParseLink(String text, String pubfolder) {
		String result = "";
		int nameEnd = -1;
		String items[] = text.split("href='");
		for (int i = 0; i < items.length; i++) {
			result += items[i].substring(nameEnd + 1);
			if (i < items.length - 1) {
				nameEnd = items[i + 1].indexOf("'");
				String linkName = items[i + 1].substring(0, nameEnd);
				result += "href='" + pubfolder + linkName + "'";
			}
		}
		return result;
	}

	private String ParseImage(String text, String pubFolder) {
		String result = "";
		int nameEnd = -1;
		String items[] = text.split("img src='");
		for (int i = 0; i < items.length; i++) {
			result += items[i].substring(nameEnd + 1);
			if (i < items.length - 1) {
				nameEnd = items[i + 1].indexOf("'");
				String imgName = items[i + 1].substring(0, nameEnd);
				result += "img src='data:image/png;base64,";
				try {
					File imgfile = new File(pubFolder + imgName);
					FileInputStream in = new FileInputStream(imgfile);
					byte[] buffer = new byte[1024];
					String image = "";
					while (in.read(buffer) != -1) {
						image += new String(buffer).trim();
						buffer = new byte[1024];
					}
					in.close();
					result += Base64.encodeToString(image.getBytes(), true);
					result += "'";
				} catch (Exception e) {
					Log.e("Error", e.toString());
				}
			}
		}

		return result;
	}

	private String GetLinkLanguage() {
		String curLang = Locale.getDefault().getLanguage();

		if (curLang.equals("en") && Locale.getDefault().getCountry().toLowerCase().equals("us"))
			curLang = "us";
		else if (curLang.equals("ja"))
			curLang = "jp";
		else if (curLang.equals("uk"))
			curLang = "ua";
		else if (curLang.equals("ko"))
			curLang = "kr";
		else if (curLang.equals("it") || curLang.equals("fr") || curLang.equals("de") || curLang.equals("es") || curLang.equals("zh")) {
		} else
			curLang = "en";

		return curLang;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the home and index codes are forwarded, by finishing with the same code; any other
		// result leaves this screen open.
		switch (resultCode) {
		case RESULT_FIRST_USER:
			setResult(RESULT_FIRST_USER);
			finish();
			break;
		case Code.RESULT_INDEX:
			setResult(Code.RESULT_INDEX);
			finish();
			break;
		}
	}
}
