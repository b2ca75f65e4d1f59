/*
 * Lists contacts as rows with a label and a call button, and sends a button tap to the hosting
 * CustomerCareActivity. getCount is not overridden, so ArrayAdapter counts rows from the strings
 * list, while each row's content comes from mContacts at the same position. The contact's Value is
 * stored as the tag on the button and on the row. The call listener passes that tag on as the
 * phone number, then asks the activity to confirm the call.
 */
package com.lorriza.apph.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lorriza.apph.CustomerCareActivity;
import com.lorriza.apph.R;
import com.lorriza.apph.entities.Contact;
import com.lorriza.apph.entities.Utils;

import java.util.List;

public class ContactAdapter extends ArrayAdapter<String>
{
    /**
     * Kept for the call listener, which casts it to CustomerCareActivity; any other context makes
     * that cast fail.
     */
    private Context actContext;
    private List<Contact> mContacts;
    private int mViewResourceId;
    private LayoutInflater mInflater;

    public ContactAdapter(Context ctx, int viewResourceId, List<String> strings, List<Contact> items) {
        super(ctx, viewResourceId, strings);
        actContext = ctx;
        mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContacts = items;
        mViewResourceId = viewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = mInflater.inflate(mViewResourceId, null);
        Contact current = mContacts.get(position);

        try {
            TextView tv = (TextView) view.findViewById(R.id.list_text);

            // A label of "*" hides the text view with GONE, so the row shows only its call button.
            if (!current.Label().equals("*"))
                tv.setText(current.Label());
            else
                tv.setVisibility(View.GONE);

            ImageButton btn = (ImageButton) view.findViewById(R.id.btnCall);
            btn.setTag(current.Value());

            //sets tag in case the click happens on empty part of the item
            view.setTag(current.Value());

            btn.setOnClickListener(myCallListener);
        } catch (Exception e) {
            Log.e("Error", e.toString());
        }

        return view;
    }

    protected View.OnClickListener myCallListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            ImageButton btnCall = (ImageButton)v;
            // After the click feedback, the number is stored on the activity before ConfirmCall
            // prompts, so the confirmation uses this row's number.
            Utils.ButtonClicked(btnCall, actContext);
            ((CustomerCareActivity) actContext).SetPhoneNumber(btnCall.getTag().toString());
            ((CustomerCareActivity) actContext).ConfirmCall(actContext.getString(R.string.CALL_CONTACT_CENTER));
        }
    };
}
