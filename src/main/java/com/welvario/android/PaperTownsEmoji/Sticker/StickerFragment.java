/*
 * Shows one tab of stickers as a grid and shares the tapped one. onCreate builds the item list
 * once from the JSON stored under listKey(), falling back to readBundledList(), and turns each
 * entry's fileName into a raw resource looked up by name. StickerAdapter fills its cells from that
 * same list through Glide. A tap logs a "clickAsset" event on its own thread, writes the PNG when
 * it is not already saved, and sends it to the package that ServiceUtilities.getBackground names.
 * Subclasses change only the three hook methods: listKey, readBundledList and assetType.
 */
package com.welvario.android.PaperTownsEmoji.Sticker;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.welvario.android.PaperTownsEmoji.HttpService.MyThread;
import com.welvario.android.PaperTownsEmoji.R;
import com.welvario.android.PaperTownsEmoji.Utilities.ServiceUtilities;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Grid of the stickers listed in data.json, loaded with Glide. A tap saves the sticker as
 * sticker_<name>.png in ServiceUtilities.DirectoryName and shares it to the package returned by
 * ServiceUtilities.getBackground.
 */
public class StickerFragment extends Fragment
{
	public static final String ARG_PAGE = "page";
	private ActivityManager am;
	private ArrayList<ImageItem> data;

	public static StickerFragment create(int pageNumber)
	{
		return withPage(new StickerFragment(), pageNumber);
	}

	/**
	 * Generic, so that each subclass's create method gets its own type back; it stores the page
	 * number under ARG_PAGE in a new arguments bundle.
	 */
	static <T extends Fragment> T withPage(T fragment, int pageNumber)
	{
		Bundle args = new Bundle();
		args.putInt(ARG_PAGE, pageNumber);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The preference key under which setUpApp stores this tab's list.
	 */
	protected String listKey()
	{
		return ServiceUtilities.STICKERS;
	}

	/**
	 * Reads the list bundled with the app, for when none is stored.
	 */
	protected String readBundledList()
	{
		return ServiceUtilities.ReadJson(getResources(), getActivity().getPackageName(), getActivity().getApplicationContext());
	}

	/**
	 * The asset type sent with the "clickAsset" event when a sticker is tapped.
	 */
	protected String assetType()
	{
		return "sticker";
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Kept for shareSticker, which passes it to ServiceUtilities.getBackground to find the
		// package that receives the share.
		am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
		// Read once here, so the adapter and the click handler index the same list; the fragment
		// must already be attached, because getData calls getActivity().
		data = getData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.sticker_activity_fragment, container, false);
		final GridView gridView = (GridView) v.findViewById(R.id.gridView);
		gridView.setAdapter(new StickerAdapter());
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Disabled so a second tap cannot share again while the picker closes.
				gridView.setEnabled(false);
				shareSticker(data.get(position));
			}
		});
		return v;
	}

	private void shareSticker(ImageItem item)
	{
		// The event goes out on its own thread so the tap does not wait for it; it carries the
		// sticker's stickerID and assetType().
		Runnable r = new MyThread(getActivity(), "clickAsset", item.getStickerID(),
				MyThread.StoreDB, assetType(), null, "KB");
		new Thread(r).start();
		String packageName = ServiceUtilities.getBackground(am);
		// For the title "happy" the file is sticker_happy.png inside DirectoryName.
		String stickerFileName = "sticker_" + item.getTitle();
		String imagePath = ServiceUtilities.DirectoryName + "/" + stickerFileName + ".png";
		// A sticker saved before is shared as it is; otherwise the earlier stickers are deleted and
		// this one is saved.
		if (!ServiceUtilities.checkAndDeleteFiles(stickerFileName + ".png", ServiceUtilities.DirectoryName))
		{
			// SaveImage's return value replaces the path built above, so the share uses whatever
			// path it reports.
			imagePath = ServiceUtilities.SaveImage(BitmapFactory.decodeResource(getResources(), item.getImage()),
					stickerFileName, ServiceUtilities.DirectoryName);
		}

		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/png");
		share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
		// Limits the share to that one package, so the chooser offers only that package's matching
		// activities.
		share.setPackage(packageName);
		startActivity(Intent.createChooser(share, "Share Image!"));
		// Closes the picker once the share has been handed off.
		getActivity().onBackPressed();
	}

	private ArrayList<ImageItem> getData()
	{
		ArrayList<ImageItem> imageItems = new ArrayList<ImageItem>();
		// "0" is the default, meaning nothing is stored under this key; in that case the bundled
		// list is read instead.
		String stickers = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getString(listKey(), "0");
		if ("0".equals(stickers))
		{
			stickers = readBundledList();
		}
		try
		{
			JSONArray stickerArray = new JSONArray(stickers);
			for (int i = 0; i < stickerArray.length(); i++)
			{
				JSONObject sticker = stickerArray.getJSONObject(i);
				String fileName = sticker.getString("fileName");
				// Drops the extension, so "happy.png" becomes "happy", which serves as both the
				// raw resource name and the title; each fileName therefore needs a dot.
				fileName = fileName.substring(0, fileName.lastIndexOf('.'));
				// getIdentifier gives 0 when no raw resource has that name, and the item is still
				// added with that id.
				int resID = getResources().getIdentifier(fileName, "raw", getActivity().getPackageName());
				imageItems.add(new ImageItem(resID, fileName, sticker.getString("stickerID")));
			}
		}
		catch (JSONException e)
		{
			// A malformed list or entry ends the loop here; items parsed before it are kept and
			// the rest are dropped.
			e.printStackTrace();
		}
		return imageItems;
	}

	private class StickerAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return data.size();
		}

		@Override
		public Object getItem(int position)
		{
			return data.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A recycled cell keeps its layout params and scale type; only new cells get the fixed
			// imageview_small_height.
			ImageView imageView = (ImageView) convertView;
			if (imageView == null)
			{
				imageView = new ImageView(getActivity());
				imageView.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT,
						(int) getResources().getDimension(R.dimen.imageview_small_height)));
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}
			// Glide shows the blank drawable until the raw resource is decoded, and loading
			// through the fragment ties the request to the fragment's lifecycle.
			Glide.with(StickerFragment.this).load(data.get(position).getImage()).placeholder(R.drawable.blank).into(imageView);
			return imageView;
		}
	}
}
