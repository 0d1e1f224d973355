package app.meldevan.ntp;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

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

  @ReactMethod
  public void now(Promise promise) {
  }
}
