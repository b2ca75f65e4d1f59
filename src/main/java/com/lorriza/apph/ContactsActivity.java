/*
 * Shows the contacts screen, whose only control is a back button that finishes with
 * RESULT_CANCELED. As in CarsActivity, the screen finishes at once with RESULT_FIRST_USER when
 * Utils reports that the app has not started.
 */
package com.lorriza.apph;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;

import com.lorriza.apph.entities.Utils;

public class ContactsActivity extends Activity {

	private ImageButton btnBack;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().getAttributes().windowAnimations = R.style.Shift;
		setContentView(R.layout.activity_contacts);

		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(myBackListener);

		if (Utils.IsAppStarted())
			Init();
		else {
			setResult(Activity.RESULT_FIRST_USER);
			finish();
		}
	}

	protected void Init() {
	}

	protected OnClickListener myBackListener = new OnClickListener() {
		@Override
		public void onClick(final View v) {
			// Unlike CarsActivity, back here skips Utils.ButtonClicked and just cancels.
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
	};
}
