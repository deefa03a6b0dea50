// Stand-in for the Unity engine's player: Unity supplies the real class, this one lets the
// plug-in build and run without it.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

	public static Activity currentActivity;

	/** Each message sent, as "object method message"; tests read it. */
	public static final List<String> sent = new ArrayList<String>();

	/**
	 * Unlike Unity, which delivers the message to a scene object's method, this stub only prints
	 * it and records it.
	 */
	public static void UnitySendMessage(String object, String method, String message) {
		String line = object + " " + method + " " + message;
		System.out.println("UnitySendMessage " + line);
		sent.add(line);
	}
}
