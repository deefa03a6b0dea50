/*
 * Robolectric tests that call the plug-in's static entry points on ActivityControl and Helper and
 * check what they produce: messages recorded in UnityPlayer.sent, activities started, toasts shown
 * and image files written. Each test first gets a fresh game activity and an empty message list.
 * The location tests switch the shadow LocationManager's providers and call an entry point. They
 * then build LocationServiceControl from the intent the game started and step it through its
 * lifecycle by hand, so each message can be tied to the lifecycle step that sent it.
 */
package com.telnelor.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Environment;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class PluginTest {

	private ActivityControl game;

	@Before
	public void startGame() {
		// setup() creates, starts and resumes the activity. sent is a static list, so without
		// clear() the messages of an earlier test could still be in it.
		game = Robolectric.buildActivity(ActivityControl.class).setup().get();
		UnityPlayer.sent.clear();
	}

	private void providers(boolean gps, boolean network) {
		// Both providers are always set explicitly, so a test never depends on the shadow's
		// default provider state.
		LocationManager locationManager = (LocationManager) game.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, network);
	}

	/** Builds the screen that the game just started, with that very intent, and starts it. */
	private ActivityController<LocationServiceControl> openScreen() {
		// getNextStartedActivity takes the intent off the shadow's queue, so each call sees the
		// next start only once.
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(LocationServiceControl.class.getName(), intent.getComponent().getClassName());
		// Built with the game's own intent, so the screen gets whatever extras the entry point put
		// in it; create().start() stops short of resume so each test drives the rest of the
		// lifecycle itself.
		return Robolectric.buildActivity(LocationServiceControl.class, intent).create().start();
	}

	@Test
	public void doSthInAndroidPrintsHello() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Output is captured with autoflush; the finally block restores System.out even if a call
		// throws, so later tests still print normally.
		System.setOut(new PrintStream(printed, true));
		try {
			ActivityControl.DoSthInAndroid();
			Helper.DoSthInAndroid();
		} finally {
			System.setOut(out);
		}
		assertEquals("hello from android\nhello from android\n", printed.toString());
	}

	@Test
	public void checkLocationServiceReportsGpsAndCloses() {
		for (boolean gps : new boolean[] { true, false }) {
			// GPS and network are always opposite, so the reported value can only follow GPS: the
			// first pass gives true and the second false.
			providers(gps, !gps);
			ActivityControl.CheckLocationService();
			ActivityController<LocationServiceControl> screen = openScreen();
			// The screen is already finishing right after start, before resume, so the check path
			// never asks the user for anything.
			assertTrue(screen.get().isFinishing());
			screen.resume().pause().stop();
		}
		// Each pass adds one GetLocationServiceEvent and one stop status, and no start status.
		assertEquals(Arrays.asList("code GetLocationServiceEvent true", "code LocationServiceScreenStatus stop",
				"code GetLocationServiceEvent false", "code LocationServiceScreenStatus stop"), UnityPlayer.sent);
	}

	@Test
	public void enableLocationPopupWithBothProvidersOnReportsTrueAtOnce() {
		providers(true, true);
		ActivityControl.EnableLocationPopup();
		ActivityController<LocationServiceControl> screen = openScreen();
		assertTrue(screen.get().isFinishing());
		// With both providers on, no settings screen is opened, and the screen is never stopped,
		// so the event is the only message.
		assertNull(shadowOf(screen.get()).getNextStartedActivity());
		assertEquals(Arrays.asList("code GetLocationServiceEvent true"), UnityPlayer.sent);
	}

	@Test
	public void enableLocationPopupWithAProviderOffOpensSettingsAndReportsGpsOnReturn() {
		for (boolean gps : new boolean[] { true, false }) {
			// Cleared on each pass because the assertion below covers one pass only.
			UnityPlayer.sent.clear();
			providers(gps, !gps);
			ActivityControl.EnableLocationPopup();
			ActivityController<LocationServiceControl> screen = openScreen();
			Intent settings = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
			assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
			screen.resume().pause().stop();
			// While it waits for the settings result, the screen survives a full stop without
			// finishing.
			assertFalse(screen.get().isFinishing());
			// The result code is canceled, yet the reported value still follows the GPS provider,
			// so the result code plays no part in it.
			shadowOf(screen.get()).receiveResult(settings, Activity.RESULT_CANCELED, null);
			screen.restart().resume().pause().stop();
			assertTrue(screen.get().isFinishing());
			// The event comes only after the result, between the first stop and the second stop,
			// and reports the GPS state as it stands on return.
			assertEquals(Arrays.asList("code LocationServiceScreenStatus start", "code LocationServiceScreenStatus stop",
					"code GetLocationServiceEvent " + gps, "code LocationServiceScreenStatus stop"), UnityPlayer.sent);
		}
	}

	@Test
	public void backKeyReportsGpsOnceAndCloses() {
		providers(false, true);
		ActivityControl.EnableLocationPopup();
		ActivityController<LocationServiceControl> screen = openScreen();
		// Cleared after the screen opens, so only what the back key causes is checked.
		UnityPlayer.sent.clear();
		screen.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.get().isFinishing());
		assertEquals(Arrays.asList("code GetLocationServiceEvent false"), UnityPlayer.sent);
	}

	@Test
	public void saveImageToGalleryWritesTimestampedJpegAndScansIt() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// A zone where it is now 15:xx, so that a 12-hour clock would name the file 03.
		int offset = 15 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// Example: at 03:xx UTC the offset is 12, so GMT+12 gives 15:xx. At 00:xx UTC it is 15,
		// which is past the largest zone offset of +14, so 15 - 24 = -9 is used and GMT-9 gives
		// 15:xx on the day before.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset > 14 ? offset - 24 : offset)));
		try {
			SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy-HH-mm-ss");
			byte[] image = { (byte) 0xFF, (byte) 0xD8, 1, 2, 3 };
			// Formatting the time before and after the call lets the name still match when the
			// clock passes a second boundary during the save.
			String before = format.format(new Date());
			String path = ActivityControl.saveImageToGallery(image);
			String after = format.format(new Date());
			File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "XYZ");
			assertTrue(path, path.equals(dir + "/" + before + ".jpg") || path.equals(dir + "/" + after + ".jpg"));
			assertArrayEquals(image, Files.readAllBytes(new File(path).toPath()));
			// The saved file is also handed to the media scanner under the same path.
			assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));
			// A file in the folder's place: nothing is written, so no path comes back and nothing is scanned.
			Files.delete(new File(path).toPath());
			Files.delete(dir.toPath());
			assertTrue(dir.createNewFile());
			assertNull(ActivityControl.saveImageToGallery(image));
			// The count stays at 1, from the first save, because the failed save scans nothing.
			assertEquals(1, ShadowMediaScannerConnection.getSavedPaths().size());
		} finally {
			// The default zone is JVM-wide, so it is restored even when an assertion fails.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void showToastShowsShortOrLongOrNothing() {
		ActivityControl.ShowToast("short one", 0);
		assertEquals("short one", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
		ActivityControl.ShowToast("long one", 1);
		assertEquals("long one", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
		ActivityControl.ShowToast("none", 2);
		// Duration 2 shows no toast, so the count stays at the two shown before.
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void helperOpensSettingsAndReportsGps() {
		for (boolean gps : new boolean[] { true, false }) {
			// Network stays on, so the expected result follows GPS alone.
			providers(gps, true);
			assertEquals(gps, Helper.isLocationEnabled(game));
			// isLocationEnabled also starts the location settings screen from the game activity,
			// whichever way it answers.
			assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(game).getNextStartedActivity().getAction());
			new Helper().CheckGpsStatus();
			assertEquals(gps ? "Enable" : "Not Enable", ShadowToast.getTextOfLatestToast());
			assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
		}
	}
}
