/*
 * Exposes a React Native module named AudioMeter whose five bridged methods each only print their
 * own name to standard output. Each construction stores its context in a static field, so the
 * context of the latest instance is the one kept.
 */
package app.meldevan.audiometer;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class AudioMeter extends ReactContextBaseJavaModule {

    private static ReactApplicationContext reactContext;

    AudioMeter(ReactApplicationContext context) {
        super(context);
    reactContext = context;
}

    @Override
    public String getName() {
        return "AudioMeter";
    }

    @ReactMethod
    public void prepare() {
        System.out.println("Android prepare");
    }

    @ReactMethod
    public void start() {
        System.out.println("Android start");
    }

    @ReactMethod
    public void stop() {
        System.out.println("Android stop");
    }

    @ReactMethod
    public void get() {
        System.out.println("Android get");
    }

    @ReactMethod
    public void emitUpdate() {
        System.out.println("Android emitUpdate");
    }

}
