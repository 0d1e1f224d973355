// Stand-in for React Native's bridge, the host that loads these modules; it cannot run on a JVM
// (native libraries, JS engine), so only the members that this project calls are here.
package com.facebook.react.bridge;

public class Arguments {
  public static WritableMap createMap() {
    return new JavaOnlyMap();
  }
}
