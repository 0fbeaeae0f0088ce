/*
 * Hosts a swipeable set of sticker, gif and emoji tabs with share, settings and close buttons.
 * onCreate builds five SparseArrays keyed by tab index, one entry per enabled content type, and
 * the pager adapter and page listener read them by position. Tab views, button clicks and pauses
 * each log through a MyThread runnable on a new thread. Unless the activity was opened for display
 * only or chatmessangerOpenActivity returns true, it finishes on every resume.
 */
package com.welvario.android.PaperTownsEmoji.Sticker;

import android.app.ActionBar;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.welvario.android.PaperTownsEmoji.Activities.NewSettings;
import com.welvario.android.PaperTownsEmoji.HttpService.MyThread;
import com.welvario.android.PaperTownsEmoji.R;
import com.welvario.android.PaperTownsEmoji.Utilities.AppRater;
import com.welvario.android.PaperTownsEmoji.Utilities.ServiceUtilities;
import com.welvario.android.PaperTownsEmoji.ui.SlidingTabLayoutCustom;

import java.util.HashMap;

public class NewStickerActivity extends FragmentActivity
{
	/**
	 * The pager widget, which handles swiping horizontally between the tabs.
	 */
	private ViewPager mPager;
	ViewPager Tab;
	PagerAdapter TabAdapter;
	private ImageView img;
	private int NUM_PAGES;
	ActionBar actionBar;
	ActivityManager am;
	Typeface custom_font;
	Boolean isDisplyOnly = false;
	private SlidingTabLayoutCustom mSlidingTabLayout;
	private PagerAdapter mPagerAdapter;
	private SparseArray<Fragment> mapFragments;
	private SparseArray<String> mapTitle;
	private SparseArray<String> mapEvent;
	private SparseArray<String> mapTabType;
	private SparseArray<String> mapFrom;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The pager reports this count, not the number of tabs built below.
		NUM_PAGES =ServiceUtilities.getNoOfTabs(getApplicationContext());
		custom_font = Typeface.createFromAsset(getAssets(), "fonts/zz_gizmo.ttf");
		am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Check if Activity run only for Display purpose
		isDisplyOnly = getIntent().getBooleanExtra("DisplayOnly", false);

		if (isDisplyOnly || ServiceUtilities.chatmessangerOpenActivity(am, getApplicationContext()))
		{
		}
		else
		{
			
		}
		// A window feature has to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Fresco is initialized before the layout is inflated, since its drawee views need it
		// before they are created.
		Fresco.initialize(this);
		setContentView(R.layout.sticker_activity);
		
		
		/***************************************
		 * Create Tabs 
		 **************************************/
		int count=0;
		// The five maps share keys, so entries at one index together describe one tab: its
		// fragment, title, logged event, tab type and source.
		mapFragments = new SparseArray<Fragment>();
		mapTitle = new SparseArray<String>();
		mapEvent = new SparseArray<String>();
		mapTabType = new SparseArray<String>();
		mapFrom = new SparseArray<String>();
		
		
		if(ServiceUtilities.stickersEnabled(getApplicationContext()))
		{
			// count grows only for enabled types, so keys run from 0 with no gaps; with stickers
			// off and gif and emoji on, gif gets 0 and emoji gets 1.
			mapFragments.put(count, StickerFragment.create(count));
			// The title is a single character, drawn with custom_font through the custom tab view.
			mapTitle.put(count, "\u2136"); 
			mapEvent.put(count, "viewTab"); 
			mapTabType.put(count, "sticker"); 
			mapFrom.put(count, "KB");
			count++;
		}

		if(ServiceUtilities.gifEnabled(getApplicationContext()))
		{
			mapFragments.put(count, GifStickerFragmentGlide.create(count));
			mapTitle.put(count, "\u2138"); 
			mapEvent.put(count, "viewTab"); 
			mapTabType.put(count, "gif"); 
			mapFrom.put(count, "KB");
			count++;
		}
	
		if(ServiceUtilities.emojiEnabled(getApplicationContext()))
		{
			mapFragments.put(count, EmojiStickerFragment.create(count));
			mapTitle.put(count, "\u2137"); 
			mapEvent.put(count, "viewTab"); 
			mapTabType.put(count, "emoji"); 
			mapFrom.put(count, "KB");
			count++;
		}

		// ///////////////////////////////
		// ImageButton Click Share
		// ///////////////////////////////
		Button ImageButtonShare = (Button) findViewById(R.id.ImageButtonShare);
		ImageButtonShare.setTextColor(getResources().getColor(R.color.theme_primary_color));
		ImageButtonShare.setTypeface(custom_font);
		ImageButtonShare.setOnClickListener(new View.OnClickListener()
		{

			@Override	
			public void onClick(View v)
			{

				// The package name from getBackground is handed to shareApp, then the activity
				// closes.
				String packageName = ServiceUtilities.getBackground(am);

				// ///////////////////////
				// Log the share event
				// //////////////////////
			
				Runnable r = new MyThread(getApplicationContext(), "shareClicked",
						null, MyThread.StoreDB,null,null,"KB");
				new Thread(r).start();
				AppRater.shareApp(NewStickerActivity.this, packageName);

				onBackPressed();
			}
		});

		// ///////////////////////////////
		// Imagebutton Settings
		// ///////////////////////////////
		Button imgSettings = (Button) findViewById(R.id.ImageButonSettings);
		imgSettings.setTextColor(getResources().getColor(R.color.theme_primary_color));
		imgSettings.setTypeface(custom_font);
		imgSettings.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				Intent intent = new Intent(NewStickerActivity.this.getBaseContext(), NewSettings.class);
				// The extra tells the settings screen it was opened from here.
				intent.putExtra("keyboardHelp", true);
				Runnable r = new MyThread(getApplicationContext(), "settingsOpen", null,
						MyThread.StoreDB,null,null,"KB");
				new Thread(r).start();
				startActivity(intent);
				onBackPressed();

			}
		});

		// /////////////////////////
		// Close button
		// /////////////////////////
		Button closeButton = (Button) findViewById(R.id.button1);
		closeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});
		// Display-only mode hides the share and settings buttons and locks the screen to portrait.
		if (isDisplyOnly)
		{
			imgSettings.setVisibility(View.GONE);
			ImageButtonShare.setVisibility(View.GONE);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// Instantiate a ViewPager and a PagerAdapter.
		mPager = (ViewPager) findViewById(R.id.pager);
		// The adapter hands the pager the fragments from mapFragments, using the support fragment
		// manager.
		mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
		mPager.setAdapter(mPagerAdapter);

		mSlidingTabLayout = (SlidingTabLayoutCustom) findViewById(R.id.sliding_tabs);
		mSlidingTabLayout.setCustomFont(custom_font);
		mSlidingTabLayout.setCustomTabView(R.layout.custom_tab_icon_indicator,R.id.textView1);
		// Font and tab view are set on the strip before it is bound to the pager.
		mSlidingTabLayout.setViewPager(mPager,getApplicationContext());

		// Customize tab strip color
		mSlidingTabLayout.setDividerColors(0);
		mSlidingTabLayout.setSelectedIndicatorColors(0);



		ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				// For each tab built above, event is "viewTab" and from is "KB"; only tabType
				// differs.
				String event  = mapEvent.get(position);
				String tabType = mapTabType.get(position);
				String from  = mapFrom.get(position);

				Runnable r = new MyThread(getApplicationContext(), event, null,
						MyThread.StoreDB,null,tabType,from);
				new Thread(r).start();

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
				System.out.print(positionOffsetPixels);
			}

			@Override        public void onPageScrollStateChanged(int state) {
				System.out.print(state);
			}
		};

		mSlidingTabLayout.setOnPageChangeListener(onPageChangeListener);
		// ViewPager does not call onPageSelected for the page it starts on, so the first tab view
		// is logged by hand here.
		onPageChangeListener.onPageSelected(0);

		// With one page or none, the tab strip is hidden.
		if(NUM_PAGES<=1)
			mSlidingTabLayout.setVisibility(View.GONE);
	}

	@Override
	protected void onResume()
	{

		super.onResume();

		// The activity stays open only when it was opened for display or chatmessangerOpenActivity is
		// true; otherwise it finishes each time it resumes.
		if (isDisplyOnly || ServiceUtilities.chatmessangerOpenActivity(am, getApplicationContext()))
		{

		}
		else
		{
			finish();
		}

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

	}

	@Override
	protected void onPause()
	{
		// Queued analytics are sent on a new thread each time the activity pauses.
		Runnable r = new MyThread(getApplicationContext(), null, null, MyThread.SendAnalyticsNow);
		new Thread(r).start();
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// The flag defaults to true when it has never been saved.
		Boolean isServiceOn = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("isServiceOn", true);

		if (!isServiceOn)
		{

		}
	}


	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// Called after super.onBackPressed so that the closing activity leaves with slide_in_down
		// and no enter animation.
		overridePendingTransition(0, R.anim.slide_in_down);

	}

	/**
	 * A pager adapter that serves the tab fragments created in onCreate, in sequence.
	 */
	public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter
	{


		HashMap<Integer, StickerFragment> cachedFragmentHashMap = new HashMap<Integer, StickerFragment>();

		public ScreenSlidePagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int position)
		{
			// Positions run from 0 to NUM_PAGES - 1, and each is looked up directly in
			// mapFragments.
			return mapFragments.get(position);
			
		}

        @Override
        public CharSequence getPageTitle(int position)
        {
        	// Titles come from mapTitle under the same index as the fragment.
        	return mapTitle.get(position);
        }

		@Override
		public int getCount()
		{
			return NUM_PAGES;
		}
	}

}
