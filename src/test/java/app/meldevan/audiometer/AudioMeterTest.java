/*
 * Checks that each AudioMeter call prints one line "Android <name>" to standard output, in call
 * order. It captures System.out while a meter from AudioMeterPackage is driven through prepare,
 * start, stop, get and emitUpdate.
 */
package app.meldevan.audiometer;

import static org.junit.Assert.assertEquals;

import com.facebook.react.bridge.ReactApplicationContext;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudioMeterTest {

  @Test
  public void eachCallLogsItsName() {
    AudioMeter meter = (AudioMeter) new AudioMeterPackage()
        .createNativeModules(new ReactApplicationContext(RuntimeEnvironment.getApplication())).get(0);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PrintStream console = System.out;
    // Autoflush pushes each printed line into the buffer before the comparison.
    System.setOut(new PrintStream(out, true));
    try {
      meter.prepare();
      meter.start();
      meter.stop();
      meter.get();
      meter.emitUpdate();
    } finally {
      // Restored in finally so that later output reaches the real console even if a call throws.
      System.setOut(console);
    }

    // %n is the platform line separator, the same one println ends its lines with.
    assertEquals(String.format("Android prepare%nAndroid start%nAndroid stop%nAndroid get%n"
        + "Android emitUpdate%n"), out.toString());
  }
}
