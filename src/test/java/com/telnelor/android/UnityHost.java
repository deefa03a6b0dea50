/*
 * Each step is either a user action (switching a provider on or off, pressing back, returning from
 * Settings) or one call into the plug-in, and after every step report() prints what was newly
 * started or shown. The fields screen and settings carry the open location screen and its pending
 * settings intent from one step to the next. report() fills them, back and return need them, and
 * closeScreen() clears them. Before each plug-in call, and at the end, the open screen is run
 * through to destroy, so its lifecycle messages print before the next call's output.
 */
package com.telnelor.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Plays the game's part for the plug-in, as Unity, its scripts and its user would: starts the
 * game's activity, then runs the steps of -Dcalls="STEP; STEP; ..." in order (see README.md).
 * Surefire's normal run leaves it out; -Dtest=UnityHost starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {

	private ActivityControl game;
	private ActivityController<LocationServiceControl> screen;
	private Intent settings;
	private int toasts;

	@Test
	public void run() throws Exception {
		// Both providers start switched on, so a run only needs gps or network steps to turn one
		// off.
		game = Robolectric.buildActivity(ActivityControl.class).setup().get();
		provider(LocationManager.GPS_PROVIDER, "on");
		provider(LocationManager.NETWORK_PROVIDER, "on");
		// With no calls property the split gives one empty step, which is skipped.
		for (String step : System.getProperty("calls", "").split(";")) {
			step = step.trim();
			String call = step.split(" ")[0];
			// The call is the first word and the rest is its argument: for "ShowToast hi there 1"
			// the call is ShowToast and rest is "hi there 1".
			String rest = step.substring(call.length()).trim();
			String returned = null;
			if (step.isEmpty()) {
				continue;
			} else if (call.equals("gps")) {
				provider(LocationManager.GPS_PROVIDER, rest);
			} else if (call.equals("network")) {
				provider(LocationManager.NETWORK_PROVIDER, rest);
			} else if (call.equals("back") && screen == null || call.equals("return") && settings == null) {
				throw new IllegalStateException(call + ": no location screen or settings are open");
			} else if (call.equals("back")) {
				screen.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				// Both down and up are sent, as a full key press.
				screen.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			} else if (call.equals("return")) {
				shadowOf(screen.get()).receiveResult(settings, Activity.RESULT_CANCELED, null);
			} else {
				// The previous screen is finished off before the call, so the call never meets a
				// half-open screen from an earlier step.
				closeScreen();
				returned = call(call, rest);
			}
			report();
			if (returned != null) {
				System.out.println("returned " + returned);
			}
		}
		closeScreen();
	}

	/** Makes one call of the game's scripts; gives what it returns, if anything. */
	private String call(String call, String rest) throws Exception {
		if (call.equals("DoSthInAndroid")) {
			ActivityControl.DoSthInAndroid();
		} else if (call.equals("EnableLocationPopup")) {
			ActivityControl.EnableLocationPopup();
		} else if (call.equals("CheckLocationService")) {
			ActivityControl.CheckLocationService();
		} else if (call.equals("ShowToast")) {
			int last = rest.lastIndexOf(' ');
			// The text runs up to the last space, so it may itself hold spaces: "hi there 1" gives
			// the text "hi there" and duration 1.
			ActivityControl.ShowToast(rest.substring(0, last), Integer.parseInt(rest.substring(last + 1)));
		} else if (call.equals("saveImageToGallery")) {
			String path = ActivityControl.saveImageToGallery(Files.readAllBytes(Paths.get(rest)));
			// The saved path is printed together with the length of the file written there.
			return path + " " + new File(path).length();
		} else if (call.equals("Helper.DoSthInAndroid")) {
			Helper.DoSthInAndroid();
		} else if (call.equals("Helper.isLocationEnabled")) {
			return String.valueOf(Helper.isLocationEnabled(game));
		} else if (call.equals("Helper.CheckGpsStatus")) {
			new Helper().CheckGpsStatus();
		} else {
			throw new IllegalArgumentException("unknown step: " + call + " " + rest);
		}
		return null;
	}

	/** The user switches a location provider on or off in Settings. */
	private void provider(String name, String state) {
		LocationManager locationManager = (LocationManager) game.getSystemService(Context.LOCATION_SERVICE);
		// Any word other than "on" switches the provider off.
		shadowOf(locationManager).setProviderEnabled(name, state.equals("on"));
	}

	/** Prints what the plug-in started or showed; builds and starts the location screen it opened. */
	private void report() {
		// Robolectric keeps one list of started activities, so the screen's settings intent shows here too.
		for (Intent intent; (intent = shadowOf(game).getNextStartedActivity()) != null; ) {
			if (intent.getComponent() == null) {
				System.out.println("started " + intent.getAction());
				// An intent with no component is the settings action. It is kept only while a
				// screen is open, so the settings that Helper.isLocationEnabled starts from the
				// game itself give return nothing to answer.
				settings = screen != null ? intent : null;
			} else {
				System.out.println("started " + intent.getComponent().getClassName());
				// The screen is built from the started intent and brought to started; later steps
				// move it on.
				screen = Robolectric.buildActivity(LocationServiceControl.class, intent).create().start();
			}
		}
		// toasts counts the toasts already reported. Only the latest is printed, so when two
		// toasts appear in one step only the second is printed.
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			boolean isLong = ShadowToast.getLatestToast().getDuration() == Toast.LENGTH_LONG;
			System.out.println("toast \"" + ShadowToast.getTextOfLatestToast() + "\" " + (isLong ? "long" : "short"));
		}
	}

	/** The location screen goes through the rest of its life before the game's next call. */
	private void closeScreen() {
		if (screen != null) {
			// Destroying the screen lets its remaining lifecycle messages print at this point.
			screen.resume().pause().stop().destroy();
			screen = null;
			// The pending settings intent belonged to the closed screen, so it is dropped with it.
			settings = null;
		}
	}
}
