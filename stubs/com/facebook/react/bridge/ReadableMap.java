// Stand-in for React Native's bridge, the host that loads these modules; it cannot run on a JVM
// (native libraries, JS engine), so only the members that this project calls are here.
package com.facebook.react.bridge;

public interface ReadableMap {
  boolean hasKey(String name);
  boolean isNull(String name);
  String getString(String name);
  double getDouble(String name);
  boolean getBoolean(String name);
  ReadableMap getMap(String name);
  ReadableArray getArray(String name);
}
