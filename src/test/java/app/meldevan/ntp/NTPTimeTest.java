/*
 * Tests NTPTime.now against Robolectric's SystemClock shadow. With network time available, two
 * calls 5 s of clock apart must resolve values 5000 apart. Without it, the promise must be
 * rejected with a DateTimeException. The anonymous Promise records each resolved value or
 * rejection cause in settled, in order, so the tests read outcomes by index.
 */
package app.meldevan.ntp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;

import java.time.DateTimeException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class NTPTimeTest {
  /**
   * A fresh list for each test, since JUnit creates a new instance for every test method.
   */
  private final List<Object> settled = new ArrayList<>();
  private final Promise promise = new Promise() {
    @Override
    public void resolve(Object value) {
      settled.add(value);
    }

    @Override
    public void reject(String code, Throwable throwable) {
      settled.add(throwable);
    }
  };
  private final NTPTime ntpTime = (NTPTime) new NTPTimePackage()
      .createNativeModules(new ReactApplicationContext(RuntimeEnvironment.getApplication())).get(0);

  @Test
  public void nowResolvesNetworkTimeThatMovesWithTheClock() {
    ShadowSystemClock.setNetworkTimeAvailable(true);

    ntpTime.now(promise);
    ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
    ntpTime.now(promise);

    // A 5 s advance must show up as exactly 5000, so the resolved Doubles are in milliseconds.
    assertEquals(5000.0, (Double) settled.get(1) - (Double) settled.get(0), 0);
  }

  @Test
  public void nowRejectsWhileNoNetworkTimeIsKnown() {
    ShadowSystemClock.setNetworkTimeAvailable(false);

    ntpTime.now(promise);

    assertEquals(1, settled.size());
    // Only the rejection is recorded, and its cause is the exception type that was thrown.
    assertTrue(settled.get(0) instanceof DateTimeException);
  }
}
