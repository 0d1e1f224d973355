// Stand-in for React Native's bridge, the host that loads these modules; it cannot run on a JVM
// (native libraries, JS engine), so only the members that this project calls are here.
package com.facebook.react.uimanager;

/** Makes and updates a native view for JavaScript; none of this project's packages has one. */
public abstract class ViewManager {
}
