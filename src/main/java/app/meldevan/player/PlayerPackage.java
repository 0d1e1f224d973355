/*
 * Gives the host one native module, a Player bound to the given context, and no view managers;
 * Host looks it up under the name "Player".
 */
package app.meldevan.player;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Registers the Player module with React Native.
 */
public class PlayerPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A new Player is made on each call and returned in an immutable one-element list.
        return Collections.singletonList(new Player(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
