// Stand-in for React Native's bridge, the host that loads these modules; it cannot run on a JVM
// (native libraries, JS engine), so only the members that this project calls are here.
package com.facebook.react.bridge;

public interface NativeModule {
  /** The name under which JavaScript finds the module. */
  String getName();
}
