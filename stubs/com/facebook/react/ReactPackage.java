// Stand-in for React Native's bridge, the host that loads these modules; it cannot run on a JVM
// (native libraries, JS engine), so only the members that this project calls are here.
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.List;

/** What an app hands the host: the host calls both methods once and registers what they give. */
public interface ReactPackage {
  List<NativeModule> createNativeModules(ReactApplicationContext reactContext);
  List<ViewManager> createViewManagers(ReactApplicationContext reactContext);
}
