package app.meldevan.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaFormat;
import android.os.Looper;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class DecodeIntentServiceTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void decodesSourceIntoWaveFileAndBroadcastsTrackId() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    short[] samples = SoundUtils.wave(10000);
    ByteBuffer pcm = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
    pcm.asShortBuffer().put(samples);
    String source = tmp.newFile("take.flac").getPath();
    ShadowMediaExtractor.addTrack(DataSource.toDataSource(source),
        MediaFormat.createAudioFormat("audio/flac", 44100, 1), pcm.array());
    ShadowMediaCodec.addDecoder("audio/flac",
        new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));
    List<Intent> received = new ArrayList<>();
    LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        received.add(intent);
      }
    }, new IntentFilter(DecodeIntentService.DECODE_COMPLETE));

    DecodeIntentService.startActionDecode(app, 7L, source, "player", source + ".wav", 0L);
    Robolectric.buildService(DecodeIntentService.class, shadowOf(app).getNextStartedService())
        .create().startCommand(0, 1);
    for (int i = 0; i < 500 && received.isEmpty(); i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }

    assertEquals(1, received.size());
    assertEquals(7L, received.get(0).getLongExtra(DecodeIntentService.DECODE_COMPLETE_TRACKID, 0));
    byte[] wave = Files.readAllBytes(new File(source + ".wav").toPath());
    ByteBuffer header = ByteBuffer.wrap(wave).order(ByteOrder.LITTLE_ENDIAN);
    assertEquals("RIFF", new String(wave, 0, 4));
    assertEquals(36 + pcm.capacity(), header.getInt(4));
    assertEquals("WAVEfmt ", new String(wave, 8, 8));
    assertEquals(1, header.getShort(20));
    assertEquals(1, header.getShort(22));
    assertEquals(44100, header.getInt(24));
    assertEquals(88200, header.getInt(28));
    assertEquals(2, header.getShort(32));
    assertEquals(16, header.getShort(34));
    assertEquals("data", new String(wave, 36, 4));
    assertEquals(pcm.capacity(), header.getInt(40));
    assertArrayEquals(pcm.array(), Arrays.copyOfRange(wave, 44, wave.length));
  }
}
