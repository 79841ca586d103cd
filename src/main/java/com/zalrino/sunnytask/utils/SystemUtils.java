/*
 * Reads two device facts: the per-app heap limit in bytes from ActivityManager, and a shortened
 * Android release string.
 */
package com.zalrino.sunnytask.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.zalrino.sunnytask.application.MyApplication;

public class SystemUtils
{
    /**
     * 当前app可以用的最大内存 return bytes
     */
    public static long getOneAppMaxMemory()
    {
        Context mcontext = MyApplication.getContext();
        if (mcontext == null)
        {
            // Returns -1 when no application context is available, so callers must check before
            // using the value as a size.
            return -1;
        }
        ActivityManager am = (ActivityManager)mcontext.getSystemService(Context.ACTIVITY_SERVICE);
        
        // getMemoryClass is in megabytes, and multiplying by 1024 * 1024 converts it to bytes, so
        // 256 gives 268435456.
        return am.getMemoryClass() * 1024 * 1024;
    }
    
    /**
     * 获取安卓版本
     */
    public static String getSystemVersion()
    {
        String systemVesion = Build.VERSION.RELEASE;
        
        // Keeps at most the first three characters: "4.4.2" becomes "4.4" and "9" stays "9".
        return systemVesion.substring(0, Math.min(3, systemVesion.length()));
    }
}
