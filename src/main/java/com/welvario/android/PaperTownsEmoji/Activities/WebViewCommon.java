package com.welvario.android.PaperTownsEmoji.Activities;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.welvario.android.PaperTownsEmoji.R;

/**
 * Shows the page of the "URL" extra under the "TITLE" extra; the back bar closes it.
 */
public class WebViewCommon extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view_common);

		int secondaryColor_tab = getResources().getColor(R.color.theme_text_color_tab);
		findViewById(R.id.relativeLayoutBackBar).setBackgroundColor(getResources().getColor(R.color.theme_primary_color));
		TextView textBackIcon = (TextView) findViewById(R.id.textViewBackButton);
		textBackIcon.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/zz_gizmo.ttf"));
		textBackIcon.setTextColor(secondaryColor_tab);
		// The title stands beside the back icon and closes the page too.
		TextView textTitle = (TextView) findViewById(R.id.textViewBackButton2);
		textTitle.setTextColor(secondaryColor_tab);
		textTitle.setText(getIntent().getStringExtra("TITLE"));

		View.OnClickListener back = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		textBackIcon.setOnClickListener(back);
		textTitle.setOnClickListener(back);

		WebView webView = (WebView) findViewById(R.id.webView);
		// Links open inside this page rather than in a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("URL"));
	}
}
