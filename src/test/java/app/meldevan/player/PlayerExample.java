/*
 * Walks the three modules through one session in the order JavaScript would call them, printing a
 * labelled step before each stage so the printed events can be read against the calls. Two 4 s
 * tones are loaded, with the voice starting 66150 samples in, which at 44100 Hz is 1.5 s. Each
 * stage that starts playback or a seek waits through Host until the nodes report playing or the
 * seek ends before progress is emitted. The test asserts nothing itself; Host.await fails the run
 * if a wait never ends.
 */
package app.meldevan.player;

import app.meldevan.audiometer.AudioMeter;
import app.meldevan.ntp.NTPTime;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.Promise;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Calls the modules as JavaScript would, with Host doing React Native's and the device's part;
 * each "event" line is what JavaScript would get. Run: mvn -B -q test -Dtest=PlayerExample
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerExample {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void run() {
    Host host = new Host(tmp.getRoot());
    Player player = (Player) host.modules.get("Player");
    String guitar = host.source("guitar.flac", 4000);
    String voice = host.source("voice.flac", 4000);

    step("setRecording: guitar at 0, voice from 1.5 s (66150 samples)");
    player.setRecording(JavaOnlyMap.of("id", "1", "tracks", JavaOnlyArray.of(
        Host.track("1", 0, guitar, "volume", 80.0),
        Host.track("2", 66150, voice, "volume", 80.0))));
    step("prepare");
    player.prepare();
    // Runs the queued decode services, then idles the looper until the player is no longer
    // preparing.
    host.finishPreparing();
    step("play, 1 s on");
    player.play();
    host.await(host::allPlaying);
    // Moves the clock that the shadow players follow, so progress is read one second into
    // playback.
    host.idleFor(1000);
    player.emitProgress();
    step("playAt(500)");
    // The 500 is measured from the aligned start, where both tracks line up.
    player.playAt(500);
    host.await(host::allPlaying);
    player.emitProgress();
    step("seek(1)");
    player.seek(1);
    // Seeking ends on the looper, which is idled until isSeeking turns false.
    host.await(() -> !player.isSeeking());
    player.emitProgress();
    step("setItemVolume, updateSoloState, updateMuteState, setMasterVolume");
    player.setItemVolume(JavaOnlyMap.of("id", "2", "volume", 50.0));
    player.updateSoloState(JavaOnlyMap.of("trackId", "2", "solo", true));
    player.updateMuteState(JavaOnlyMap.of("trackId", "1", "mute", true));
    player.setMasterVolume(JavaOnlyMap.of("volume", 50.0));
    step("pause, stop, destroy");
    player.pause();
    player.stop();
    player.destroy();

    step("AudioMeter");
    AudioMeter meter = (AudioMeter) host.modules.get("AudioMeter");
    meter.prepare();
    meter.start();
    meter.get();
    meter.emitUpdate();
    meter.stop();
    step("NTPTime.now");
    ((NTPTime) host.modules.get("NTPTime")).now(new Promise() {
      @Override
      public void resolve(Object value) {
        System.out.println("resolved " + value);
      }

      @Override
      public void reject(String code, Throwable throwable) {
        System.out.println("rejected " + code + " " + throwable);
      }
    });
  }

  private static void step(String name) {
    System.out.println("-- " + name);
  }
}
