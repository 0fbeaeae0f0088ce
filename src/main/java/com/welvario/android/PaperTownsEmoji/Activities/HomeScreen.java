/*
 * Builds the app's home screen and keeps a floating service running. It inflates one of two
 * layouts depending on whether video is enabled, and adds a YouTube fragment on a fresh start. It
 * logs usage events through MyThread runnables, each on a new thread, and wires the menu entries
 * to other activities. The drop-down menu bar is shown and hidden with scale and alpha animations,
 * guarded by the shared viewOpen flag; closeMenu is called from most handlers and from onResume.
 * Whenever the "isServiceOn" preference is true (the default when unset), ServiceFloating is
 * started at creation, on resume, on back and on stop.
 */
package com.welvario.android.PaperTownsEmoji.Activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ActionBar;
import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvario.android.PaperTownsEmoji.HttpService.MyThread;
import com.welvario.android.PaperTownsEmoji.R;
import com.welvario.android.PaperTownsEmoji.Service.ServiceFloating;
import com.welvario.android.PaperTownsEmoji.Utilities.AppRater;
import com.welvario.android.PaperTownsEmoji.Utilities.BlurBuilder;
import com.welvario.android.PaperTownsEmoji.Utilities.ServiceUtilities;

public class HomeScreen extends FragmentActivity {
	ViewPager Tab;
	PagerAdapter TabAdapter;
	ActionBar actionBar;
	ActivityManager am;
	/**
	 * Loaded once in onCreate from the bundled asset and applied to the menu button, the contact
	 * text and the five menu icon text views.
	 */
	Typeface custom_font;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//Set Preferences
		Boolean firstTime = ServiceUtilities.setUpApp(getResources(),getPackageName(),getApplicationContext());

		custom_font = Typeface.createFromAsset(getAssets(), "fonts/zz_gizmo.ttf");
		int primaryColor = getResources().getColor(R.color.theme_primary_color);



		//set contentView using Layout Inflator
		LayoutInflater inflater = LayoutInflater.from(this);
		View viewInflatedFromXml;
		// Both layouts must contain every view id looked up below, since findViewById results are
		// used without null checks.
		if (ServiceUtilities.videoEnabled()){
			viewInflatedFromXml=inflater.inflate(R.layout.home_screen_with_video, null);
		}
		else {
			viewInflatedFromXml=inflater.inflate(R.layout.home_screen_no_video, null);
		}
		setContentView(viewInflatedFromXml);



		if ((ServiceUtilities.videoEnabled()))
		{
			//Put In the Youtube Fragment
			if (savedInstanceState==null)
			{
				// This runs only when savedInstanceState is null. On recreation the
				// FragmentManager restores the fragment itself, and adding it again would put a
				// second copy in LinearLayoutYoutube.
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction trans = fm.beginTransaction();
				YoutubeFragment youtubeFragment = new YoutubeFragment();
				trans.add(R.id.LinearLayoutYoutube, youtubeFragment, "HELLO");
				trans.commit();
			}
		}


		// The "openApp" event is stored on a separate thread so onCreate does not wait on it.
		Runnable r = new MyThread(getApplicationContext(),"openApp",null,MyThread.StoreDB);
		new Thread(r).start();



		// firstTime comes from ServiceUtilities.setUpApp at the top of onCreate; when it is true,
		// the help screen is opened on top of the home screen.
		if (firstTime){
			Intent intent = new Intent(getApplicationContext(),WebViewHelp.class);
			startActivity(intent);
		}


		//Set Bulk Listener For Background
		LinearLayout LinearLayoutMain = (LinearLayout) findViewById(R.id.linearLayoutMain);
		// A tap anywhere on the background closes the menu; closeMenu does nothing visible if the
		// menu is already closed.
		LinearLayoutMain.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				//Just Close Menu
				closeMenu();
			}
		});


		//Read the Json and Get Information
		ServiceUtilities.ReadJson(getResources(), getPackageName(), getApplicationContext());
		// Starts ServiceFloating unless the "isServiceOn" preference has been set to false.
		UtilityStartService();



		//Rounded corners for the sticker button
		int corners = (int)getResources().getDimension(R.dimen.size_15);
		Button img = (Button)findViewById(R.id.ButtonShowSticker);
		// The eight values are x and y radii for the four corners, all equal to size_15. Null
		// inset arguments give a filled rounded rectangle.
		RoundRectShape rect = new RoundRectShape(new float[] {corners, corners, corners, corners, corners,corners,corners,corners}, null, null);
		ShapeDrawable bg = new ShapeDrawable(rect);
		bg.getPaint().setColor(primaryColor);
		final int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		// Only API levels above JELLY_BEAN use setBackground; JELLY_BEAN and older fall back to
		// setBackgroundDrawable.
		if (currentapiVersion > Build.VERSION_CODES.JELLY_BEAN) {
			img.setBackground(bg);
		} else {
			img.setBackgroundDrawable(bg);
		}

		final LinearLayout LinearLayoutTextBar = (LinearLayout)findViewById(R.id.LinearLayoutTextBar);
		LinearLayoutTextBar.setBackgroundColor(primaryColor);
		// A false viewOpen together with an INVISIBLE bar is the closed state that the menu button
		// and both animate methods test.
		viewOpen=false;
		LinearLayoutTextBar.setVisibility(View.INVISIBLE);


		//Just the Menu Button
		final TextView textViewMenuButton =(TextView)findViewById(R.id.textViewMenuButton);
		textViewMenuButton.setTypeface(custom_font);
		textViewMenuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toggle tests the bar's visibility, while the animate methods test viewOpen.
				// The glyph changes immediately, while the 100 ms animation finishes later.
				if (LinearLayoutTextBar.getVisibility()==View.INVISIBLE) {
					animateAndAppear(LinearLayoutTextBar, 20);
					((TextView) v).setText("\u2421");
				}
				else {
					animateAndGone(LinearLayoutTextBar,20);
					((TextView) v).setText("\uf607");
				}
			}
		});




		//Contact us
		TextView textViewWelvaRio =(TextView)findViewById(R.id.textViewWelvaRio);
		textViewWelvaRio.setTypeface(custom_font);
		textViewWelvaRio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeMenu();
				// Opens a web form inside WebViewCommon, passing the page and its title through
				// the "URL" and "TITLE" extras.
				String url = "http://vendor.example/keyboard-form-submit.php";
				Intent i = new Intent(getApplicationContext(), WebViewCommon.class);
				i.putExtra("URL", url);
				i.putExtra("TITLE","Contact Us");
				startActivity(i);
			}});




		RelativeLayout relativeViewTutorial =(RelativeLayout)findViewById(R.id.relativeViewTutorial);
		RelativeLayout relativeViewShareUs =(RelativeLayout)findViewById(R.id.relativeViewShareUs);
		RelativeLayout relativeViewRateUs =(RelativeLayout)findViewById(R.id.relativeViewRateUs);
		RelativeLayout relativeViewAboutUs =(RelativeLayout)findViewById(R.id.relativeViewAboutUs);
		RelativeLayout relativeViewSettings =(RelativeLayout)findViewById(R.id.relativeViewSettings);

		//For Tutorial
		relativeViewTutorial.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each menu tap logs its event on a new thread before navigating. The trailing
				// "APP" argument goes to the seven-argument MyThread constructor.
				Runnable r = new MyThread(getApplicationContext(),"viewInstructions",null,MyThread.StoreDB,null,null,"APP");
				new Thread(r).start();

				Intent intent = new Intent(getApplicationContext(),WebViewHelp.class);
				startActivity(intent);
				closeMenu();
			}});

		//For Share Us
		relativeViewShareUs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Runnable r = new MyThread(getApplicationContext(),"shareClicked",null,MyThread.StoreDB,null,null,"APP");
				new Thread(r).start();
				AppRater.shareApp(HomeScreen.this, null);

				closeMenu();
			}});	

		//For Rate Us
		relativeViewRateUs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),RateMe.class);

				// The screenshot of relativeLayoutMain is taken before startActivity, while the
				// home layout is still on screen.
				RelativeLayout rl = (RelativeLayout)findViewById(R.id.relativeLayoutMain);
				BlurBuilder.getScreenshot(rl);
				startActivity(intent);

				closeMenu();
			}});

		//For About Us
		relativeViewAboutUs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Runnable r = new MyThread(getApplicationContext(),"aboutOpen",null,MyThread.StoreDB);
				new Thread(r).start();
				Intent intent = new Intent(getApplicationContext(),AboutScreen.class);
				startActivity(intent);
				closeMenu();
			}});

		//For Settings
		relativeViewSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Runnable r = new MyThread(getApplicationContext(),"settingsOpen",null,MyThread.StoreDB,null,null,"APP");
				new Thread(r).start();
				Intent intent = new Intent(getApplicationContext(),NewSettings.class);
				startActivity(intent);
				closeMenu();
			}});

		//Power bar background
		RelativeLayout relativeLayoutPower = (RelativeLayout) findViewById(R.id.relativeLayoutPower);
		relativeLayoutPower.setBackgroundColor(primaryColor);



		//Button Show Sticker 
		Button ButtonShowSticker = ((Button)findViewById(R.id.ButtonShowSticker));
		ButtonShowSticker.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),TabbedFullStickerView.class);
				startActivity(intent);
				closeMenu();
			}});



		final TextView textViewTutorialIcon = (TextView)findViewById(R.id.textViewTutorialIcon);
		final TextView textViewRateUsIcon = (TextView)findViewById(R.id.textViewRateUsIcon);
		final TextView textViewShareUsIcon = (TextView)findViewById(R.id.textViewShareUsIcon);
		final TextView textViewAboutUsIcon = (TextView)findViewById(R.id.textViewAboutUsIcon);
		final TextView textViewSettingsIcon = (TextView)findViewById(R.id.textViewSettingsIcon);

		textViewTutorialIcon.setTypeface(custom_font);	
		textViewRateUsIcon.setTypeface(custom_font);
		textViewShareUsIcon.setTypeface(custom_font);
		textViewAboutUsIcon.setTypeface(custom_font);
		textViewSettingsIcon.setTypeface(custom_font);

		// Pivot 300 and an instant scaleY(0) collapse the bar before it is first shown, so the
		// first animateAndAppear grows it from zero height around that pivot.
		LinearLayoutTextBar.setPivotY(300f);
		LinearLayoutTextBar.animate().scaleY(0).setDuration(0).start();
	}




	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// super.onBackPressed runs first and finishes the activity; the service is then started if
		// the preference allows it.
		Boolean isServiceOn = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("isServiceOn",true);
		if (isServiceOn){
			startService(new Intent(HomeScreen.this, ServiceFloating.class));
		}

	}



	@Override 
	protected void onResume() {
		//Close the Menu
		closeMenu();

		// closeMenu runs before super.onResume. When the service preference is on, the bar is also
		// forced INVISIBLE right away, without waiting for the close animation.
		super.onResume();
		Boolean isServiceOn = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("isServiceOn",true);
		if (isServiceOn){
			//Start Service
			startService(new Intent(HomeScreen.this, ServiceFloating.class));	

			LinearLayout LinearLayoutTextBar =(LinearLayout)findViewById(R.id.LinearLayoutTextBar);
			LinearLayoutTextBar .setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Both branches call super.onStop; the only difference is that ServiceFloating is started
	 * first when the preference is on.
	 */
	@Override
	protected void onStop() {
		//Want to get The Shared Preferences First....
		Boolean isServiceOn = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("isServiceOn",true);

		if (!isServiceOn)
		{
			super.onStop();
		}
		else {
			//Keep The Service Rolling
			startService(new Intent(HomeScreen.this, ServiceFloating.class));
			super.onStop();
		}
	};



	@Override
	protected void onDestroy() {
		//Send analytics report
		Runnable r = new MyThread(getApplicationContext(),null,null,MyThread.SendAnalyticsNow);
		new Thread(r).start();
		super.onDestroy();


	}

	@Override
	protected void onPause() {
		super.onPause();
	}


	//Service Stuff for Startup
	public void UtilityStartService() {

		Boolean isServiceOn = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("isServiceOn",true);
		if (isServiceOn){
			startService(new Intent(HomeScreen.this, ServiceFloating.class));	
		}
	}

	private Boolean viewOpen=false;
	/**
	 * The glyph is reset on every call, but animateAndGone only animates when viewOpen is true, so
	 * an already closed menu stays as it is.
	 */
	private void closeMenu() {
		LinearLayout LinearLayoutTextBar =(LinearLayout)findViewById(R.id.LinearLayoutTextBar);
		animateAndGone(LinearLayoutTextBar,20);
		final TextView textViewMenuButton =(TextView)findViewById(R.id.textViewMenuButton);
		textViewMenuButton.setText("\uf607");

	}

	/**
	 * Runs only while viewOpen is true. Visibility and the flag change at animation end, so a
	 * second call within the 100 ms still sees viewOpen as true and starts the animation again.
	 */
	private void animateAndGone(final View view, int y) {

		if (viewOpen) {
			view.animate()
			.scaleY(0)
			.alpha(0)
			.setDuration(100)
			.setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					view.setVisibility(View.INVISIBLE);
					viewOpen=false;
				}
			});
		}
	}

	/**
	 * The bar becomes VISIBLE when the animation starts, so the growth can be seen. viewOpen is
	 * set only at the end, so a repeat call within 100 ms starts the animation again.
	 */
	private void animateAndAppear(final View view,final int y) {

		if (!viewOpen) {
			view.animate()
			.scaleY(1)
			.alpha(1)
			.setDuration(100)
			.setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animation) {
					super.onAnimationStart(animation);
					view.setVisibility(View.VISIBLE);
				}
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					viewOpen=true;
				}
			});
		}
	}
}
