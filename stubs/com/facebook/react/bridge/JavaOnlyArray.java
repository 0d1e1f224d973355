// Stand-in for React Native's bridge, the host that loads these modules; it cannot run on a JVM
// (native libraries, JS engine), so only the members that this project calls are here.
package com.facebook.react.bridge;

import java.util.Arrays;
import java.util.List;

/** Holds the values that the host builds from a JavaScript array. */
public class JavaOnlyArray implements ReadableArray {
  private final List<Object> values;

  private JavaOnlyArray(List<Object> values) {
    this.values = values;
  }

  public static JavaOnlyArray of(Object... values) {
    return new JavaOnlyArray(Arrays.asList(values));
  }

  @Override public int size() { return values.size(); }
  @Override public ReadableMap getMap(int index) { return (ReadableMap) values.get(index); }
}
