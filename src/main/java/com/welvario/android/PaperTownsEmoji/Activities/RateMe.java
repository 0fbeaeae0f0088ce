package com.welvario.android.PaperTownsEmoji.Activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.welvario.android.PaperTownsEmoji.HttpService.MyThread;
import com.welvario.android.PaperTownsEmoji.R;
import com.welvario.android.PaperTownsEmoji.Utilities.AppRater;
import com.welvario.android.PaperTownsEmoji.Utilities.BlurBuilder;

/**
 * A rating control over the blurred home screen that BlurBuilder kept. A rating is logged, then a
 * high one opens the app's store page and a low one the feedback screen.
 */
public class RateMe extends Activity {
	/**
	 * Ratings from this one up open the store page.
	 */
	private static final int HIGH_RATING = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rate_me);
		((ImageView) findViewById(R.id.imageViewBlur)).setImageBitmap(BlurBuilder.screenshot);

		RatingBar ratingBar = (RatingBar) findViewById(R.id.ratingBar);
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
				int stars = Math.round(rating);
				Runnable r = new MyThread(getApplicationContext(), "ratingDone", String.valueOf(stars), MyThread.StoreDB, null, null, "APP");
				new Thread(r).start();
				if (stars >= HIGH_RATING) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppRater.STORE_LINK + getPackageName())));
				}
				else {
					startActivity(new Intent(getApplicationContext(), Feedback.class));
				}
				finish();
			}
		});

		findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Runnable r = new MyThread(getApplicationContext(), "ratingCancel", null, MyThread.StoreDB, null, null, "APP");
				new Thread(r).start();
				finish();
			}
		});
	}
}
