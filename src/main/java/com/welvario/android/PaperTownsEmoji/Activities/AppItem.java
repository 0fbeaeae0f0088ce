/*
 * Holds one grid entry: a key string, an icon drawable and a selected flag that can change.
 * AppGridViewAdapter reads the flag to choose each cell's background.
 */
package com.welvario.android.PaperTownsEmoji.Activities;

import android.graphics.drawable.Drawable;

public class AppItem {
	private String appKey;
	private Drawable appIcon;
	private boolean selected;

	public AppItem(String key, Drawable appIcon_in, boolean selected_in) {
		appKey   = key;
		appIcon = appIcon_in;
		selected = selected_in;
	}

	public String getappKey() {
		return appKey;
	}
	public void setappKey(String key) {
		appKey = key;
	}
	public Drawable getappIcon() {
		return appIcon;
	}
	public void setappIcon(Drawable appIcon) {
		this.appIcon = appIcon;
	}
	public boolean getselected(){
		return selected;
	}
	/**
	 * Changes only the flag; the grid shows the change when the cell is bound again.
	 */
	public void setselected(boolean check)
	{
		this.selected = check; 
	}
}
