/*
 * Hosts the framework's whole UI in one Android activity. On creation it starts the framework and
 * shows either the current view controller or a splash image. Controller views are then swapped
 * inside a ReactorViewFlipper, with an optional slide animation. Lifecycle callbacks, new intents,
 * menu events and permission results are each passed to the hook manager as a named hook with a
 * params map. Activities started through startActivityWithListener get increasing request codes,
 * and their listeners are kept in a map keyed by code, saved to the instance state bundle and
 * restored in onCreate. The static requested orientation is read in onCreate while it is still -1.
 */
package com.dorvovik;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorvovik.ui.controller.Re4ctorViewController;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

public class Re4ctorActivity extends AppCompatActivity {

	/**
	 * Transition names accepted by setScreen. A null transition or TRANSITION_NONE leaves
	 * doEffects true, so the flipper's animations are cleared and no slide runs.
	 */
	public static final String TRANSITION_NONE = "none";
	public static final String TRANSITION_NEXT = "next";
	public static final String TRANSITION_PREVIOUS = "previous";
	
	/**
	 * Flipper holding the controller views. It is null until the first setScreen call and becomes
	 * null again in onDestroy, so the next setScreen builds a new one.
	 */
	public ReactorViewFlipper mainActivityView = null;
	/** To keep track if the view controller view or splashscreen view is visible
	 */
	protected boolean isSplashScreenVisible = false;
	
	/**
	 * Static, so it outlives a recreated activity instance; -1 means no value has been captured
	 * yet.
	 */
	protected static int initialRequestedOrientation = -1;

	/**
	 * Pending result listeners keyed by request code. An entry is removed when its result arrives,
	 * so each listener fires at most once.
	 */
	private HashMap<Integer, ActivityResultListener> resultListeners = new HashMap<Integer, ActivityResultListener>();
	/**
	 * Next request code to hand out. It is raised in onCreate past any restored code so a new
	 * request never reuses a pending one.
	 */
	private int currentRequestCode = 100;
	
	/**
	 * Makes the intent's data URI fire appOpenURL only once per intent; onNewIntent resets it to
	 * false for the replacing intent.
	 */
	private boolean hasFiredIntentURI = false;
	

	/**
	 * The framework is initialised first because the config and controllers read below depend on
	 * it. requestWindowFeature must run before setScreen or showSplashScreen calls setContentView,
	 * since Android rejects window features requested after content is set.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Initialize Re4ctor if it isn't running yet
		if (!Re4ctorApplication.currentApp.isRe4ctorRunning()) {
			Re4ctorApplication.currentApp.initRe4ctor();
		}
		
		Console.println("onCreate");
		// Registered as root activity before any view is shown, so framework code reached from
		// setScreen and from the hooks can find this instance.
		ReactorController.reactorController.setRootActivity(this);
		
		// Setup window settings
		
		if (initialRequestedOrientation == -1) {
			initialRequestedOrientation = getRequestedOrientation();
		}		
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		if (Re4ctorApplication.currentApp.getRe4ctorConfig().isCustomTitleEnabled()) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		
		if (!Re4ctorApplication.currentApp.getRe4ctorConfig().isStatusBarEnabled()) {
		      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
		                           WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		// Should we show the old view controller or the splash screen?
		Re4ctorViewController vc = ReactorController.reactorController.uiController.getCurrentViewController();
		// A controller still held by the UI controller, for example after the activity is
		// recreated, is reattached at once with no transition instead of showing the splash.
		if (vc != null) {
			// we got previous data, show it immediately
			Console.println("Showing old view controller");
			setScreen(vc, null, Re4ctorActivity.TRANSITION_NONE);
		} else {
			Console.println("Showing splash screen");
			showSplashScreen();
		}
		
		
		super.onCreate(savedInstanceState);
		
		// Started only after the content view is in place and super.onCreate has run.
		Re4ctorApplication.currentApp.startRe4ctor();
		
		// Clean up any recording temp files not deleted from previous use
		deleteTempFiles();
		
		// Did we get a bundle?
		if (savedInstanceState != null) {
			// Reads back the request codes written by onSaveInstanceState, then each listener
			// stored under "ActivityResultListener#" plus its code.
			int[] ids =  savedInstanceState.getIntArray("ActivityResultListeners");
			for (int i = 0; i < ids.length; i++) {	
				Serializable savedListener = savedInstanceState.getSerializable("ActivityResultListener#"+ids[i]);
				if (savedListener != null) {
					ActivityResultListener listener = (ActivityResultListener) savedListener;
					// Restored listeners get the current view controller, so they can link back to
					// live objects that a deserialized copy does not carry.
					listener.handlePostDeserialize(ReactorController.reactorController.uiController.getCurrentViewController());
					resultListeners.put(ids[i], listener);
					// Keeps new codes past restored ones; for example, restored codes 100 and 103
					// leave currentRequestCode at 104.
					currentRequestCode = Math.max(currentRequestCode, ids[i] + 1);
				}
			}
		}
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("activity", this);
		params.put("intent", getIntent());
		
		Re4ctorApplication.currentApp.reactorController.getHookManager().throwHook("activityOnCreate", params);
	}
	
	/**
	 * Shows a centered image resource on the given background color as the splash screen
	 */
	public void showSplashScreen(int imageResource, int backgroundColor) {
		// The image is centred unscaled on a full-screen background colour. The flag set below
		// makes the back key exit the app until setScreen clears it.
		ImageView image = new ImageView(this);
		image.setBackgroundColor(backgroundColor);
		image.setScaleType(ImageView.ScaleType.CENTER);
		image.setImageResource(imageResource);
		setContentView(image);
		isSplashScreenVisible = true;
	}
	
	protected void onStart() {
		Console.println("onStart");
		super.onStart();
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("activity", this);
		params.put("intent", getIntent());
		
		Re4ctorApplication.currentApp.reactorController.getHookManager().throwHook("activityOnStart", params);
	}
	protected void onRestart() {
		Console.println("onRestart");
		super.onRestart();

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("activity", this);
		
		Re4ctorApplication.currentApp.reactorController.getHookManager().throwHook("activityOnRestart", params);
	}
	protected void onResume() {
		Console.println("onResume");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("activity", this);
		params.put("intent", getIntent());
		
		Re4ctorApplication.currentApp.reactorController.getHookManager().throwHook("activityOnResume", params);		

		// The application is told about the resume before super.onResume and before the URI and
		// section handling below.
		Re4ctorApplication.currentApp.onActivityResume(this);
		
		super.onResume();
		// The URI is fired on resume rather than in onCreate, so it also reaches a running
		// activity after onNewIntent swaps the intent.
		if (!hasFiredIntentURI) {
			
			Uri uri = getIntent().getData();
			if (uri != null) {
				params = new HashMap<String, Object>();
				params.put("uri", uri);
				params.put("activity", this);
				Re4ctorApplication.currentApp.reactorController.getHookManager().throwHook("appOpenURL", params);				
			}
			hasFiredIntentURI = true;
		}
		// The current section, if any, also gets an activityOnResume target call after the
		// activityOnResume hook.
		if (Re4ctorApplication.currentApp.reactorController.getCurrentSection() != null) {
			Re4ctorApplication.currentApp.reactorController.getCurrentSection().invokeTarget("activityOnResume");				
		}
	}
	
	protected void onPostResume() {
		Console.println("onPostResume");
		super.onPostResume();
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("activity", this);
		params.put("intent", getIntent());
		
		Re4ctorApplication.currentApp.reactorController.getHookManager().throwHook("activityOnPostResume", params);		
	}
	@Override
	protected void onPause() {
		Console.println("onPause");

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("activity", this);

		Re4ctorApplication.currentApp.reactorController.getHookManager().throwHook("activityOnPause", params);		
		// Denied certificates are forgotten on each pause, so those decisions last only while the
		// activity stays in the foreground.
		Re4ctorApplication.currentApp.reactorController.getSecurityHandler().resetDeniedCertificates();
		Re4ctorApplication.currentApp.onActivityPause(this);
		super.onPause();
	}
	@Override
	protected void onStop() {
		Console.println("onStop");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("activity", this);

		Re4ctorApplication.currentApp.reactorController.getHookManager().throwHook("activityOnStop", params);		
		
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		Console.println("onDestroy");
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("activity", this);

		Re4ctorApplication.currentApp.reactorController.getHookManager().throwHook("activityOnDestroy", params);		
		
		// Remove all views in flipper
		if (mainActivityView != null) {
			// Detaching all controller views here lets them be added to a new flipper when the
			// activity is recreated; setScreen still copes with a view whose old parent survived.
			mainActivityView.removeAllViews();
			mainActivityView = null;
		}
		
		// Delete any temp files we may have used for recording
		deleteTempFiles();
		
		super.onDestroy();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Console.println("key pressed: "+keyCode);
		// Handle back
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Are we showing the splash screen
			if (isSplashScreenVisible) {
				// Back on the splash screen exits the app; otherwise the event is left to the
				// current view controller.
				ReactorController.reactorController.exitApp();
			}

			// Otherwise, notify current view controller
			Re4ctorViewController vc = ReactorController.reactorController.uiController.getCurrentViewController();
			if (vc != null) {
				vc.backSelected();
			}
			// Returning true consumes back, so the activity does not finish by default; the
			// controller decides what back means.
			return true;
		}
		// Handle menu
		else if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_S) {
			// The S key dumps the UI stack, then falls through to return false so the key still
			// gets default handling.
			ReactorController.reactorController.uiController.dumpUiStack();
		}
		return false;
	}  
	
	protected void onNewIntent(Intent intent) {
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("activity", this);
		params.put("intent", intent);
		
		Re4ctorApplication.currentApp.reactorController.getHookManager().throwHook("activityOnNewIntent", params);		
	
		super.onNewIntent(intent);
		// setIntent makes getIntent in onResume see the new intent, and the reset flag lets its
		// URI fire appOpenURL on the next resume.
		setIntent(intent);
		hasFiredIntentURI = false;
	}
	
	/**
	 * Switches the visible controller in this callback order: viewWillDisappear on the old
	 * controller, viewWillAppear on the new one, the view swap, viewDidAppear, then
	 * viewDidDisappear. vcToShow must not be null; vcToHide may be null, for example on the first
	 * screen.
	 */
	public void setScreen(Re4ctorViewController vcToShow, Re4ctorViewController vcToHide, String transition) {
		
		// Set screen
		View newView = vcToShow.getView();
		
		// Announce changes
		if (vcToHide != null) {
			vcToHide.viewWillDisappear();
		}
		vcToShow.viewWillAppear();
		
		// Create the view flipper the first time 
		// to take advantage of the animation effects
		if (mainActivityView == null) {
			// The first call creates the flipper and makes it the content view, so no transition
			// is applied to the first screen.
			mainActivityView = new ReactorViewFlipper(this);
			try {
				mainActivityView.addView(newView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
				setContentView(mainActivityView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			} catch(IllegalStateException e) {
				// The view may still have an old view flipper as parent,
				// so remove it from that parent first
				Console.println("Controller view still had an old view flipper set as parent, removing the old parent view...");
				// addView throws IllegalStateException when the view already has a parent. The
				// parent is taken to be the flipper from an earlier activity instance; the view is
				// detached from it and then added again.
				ReactorViewFlipper oldViewFlipper = (ReactorViewFlipper) newView.getParent();
				oldViewFlipper.removeView(newView);
				mainActivityView.addView(newView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
				setContentView(mainActivityView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			}
		} else {
			
			// Before we add a new view, if there is no style for any of the 2 involved VCs, we can remove all views
			if (vcToHide != null && vcToHide.getSection().getStyleString("transition", vcToHide.getStyleClass(), "none").equals("none")
				&& vcToShow.getSection().getStyleString("transition", vcToShow.getStyleClass(), "none").equals("none")) {
				
				// Remove all old views
				mainActivityView.removeAllViews();
			}
			
			// Any clearing above happens before this add. A style of "none", which is also the
			// default, on both the shown and the hidden controller removes all old views first,
			// leaving the new view as the only child.
			mainActivityView.addView(newView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			
			// Stays true when no slide is run, and then the flipper's animations are cleared so a
			// later add or remove is not animated.
			boolean doEffects = true;
			
			// Use view flipper animation to advance the controller
			if (transition != null && !transition.equals(Re4ctorActivity.TRANSITION_NONE)) {
				
				// Going forward reads the SLIDE style from the incoming controller; going back
				// reads it from the outgoing one. So a controller styled SLIDE slides in from the
				// right when pushed and slides out to the right when left.
				if (transition.equals(Re4ctorActivity.TRANSITION_NEXT)) {
					// Check if there is a transition effect for advancing
					String transitionStyle = vcToShow.getSection().getStyleString("transition", vcToShow.getStyleClass(), "none");
					if (transitionStyle.equals("SLIDE")) {
						mainActivityView.setInAnimation(inFromRightAnimation());
						mainActivityView.setOutAnimation(outToLeftAnimation());
						// The new view was appended last, so showNext moves the flipper onto it
						// with the animations set just above.
						mainActivityView.showNext();
						doEffects = false;
					}
				} else if (transition.equals(Re4ctorActivity.TRANSITION_PREVIOUS)) {
					// Check if there is a transition effect for going back
					if (vcToHide != null) {
						String transitionStyle = vcToHide.getSection().getStyleString("transition", vcToHide.getStyleClass(), "none");
						if (transitionStyle.equals("SLIDE")) {
							mainActivityView.setInAnimation(inFromLeftAnimation());
							mainActivityView.setOutAnimation(outToRightAnimation());
							mainActivityView.showPrevious();
							doEffects = false;
						}
					} else {
						doEffects = false;
					}
				} 
			} 
			
			if (doEffects) {
				mainActivityView.setInAnimation(null);
				mainActivityView.setOutAnimation(null);
			}
			// The outgoing view is removed once the new one is shown. When shown and hidden are
			// the same controller, its view is kept.
			if ((vcToHide != null) && (vcToShow != vcToHide)) {
				mainActivityView.removeView(vcToHide.getView());
			}
		}
		
		// Cleared on every switch, so back goes to the controller instead of exiting the app.
		isSplashScreenVisible = false;
		
		// Announce changes
		vcToShow.viewDidAppear();
		if (vcToHide != null) {
			vcToHide.viewDidDisappear();
		}		
	}
	
	/**
	 * Restores the orientation captured in onCreate, which is shared by every instance through the
	 * static field.
	 */
	public void resetToInitialRequestedOrientation() {
		this.setRequestedOrientation(initialRequestedOrientation);		
	}
	
	public int getInitialRequestedOrientation() {
		return initialRequestedOrientation;
	}
	
	
	/**
	 * The recorder class is found by name and its no-argument static deleteTempFiles is invoked.
	 * Any Throwable, including a missing class or method, is only logged, so onCreate and
	 * onDestroy carry on.
	 */
	public void deleteTempFiles() {
		// Delete any temp files we may have used for recording; the recorder class is looked up at runtime
		try {
			Class<?> reactorVideoRecorderViewClazz = Class.forName("com.dorvovik.ui.view.ReactorVideoRecorderView");
			Method deleteTempFilesMethod = reactorVideoRecorderViewClazz.getMethod("deleteTempFiles", null);
			deleteTempFilesMethod.invoke(null, null);
		} catch(Throwable t) {
			Console.println("Could not delete temp video files, probably running on old Android version");
		}
	}
	
	public int startActivityWithListener(Intent intent, ActivityResultListener listener) {
		// Request codes start at 100 (or past the restored listeners' codes) and go up by one per
		// call, for example 100 and then 101, so pending listeners never share a key.
		int requestCode = currentRequestCode++;
		// Stored before the activity starts, so the result can always find its listener. The
		// returned code lets the caller match later events.
		resultListeners.put(requestCode, listener);
		startActivityForResult(intent, requestCode);
		return requestCode;
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A result with an unknown code, or one already delivered, finds no listener and is
		// ignored. A listener that throws is logged, so one failing listener does not break the
		// activity.
		final ActivityResultListener listener = resultListeners.remove(requestCode);
		if (listener != null) {
			try {
				listener.onActivityResult(requestCode, resultCode, data);
			} catch(Throwable t) {
				Console.println("Could not perform onActivityResult", t);
			}
		}
	}
	
	/**
	 * Each pending listener is stored as a Serializable under "ActivityResultListener#" plus its
	 * code, and all the codes go in one int array that onCreate reads back.
	 */
	protected void onSaveInstanceState  (Bundle outState) {
		
		// Save the pending activity result listeners
		int[] ids = new int[resultListeners.keySet().size()]; 
		int i = 0;
		for (Iterator<Entry<Integer, ActivityResultListener>> it = resultListeners.entrySet().iterator(); it.hasNext();) {
			Entry<Integer, ActivityResultListener> entry = it.next();
			Integer id = entry.getKey();
			ActivityResultListener listener = entry.getValue();
			outState.putSerializable("ActivityResultListener#"+id, listener);
			ids[i++] = id;
		}
		outState.putIntArray("ActivityResultListeners", ids);
		
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Context menu creation and selection are handed to the current view controller, which builds
	 * and handles the items.
	 */
	@Override
	public void onCreateContextMenu (ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Pass on this event to the current view controller
		ReactorController.reactorController.uiController.getCurrentViewController().onCreateContextMenu(menu, v, menuInfo);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Pass on this event to the current view controller
		return ReactorController.reactorController.uiController.getCurrentViewController().onContextItemSelected(item);
	}

    /**
     * Returning true lets the menu show. Its items come from the hook thrown in
     * onPrepareOptionsMenu, which Android calls before each display.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("menu", menu);
        params.put("activity", this);

        ReactorController.reactorController.getHookManager().throwHook("onPrepareOptionsMenu", params);

        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("menu_item", item);
        params.put("activity", this);

        ReactorController.reactorController.getHookManager().throwHook("onOptionsItemSelected", params);
        // Always reports the item as handled, whatever the hook listeners do.
        return true;
    }

	/**
	 * Slides in from one full parent width to the right to its place in 300 ms, speeding up as it
	 * goes. In a 1080 px wide parent it starts at x = 1080 and ends at 0.
	 */
	private Animation inFromRightAnimation() {
		Animation inFromRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT,
                0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        inFromRight.setDuration(300);
        inFromRight.setInterpolator(new AccelerateInterpolator());
        return inFromRight;
	}

    /**
     * Moves the old view from its place to one parent width to the left in 300 ms, paired with
     * inFromRightAnimation for forward moves.
     */
    private Animation outToLeftAnimation() {
        Animation outToLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        outToLeft.setDuration(300);
        outToLeft.setInterpolator(new AccelerateInterpolator());
        return outToLeft;
    }

    /**
     * Enters from one parent width to the left, paired with outToRightAnimation for backward
     * moves.
     */
    private Animation inFromLeftAnimation() {
        Animation inFromLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT,
                0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        inFromLeft.setDuration(300);
        inFromLeft.setInterpolator(new AccelerateInterpolator());
        return inFromLeft;
    }

    /**
     * Moves the old view one parent width to the right in 300 ms with the same accelerating curve.
     */
    private Animation outToRightAnimation() {
        Animation outToRight = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        outToRight.setDuration(300);
        outToRight.setInterpolator(new AccelerateInterpolator());
        return outToRight;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Console.println("onRequestPermissionsResult");
        // The location manager, when present, sees permission results before the hook listeners
        // do.
        if (Re4ctorApplication.currentApp.reactorController.getLocationManager() != null)
            Re4ctorApplication.currentApp.reactorController.getLocationManager().onRequestPermissionsResult(requestCode, permissions, grantResults);

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("requestCode", requestCode);
        params.put("permissions", permissions);
        params.put("grantResults", grantResults);

        Re4ctorApplication.currentApp.reactorController.getHookManager().throwHook("onRequestPermissionsResult", params);

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

	/**
	 * Override this method if you want to customize the splash screen
	 */
	public void showSplashScreen() {
		// Default splash: the splash_logo drawable on the splash_background colour. getColor with
		// a theme argument needs API level 23 or later.
		showSplashScreen(R.drawable.splash_logo, getResources().getColor(R.color.splash_background, null));
	}

}
