/*
 * Binds three parallel string lists to list rows. Each row shows the text at its position and an
 * image found by name among the drawable resources. It also carries the text, the image name and a
 * third string as view tags for handlers elsewhere. The row count comes from the text list alone,
 * and the other two lists are read at the same position.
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

import java.lang.reflect.Field;
import java.util.List;

public class ModelsAdapter extends ArrayAdapter<String>
{
    private List<String> mStrings;
    private List<String> mImages;
    /**
     * Third parallel list, filled from the constructor's tags argument and only read back as the
     * KEY_DIBA row tag.
     */
    private List<String> mDibas;
    private LayoutInflater mInflater;
	private int mViewResourceId;


    public ModelsAdapter(Context ctx, int viewResourceId, List<String> strings, List<String> images, List<String> tags) 
    {
     super(ctx, viewResourceId, strings);
     mInflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
     mStrings = strings;
     mImages = images;
     mDibas = tags;
     mViewResourceId = viewResourceId;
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
    	// Inflates a fresh row on every call without reusing convertView, and with no parent, so
    	// the root's XML layout params are not applied.
    	View view = mInflater.inflate(mViewResourceId, null);
    	
    	ImageView iv = (ImageView)view.findViewById(R.id.list_image);
    	
    	try 
    	{
    		// resolve the drawable resource by its field name
    		Class<R.drawable> res = R.drawable.class;
    		// getField finds the public static int generated for that name and getInt(null) reads
    		// it because the field is static. An unknown name throws, is logged, and leaves the
    		// image as the layout defines it.
    		Field f = res.getField(mImages.get(position));
    		int drawableId = f.getInt(null);
    		iv.setImageDrawable(getContext().getResources().getDrawable(drawableId));
    	} 
    	catch (Exception e) 
    	{ 
    		Log.e("MyTag", "Failure to get drawable id.", e); 
    	}
    	
    	try
    	{
	        TextView tv = (TextView)view.findViewById(R.id.list_text);
	        tv.setText(mStrings.get(position));

	        view.setTag(R.id.KEY_TEXT, mStrings.get(position));
	        // The image and tag lists must be at least as long as the text list. A shorter one
	        // throws here, the exception is logged and the later tags stay unset.
	        view.setTag(R.id.KEY_DIBA, mDibas.get(position));
	        view.setTag(R.id.KEY_IMAGE, mImages.get(position));

    	}
    	catch (Exception e)
    	{
    		Log.e("Error",e.toString());
    	}

        return view;
    }

    
}
