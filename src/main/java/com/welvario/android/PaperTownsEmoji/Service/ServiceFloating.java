package com.welvario.android.PaperTownsEmoji.Service;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welvario.android.PaperTownsEmoji.HttpService.MyThread;
import com.welvario.android.PaperTownsEmoji.R;
import com.welvario.android.PaperTownsEmoji.Sticker.NewStickerActivity;
import com.welvario.android.PaperTownsEmoji.Utilities.ServiceUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Draws a draggable icon over other apps while a chat app is in front, and opens
 * NewStickerActivity on tap. A 500 ms poll shows or hides it through this service's own
 * broadcasts.
 */
public class ServiceFloating extends Service {
	
	/**
	 * Notification ID used by createNotification. Posting again with it replaces the earlier
	 * notification.
	 */
	public static int ID_NOTIFICATION = 2018;
	/**
	 * Create registerReceiver reference to Show and Hide the icon above chatapp
	 */
	private Boolean chatHeadOpen = false;
	private String SHOWICON = null;
	private String HIDEICON = null;
	List listCity;
	ArrayList<String> myArray;
	protected boolean clicked;
	private ImageView chatHead;
	private WindowManager windowManager;
	ActivityManager am; 
	boolean mHasDoubleClicked = false;
	/**
	 * Time of the previous press, used for the 300 ms double-tap check.
	 */
	long lastPressTime = 0;
	/**
	 * Time of the last sticker launch. Taps within 2500 ms of it are ignored.
	 */
	long lastActivityLaunch = 0;
	/**
	 * Runs the 500 ms poll; cancelled in onDestroy, so a restarted service polls with a new one.
	 */
	private Timer timer;

	/**
	 * Any action other than SHOWICON counts as hide. The view event is stored only when the icon
	 * goes from hidden to shown, so the 500 ms poll doesn't log one event per tick.
	 */
	private BroadcastReceiver onBroadcast = new BroadcastReceiver() {
	     @Override
	     public void onReceive(Context context, Intent intent) {
	    	   String action = intent.getAction();
	    	   if(SHOWICON.equals(action)){	    		   
	    		   if (!chatHeadOpen)
	    		   {
	    			   String openedAppId = ServiceUtilities.getTopActivity(am);
		    		   Runnable runnable = new MyThread(getApplicationContext(), "chatIconViewed", 
		   		 			ServiceUtilities.getNameFromPack(openedAppId), MyThread.StoreDB);
		    		   	new Thread(runnable).start();
		   		 		ServiceUtilities.generateNoteOnSD("chatIconViewed:True\n");
	    		   }
	    		   // Set after the check above, so only the first SHOWICON of a visible stretch is
	    		   // recorded.
	    		   chatHeadOpen = true;
	    		   chatHeadShow(chatHead);
	    	   }
	    	   else{	    		   
	    		   if (chatHeadOpen)
	    			   ServiceUtilities.generateNoteOnSD("chatIconViewed:False\n");
	    		   chatHeadOpen = false;
	    		   chatHeadHide(chatHead);
	    	   }

	    }
	};
	
	

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	
		// Must be set before the receiver is registered, because it compares against SHOWICON.
		SHOWICON     = getPackageName() + "showIcon";
	 	HIDEICON     = getPackageName() + "hideIcon";
		ServiceUtilities.setUpApp(getResources(),getPackageName(), getApplicationContext());
		
		am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		
		/**
		* Broadcast Receiver to show or hide the floating bubble.
		*/
	    registerReceiver(
 		   onBroadcast, new IntentFilter(SHOWICON)
 		);
 	 
	 	 // Both actions go to the same receiver, registered once per filter.
	 	 registerReceiver(
 		   onBroadcast, new IntentFilter(HIDEICON)
 		);
	 	
	 	//Schedule task to be execute every 500ms, to get top activity.
	 	timer = new Timer();
		  // Runs on the Timer thread and only sends broadcasts. The receiver makes the view
		  // changes on the main thread.
		  TimerTask task = new TimerTask(){              
		    @Override
		    public void run(){                   
				 if (ServiceUtilities.chatmessangerOpenService(am, getApplicationContext()))
				 {
					getApplicationContext().sendBroadcast(new Intent(SHOWICON));
				 }
				 else
				 {
					 getApplicationContext().sendBroadcast(new Intent(HIDEICON));
				 }
				 
		     }
		  };                  
		  // First run at once, then every 500 ms.
		  timer.scheduleAtFixedRate(task,0,500);                                                                                                                                                                                        
		
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
	  
		chatHead = new ImageView(this);
 
	  //Set bubble icon
	  RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(10,10);
	  chatHead.setLayoutParams(layoutParams);
	  chatHead.setImageResource(R.drawable.main_icon_shadow);
	  
	  // Starts hidden. The first poll shows it if a chat app is in front.
	  chatHeadHide(chatHead);
	  
	  //Set floating bubble in the top right corner initially, set the size
	  WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
	  Display display = wm.getDefaultDisplay();
	  Point size = new Point();
	  display.getSize(size);
	  
	  // TYPE_PHONE draws over other apps. FLAG_NOT_FOCUSABLE leaves key input to the app
	  // underneath.
	  WindowManager.LayoutParams params= new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_PHONE,
	        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
	        PixelFormat.TRANSLUCENT);
	  // With RIGHT gravity, x is measured from the right edge, which is why dragging negates the
	  // horizontal delta below.
	  params.gravity = Gravity.TOP | Gravity.RIGHT;        
	  params.x = 0;
	  params.y = 100;
	  //Check orientation to set size correctly
      int _orientation = getResources().getConfiguration().orientation;
      // Square sized to a fifth of the shorter screen side, e.g. 1080x1920 portrait gives 216 px.
      if (_orientation == Configuration.ORIENTATION_LANDSCAPE) {
    	  params.height = size.y/5;
    	  params.width = size.y/5;
	  } else {
		  params.height = size.x/5;
		  params.width = size.x/5;
	  }

	  //this code is for dragging the chat head
	  windowManager.addView(chatHead, params);
	  try{
	  chatHead.setOnTouchListener(new View.OnTouchListener() {
		  private int initialX;
		  private int initialY;
		  private float initialTouchX;
		  private float initialTouchY;
		  // The same object given to addView, so edits here plus updateViewLayout move the icon.
		  private WindowManager.LayoutParams paramsF = params;

	   @Override
	   public boolean onTouch(View v, MotionEvent event) {
		   // Screen size is read on every event so the clamping follows rotation.
		   WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		   Display display = wm.getDefaultDisplay();
		   Point size = new Point();
		   display.getSize(size);
		 
		   switch (event.getAction()) {
	  case MotionEvent.ACTION_DOWN:
	    clicked = true;
	    long pressTime = System.currentTimeMillis();
	    // Two presses within 300ms count as a double tap
	    if(pressTime - lastPressTime <= 300) {
	    	mHasDoubleClicked = true;
	    }
	    else {
	         mHasDoubleClicked = false;  
	    }
	    lastPressTime = pressTime;

	    // Drag baseline: the window position and the raw touch point at press time.
	    initialX = this.paramsF.x;
	    initialY = this.paramsF.y;
	    initialTouchX = event.getRawX();
	    initialTouchY = event.getRawY();
	    break;
	  case MotionEvent.ACTION_UP:
	    // A release within 10 px of the start counts as a tap, undoing the false set by any small
	    // MOVE. clicked decides whether onClick launches.
	    if ((Math.abs(initialX - this.paramsF.x) <= 10 && Math.abs(initialY - this.paramsF.y)<= 10))
	    {
	        clicked = true;
	    }
	    else
	    {
	    	clicked = false;
	    }
	    initialTouchX = event.getRawX();
	    initialTouchY = event.getRawY();
	    break;
	  case MotionEvent.ACTION_MOVE:
	    clicked = false;
	    // Negated because x grows leftward from the right edge, e.g. dragging 30 px right from
	    // x=50 gives x=20.
	    this.paramsF.x = initialX + (int) (- (event.getRawX() - initialTouchX));
	    this.paramsF.y = initialY + (int) (event.getRawY() - initialTouchY);
	    
	    //Ensure it does not go out of the screen
	    if (this.paramsF.x< 0)
	    	this.paramsF.x = 0;
	    if (this.paramsF.y< 0)
	    	this.paramsF.y = 0;
	    if (this.paramsF.x>size.x)
	    	this.paramsF.x = size.x;
	    if (this.paramsF.y>size.y)
	    	this.paramsF.y = size.y;
	    
	    windowManager.updateViewLayout(chatHead, this.paramsF);
	    break;
	  default:
	    break;
	  }
	  // Returning false lets the view's own click handling run, so onClick still fires after
	  // ACTION_UP.
	  return false;
	  }
	 });
	  }
	  catch (Exception e){}
	  

	  //On click open the sticker activity
	  chatHead.setOnClickListener(new View.OnClickListener() { 
		
		@Override
		 public void onClick(View view) {
			if (clicked)
			{
				long launchTime = System.currentTimeMillis();
				// 2500 ms guard so repeated taps don't launch the activity again while it is
				// opening.
				if(launchTime-lastActivityLaunch >= 2500) {
					String openedAppId = ServiceUtilities.getTopActivity(am);
					Runnable runnable = new MyThread(getApplicationContext(), "chatIconClicked", 
				 			ServiceUtilities.getNameFromPack(openedAppId), MyThread.StoreDB);
					new Thread(runnable).start();
					chatHeadHide(view);
					lastActivityLaunch = System.currentTimeMillis();
	    		    Intent intent = new Intent(getApplicationContext(), NewStickerActivity.class);
	    		    intent.setPackage( getPackageName() );// Limits activities to same package

	    		    // NEW_TASK is required to start an activity from a Service. CLEAR_TASK
	    		    // replaces any existing sticker task.
	    		    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK );
	    		    
	    		    // The slide animation is used only on API 17 and above. Older releases start
	    		    // with no options.
	    		    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
	    			{
		    			Bundle animationBundle =
		    					ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.slide_in_up,
		    							R.anim.slide_in_down).toBundle();
		    			getApplication().startActivity(intent, animationBundle); 
	    			}
	    			else
	    				getApplication().startActivity(intent);
				}
			}
		}
	});
	  
	  
	  // Schedules a one-shot restart of this service 1 s after creation. Request code 1 matches
	  // onTaskRemoved, so both resolve to the same PendingIntent.
	  Intent restartService = new Intent(getApplicationContext(),
              this.getClass());
	  restartService.setPackage(getPackageName());
	  PendingIntent restartServicePI = PendingIntent.getService(
              getApplicationContext(), 1, restartService,
              PendingIntent.FLAG_ONE_SHOT);
      
	  ((AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE)).set(
	          AlarmManager.ELAPSED_REALTIME,
	          SystemClock.elapsedRealtime() + 1000,
	          restartServicePI);
	  
	}
	
	/**
	 * Posts an ongoing notification whose tap starts this service again.
	 */
	public void createNotification()
    {
        PendingIntent notifyPendingIntent;
        Intent notifyIntent = new Intent(getApplicationContext(),ServiceFloating.class);
        notifyPendingIntent = PendingIntent.getService(getApplicationContext(), 0, notifyIntent, 0);
 
        Notification notification = new Notification(R.drawable.main_icon_shadow,
                "Click to start service again",System.currentTimeMillis());
 
        notification.setLatestEventInfo(getApplicationContext(),
                "Start launcher",
                "Click to start service again",
                notifyPendingIntent);
 
        notification.flags |= Notification.FLAG_ONGOING_EVENT ;
        notification.flags |= Notification.FLAG_AUTO_CANCEL ;
 
        NotificationManager manager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(ID_NOTIFICATION, notification);
    }
	
	@Override
	  public void onDestroy() {
	    super.onDestroy();
	    timer.cancel();
	    unregisterReceiver(onBroadcast);

	    if (chatHead != null) windowManager.removeView(chatHead);
		
		// Starts itself again on destroy unless "isServiceOn" is false. A missing preference
		// counts as true.
		Boolean isServiceOn = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("isServiceOn", true);
		if (isServiceOn)
	    {
			Intent restartIntent = new Intent(getApplicationContext(),ServiceFloating.class);
			getApplicationContext().startService(restartIntent);
	    }
	  }
	 
	 @Override
	 public int onStartCommand(Intent intent, int flags, int startId) {
	   // START_STICKY asks the system to recreate the service after it is killed, with a null
	   // intent.
	   return START_STICKY;
	 }

	/**
	 * Removing the task schedules the same 1 s restart alarm as onCreate.
	 */
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		
		Intent restartService = new Intent(getApplicationContext(),
                this.getClass());
		restartService.setPackage(getPackageName());
		PendingIntent restartServicePI = PendingIntent.getService(
                getApplicationContext(), 1, restartService,
                PendingIntent.FLAG_ONE_SHOT);
        
		((AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE)).set(
                AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + 1000,
                restartServicePI);
	}
	
	/**
	 * Zero duration, so GONE is applied in onAnimationEnd right after the call.
	 */
	public void chatHeadHide(final View view){
		view.animate().translationX(-100).alpha(0).setDuration(0)
	     .setListener(new AnimatorListenerAdapter() {
	          @Override
	          public void onAnimationEnd(Animator animation)
	          {
	            view.setVisibility(View.GONE);
	          }
	      }); 
	}
	
	/**
	 * Setting a new listener replaces the hide listener, which would otherwise set GONE again at
	 * the end of this animation.
	 */
	public void chatHeadShow(final View chatHead){		
		chatHead.animate().translationX(0).alpha(255).setDuration(0)
	     .setListener(new AnimatorListenerAdapter() {
			 @Override
	          public void onAnimationStart(Animator animation)
	          {
	            chatHead.setVisibility(View.VISIBLE);
	          }
		 });
	}
	
}
