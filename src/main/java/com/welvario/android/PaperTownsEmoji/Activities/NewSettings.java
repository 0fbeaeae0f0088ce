/*
 * Lets the user choose which installed apps are enabled. getData builds one grid item per key in
 * ServiceUtilities.installedApps that is installed, and stores the list in appItems, which the
 * click listener indexes by position. Tapping an item flips its selection in both the adapter and
 * ServiceUtilities. The select-all button enables or disables every app according to its current
 * label, and after each change runThread recomputes that label off the UI thread and posts it
 * back.
 */
package com.welvario.android.PaperTownsEmoji.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvario.android.PaperTownsEmoji.R;
import com.welvario.android.PaperTownsEmoji.Utilities.ServiceUtilities;

import java.util.ArrayList;

public class NewSettings extends Activity {
	/**
	 * The button label doubles as its mode: the click handler compares the current text with
	 * CLEARALL to decide whether to clear or select all.
	 */
	private String SELECTALL = "Select All";
	private String CLEARALL = "Clear All";
	private ArrayList<AppItem> appItems;
	private Context appContext;
	private Typeface custom_font;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_settings);


		custom_font = Typeface.createFromAsset(getAssets(), "fonts/zz_gizmo.ttf");



		int secondaryColor_tab = getResources().getColor(R.color.theme_text_color_tab);

		appContext = getApplicationContext();
		RelativeLayout rlMain = (RelativeLayout) findViewById(R.id.relativeLayoutBackBar);

		rlMain.setBackgroundColor(getResources().getColor(R.color.theme_primary_color));

		TextView textBackIcon=(TextView)findViewById(R.id.textViewBackButton);
		textBackIcon.setTypeface(custom_font);
		textBackIcon.setTextColor(secondaryColor_tab);

		TextView textBack=(TextView)findViewById(R.id.textViewBackButton2);
		textBack.setTextColor(secondaryColor_tab);


		textBackIcon.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				finish();
			}
		});
		textBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				finish();
			}
		});


		final Button buttonselectAll = (Button)findViewById(R.id.buttonselectAll);


		// The first label is set asynchronously, so until the thread posts, the button shows
		// whatever text the layout gives it.
		runThread(buttonselectAll);

		final int itemSize = (int) (getResources().getDimension(R.dimen.size_100));
		// getData runs here, as the adapter argument, which also fills the appItems field before
		// any click can index it.
		final AppGridViewAdapter customGridAdapter = new AppGridViewAdapter(this, getData(), itemSize, itemSize);
		final GridView gridView = (GridView)findViewById(R.id.gridView);
		// A transparent selector hides the default press highlight; selection is shown instead by
		// the item's background drawable.
		gridView.setSelector(new ColorDrawable(0));
		gridView.setAdapter(customGridAdapter);
		gridView.setDrawingCacheEnabled(true);
		gridView.setFastScrollEnabled(true);
		gridView.setVerticalScrollBarEnabled(false);
		gridView.setHorizontalScrollBarEnabled(false);
		gridView.setPersistentDrawingCache(GridView.PERSISTENT_SCROLLING_CACHE);
		final int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		if (currentapiVersion > android.os.Build.VERSION_CODES.JELLY_BEAN) {
			gridView.setScrollBarSize(0);
		} 



		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				//Toggle the selection of the tapped app
				if (appItems.get(position).getselected()){
					v.setBackgroundDrawable(null);
					customGridAdapter.changeItemSelection(position,false);
					ServiceUtilities.disableapp(appItems.get(position).getappKey());
				}
				else {
					Drawable draw = getResources().getDrawable(R.drawable.textlines_color_bottom_bg);
					v.setBackgroundDrawable(draw);
					customGridAdapter.changeItemSelection(position, true);
					ServiceUtilities.enableapp(appItems.get(position).getappKey());
				}

				// The label is recomputed after every toggle; for example, enabling the last
				// disabled app switches it to "Clear All".
				Button buttonselectAll = (Button)findViewById(R.id.buttonselectAll);
				runThread(buttonselectAll);
			}
		});

		buttonselectAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {


				Button btn = (Button)v;
				// The decision uses the label as currently shown; a tap before runThread has
				// posted its update acts on the previous label.
				if (btn.getText().equals(CLEARALL)){
					//Clear Selection
					ServiceUtilities.disableAllapps();
					customGridAdapter.disableAll();
				}
				else {
					//Select All
					ServiceUtilities.enableAllapps();
					customGridAdapter.enableAll();
				}
				//Redraw the grid
				gridView.invalidateViews();


				runThread(buttonselectAll);

			}
		});

		//Call Garbage Collector
		System.gc();


	}

	/**
	 * Makes the same label choice as runThread, but synchronously on the calling thread.
	 */
	protected void changeButtonMode() {
		Button buttonselectAll= (Button)findViewById(R.id.buttonselectAll);
		if (ServiceUtilities.checkIfAllAppsEnabled()){
			buttonselectAll.setText(CLEARALL);
		}
		else {
			buttonselectAll.setText(SELECTALL);
		}

	}

	/**
	 * checkIfAllAppsEnabled runs on a new thread. The result is kept in the thread's text field
	 * and applied through runOnUiThread, since views may only be changed on the UI thread. Any
	 * exception is printed, and the label is left unchanged.
	 */
	private void runThread(final Button buttonselectAll) {
		Thread t = new Thread() {
			private String text;

			@Override
			public void run() {
				try {
					if (ServiceUtilities.checkIfAllAppsEnabled()){
						text=CLEARALL;
					}
					else {
						text=SELECTALL;
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							buttonselectAll.setText(text);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		t.start();
	}

	// Build the list of apps shown in the grid view
	public ArrayList<AppItem> getData() {
		// The local list shadows the field until it is assigned to it at the end of the method.
		final ArrayList<AppItem> appItems = new ArrayList<AppItem>();
		Drawable appIcon = null;
		String appKey = null;
		boolean selected = false;
		// One item per key in installedApps that is still installed, in array order.
		for (int i = 0; i < ServiceUtilities.installedApps.length; i++) {
			appKey = ServiceUtilities.installedApps[i];
			//Check if it is Installed			
			if (ServiceUtilities.isInstalled(appContext, appKey)) {
				try {
					appIcon = getBaseContext().getPackageManager().getApplicationIcon(appKey);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				// The selected flag is set on every pass, so one app's value never carries over to
				// the next.
				if (ServiceUtilities.isappEnabled(appContext, appKey)){
					selected=true;
				}
				else {
					selected=false;
				}
				AppItem item = new AppItem( appKey,appIcon, selected);
				appItems.add(item);
			}
		}
		// The field is replaced so that grid positions index the list just built.
		this.appItems = appItems;
		return appItems;
	}
}
