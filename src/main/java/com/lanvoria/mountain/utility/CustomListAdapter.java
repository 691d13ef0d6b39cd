/*
 * Supplies a list view with rows taken from a string-array resource, optionally paired by position
 * with drawable icons. The constructor loads the labels once. getView inflates the row layout only
 * when no recycled view is passed in, and caches the icon and label views in a MainListHolder tag
 * so recycled rows skip the lookups.
 */
package com.lanvoria.mountain.utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvoria.mountain.R;

public class CustomListAdapter extends BaseAdapter {

	private LayoutInflater inflator;
	private Context mContext; 
	private int[] images;
	private String[] desc;

	public CustomListAdapter(Context context, int[] image, int descArrayID) {
		// assign to member variables
		mContext = context;
		images = image;
		desc = context.getResources().getStringArray(descArrayID);
		inflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	} 

	public int getCount() { 
		// Row count comes from the labels alone, so a non-null images array must hold at least as
		// many entries as the string array.
		return desc.length; 
	} 

	public Object getItem(int position) { 
		return position; 
	} 

	public long getItemId(int position) { 
		return position; 
	} 

	@SuppressLint("NewApi") 
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView; 
		MainListHolder mHolder;
		if (convertView == null) { 
			mHolder = new MainListHolder();
        
			v = inflator.inflate(R.layout.inflate, null); 
        
			if (images != null) {
				mHolder.image = (ImageView) v.findViewById(R.id.icon);
			}
			mHolder.itemName = (TextView) v.findViewById(R.id.Itemname);
       
			v.setTag(mHolder); 
		} else { 
			mHolder = (MainListHolder) v.getTag(); 
		} 

        if (images != null) {
    		mHolder.image.setImageResource(images[position]);
    		mHolder.image.setPadding(20, 20, 20, 20);
        } else {
			// With no images, the icon is hidden and the label centered on every bind, because the
			// holder keeps no icon reference in that case.
			View viewToHide = v.findViewById(R.id.icon);
			viewToHide.setVisibility(View.GONE);
        	mHolder.itemName.setGravity(Gravity.CENTER);
        }
		mHolder.itemName.setText(desc[position]);
        
        
		return v; 
	} 

	class MainListHolder
	{
		private ImageView image;
		private TextView itemName;
	}
}
