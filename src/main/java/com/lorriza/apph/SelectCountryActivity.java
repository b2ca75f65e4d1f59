/*
 * Shows every country by its name in the device language, scrolls to the current user's country,
 * and returns the tapped name to the caller. The result extra's key is the country column name for
 * the current language, and its value is the displayed name, not an ID. The screen only opens
 * after app start; otherwise it finishes with RESULT_FIRST_USER.
 */
package com.lorriza.apph;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lorriza.apph.SQLite.GlobalSQLiteDB;
import com.lorriza.apph.entities.Countries;
import com.lorriza.apph.entities.Country;
import com.lorriza.apph.entities.User;
import com.lorriza.apph.entities.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SelectCountryActivity extends Activity {

    private ImageButton btnBack;
    private ImageButton btnHome;
    private ListView lstView;

    protected Context mobj_THIS;

    //**************************************************************
    //*****************    START EVENTS LISTENERS    ***************
    //**************************************************************
    protected View.OnClickListener myBackListener = new View.OnClickListener() {
        // Unlike the row tap, the back button skips Utils.ButtonClicked and returns
        // RESULT_CANCELED with no data.
        public void onClick(View v) {

            setResult(RESULT_CANCELED);
            finish();
        }
    };

    protected AdapterView.OnItemClickListener mySelectListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapter, View view, int position, long arg) {
            Utils.ItemSelected(view, mobj_THIS);

            // The row view is cast straight to TextView, so the list_bold_item layout must have a
            // TextView as its root, which a plain ArrayAdapter built on that layout also requires.
            String listItem = (String) ((TextView)view).getText();
            Intent resultIntent = new Intent();
            // The caller must read the extra with the same GetColumnByCurrentLang key.
            resultIntent.putExtra(GlobalSQLiteDB.CountryMetaData.GetColumnByCurrentLang(), listItem);

            setResult(RESULT_OK, resultIntent);
            finish();
        }

    };

    //**************************************************************
    //*****************      END EVENTS LISTENERS    ***************
    //**************************************************************

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to come before setContentView; Android throws if a feature is
        // requested after the content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().getAttributes().windowAnimations = R.style.Shift;
        setContentView(R.layout.activity_list);

        btnHome = (ImageButton)this.findViewById(R.id.btnHome);
        // Only back is offered here; the home button is hidden but still takes up its space.
        btnHome.setVisibility(View.INVISIBLE);

        btnBack = (ImageButton)this.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(myBackListener);

        lstView = (ListView)this.findViewById(R.id.ac_listview);
        lstView.setOnItemClickListener(mySelectListener);

        mobj_THIS = this;

        if (Utils.IsAppStarted()) {
            LoadData();
        }
        else {
            setResult(RESULT_FIRST_USER);
            finish();
        }
    }

    private void LoadData() {
        List<String> list = new ArrayList<String>();

        int pos = 0;

        int i = 0;
        List<Country> items = Countries.GetCountries(getApplicationContext());
        String lang = Locale.getDefault().getLanguage();
        // The user's numeric country ID is turned into a string so it can be compared with
        // Country.ID() using equals.
        String curCountry = String.valueOf(User.Instance(getApplicationContext()).CountryID());

        for (Country item : items) {
            list.add(item.GetCountry(lang));
            // For example, if the user's country is the fourth item, pos ends at 3 and the list
            // opens scrolled to that row. If nothing matches, pos stays 0.
            if (item.ID().equals(curCountry))
                pos = i;

            i++;
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.list_bold_item, list);
        lstView.setAdapter(adapter);
        // Position 0 is already where the list starts, so setSelection is skipped for it.
        if (pos > 0)
            lstView.setSelection(pos);
    }
}
