package app.meldevan.ntp;

import android.os.SystemClock;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.time.DateTimeException;

/**
 * React Native module exposed to JavaScript under the name returned by getName.
 */
public class NTPTime extends ReactContextBaseJavaModule {
  private static ReactApplicationContext reactContext;

  NTPTime(ReactApplicationContext context) {
    super(context);
    reactContext = context;
  }

  @Override
  public String getName() {
    // JavaScript looks this module up by this string, so renaming it breaks every caller.
    return "NTPTime";
  }

  /**
   * Resolves with the network-synchronised time in ms, from Android's own NTP clock; rejects while
   * that clock knows no network time yet.
   */
  @ReactMethod
  public void now(Promise promise) {
    try {
      promise.resolve((double) SystemClock.currentNetworkTimeClock().millis());
    } catch (DateTimeException e) {
      promise.reject("NTP_TIME_UNAVAILABLE", e);
    }
  }
}
