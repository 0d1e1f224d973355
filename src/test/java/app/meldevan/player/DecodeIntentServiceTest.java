package app.meldevan.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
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
    byte[] pcm = Host.pcm(250);
    List<Intent> received = new ArrayList<>();
    LocalBroadcastManager.getInstance(host.app).registerReceiver(new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        received.add(intent);
      }
    }, new IntentFilter(DecodeIntentService.DECODE_COMPLETE));

    DecodeIntentService.startActionDecode(host.app, 7L, source, "player", source + ".wav", 0L);
    Robolectric.buildService(DecodeIntentService.class, shadowOf(host.app).getNextStartedService())
        .create().startCommand(0, 1);
    host.await(() -> !received.isEmpty());

    assertEquals(7L, received.get(0).getLongExtra(DecodeIntentService.DECODE_COMPLETE_TRACKID, 0));
    byte[] wave = Files.readAllBytes(new File(source + ".wav").toPath());
    ByteBuffer header = ByteBuffer.wrap(wave).order(ByteOrder.LITTLE_ENDIAN);
    assertEquals("RIFF", new String(wave, 0, 4));
    assertEquals(36 + pcm.length, header.getInt(4));
    assertEquals("WAVEfmt ", new String(wave, 8, 8));
    assertEquals(1, header.getShort(20));
    assertEquals(1, header.getShort(22));
    assertEquals(44100, header.getInt(24));
    assertEquals(88200, header.getInt(28));
    assertEquals(2, header.getShort(32));
    assertEquals(16, header.getShort(34));
    assertEquals("data", new String(wave, 36, 4));
    assertEquals(pcm.length, header.getInt(40));
    assertArrayEquals(pcm, Arrays.copyOfRange(wave, 44, wave.length));
  }
}
