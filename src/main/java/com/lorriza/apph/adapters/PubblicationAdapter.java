/*
 * Lists the selected car's publications, one row per type. A tap goes either to a language choice
 * screen or to the publication's paragraph index. Each row looks up its publication by type when
 * drawn. The stored Code picks the row's tap target, and an Obsolete flag shows an update icon and
 * the download button. Handlers read type, display name and code from view tags set in getView.
 * Results return to the hosting Activity under Code.LANGUAGE or Code.PARAGRAPH.
 */
package com.lorriza.apph.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorriza.apph.LanguageActivity;
import com.lorriza.apph.ParagraphActivity;
import com.lorriza.apph.R;
import com.lorriza.apph.SQLite.CustomPubSQLiteDB;
import com.lorriza.apph.entities.Car;
import com.lorriza.apph.entities.Cars;
import com.lorriza.apph.entities.Code;
import com.lorriza.apph.entities.Pubblication;
import com.lorriza.apph.entities.Utils;

import java.util.List;

public class PubblicationAdapter extends ArrayAdapter<String>
{
    private List<String> mStrings;
    private List<String> mTags;
    private LayoutInflater mInflater;
    private int mViewResourceId;
    /**
     * Car resolved once at construction and used by getView for every row lookup.
     */
    private Car myCar;
    
    protected View.OnClickListener myDownloadListener = new View.OnClickListener() 
    {
        public void onClick(View view) 
        {
        	try
        	{
				// The cast throws for a non-RelativeLayout view such as the download ImageButton,
				// and the empty catch then skips Utils.ItemSelected.
				RelativeLayout layout = (RelativeLayout) view;
				Utils.ItemSelected(view,getContext());
			} catch (Exception e) { }
        	
        	// The download button and the list_item layout both carry all three tags, so this
        	// handler reads the same values whichever one was tapped.
        	String pubType = (String) view.getTag(R.id.KEY_TAG);
        	String pubName = (String) view.getTag(R.id.KEY_TEXT);
        	String pubCode = (String) view.getTag(R.id.KEY_CODE);
        	// open download window menu
        	
        	Intent language = new Intent();
        	language.setClass(getContext(),LanguageActivity.class);
        	Activity activity = (Activity) getContext();
        	language.putExtra("PUB_TYPE", pubType);
        	language.putExtra("PUB_NAME", pubName);
        	language.putExtra("PUB_CODE", pubCode);
        	
    		// The context must be an Activity, which receives the result under Code.LANGUAGE.
    		activity.startActivityForResult(language, Code.LANGUAGE);
    		
        }
    };
    

    
    protected View.OnClickListener mySelectPubListener = new View.OnClickListener() 
    {
        public void onClick(View view) 
        {
			Utils.ItemSelected(view,getContext());
			
        	String pubType = (String) view.getTag(R.id.KEY_TAG);
        	String pubName = (String) view.getTag(R.id.KEY_TEXT);
        	// Resolves the selected car again at click time instead of using the field captured in
        	// the constructor.
        	Car myCar = Cars.GetSelectedCar(getContext());
        	Pubblication myPub = Pubblication.GetCarPubblicationByType(getContext(), pubType, myCar.getID());
        	Intent pubIndex = new Intent();
        	pubIndex.setClass(getContext(), ParagraphActivity.class);
        	// PARENT carries the root paragraph from the publication's own database, opened by its
        	// Code.
        	pubIndex.putExtra("PARENT", CustomPubSQLiteDB.Instance(getContext(),myPub.Code).GetRootParagraph(null));
        	pubIndex.putExtra("CODE", myPub.Code);
        	pubIndex.putExtra("TITLE", pubName);
        	pubIndex.putExtra("VERSION", myPub.Version);
    		((Activity) getContext()).startActivityForResult(pubIndex, Code.PARAGRAPH);
        	
        }
    };

    public PubblicationAdapter(Context ctx, int viewResourceId, List<String> names, List<String> items) 
    {
        super(ctx, viewResourceId, names);
        mInflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mStrings = names;
        mTags = items;
        mViewResourceId = viewResourceId;
        myCar = Cars.GetSelectedCar(ctx);
    }

    @Override
    public int getCount() 
    {
        return mStrings.size();
    }

    @Override
    public String getItem(int position) 
    {
        return mStrings.get(position);
    }

    @Override
    public long getItemId(int position) 
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
    	View view = mInflater.inflate(mViewResourceId, null);
    	
        // One database lookup per row on every getView call. The result is dereferenced below for
        // Code and Obsolete, so the lookup must return an object.
        Pubblication pubItem = Pubblication.GetCarPubblicationByType(super.getContext(), mTags.get(position), myCar.getID());
	        
        ImageButton btnDL = (ImageButton)view.findViewById(R.id.list_download);
        btnDL.setTag(R.id.KEY_TAG,mTags.get(position));
        btnDL.setTag(R.id.KEY_TEXT,mStrings.get(position));
        btnDL.setTag(R.id.KEY_CODE,pubItem.Code);
        
        ImageView btnGo = (ImageView)view.findViewById(R.id.list_arrow);
        ImageView btnUpdate = (ImageView)view.findViewById(R.id.img_Update);
		
        btnDL.setOnClickListener(myDownloadListener);
	        
        RelativeLayout item = (RelativeLayout)view.findViewById(R.id.list_item);
        item.setTag(R.id.KEY_TAG, mTags.get(position));
        item.setTag(R.id.KEY_TEXT, mStrings.get(position));
        item.setTag(R.id.KEY_CODE, pubItem.Code);
        
        // Example: a Code of "A1" hides the download button and makes the row open the paragraph
        // index. An empty Code instead hides the arrow and makes the row open the language screen.
        if (!pubItem.Code.equals(""))
        {
        	btnDL.setVisibility(View.INVISIBLE);
        	item.setOnClickListener(mySelectPubListener);
        }
        else
        {
        	btnGo.setVisibility(View.INVISIBLE);
        	item.setOnClickListener(myDownloadListener);
        }
        
        // Runs after the Code branch, so an obsolete publication shows the download button again
        // beside the update icon, even when its Code is set.
        if (pubItem.Obsolete)
        {
			btnUpdate.setVisibility(View.VISIBLE); 
			btnDL.setVisibility(View.VISIBLE);

        }
		else
		{
			btnUpdate.setVisibility(View.INVISIBLE); 
		
		}      

        
        TextView tv = (TextView)view.findViewById(R.id.list_text);
        // Row text is the display name at this position, the same value stored as KEY_TEXT.
        tv.setText(mStrings.get(position));
        return view;
    }
}
