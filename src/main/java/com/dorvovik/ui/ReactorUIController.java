package com.dorvovik.ui;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.dorvovik.Console;
import com.dorvovik.Re4ctorActivity;
import com.dorvovik.ReactorController;
import com.dorvovik.ReactorSection;
import com.dorvovik.content.DisplayableObject;
import com.dorvovik.ui.controller.Re4ctorViewController;

import java.util.ArrayList;

/**
 * The stack of screens (view controllers). The top one is what the root activity shows; while
 * there is no activity the stack is kept, and the activity shows its top when it is created.
 * Also owns the busy overlay of the __load and __unload macros.
 */
public class ReactorUIController {

	private final ReactorController controller;
	private final ArrayList<Re4ctorViewController> stack = new ArrayList<Re4ctorViewController>();
	private UserInterface currentUI;
	private View busyOverlay;

	public ReactorUIController(ReactorController controller) {
		this.controller = controller;
	}

	public static int getNextUniqueViewId() {
		return View.generateViewId();
	}

	public Re4ctorViewController getCurrentViewController() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1);
	}

	/** The user interface shown last. */
	public UserInterface getCurrentUI() {
		return currentUI;
	}

	public void dumpUiStack() {
		Console.println("UI stack, " + stack.size() + " view controllers:");
		for (int i = stack.size() - 1; i >= 0; i--) {
			Re4ctorViewController vc = stack.get(i);
			Console.println("  " + i + ": " + vc.getClass().getSimpleName() + " " + vc.getObject());
		}
	}

	/** Shows object through the installed UI factory; returns its user interface, or null when none supports it. */
	public UserInterface show(DisplayableObject object, ReactorSection section) {
		UserInterface ui = controller.getUIFactory().createUserInterface(object, section);
		if (ui == null) {
			Console.println("No user interface for " + object);
			return null;
		}
		currentUI = ui;
		if (ui instanceof Re4ctorViewController) {
			pushViewController((Re4ctorViewController) ui);
		}
		return ui;
	}

	public void pushViewController(Re4ctorViewController vc) {
		Re4ctorViewController old = getCurrentViewController();
		stack.add(vc);
		currentUI = vc;
		setScreen(vc, old, Re4ctorActivity.TRANSITION_NEXT);
	}

	/** Returns to the previous screen; false when there is none. */
	public boolean back() {
		if (stack.size() < 2) {
			return false;
		}
		Re4ctorViewController old = stack.remove(stack.size() - 1);
		Re4ctorViewController vc = getCurrentViewController();
		currentUI = vc;
		setScreen(vc, old, Re4ctorActivity.TRANSITION_PREVIOUS);
		return true;
	}

	private void setScreen(final Re4ctorViewController show, final Re4ctorViewController hide, final String transition) {
		final Re4ctorActivity activity = controller.rootActivity;
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			public void run() {
				activity.setScreen(show, hide, transition);
			}
		});
	}

	/** Covers the screen with a progress indicator that takes all touches. */
	public void showBusy() {
		Re4ctorActivity activity = controller.rootActivity;
		if (activity == null || (busyOverlay != null && busyOverlay.getParent() != null)) {
			return;
		}
		FrameLayout overlay = new FrameLayout(activity);
		overlay.setBackgroundColor(Color.argb(128, 0, 0, 0));
		overlay.setClickable(true);
		overlay.addView(new ProgressBar(activity), new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		activity.addContentView(overlay, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		busyOverlay = overlay;
	}

	public void hideBusy() {
		if (busyOverlay != null && busyOverlay.getParent() != null) {
			((ViewGroup) busyOverlay.getParent()).removeView(busyOverlay);
		}
		busyOverlay = null;
	}
}
