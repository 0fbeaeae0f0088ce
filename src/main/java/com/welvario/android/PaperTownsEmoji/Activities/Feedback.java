/*
 * Collects feedback text and sends it to a MyThread runnable on a new background thread, with the
 * tag "feedback" and mode MyThread.StoreDB. This happens only when the field is non-empty and
 * SendAnalytics reports a network. Without a network a toast asks the user to check the
 * connection, and empty text does nothing.
 */
package com.welvario.android.PaperTownsEmoji.Activities;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvario.android.PaperTownsEmoji.HttpService.MyThread;
import com.welvario.android.PaperTownsEmoji.HttpService.SendAnalytics;
import com.welvario.android.PaperTownsEmoji.R;

public class Feedback extends Activity {
	private Typeface custom_font;
	protected void onCreate(Bundle savedInstanceState)  
	{
 		int secondaryColor_tab  = getResources().getColor(R.color.theme_text_color_tab); 

 		custom_font = Typeface.createFromAsset(getAssets(), "fonts/zz_gizmo.ttf");
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);		      	  

		RelativeLayout rlMain = (RelativeLayout)findViewById(R.id.relativeLayoutBackBar);
    	rlMain.setBackgroundColor(getResources().getColor(R.color.theme_primary_color));

		TextView textBackIcon = (TextView)findViewById(R.id.textViewBackButton);
		textBackIcon.setTypeface(custom_font);
		textBackIcon.setTextColor(secondaryColor_tab);
		TextView textBack = (TextView)findViewById(R.id.textViewBackButton2);
		textBack.setTextColor(secondaryColor_tab);

		//Back button
		textBackIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		textBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		Button buttonSubmit = (Button)findViewById(R.id.button1);
		buttonSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				EditText editText = (EditText) findViewById(R.id.editText1);
				
				
				// matches("") is true only for an empty string, so text made only of spaces, such
				// as " ", still gets sent.
				if(!editText.getText().toString().matches(""))
				{
					
				if (SendAnalytics.isNetworkAvailable(getApplicationContext()))
				{
					// Passes the application context, not the activity, so the runnable holds no
					// reference to this screen once it finishes.
					Runnable r = new MyThread(getApplicationContext(), "feedback", editText.getText().toString(), MyThread.StoreDB);
					new Thread(r).start();
					// Finishing before the toast is fine, because the toast uses the application
					// context and still shows after the screen closes.
					Feedback.this.finish();
					Toast.makeText(getApplicationContext(), "Thanks for your valuable feedback.", 1000).show();
				}
				else
				Toast.makeText(getApplicationContext(), "Please check your internet connection.", 1000).show();
				}	
			}	
		});
	}
}
