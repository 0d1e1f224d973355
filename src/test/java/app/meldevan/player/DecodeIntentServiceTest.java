/*
 * Runs one decode through DecodeIntentService under Robolectric. Host registers a 250 ms mono tone
 * as a FLAC source along with a pass-through decoder, and a local broadcast receiver collects
 * DECODE_COMPLETE intents. The test checks that the broadcast carries track id 7 and that the .wav
 * holds exactly the tone's PCM.
 */
package app.meldevan.player;

import static app.meldevan.media.WaveAssert.assertWaveFile;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DecodeIntentServiceTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void decodesSourceIntoWaveFileAndBroadcastsTrackId() throws Exception {
    Host host = new Host(tmp.getRoot());
    String source = host.source("take.flac", 250);
    List<Intent> received = new ArrayList<>();
    LocalBroadcastManager.getInstance(host.app).registerReceiver(new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        received.add(intent);
      }
    }, new IntentFilter(DecodeIntentService.DECODE_COMPLETE));

    DecodeIntentService.startActionDecode(host.app, 7L, source, "player", source + ".wav", 0L);
    // Robolectric only records started services, so the service is built from the recorded intent
    // and given one start command here.
    Robolectric.buildService(DecodeIntentService.class, shadowOf(host.app).getNextStartedService())
        .create().startCommand(0, 1);
    // Broadcasts are delivered on the main looper, which await idles until one arrives.
    host.await(() -> !received.isEmpty());

    assertEquals(7L, received.get(0).getLongExtra(DecodeIntentService.DECODE_COMPLETE_TRACKID, 0));
    // The decoder copies its input to its output, so the file must hold the same bytes that
    // Host.pcm gives for 250 ms.
    assertWaveFile(source + ".wav", 1, Host.SAMPLE_RATE, Host.pcm(250));
  }
}
