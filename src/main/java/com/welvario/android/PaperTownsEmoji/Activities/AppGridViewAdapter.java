/*
 * Turns a list of AppItem entries into grid cells that show each icon at a fixed size and
 * highlight selected items with a background drawable. The constructor stores the caller's list by
 * reference, so enableAll, disableAll and changeItemSelection change the caller's items. None of
 * them notifies the grid, so a cell shows a new state only after it is bound again.
 */
package com.welvario.android.PaperTownsEmoji.Activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvario.android.PaperTownsEmoji.R;
import com.welvario.android.PaperTownsEmoji.Sticker.ImageLoader;

import java.util.ArrayList;

public class AppGridViewAdapter extends BaseAdapter {
	private Context context;
	private Activity activity;
	private ArrayList<AppItem> data = new ArrayList<AppItem>();
	public ImageLoader imageLoader; 

	/**
	 * These 100-pixel defaults are always replaced by the constructor arguments.
	 */
	private int m_width=100, m_height=100;

	public AppGridViewAdapter(Activity act, ArrayList<AppItem> init_data, int width, int heigth) {
		activity = act;
		context =activity;

		// No copy is made: a later change to the caller's list also changes what getCount and
		// getView see.
		data=init_data;

		imageLoader=new ImageLoader(activity.getApplicationContext());

		m_height = heigth;
		m_width = width;	
	}
	
	public void enableAll()
	{
		for(int i=0; i< data.size(); i++)
		{
			data.get(i).setselected(true);
		}
	}

	public void disableAll()
	{
		for(int i=0; i< data.size(); i++)
		{
			data.get(i).setselected(false);
		}
	}

	public int getCount() {
		return data.size();
	}
	
	/**
	 * pos must lie in 0 to size-1, or ArrayList throws IndexOutOfBoundsException.
	 */
	public void changeItemSelection (int pos,  boolean value)
	{
			data.get(pos).setselected(value);
	}

	/**
	 * Returns the position boxed as an Integer, not the AppItem, so callers must look the item up
	 * by position.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi=convertView;
		ViewHolder holder;

		// Only new cells are inflated and sized; recycled cells keep the size they were given when
		// first created.
		if(convertView==null)
		{
			vi = ((Activity)context).getLayoutInflater().inflate(R.layout.app_list_item, parent, false);

			ImageView image_view = (ImageView) vi.findViewById(R.id.image);

			image_view.getLayoutParams().height = m_height;
			image_view.getLayoutParams().width  = m_width;

			holder=new ViewHolder();
			holder.image = (ImageView)vi.findViewById(R.id.image);
	
			vi.setTag(holder);
		}
		else
			holder=(ViewHolder)convertView.getTag();


		AppItem item = data.get(position);
		holder.image.setImageDrawable(item.getappIcon());


		//Check if selected
		if (item.getselected())
		{
			Drawable draw = context.getResources().getDrawable(R.drawable.textlines_color_bottom_bg);
			// Always set on the bound view, so a recycled cell takes the state of its new item.
			vi.setBackgroundDrawable(draw);
		}
		else
		{	 
			// Clearing is required, because otherwise a recycled cell that was highlighted would
			// stay highlighted for an unselected item.
			vi.setBackgroundDrawable(null);				
		}

		return vi;
	}

	/**
	 * Caches the image view so that recycled cells skip findViewById.
	 */
	static class ViewHolder{
		ImageView image;
		TextView imageTitle;
	}
}
