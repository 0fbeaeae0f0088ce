package com.welvario.android.PaperTownsEmoji.Sticker;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.welvario.android.PaperTownsEmoji.HttpService.MyThread;
import com.welvario.android.PaperTownsEmoji.ImageUtils.ImageCache;
import com.welvario.android.PaperTownsEmoji.ImageUtils.ImageFetcher;
import com.welvario.android.PaperTownsEmoji.ImageUtils.Utils;
import com.welvario.android.PaperTownsEmoji.R;
import com.welvario.android.PaperTownsEmoji.Utilities.ServiceUtilities;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Grid of animated stickers listed in stickerArray; a tap copies the sticker's GIF into
 * ServiceUtilities.DirectoryName and shares it to the package returned by
 * ServiceUtilities.getBackground.
 */
public class GifStickerFragmentGlide extends Fragment implements AdapterView.OnItemClickListener
{
	private static final String TAG = "ImageGridFragment";
	/**
	 * The fragment argument representing the page number for a fragment.
	 */
	public static final String ARG_PAGE = "page";
	private static final String IMAGE_CACHE_DIR = "thumbs";
	/**
	 * The fragment's page number, which is set to the argument value for
	 * {@link #ARG_PAGE}.
	 */
	private int pageNumber;

	private int mImageThumbSize;
	private int mImageThumbSpacing;
	private ImageAdapter mAdapter;
	private ImageFetcher mImageFetcher;
	private ActivityManager am;
	private ArrayList<ImageItem> data;
	private JSONArray stickerArray;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		
		am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
		mImageThumbSize = (int) getResources().getDimension(R.dimen.imageview_small_height);
		mImageThumbSpacing = 0;
		mAdapter = new ImageAdapter(getActivity());
		// /////////////////////////
			// handle caching
		// /////////////////////////
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(), IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory
		// The ImageFetcher takes care of loading and caching images into
		// ImageView's
		mImageFetcher = new ImageFetcher(getActivity(), mImageThumbSize);
		mImageFetcher.setLoadingImage(R.drawable.blank);
		// headless fragment for caching,
		mImageFetcher.addImageCache(getActivity().getSupportFragmentManager(), cacheParams);

		// getData also assigns stickerArray, which the click handler reads, so this call must stay
		// in onCreate, ahead of onCreateView.
		data = getData();
	}

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		final View v = inflater.inflate(R.layout.sticker_activity_fragment, container, false);
		final GridView mGridView = (GridView) v.findViewById(R.id.gridView);

		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);
		mGridView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState)
			{
				// Pause fetcher to ensure smoother scrolling when flinging
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING)
				{
					// Before Honeycomb pause image loading on scroll
					// to help with performance
					if (!Utils.hasHoneycomb())
					{
						mImageFetcher.setPauseWork(true);
					}
				}
				else
				{
					// Any state other than a fling, including idle and touch scrolling, lets
					// loading resume.
					mImageFetcher.setPauseWork(false);
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
			}
		});

		// This replaces the listener set to this fragment just above, so the fragment's own
		// onItemClick is not the one the grid calls.
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				// Disabled first so a second tap cannot start another copy and share; it is not
				// re-enabled here because the screen is left through onBackPressed at the end.
				mGridView.setEnabled(false);
				// ///////////////////////////////
				// Track the And share clicked
				// ///////////////////////////////
				String stickerID = null;
				try
				{
					// If the lookup fails, stickerID stays null and the click is still logged with
					// a null id.
					stickerID = stickerArray.getJSONObject(position).getString("stickerID");
				}
				catch (JSONException e1)
				{
					e1.printStackTrace();
				}
				String assetType = "gif";
				String from = "KB";
				Runnable r = new MyThread(getActivity(), "clickAsset", stickerID,
						MyThread.StoreDB, assetType, null, from);
				// Logging runs on its own thread so the share is not held up by it.
				new Thread(r).start();
				// setPackage below sends the share straight to this package; a null value clears
				// that limit, so the chooser lists every app that takes image/gif.
				String packageName = ServiceUtilities.getBackground(am);
				String imagePath = null;
				String stickerFileName = null;
				try
				{
					stickerFileName = stickerArray.getJSONObject(position).getString("fileName");
					// Drops the extension, e.g. "party.gif" becomes "party". A name without a dot
					// makes lastIndexOf return -1, and substring then throws.
					stickerFileName =stickerFileName.substring(0, stickerFileName.lastIndexOf('.'));
				}
				catch (JSONException e1)
				{
					e1.printStackTrace();
				}
				boolean isreused = ServiceUtilities.checkAndDeleteFiles("gif_"+stickerFileName, ServiceUtilities.DirectoryName);
				System.gc();
				// A true result means the file DirectoryName/gif_<name>.gif is used as it is;
				// otherwise the raw resource is copied out.
				if(isreused)
				{
					imagePath = ServiceUtilities.DirectoryName+"/"+"gif_"+stickerFileName+".gif";
				}
				else
				{
					// The raw resource must carry the file name without its extension;
					// getIdentifier returns 0 when none matches, and openRawResource(0) throws
					// Resources.NotFoundException.
					int gifId = getResources().getIdentifier(stickerFileName, "raw", getActivity().getPackageName());
					InputStream ins = getResources().openRawResource(gifId);
					try
					{
						String folderName = "/gif_"+stickerFileName;
						imagePath=ServiceUtilities.SaveGif(ins,folderName, ServiceUtilities.DirectoryName);
						ins.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
				
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("image/gif");
				share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Uri uri = Uri.fromFile(new File(imagePath));
				// Asks the media scanner to index the new file so apps reading media content can
				// see it.
				getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
				share.putExtra(Intent.EXTRA_STREAM, uri);
				share.setPackage(packageName);
				share.setAction(Intent.ACTION_SEND);
				startActivity(Intent.createChooser(share, "Share Image!"));

				// Leaves the picker once the chooser has been started.
				getActivity().onBackPressed();
			}
		});

		// This listener is used to get the final width of the GridView and then
		// calculate the
		// number of columns and the width of each column. The width of each
		// column is variable
		// as the GridView has stretchMode=columnWidth. The column width is used
		// to set the height
		// of each view so we get nice square thumbnails.
		mGridView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener()
				{
					@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
					@Override
					public void onGlobalLayout()
					{
						if (mAdapter.getNumColumns() == 0)
						{

						

							// The division is already integer, so floor changes nothing. With
							// width 1080, thumb 200 and spacing 0 this gives 5 columns of width
							// 216.
							final int numColumns = (int) Math.floor(	mGridView.getWidth()
									/ (mImageThumbSize + mImageThumbSpacing));
							// A width of 0 before the first real layout gives 0 columns, so the
							// listener stays attached and tries again on the next pass.
							if (numColumns > 0)
							{
								final int columnWidth = (mGridView.getWidth() / numColumns)
										- mImageThumbSpacing;
								mAdapter.setNumColumns(numColumns);
								mAdapter.setItemHeight(columnWidth);
								// removeOnGlobalLayoutListener exists only from API 16; older
								// devices need the deprecated name, hence the deprecation warning
								// being suppressed.
								if (Utils.hasJellyBean())
								{
									mGridView.getViewTreeObserver()
											.removeOnGlobalLayoutListener(this);
								}
								else
								{
									mGridView.getViewTreeObserver()
											.removeGlobalOnLayoutListener(this);
								}
							}
						}
					}
				});

		return v;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		mImageFetcher.setExitTasksEarly(false);
		mAdapter.notifyDataSetChanged();

	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Unpauses before asking tasks to exit early, so a fetcher paused by a fling is not left
		// paused while the fragment is in the background.
		mImageFetcher.setPauseWork(false);
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();

	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Pairs with addImageCache in onCreate.
		mImageFetcher.closeCache();

	}

	/**
	 * Needed to satisfy the interface; the grid calls the listener set in onCreateView instead.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onItemClick(final AdapterView<?> parent, final View v, final int position,
			final long id)
	{

	}

	/**
	 * Item count and views both follow data, which getData fills from the first stickerArray
	 * indices, so each position is valid in both.
	 */
	private class ImageAdapter extends BaseAdapter
	{

		private final Context mContext;
		private int mItemHeight = 0;
		private int mNumColumns = 0;
		private int mActionBarHeight = 0;
		private GridView.LayoutParams mImageViewLayoutParams;

		public ImageAdapter(final Context context)
		{
			super();
			mContext = context;
			mImageViewLayoutParams = new GridView.LayoutParams(	ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
			
			// Calculate ActionBar height
			final TypedValue tv = new TypedValue();
			if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
			{
				mActionBarHeight = TypedValue.complexToDimensionPixelSize(	tv.data,context.getResources().getDisplayMetrics());
			}
			// getView calls Fresco.newDraweeControllerBuilder, which needs Fresco initialized
			// first.
			Fresco.initialize(getActivity());
		}

		@Override
		public int getCount()
		{
			// If columns have yet to be determined, return no items
			int count = 0;
			// Zero items until the layout listener sets the columns, so no cell is built before
			// the thumbnail size is known.
			if (getNumColumns() == 0)
			{
				count= 0;
			}
			else
			{
				if(data.size()>0)
				count=data.size();
			}
			
			return count;
		}

		@Override
		public Object getItem(int position)
		{
			// Returns the title string, not the ImageItem.
			return data.get(position).getTitle();
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public int getViewTypeCount()
		{
			return 2;
		}

		@Override
		public int getItemViewType(int position)
		{
			return 0;
		}

		@Override
		public boolean hasStableIds()
		{
			return true;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup container)
		{

			final SimpleDraweeView mSimpleDraweeView;
			// Recycled views are always SimpleDraweeViews because this adapter inflates only that
			// layout.
			if (convertView == null)
			{
                mSimpleDraweeView = (SimpleDraweeView)getActivity().getLayoutInflater()
                    .inflate(R.layout.gridview_item_fresco, container, false);
			}
			else
			{
				mSimpleDraweeView = (SimpleDraweeView)convertView;
			}
			String assetName = data.get(position).getTitle();
			int resID = getResources().getIdentifier(assetName , "raw", getActivity().getPackageName());
			Uri uri =Uri.parse("res:///" + resID);
			DraweeController controller = Fresco.newDraweeControllerBuilder()
			        .setUri(uri)
			        .setAutoPlayAnimations(true) // if it is an animated image
			        .build();
			mSimpleDraweeView.setController (controller);

			return mSimpleDraweeView;

		}

		/**
		 * Sets the item height. Useful for when we know the column width so the height can be set
		 * to match.
		 * 
		 * @param height
		 */
		public void setItemHeight(int height)
		{
			// Returning on an unchanged height avoids a redundant notifyDataSetChanged and a full
			// rebind of the grid.
			if (height == mItemHeight)
			{
				return;
			}
			mItemHeight = height;
			mImageViewLayoutParams =
					new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight);
			// The fetcher then decodes at the cell height.
			mImageFetcher.setImageSize(height);
			notifyDataSetChanged();
		}

		public void setNumColumns(int numColumns)
		{
			mNumColumns = numColumns;
		}

		public int getNumColumns()
		{
			return mNumColumns;
		}
	}

	/**
	 * Factory method to generate a new instance of the fragment given a page
	 * number.
	 * 
	 * @param pageNumber
	 *            The page number to show
	 * @return A new instance of GifStickerFragmentGlide with the page number as argument
	 */

	public static GifStickerFragmentGlide create(int pageNumber)
	{
		GifStickerFragmentGlide fragment = new GifStickerFragmentGlide();
		Bundle args = new Bundle();
		args.putInt(ARG_PAGE, pageNumber);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void setArguments(Bundle args)
	{
		// Read here so pageNumber is set as soon as create attaches the bundle; a null bundle
		// would throw.
		pageNumber = args.getInt(ARG_PAGE);
		super.setArguments(args);

	}
	
	private ArrayList<ImageItem> getData()
	{
		final ArrayList<ImageItem> imageItems = new ArrayList<ImageItem>();
		
		// "0" marks that no list is stored, and the JSON bundled with the app is used instead.
		String stickers = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getString(ServiceUtilities.GIF_STICKERS, "0");

 		if("0".equals(stickers)){
 			stickers = ServiceUtilities.ReadJsonGif(getResources(),getActivity().getPackageName(),getActivity().getApplicationContext());
 		}
 		
		try {
		    // This assignment to the field is what the click handler depends on.
		    stickerArray = new JSONArray(stickers);
		    
		    for(int i = 0; i < stickerArray.length(); i++) {
		    	
	    		String stickerFileName  =stickerArray.getJSONObject(i).getString("fileName");
	    		stickerFileName= stickerFileName.substring(0, stickerFileName.lastIndexOf('.'));
	    		String stickerID  =stickerArray.getJSONObject(i).getString("stickerID");
	    		 imageItems.add(new ImageItem(-1,stickerFileName,stickerID));
	    		
  
	        }
		} catch (JSONException e) {
		    // On a parse error, the items read before the failure are still returned.
		    e.printStackTrace();
		    
		}
	
		
		
		return imageItems;

		
	}
}
