/*
 * Binds paragraphs to list rows, showing each label and an arrow when the paragraph has children
 * or content. Each row is tagged with its label and with the string at the same position in a
 * parallel tag list. Errors while filling a row are logged, and the partly filled row is still
 * returned.
 */
package com.lorriza.apph.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorriza.apph.R;
import com.lorriza.apph.entities.Paragraph;

import java.util.List;

public class ParagraphAdapter extends ArrayAdapter<Paragraph>
{
    private List<Paragraph> mItems;
    private List<String> mTags;
    private LayoutInflater mInflater;
	private int mViewResourceId;

    public ParagraphAdapter(Context ctx, int viewResourceId, List<Paragraph> items, List<String> tags) 
    {
        super(ctx, viewResourceId, items);
        mInflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Items and tags are read at the same position, so mTags must be at least as long as
        // mItems.
        mItems = items;
        mTags = tags;
        mViewResourceId = viewResourceId;
    }

    @Override
    public int getCount() 
    {
        return mItems.size();
    }

    @Override
    public Paragraph getItem(int position) 
    {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) 
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
    	// A new row is inflated on every call, and convertView is not reused.
    	View view = mInflater.inflate(mViewResourceId, null);
    	
    	try
    	{
	    	Paragraph par = mItems.get(position);
	    	
	        TextView tv = (TextView)view.findViewById(R.id.list_text);
	        tv.setText(par.Label);
	        
	        ImageView arrow = (ImageView)view.findViewById(R.id.list_arrow);
	        // Example: ChildrenCount 0 with an empty ContentID gives INVISIBLE, which keeps the
	        // arrow's space in the layout. ChildrenCount 2 shows the arrow whatever ContentID
	        // holds.
	        if (par.ChildrenCount > 0 || par.ContentID.length() > 0)
	        	arrow.setVisibility(View.VISIBLE);
	        else
	        	arrow.setVisibility(View.INVISIBLE);

	        view.setTag(R.id.KEY_TEXT, par.Label);
	        // A short mTags list throws here. The catch logs it and leaves this row with only its
	        // KEY_TEXT tag.
	        view.setTag(R.id.KEY_TAG, mTags.get(position));

	        
    	}
    	catch (Exception e)
    	{
    		Log.e("Error",e.toString());
    	}
        return view;
    }
    
}
