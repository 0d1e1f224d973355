/*
 * Gives the host one native module, an NTPTime bound to the given context, and no view managers,
 * which NTPTimeTest and Host pick out of the returned list.
 */
package app.meldevan.ntp;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Registers the NTPTime module with React Native.
 */
public class NTPTimePackage implements ReactPackage {

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    // A new NTPTime is made on each call and returned in an immutable one-element list.
    return Collections.singletonList(new NTPTime(reactContext));
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }
}
