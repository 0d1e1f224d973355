// Stand-in for React Native's bridge, the host that loads these modules; it cannot run on a JVM
// (native libraries, JS engine), so only the members that this project calls are here.
package com.facebook.react.bridge;

import java.util.LinkedHashMap;
import java.util.Map;

/** Holds the values that the host builds from a JavaScript object. */
public class JavaOnlyMap implements WritableMap {
  private final Map<String, Object> values = new LinkedHashMap<>();

  /** Keys and values in turn: of("id", "1", "volume", 80.0). */
  public static JavaOnlyMap of(Object... keysAndValues) {
    JavaOnlyMap map = new JavaOnlyMap();
    for (int i = 0; i < keysAndValues.length; i += 2) {
      map.values.put((String) keysAndValues[i], keysAndValues[i + 1]);
    }
    return map;
  }

  @Override public boolean hasKey(String name) { return values.containsKey(name); }
  @Override public boolean isNull(String name) { return values.get(name) == null; }
  @Override public String getString(String name) { return (String) values.get(name); }
  @Override public double getDouble(String name) { return ((Number) values.get(name)).doubleValue(); }
  @Override public boolean getBoolean(String name) { return (Boolean) values.get(name); }
  @Override public ReadableMap getMap(String name) { return (ReadableMap) values.get(name); }
  @Override public ReadableArray getArray(String name) { return (ReadableArray) values.get(name); }
  @Override public void putDouble(String key, double value) { values.put(key, value); }
  @Override public void putInt(String key, int value) { values.put(key, value); }

  @Override
  public String toString() {
    return values.toString();
  }
}
