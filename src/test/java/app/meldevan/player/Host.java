package app.meldevan.player;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaFormat;
import android.os.Looper;

import app.meldevan.audiometer.AudioMeterPackage;
import app.meldevan.ntp.NTPTimePackage;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part, for the tests and PlayerExample: what React Native does (a
 * ReactApplicationContext, the modules from the app's packages, JavaScript's event listeners) and
 * what a device does (source files, a decoder, players), through Robolectric's shadows.
 */
class Host {
  static final int SAMPLE_RATE = 44100;
  private static final String MIME = "audio/flac";

  record Event(String name, Object data) { }

  final Application app = RuntimeEnvironment.getApplication();
  final List<Event> events = Collections.synchronizedList(new ArrayList<>());
  final Map<String, NativeModule> modules = new LinkedHashMap<>();
  final Player player;
  private final File folder;

  Host(File folder) {
    this.folder = folder;
    ReactApplicationContext context = new ReactApplicationContext(app) {
      @Override
      public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        return jsInterface.cast((DeviceEventManagerModule.RCTDeviceEventEmitter) (name, data) -> {
          System.out.println("event " + name + " " + data);
          events.add(new Event(name, data));
        });
      }
    };
    ReactPackage[] packages = {new PlayerPackage(), new AudioMeterPackage(), new NTPTimePackage()};
    for (ReactPackage reactPackage : packages) {
      for (NativeModule module : reactPackage.createNativeModules(context)) {
        modules.put(module.getName(), module);
      }
    }
    player = (Player) modules.get("Player");
    ShadowMediaCodec.addDecoder(MIME,
        new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));
  }

  /** A mono source file of a tone, and what the device will know of the .wav it decodes to. */
  String source(String name, int millis) {
    String path = new File(folder, name).getPath();
    ShadowMediaExtractor.addTrack(DataSource.toDataSource(path),
        MediaFormat.createAudioFormat(MIME, SAMPLE_RATE, 1), pcm(millis));
    MediaFormat wave = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW, SAMPLE_RATE, 1);
    wave.setLong(MediaFormat.KEY_DURATION, millis * 1000L);
    ShadowMediaExtractor.addTrack(DataSource.toDataSource(path + ".wav"), wave, new byte[0]);
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path + ".wav"),
        new ShadowMediaPlayer.MediaInfo(millis, 0));
    return path;
  }

  /** The source's 16-bit samples, little-endian: a tone from SoundUtils.wave. */
  static byte[] pcm(int millis) {
    short[] samples = SoundUtils.wave(SAMPLE_RATE * millis / 1000);
    ByteBuffer pcm = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
    pcm.asShortBuffer().put(samples);
    return pcm.array();
  }

  /** A track as JavaScript sends it; meta holds more keys and values in turn. */
  static JavaOnlyMap track(String id, long offset, String path, Object... meta) {
    Object[] pairs = Arrays.copyOf(meta, meta.length + 2);
    pairs[meta.length] = "cachedPath";
    pairs[meta.length + 1] = path;
    return JavaOnlyMap.of("id", id, "offset", (double) offset, "meta", JavaOnlyMap.of(pairs));
  }

  /** Runs each DecodeIntentService that was started, then waits until the player is prepared. */
  void finishPreparing() {
    Intent intent;
    while ((intent = shadowOf(app).getNextStartedService()) != null) {
      Robolectric.buildService(DecodeIntentService.class, intent).create().startCommand(0, 1);
    }
    await(() -> !player.isPreparing);
  }

  boolean allPlaying() {
    for (PlayerTrack playerTrack : player.playerTracks) {
      if (!playerTrack.playerNode.isPlaying()) {
        return false;
      }
    }
    return true;
  }

  /** Idles the main looper, where broadcasts and player events arrive, until done is true. */
  void await(BooleanSupplier done) {
    for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      try {
        Thread.sleep(5);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
    assertTrue(done.getAsBoolean());
  }

  /** Moves the clock that MediaPlayer positions follow. */
  void idleFor(long millis) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  List<String> eventNames() {
    List<String> names = new ArrayList<>();
    synchronized (events) {
      for (Event event : events) {
        names.add(event.name());
      }
    }
    return names;
  }
}
