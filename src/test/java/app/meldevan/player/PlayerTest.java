/*
 * Drives the Player module as JavaScript would, through Host's context and Robolectric's media
 * shadows, and checks its fields, its shadow MediaPlayers and the events it sends. Each test gets
 * a new Host with two mono tones: a 4 s track "1" at offset 0 and a 2 s track "2" that starts
 * 66150 samples in, 1.5 s at 44100 Hz. The helpers set the recording, prepare by running the
 * started decode services, and play until every node reports playing. tearDown calls destroy after
 * each test.
 */
package app.meldevan.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The Player module's jobs, called through PlayerPackage as JavaScript calls them. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  private Host host;
  private Player player;
  private String one;
  private String two;
  /**
   * Offsets are in samples: 66150 / 44100 = 1.5 s.
   */
  private static final long LATER = 66150;

  /** Track "1": 4 s at offset 0; track "2": 2 s, 1.5 s later; so they line up at 1.5 s. */
  @Before
  public void setUp() {
    host = new Host(tmp.getRoot());
    player = host.player;
    one = host.source("one.flac", 4000);
    two = host.source("two.flac", 2000);
  }

  @After
  public void tearDown() {
    player.destroy();
  }

  /**
   * soloTwo goes into track 2's meta as "solo"; volumes are on a 0-100 scale and read back as 0.8
   * and 0.6.
   */
  private void setRecording(boolean soloTwo) {
    player.setRecording(JavaOnlyMap.of("id", "9", "tracks", JavaOnlyArray.of(
        Host.track("1", 0, one, "volume", 80.0),
        Host.track("2", LATER, two, "volume", 60.0, "solo", soloTwo))));
  }

  private void prepare() {
    setRecording(false);
    player.prepare();
    // Decoding runs in started services that Robolectric does not run by itself, so
    // finishPreparing runs them.
    host.finishPreparing();
  }

  private void play() {
    player.play();
    host.await(host::allPlaying);
  }

  /**
   * The index follows the order of the tracks in the recording.
   */
  private MediaPlayer node(int index) {
    return player.playerTracks.get(index).playerNode;
  }

  private float volume(int index) {
    return shadowOf(node(index)).getLeftVolume();
  }

  @Test
  public void packagesRegisterModulesUnderTheirNames() {
    assertEquals(Arrays.asList("Player", "AudioMeter", "NTPTime"),
        new ArrayList<>(host.modules.keySet()));
  }

  @Test
  public void setRecordingMakesOneTrackEachAppliesSoloAndFindsLargestOffset() {
    setRecording(true);

    assertEquals(9, (int) player.recording.id);
    assertEquals(Arrays.asList(1L, 2L), Arrays.asList(player.playerTracks.get(0).id, player.playerTracks.get(1).id));
    // maxOffset is the largest track offset, here track 2's.
    assertEquals(LATER, (long) player.maxOffset);
    // With track 2 soloed, track 1 is silent and track 2 keeps its own volume of 60.
    assertEquals(0f, volume(0), 0);
    assertEquals(0.6f, volume(1), 1e-6);
  }

  @Test
  public void refusedRecordingLeavesThePlayerAsItWas() {
    setRecording(false);
    List<PlayerTrack> tracks = player.playerTracks;

    // Refused: the recording has no id.
    player.setRecording(JavaOnlyMap.of("tracks", JavaOnlyArray.of(Host.track("3", 0, one))));
    // Refused: the second track has neither offset nor cachedPath, even though the first is valid.
    player.setRecording(JavaOnlyMap.of("id", "10", "tracks", JavaOnlyArray.of(
        Host.track("3", 0, one),
        JavaOnlyMap.of("id", "4", "meta", JavaOnlyMap.of("volume", 50.0)))));

    // The very same list instance, so a refused recording must not rebuild the tracks at all.
    assertSame(tracks, player.playerTracks);
    assertEquals(9, (int) player.recording.id);
  }

  @Test
  public void prepareDecodesOnceAlignsTracksAndWorksOutDuration() {
    prepare();

    // Two tracks but one start and one finish event, so decoding is reported for the whole batch.
    assertEquals(Arrays.asList("onDecodeStart", "onDecodeFinished"), host.eventNames());
    assertTrue(new File(one + ".wav").exists() && new File(two + ".wav").exists());
    assertTrue(player.playerTracks.get(0).isPrepared && player.playerTracks.get(1).isPrepared);
    // Track 1 is put 1500 ms in so that both tracks start together where track 2 enters.
    assertEquals(1500, node(0).getCurrentPosition());
    assertEquals(0, node(1).getCurrentPosition());
    // The longest remaining length from the aligned start: track 1 has 4000 - 1500 = 2500 ms and
    // track 2 has 2000 ms.
    assertEquals(2500, player.duration);

    // After reset the .wav files already exist; a second prepare must send no new decode events,
    // yet still prepare the nodes and reach the same duration.
    player.reset();
    player.prepare();
    host.finishPreparing();

    assertEquals(2, host.eventNames().size());
    assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(node(1)).getState());
    assertEquals(2500, player.duration);
  }

  @Test
  public void playReportsProgressAndFinishesWhenTheLastTrackEnds() {
    prepare();
    play();
    host.await(() -> host.eventNames().contains("onProgress"));

    // At 2200 ms track 2 (2000 ms long) has ended, but track 1 runs to 2500 ms, so playback is not
    // finished.
    host.idleFor(2200);
    assertFalse(player.playerTracks.get(1).isPlaying);
    assertFalse(host.eventNames().contains("onFinished"));

    // At 2600 ms track 1 has ended as well; onFinished comes exactly once and the progress timer
    // is cleared.
    host.idleFor(400);
    assertEquals(1, Collections.frequency(host.eventNames(), "onFinished"));
    assertNull(player.timer);
  }

  @Test
  public void playWhilePreparingStartsOncePreparingEndsAndOnlyThatOnce() {
    setRecording(false);
    player.prepare();
    // Play while decoding is still pending must not start the nodes yet.
    player.play();
    assertFalse(node(0).isPlaying());

    host.finishPreparing();

    host.await(host::allPlaying);

    // A fresh prepare after pause must not replay the play queued earlier: no timer and no playing
    // node.
    player.pause();
    prepare();
    assertNull(player.timer);
    assertFalse(node(0).isPlaying());
  }

  @Test
  public void prepareLeavesATrackWithAnUnreadableWaveFileUnprepared() throws IOException {
    String partial = new File(tmp.getRoot(), "partial.flac").getPath();
    // A .wav holding only the four bytes "RIFF", which the player cannot read as audio.
    Files.write(Paths.get(partial + ".wav"), new byte[] {'R', 'I', 'F', 'F'});
    player.setRecording(JavaOnlyMap.of("id", "9", "tracks", JavaOnlyArray.of(Host.track("3", 0, partial))));

    player.prepare();

    PlayerTrack track = player.playerTracks.get(0);
    assertFalse(track.isPreparing || track.isPrepared);
  }

  @Test
  public void playAtSeeksAlignedTracksAndPlays() {
    prepare();
    play();

    player.playAt(500);
    host.await(host::allPlaying);

    // playAt(500) counts from the aligned start, so track 1 is at 1500 + 500 and track 2 at 500.
    assertEquals(2000, node(0).getCurrentPosition());
    assertEquals(500, node(1).getCurrentPosition());
  }

  @Test
  public void seekJumpsFromTheAlignedPositionOnEveryTrack() {
    prepare();
    play();
    player.playAt(500);
    host.await(host::allPlaying);

    player.seek(1);
    host.await(() -> !player.isSeeking() && host.allPlaying());

    // seek(1) moves one second on from 500 ms: track 1 to 3000, track 2 to 1500, and the player's
    // position, taken from the aligned start, to 1500.
    assertEquals(3000, node(0).getCurrentPosition());
    assertEquals(1500, node(1).getCurrentPosition());
    assertEquals(1500, player.getPosition());
  }

  @Test
  public void pauseHoldsPositionAndStopEndsPlayback() {
    prepare();
    play();
    host.idleFor(300);

    player.pause();
    host.idleFor(300);
    // 300 ms of play put track 1 at 1500 + 300, and the 300 ms after pause did not move it.
    assertEquals(1800, node(0).getCurrentPosition());
    assertFalse(node(1).isPlaying());
    assertNull(player.timer);

    player.stop();
    assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(node(0)).getState());
    assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(node(1)).getState());
  }

  @Test
  public void setItemVolumeSetsOnlyThatTrackOnAScaleOfHundred() {
    setRecording(false);

    player.setItemVolume(JavaOnlyMap.of("id", "2", "volume", 50.0));

    // Only track 2 changes, 50 of 100 becoming 0.5; track 1 keeps 80 as 0.8.
    assertEquals(0.8f, volume(0), 1e-6);
    assertEquals(0.5f, volume(1), 1e-6);
  }

  @Test
  public void soloWinsOverMute() {
    setRecording(false);

    player.updateMuteState(JavaOnlyMap.of("trackId", "1", "mute", true));
    // Muting track 1 silences only that track.
    assertEquals(0f, volume(0), 0);
    assertEquals(0.6f, volume(1), 1e-6);

    player.updateSoloState(JavaOnlyMap.of("trackId", "1", "solo", true));
    // Soloing track 1 overrides its mute and silences track 2.
    assertEquals(0.8f, volume(0), 1e-6);
    assertEquals(0f, volume(1), 0);

    player.updateSoloState(JavaOnlyMap.of("trackId", "1", "solo", false));
    // Unsoloing brings back the earlier mix, with track 1's mute still in force.
    assertEquals(0f, volume(0), 0);
    assertEquals(0.6f, volume(1), 1e-6);
  }

  @Test
  public void prepareKeepsTheMixOfSoloAndMute() {
    setRecording(false);
    player.updateSoloState(JavaOnlyMap.of("trackId", "2", "solo", true));
    // Track 2 is both soloed and muted; solo wins, so only track 2 is heard, and prepare must keep
    // that mix.
    player.updateMuteState(JavaOnlyMap.of("trackId", "2", "mute", true));

    player.prepare();
    host.finishPreparing();

    assertEquals(0f, volume(0), 0);
    assertEquals(0.6f, volume(1), 1e-6);
  }

  @Test
  public void trackWithoutVolumePlaysAtFullVolume() {
    player.setRecording(JavaOnlyMap.of("id", "9", "tracks", JavaOnlyArray.of(Host.track("1", 0, one))));

    // With no volume key in meta, the node is set to 1.0.
    assertEquals(1f, volume(0), 0);
  }

  @Test
  public void setMasterVolumeSetsTheMusicStream() {
    player.setMasterVolume(JavaOnlyMap.of("volume", 50.0));

    AudioManager audioManager = (AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE);
    // 50 of 100 is half of the music stream maximum of 15 that Robolectric reports, which comes to
    // 7.
    assertEquals(7, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
  }

  @Test
  @Config(qualifiers = "xxhdpi")
  public void navigationBarHeightIs24DpInPixels() {
    List<Object> heights = new ArrayList<>();
    // The first callback records "error", so a failure would show up in the list; xxhdpi is
    // density 3, so 24 dp becomes 72 px.
    player.getNavigationBarHeight(args -> heights.add("error"), args -> heights.add(args[0]));

    assertEquals(Collections.singletonList(72), heights);
  }

  @Test
  public void emitProgressSendsPositionFromTheAlignedStartAndDuration() {
    prepare();
    play();
    host.idleFor(1000);
    // Earlier events are dropped so that the progress event comes first.
    host.events.clear();

    player.emitProgress();

    Host.Event event = host.events.get(0);
    assertEquals("onProgress", event.name());
    // Progress is in milliseconds from the aligned start, as a double; duration stays the integer
    // 2500.
    assertEquals("{progress=1000.0, duration=2500}", event.data().toString());
  }

  @Test
  public void destroyReleasesTracksAndLeavesNothingToPrepare() {
    setRecording(false);
    // Kept so that it can be checked for release after destroy.
    MediaPlayer first = node(0);

    player.destroy();
    // After destroy there are no tracks, so prepare starts no decode service.
    player.prepare();

    // END is the shadow's state for a released MediaPlayer.
    assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
    assertTrue(player.playerTracks.isEmpty());
    assertNull(shadowOf(host.app).getNextStartedService());
  }
}
