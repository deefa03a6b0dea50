/*
 * Provides static entry points that Unity code can call, each working through
 * UnityPlayer.currentActivity. EnableLocationPopup and CheckLocationService both start
 * LocationServiceControl, and the "type" extra (0 or 1) is what its onCreate switches on.
 * saveImageToGallery prepares a Pictures subfolder and hands the bytes to saveToInternalStorage.
 * That method writes a timestamp-named .jpg file and asks the media scanner to index it. ShowToast
 * maps a 0/1 code to a short or long toast.
 */
package com.telnelor.android;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ActivityControl extends UnityPlayerActivity {

	public static void DoSthInAndroid() 
	{
		System.out.println ("hello from android");
	}


	/**
	 * Type 0 makes LocationServiceControl run OpenLocationPopUp, which either reports the GPS
	 * state or opens location settings.
	 */
	public static void EnableLocationPopup()
	{
		Bundle intentExtras = new Bundle();
		intentExtras.putInt("type", 0);
		// The application context only names the target class; the intent is started from the
		// current activity.
		Intent in = new Intent(UnityPlayer.currentActivity.getApplicationContext(), LocationServiceControl.class);
		in.putExtras(intentExtras);
		UnityPlayer.currentActivity.startActivity(in);
	}


   /**
    * Type 1 makes LocationServiceControl send "true" or "false" for the GPS provider to the Unity
    * object "code" and then close.
    */
   public static void CheckLocationService()
   {
	   Bundle intentExtras = new Bundle();
	   intentExtras.putInt("type", 1);
	   Intent in = new Intent(UnityPlayer.currentActivity.getApplicationContext(), LocationServiceControl.class);
		in.putExtras(intentExtras);
		UnityPlayer.currentActivity.startActivity(in);
   }

	
	/**
	 * Saves into the "XYZ" folder under the public Pictures directory, creating it first. Returns
	 * the written file path, or null when the image could not be written.
	 */
	public static String saveImageToGallery(byte[] imageToSave)
	{
		System.out.println("saveImageToInternalStorage from bitmap"+imageToSave.length);
		String appDirectoryName = "XYZ";
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),appDirectoryName);

		System.out.println("==File=="+file.getPath());
		
		// mkdirs also creates missing parents; if it fails, the FileOutputStream open below throws
		// and the save returns null.
		if (!file.exists()) {
			file.mkdirs();
		}
		return saveToInternalStorage(imageToSave,file.getPath());
	}

	public static void ShowToast(String message, int duration) {
		// Any duration other than 0 or 1 shows no toast.
		switch (duration)
		{
			case 0 : {
						 Toast.makeText(UnityPlayer.currentActivity, message, Toast.LENGTH_SHORT).show();
						 break;
					 }

			case 1:{
						Toast.makeText(UnityPlayer.currentActivity, message, Toast.LENGTH_LONG).show();
						break;
				    }
		}

	}


	protected static String saveToInternalStorage(byte[] imageToSave,String directoryPath) {
		DateFormat simpleDateFormat;
		// The hour is 24-hour and the time goes to the second, so only a later save in the same
		// second overwrites.
		simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy-HH-mm-ss");
		String fileName = simpleDateFormat.format(Calendar.getInstance().getTime());

		// For a directoryPath ending in Pictures/XYZ, this gives
		// Pictures/XYZ/<dd-MM-yyyy-HH-mm-ss>.jpg.
		String imagePath = directoryPath+"/"+ fileName + ".jpg";

		System.out.println(imagePath+"saveImageToInternalStorage from bitmap");
		
		// Try-with-resources closes the stream even when the write throws; on IOException the scan
		// is skipped and null is returned.
		try (FileOutputStream fos = new FileOutputStream(imagePath)) {
			
			fos.write(imageToSave);
		} 


		catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		
		
		// scanFile runs asynchronously, so imagePath is returned before the listener fires; the
		// listener then broadcasts the scanned content uri.
		MediaScannerConnection.scanFile(UnityPlayer.currentActivity.getApplicationContext(),
				new String[]{ imagePath }, null,
				new MediaScannerConnection.OnScanCompletedListener() {
					@Override
					public void onScanCompleted(String path, Uri uri) {
						System.out.println(path+"OnScanCompletedListener from bitmap"+uri);
						
						Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
						mediaScanIntent.setData(uri);
						UnityPlayer.currentActivity.sendBroadcast(mediaScanIntent);
					}
				});
		return imagePath;
    }

}
