/*
 * Opens the system location settings and reads whether the GPS provider is on. isLocationEnabled
 * stores its context in the static AppContext and checks GPS right after starting settings, before
 * the user can change anything. The instance method CheckGpsStatus reuses that stored context, so
 * it needs isLocationEnabled to have run first. It then shows an "Enable" or "Not Enable" toast.
 */
package com.telnelor.android;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.Toast;

public class Helper 
{
	LocationManager locationManager = null;
	/**
	 * Shared by every instance; stays null until isLocationEnabled sets it.
	 */
	static Context AppContext = null;
	
	public static void DoSthInAndroid() 
 {
		System.out.println ("hello from android");
 }
	
	/**
	 * Opens the location settings screen and stores the context for CheckGpsStatus. Returns
	 * whether the GPS provider is on.
	 */
	public static boolean isLocationEnabled(Context context) 
	{
		System.out.println ("hello to android11"+context);

		context.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));

		AppContext = context;

		System.out.println ("hello to android"+context);

		return ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
        
        
        public void CheckGpsStatus()
        {
           // The field is replaced on each call, from the context saved by isLocationEnabled.
           locationManager = (LocationManager) AppContext.getSystemService(AppContext.LOCATION_SERVICE);
           Boolean GpsStatus = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        
        
             if(GpsStatus == true)
               {  
                 Toast.makeText(AppContext, "Enable", Toast.LENGTH_LONG).show();
               }
             else
               {
                 Toast.makeText(AppContext, "Not Enable", Toast.LENGTH_LONG).show();
               }

        }
		
}
