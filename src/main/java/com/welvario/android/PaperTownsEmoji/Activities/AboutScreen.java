/*
 * Shows the about screen. It fills three text views from string resources, colors the header and
 * back controls with theme colors, and makes both back controls close the activity. Taps on three
 * link rows go through one shared listener, which opens WebViewCommon with a URL and a title. The
 * font loaded from assets is applied to the back icon and the three row icons.
 */
package com.welvario.android.PaperTownsEmoji.Activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvario.android.PaperTownsEmoji.R;

public class AboutScreen  extends Activity{
	private Typeface custom_font;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Read once and reused as the text color of both back controls.
		int secondaryColor_tab  = getResources().getColor(R.color.theme_text_color_tab); 

		custom_font = Typeface.createFromAsset(getAssets(), "fonts/zz_gizmo.ttf");
      	super.onCreate(savedInstanceState);
      	setContentView(R.layout.about_screen);
      	  
    	//Version code
		TextView txtVersion = (TextView)findViewById(R.id.textViewVersion);
		txtVersion.setText(getResources().getString(R.string.about_desc));
		
		// Number of stickers code
		TextView txtNumberStickers = (TextView)findViewById(R.id.textViewNumberStickers);
		// The resource holds only the count, and the label is added here, so a resource value of
		// "120" shows as "120 Stickers".
		txtNumberStickers.setText(getResources().getString(R.string.number_of_stickers) + " Stickers");

		//Desginer Code
		TextView txtDesigner = (TextView)findViewById(R.id.textViewDesigner);
		txtDesigner.setText(getResources().getString(R.string.textViewDesigner));

    	RelativeLayout rlMain = (RelativeLayout)findViewById(R.id.relativeViewMainAbout);
    	rlMain.setBackgroundColor(getResources().getColor(R.color.theme_primary_color));
		
		TextView textBackIcon = (TextView)findViewById(R.id.textViewBackButton);
		textBackIcon.setTypeface(custom_font);
		textBackIcon.setTextColor(secondaryColor_tab);
		TextView textBack = (TextView)findViewById(R.id.textViewBackButton2);
		textBack.setTextColor(secondaryColor_tab);

		//Back button code
		textBackIcon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Closes only this activity and returns to whichever one started it.
				finish();
			}
		});
		// The label beside the icon gets the same handler, so a tap on either one closes the
		// screen.
		textBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		 
		// Contact us , terms of service, privacy policy link code
		
		RelativeLayout relativeLayoutContactus   = (RelativeLayout) findViewById(R.id.relativeLayoutContactus);
		RelativeLayout relativeLayoutPrivacy 	= (RelativeLayout) findViewById(R.id.relativeLayoutPrivacy);
		RelativeLayout relativeLayoutTermsOfUse = (RelativeLayout) findViewById(R.id.relativeLayoutTermsOfUse);
		
		// All three rows share one listener, which tells them apart by view id, so a new row needs
		// its own case there.
		relativeLayoutContactus.setOnClickListener(onClickListener);
		relativeLayoutPrivacy.setOnClickListener(onClickListener);
		relativeLayoutTermsOfUse.setOnClickListener(onClickListener);

		
    	TextView termsOfUseIcon  = (TextView)findViewById(R.id.textViewTermsOfUseIcon);
		termsOfUseIcon.setTypeface(custom_font);    	
		TextView privacyIcon  = (TextView)findViewById(R.id.textViewPrivacyIcon);
		privacyIcon.setTypeface(custom_font);
		TextView thirdPartyIcon  = (TextView)findViewById(R.id.textViewThirdPartyIcon);
		thirdPartyIcon.setTypeface(custom_font);

	}
	/**
	 * As a field initializer this runs at construction, before onCreate, so the listener already
	 * exists when the rows are wired to it.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
        
		// Kept on the listener and overwritten by each matching tap; only url is reset per click.
		private String title;

		public void onClick(View v) { 
			// Stays null for any id without a case, and a null url skips the launch below.
			String url = null; 
			switch (v.getId()) {
			case R.id.relativeLayoutPrivacy:
				url = "http://studio.example/privacypolicy.html";
				title = "Privacy Policy";
				break;
			case R.id.relativeLayoutTermsOfUse:
				url = "http://studio.example/terms.html";
				title = "Terms of Service";
				break;
			case R.id.relativeLayoutContactus:
				url = "http://www.studio.example";
				title = "Sample Studio";
				break;
			default:
				break;
			}

			if(url != null) {
				// The extras travel under the keys "URL" and "TITLE", so the receiving activity
				// has to read exactly these keys.
				Intent intent = new Intent(getApplicationContext(), WebViewCommon.class); 
				intent.putExtra("URL", url);
				intent.putExtra("TITLE", title);
				startActivity(intent);
			}
		}        
	};
}
