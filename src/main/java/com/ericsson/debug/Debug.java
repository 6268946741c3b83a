/*
 * Wraps Android logging and short toasts behind static switches. Each method acts only when
 * isDebug and the matching showToast or showLog flag are both true, so with isDebug false as set
 * here nothing is logged or shown.
 */
package com.ericsson.debug;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/*************************************************************************
 * The class is used to log and toast.                                   *
 *************************************************************************/
public class Debug {
    /**
     * Master switch, checked first by every method here, and the only value isEnabled reports.
     */
    private static boolean isDebug = false;
    private static boolean showToast = true;
    private static boolean showLog = true;
    
    public static void toast(Context context, String message) {
        if (isDebug && showToast) {
            Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            toast.show();
        }
    }
    
    public static void log(String tag, String message, Throwable th) {
        if (isDebug && showLog) {
            Log.w(tag, message, th);
        }
    }
    
    /**
     * The tag gets an "ericsson/" prefix and a null message is written as "null"; the boolean and
     * int overloads keep the tag as given.
     */
    public static void log(String tag, String message) {
        if (isDebug && showLog) {
        	if (message != null)
        		Log.i("ericsson/" + tag,  message);
        	else
        		Log.i("ericsson/" + tag,  "null");
        }
    }
    
    public static void log(String tag, boolean message) {
        if (isDebug && showLog) {
        	if (message)
        		Log.i(tag, "true");
        	else
        		Log.i(tag, "false");
        }
    }
    
    public static void log(String tag, int message) {
        if (isDebug && showLog) {
        		Log.i(tag, String.valueOf(message));
        }
    }
    
    public static boolean isEnabled() {
        return isDebug;
    }
}
