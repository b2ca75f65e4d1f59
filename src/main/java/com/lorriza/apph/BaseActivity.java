/*
 * Base activity that applies the Shift window animation when created and passes configuration
 * changes straight to the platform handler.
 */
package com.lorriza.apph;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

public class BaseActivity extends Activity {
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        getWindow().getAttributes().windowAnimations = R.style.Shift;
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {    	
    	super.onConfigurationChanged(newConfig);
	}
}
