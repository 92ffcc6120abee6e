/*
 * Static helpers used across the UI: device checks for a smart bar and a software menu key, string
 * joining, URL encoding and host extraction, dp-to-pixel conversion, duration formatting and
 * day-of-week lookup. None of them keeps state. The smart-bar check and both URL helpers catch
 * their failures and return a fallback: a guess from the device name, the unencoded input, or
 * null.
 */
package com.jalvelia.excalibur.ui2;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.ViewConfiguration;

import com.jalvelia.excalibur.R;

import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Utils {

  private final static Logger logger = LoggerFactory.getLogger(Utils.class);

   /** Detects devices with a smart bar. Falls back to the device name if Build.hasSmartBar() is not available. */
   public static boolean isSmartBarDevice() {
       boolean hasSmartBar = false;
       try {
           // Build.hasSmartBar is not part of every Android build, so it is found by reflection;
           // where it is missing, getMethod throws and the catch falls back to device names.
           Class<?> c = Class.forName("android.os.Build");
           Method m = c.getMethod("hasSmartBar");
           hasSmartBar = (Boolean)m.invoke(null);
       }
       catch (Exception e) {
           // In the fallback only the device name mx2 counts as having a smart bar; mx, m9 and any
           // other name stay false.
           if(Build.DEVICE.equals("mx2")) {
               hasSmartBar = true;
           }
           else if(Build.DEVICE.equals("mx") || Build.DEVICE.equals("m9")) {
               hasSmartBar = false;
           }
       }
       return hasSmartBar;
   }

  /** Checks if the device has a software virtual menu key. Back, home, menu buttons on the bottom of a screen */
  public static boolean hasSoftwareMenuKey(Context context) {
      // Below API 16 the answer is always false.
      if (Build.VERSION.SDK_INT >= 16) {
          //for new devices
          return !ViewConfiguration.get(context).hasPermanentMenuKey();
      }
      else {
          //for older devices
          return false;
      }
  }

   public static String join(String delimiter, String[] elements) {
     StringBuilder builder = new StringBuilder();
     // A null array gives an empty string; e.g. join(",", {"a","b","c"}) gives "a,b,c" with no
     // trailing delimiter.
     if(elements != null) {
       int elLen = elements.length;
       for(int i = 0; i < elLen; ++i) {
         builder.append(elements[i]);
         if(i < elLen - 1) {
           builder.append(delimiter);
         }
       }
     }
     return builder.toString();
   }

  public static String getAppName(Context context) {
    return context.getText(R.string.app_name).toString();
  }

  public static int dpToPx(Context context, float dpValue) {
    // The cast truncates; e.g. 35dp at density 2.75 is 96.25 and becomes 96.
    return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
  }

  /** format time as 00:00(minute : seconds) or 00:00:00(hours : minutes : seconds)
   * @param timeMillis time in milli seconds
   * @return formatted time string
   */
  public static String formatDuration(int timeMillis) {
    int second = 0;
    int minute = 0;
    int hour = 0;
    // Milliseconds below a whole second are dropped.
    int timeSeconds = timeMillis / 1000;
    String str = null;
    second = timeSeconds % 60;
    minute = (timeSeconds / 60) % 60;
    hour = timeSeconds / 3600;
    // E.g. 3723000 ms is 3723 s, so hour 1, minute 2, second 3, giving "1:02:03"; 125000 ms gives
    // "02:05". Hours are not zero-padded.
    if(hour > 0) {
      str = String.format("%d:%02d:%02d", hour, minute, second);
    }
    else {
      str = String.format("%02d:%02d", minute, second);
    }

    return str;
  }

  /**
   * Takes seconds, not milliseconds, and returns Calendar's 1 to 7 value (Sunday is 1) in the
   * default time zone.
   */
  public static int getDayOfWeek(long timeSeconds) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(1000 * timeSeconds);
    return calendar.get(Calendar.DAY_OF_WEEK);
  }

  public static String urlEncode(String url) {
    String encoded;
    try {
      // Form encoding: e.g. "a b/c" becomes "a+b%2Fc", so it suits a single query value rather
      // than a whole URL.
      encoded = URLEncoder.encode(url, "utf-8");
    } catch (Exception e) {
      logger.warn("e = {}", e.getMessage());
      // On failure the input is returned unchanged, so callers cannot tell from the result whether
      // it was encoded.
      encoded = url;
    }
    return encoded;
  }

  public static String getUrlHost(String url) {
    // Stays null for malformed input, e.g. a string with no protocol, so callers must check the
    // result for null.
    String host = null;
    try {
      URL u = new URL(url);
      host = u.getHost();
    } catch (MalformedURLException e) {
      logger.warn("MalformedURLException. e = {}", e.getMessage());
    }
    return host;
  }
  
  
}
