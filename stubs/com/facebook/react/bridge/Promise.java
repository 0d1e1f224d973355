// Stand-in for React Native's bridge, the host that loads these modules; it cannot run on a JVM
// (native libraries, JS engine), so only the members that this project calls are here.
package com.facebook.react.bridge;

/** How a module answers an asynchronous call from JavaScript: once, with a value or an error. */
public interface Promise {
  void resolve(Object value);
  void reject(String code, Throwable throwable);
}
