package com.lorriza.apph;

import android.app.Activity;

public class MenuActivity extends Activity {
    public static String arFolder = "";

    public void CheckARDBUpdates() {
    }
}
