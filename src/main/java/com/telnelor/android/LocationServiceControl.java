package com.telnelor.android;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Short-lived screen that reports location state to the Unity object "code" through
 * GetLocationServiceEvent ("true"/"false") and LocationServiceScreenStatus ("start"/"stop"). It
 * finishes itself rather than staying open.
 */
public class LocationServiceControl extends Activity 
{

	private TextView tvDisplayDate;
	private DatePicker dpResult;
	private Button btnChangeDate;
	private int year;
	private int month;
	private int day;
	private boolean settingsOpen;   // Settings was opened for a result

	static final int RESULT_OK_REQUEST = 1;     // The request code


	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		 context= this;
		// Started without extras, getExtras returns null and the next line throws. A missing
		// "type" reads as 0.
		Bundle intentExtras = getIntent().getExtras();
		int mode = intentExtras.getInt("type");


		System.out.println("-type----"+mode);
		// Other values do nothing here, and onResume then closes the screen.
		switch (mode)
		{
					case 0: 
					{
						OpenLocationPopUp();  break;
					}
					case 1: 
					{	

							LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
							boolean GpsStatus = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

							if(GpsStatus == true)
							{

								UnityPlayer.UnitySendMessage("code","GetLocationServiceEvent","true");
								finish();

							}
							else
							{
								UnityPlayer.UnitySendMessage("code","GetLocationServiceEvent","false");
								finish();
							}
					
					
							break;
					}
		
		
		}
		
	}

	Context context ;
	

	void LaunchCamera()
	{
		Intent intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
		startActivity(intent);
	}
	
	/**
	 * With both the GPS and network providers on, reports the GPS state and closes. Otherwise
	 * sends "start" and opens settings with RESULT_OK_REQUEST, the code onActivityResult checks.
	 */
	void OpenLocationPopUp()
	{

		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		boolean GpsStatus = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean NetworkStatus = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);


		if(GpsStatus== true &&  NetworkStatus ==  true) 
		{
				boolean GpsStatus1 = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

				if(GpsStatus1 == true)
				{
							
							UnityPlayer.UnitySendMessage("code","GetLocationServiceEvent","true");
							finish();

				}
				else
				{
					UnityPlayer.UnitySendMessage("code","GetLocationServiceEvent","false");
					finish();
				}


				finish();
		} 
		else
		{
				// Launch settings, allowing user to make a change
				UnityPlayer.UnitySendMessage("code","LocationServiceScreenStatus","start");
				Intent intent = new Intent( android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				
				// onResume leaves the screen open until this result arrives; onActivityResult then
				// reports it and closes the screen.
				settingsOpen = true;
				startActivityForResult(intent,RESULT_OK_REQUEST);
		}
	}
	

	
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
		    // Only the first back event is handled, not auto-repeats.
		    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
		    	
		    	LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		    		boolean GpsStatus = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

		        	if(GpsStatus == true)
		        	{
		        				UnityPlayer.UnitySendMessage("code","GetLocationServiceEvent","true");
		        				finish();

		        	}
		        	else
		        	{
		        		UnityPlayer.UnitySendMessage("code","GetLocationServiceEvent","false");
		        		finish();
		        	}
		        	
		    }


		    return super.onKeyDown(keyCode, event);
		}
	
		
		@Override
	    public void onResume() {
		    super.onResume();
		    // Closes on every resume, including the first one after onCreate, but not while
		    // settings is open for a result, which would then never be delivered.
		    if (!settingsOpen)
		    	finish();
		}

		@Override
	    public void onStop() {
			// Sent on every stop, so Unity gets "stop" even when settings was never opened.
			UnityPlayer.UnitySendMessage("code","LocationServiceScreenStatus","stop");
			 super.onStop();
		}

	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		  // resultCode is ignored. The state is read again from the provider because the settings
		  // screen returns no useful result.
		  if (requestCode == RESULT_OK_REQUEST) {
				
				LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
				boolean GpsStatus = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

				if(GpsStatus == true)
				{
							
						UnityPlayer.UnitySendMessage("code","GetLocationServiceEvent","true");
						finish();

				}
				else
				{
					UnityPlayer.UnitySendMessage("code","GetLocationServiceEvent","false");
					finish();
				}

			}
	 
	}



	/**
	 * Finishes the activity even when the duration shows no toast.
	 */
	void ActiveToast(String aString, int duration) {
		switch (duration) {
		case 0:
			Toast.makeText(context, aString, Toast.LENGTH_SHORT).show();
			break;
		case 1:
			Toast.makeText(context, aString, Toast.LENGTH_LONG).show();
			break;
		}

		finish();
	}

	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

		// when dialog box is closed, below method will be called.
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;

			// set selected date into textview
			tvDisplayDate.setText(new StringBuilder().append(month + 1)
					.append("-").append(day).append("-").append(year)
					.append(" "));

			// set selected date into datepicker also
			dpResult.init(year, month, day, null);

		}
	};

	/**
	 * Writes to the app-private "Images" directory under one fixed name. Each call overwrites the
	 * last image at JPEG quality 100. Returns null when the image could not be written.
	 */
	protected Uri saveImageToInternalStorage(Bitmap bitmap)
	{
		ContextWrapper wrapper = new ContextWrapper(getApplicationContext());
		
		// Initializing a new file
		// The bellow line return a directory in internal storage
		File file = wrapper.getDir("Images", Context.MODE_PRIVATE);
		
		
		// Create a file to save the image
		file = new File(file, "UniqueFileName.jpg");

		try
		{
			// Initialize a new OutputStream
			OutputStream stream = null;
			
			// If the output file exists, it is replaced
			stream = new FileOutputStream(file);
			
			// Compress the bitmap; false when it could not be written
			boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG,100, stream);
			
			// Flushes the stream
			stream.flush();
			
			// Closes the stream
			stream.close();
			if (!written)
				throw new IOException("The image could not be written to " + file);

		}
		catch (IOException e) // Catch the exception 
		{
			e.printStackTrace();
			return null;
		}
		
		// Parse the image path to uri
		return Uri.parse(file.getAbsolutePath());
	}
}
