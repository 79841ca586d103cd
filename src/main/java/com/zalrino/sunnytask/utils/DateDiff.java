/*
 * Times an interval through shared static fields, starting with setStartTime and reading the
 * result with getSeconds. It also formats the current local date and time.
 */
package com.zalrino.sunnytask.utils;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateDiff {
	private static  final String tag ="DateDiff";
	
    /**
     * Stays 0 until setStartTime runs, in which case getSeconds returns whole seconds since the
     * epoch.
     */
    private static long startTime = 0;  
    private static long endTime = 0; 
    private static long millisPerSecond = 1000;
    
    public static void setStartTime() {  
          
    	startTime = System.currentTimeMillis();
    	Log.e(tag, "startTime: "+startTime);
    }  
    
    private static void setEndTime(long curTime) {  
        
        endTime = curTime;
    }  
      
    public static int getSeconds() {  
        setEndTime(System.currentTimeMillis());  
        Log.e(tag, "endTime: "+endTime);
        // Milliseconds are divided by 1000 and rounded to the nearest second, for example 2600 ms
        // gives 2.6 and returns 3.
        float m = (float) (endTime - startTime) / millisPerSecond;
        Log.e(tag, "minutes: "+m);
        return  Math.round(m);
    }  
    
    public static String getCurrentTime() {
    	Date date = new Date();
    	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
    	return formatter.format(date);
    }
}
