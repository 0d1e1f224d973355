/*
 * React Native module that plays a recording's tracks together and keeps them aligned by their
 * start offsets. setRecording builds a PlayerTrack for each track, applies the mute and solo
 * volumes and finds the largest offset. prepare decodes and then prepares each track; once all
 * tracks are prepared it computes the duration and runs any play queued in the meantime. Playback
 * and seek calls fan out over all tracks. A seek pauses every track, moves each one by its lead
 * relative to a reference offset, and resumes them all once none is seeking. A Timer emits
 * onProgress every second, and track callbacks drive the onFinished, onDecodeStart and
 * onDecodeFinished events.
 */
package app.meldevan.player;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import app.meldevan.Recording;
import app.meldevan.Track;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class Player extends ReactContextBaseJavaModule {
    private final static String TAG = "🎧 Player";

    /**
     * Static, so it holds whichever context the last-built instance received; every event this
     * class emits goes through it.
     */
    private static ReactApplicationContext reactContext;

    Recording recording;
    ArrayList<PlayerTrack> playerTracks = new ArrayList<>();
    Timer timer;
    int duration;

    /**
     * Offsets are in the tracks' own units; dividing a difference by the sample rate and
     * multiplying by 1000 turns it into milliseconds. Both fields are set by determineMaxOffset,
     * which must run before playAt, getPosition or determineDuration.
     */
    PlayerTrack maxOffsetTrack;
    Long maxOffset;
    PlayerTrack longestTotalDurationTrack;

    /**
     * isPreparing spans from prepare() until every track is prepared; while it is set, play() only
     * queues itself through enquePlayAfterPrepareComplete.
     */
    boolean isPreparing = false;
    boolean isDecoding = false;
    boolean enquePlayAfterPrepareComplete = false;

    Player(ReactApplicationContext context) {
        super(context);
        reactContext = context;
    }

    @Override
    public String getName() {
        return "Player";
    }

    @ReactMethod
    public void setRecording(ReadableMap recordingReadableMap) {
        try {
            recording = new Recording(recordingReadableMap);

            // Tracks go into a temporary list, so if a PlayerTrack constructor throws, the
            // previous playerTracks stay in place; recording itself has already been replaced by
            // then.
            ArrayList<PlayerTrack> playerTracksTemp = new ArrayList<>();

            for (Track track : recording.tracks) {
                PlayerTrack playerTrack = new PlayerTrack(this.getReactApplicationContext(), this, track);
                playerTracksTemp.add(playerTrack);
            }


            if (playerTracksTemp.size() > 0) {

                playerTracks = playerTracksTemp;

                updateMuteSoloVolumes();

                determineMaxOffset();
            } else {
                // An empty recording resets the existing tracks but leaves them in the list.
                reset();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d(TAG, "Recording data setup. DONE.");
    }

    @ReactMethod
    public void prepare() {
        // Without tracks, isPreparing is never set, so a later play() starts the tracks at once
        // and does not queue.
        if (playerTracks.size() == 0) {
            return;
        }

        isPreparing = true;

        for (PlayerTrack playerTrack : playerTracks) {

            // Each track decodes first; only its decode callback starts prepare, and that
            // prepare's callback checks whether every track is now ready.
            playerTrack.decode(() -> {
                playerTrack.prepare(() -> {
                    Log.d(TAG, "Preparing PlayerTrack. DONE. [id: " + playerTrack.id + "]");
                    onPlayerTrackPrepareComplete();
                });
            });
        }
    }

    // Finishes preparing once every track reports it is prepared
    private void onPlayerTrackPrepareComplete() {
        Boolean isAllPlayerTracksPrepared = true;
        for (PlayerTrack playerTrack : playerTracks) {
            if (!playerTrack.isPrepared) {
                isAllPlayerTracksPrepared = false;
            }
        }

        if (isAllPlayerTracksPrepared) {
            determineDuration();
            isPreparing = false;
            Log.d(TAG, "Preparing Player. DONE.");

            // A play() that arrived during preparation runs now, once, and the flag is cleared so
            // later prepares do not replay it.
            if (enquePlayAfterPrepareComplete) {
                enquePlayAfterPrepareComplete = false;
                play();
            }
        }
    }

    @ReactMethod
    public void play() {
        // The progress timer starts even while preparing; getPosition then reports 0 until
        // preparing ends.
        if (timer == null) {
            trackProgress();
        }

        if (isPreparing) {
            enquePlayAfterPrepareComplete = true;
        } else {
            // Starting the tracks runs on a new thread, so this bridge call returns before the
            // tracks start.
            new Thread(() -> {
                for (PlayerTrack playerTrack : playerTracks) {
                    playerTrack.play();
                }
                Log.d(TAG, "Player playing all tracks.");
            }).start();
        }
    }

    @ReactMethod
    public void playAt(int position) {
        Log.d(TAG , "attempting to playAt " + position);

        if (timer == null) {
            trackProgress();
        }

        // A request that arrives mid-seek is dropped, not queued; the caller must retry.
        if (isSeeking()) {
            Log.d(TAG, "Currently seeking. Skipping request. Try again.");
            return;
        }

        // all tracks must pause prior to seek
        for (PlayerTrack playerTrack : playerTracks) {
            playerTrack.pause();
        }

        for (PlayerTrack playerTrack : playerTracks) {
            // Each track's lead is its offset gap to the largest offset, in ms. Example: maxOffset
            // 88200, track offset 44100, 44100 Hz gives 44100 / 44100 * 1000 = 1000, so
            // playAt(2000) seeks that track to 3000 and the max-offset track to 2000. The float
            // result is truncated to int.
            int timeToSampleStart =
                    (int) ((float) (this.maxOffset - playerTrack.offset) / playerTrack.sampleRate.intValue() * 1000);

            int seekPos = position + timeToSampleStart;

            // Every track calls back on its own; only the last one to finish finds no track
            // seeking, and it restarts playback.
            playerTrack.seekTo(seekPos, () -> { onPlayerTrackSeekComplete(); });
        }
    }

    @ReactMethod
    public void pause() {
        untrackProgress();
        for (PlayerTrack playerTrack : playerTracks) {
            playerTrack.pause();
        }
        Log.d(TAG, "Player paused all tracks.");
    }

    @ReactMethod
    public void stop() {
        untrackProgress();
        for (PlayerTrack playerTrack : playerTracks) {
            playerTrack.stop();
        }
        Log.d(TAG, "Player stopped all tracks.");
    }

    @ReactMethod
    public void seek(int seconds) {
        if (isSeeking()) {
            Log.d(TAG, "Currently seeking. Skipping request. Try again.");
            return;
        }

        if (playerTracks.size() == 0) {
            return;
        }

        // Position is read from the first track before pausing, and the jump is relative to it.
        // Example: 5000 ms plus seconds 10 gives 15000 before alignment. That position already
        // holds the first track's lead, so the leads are taken relative to the first track's.
        int currentPosition = playerTracks.get(0).playerNode.getCurrentPosition();
        // The first track's offset is the reference here, not maxOffset. Example: first offset
        // 44100 and another track at 88200, both 44100 Hz, give a lead of -1000 ms, so that track
        // lands 1000 ms before the first.
        Long adjustedMaxOffset = playerTracks.get(0).offset;

        // all tracks must pause prior to seek
        for (PlayerTrack playerTrack : playerTracks) {
            playerTrack.pause();
        }

        for (PlayerTrack playerTrack : playerTracks) {
            int timeToSampleStart =
                    (int) ((float) (adjustedMaxOffset - playerTrack.offset) / playerTrack.sampleRate.intValue() * 1000);

            int seekPos = currentPosition + timeToSampleStart + (seconds * 1000);

            playerTrack.seekTo(seekPos, () -> { onPlayerTrackSeekComplete(); });
        }
    }

    /**
     * No progress timer is started here, so after seek() progress events appear only if a timer
     * was already running.
     */
    private void onPlayerTrackSeekComplete() {
        Boolean isAllPlayerTracksSeekComplete = true;
        for (PlayerTrack playerTrack : playerTracks) {
            if (playerTrack.isSeeking) {
                isAllPlayerTracksSeekComplete = false;
            }
        }

        if (isAllPlayerTracksSeekComplete) {
            Log.d(TAG, "Player finished seeking on all tracks.");
            for (PlayerTrack playerTrack : playerTracks) {
                playerTrack.play();
            }
        }
    }

    private void sendEvent(ReactContext reactContext,
                           String eventName,
                           WritableMap params) {
        // Events go through RCTDeviceEventEmitter; JS listeners subscribe by the event name.
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    @ReactMethod
    public void emitProgress() {
        // progress is getPosition() in ms, measured from where the max-offset track starts, and
        // duration is the ms total from determineDuration.
        WritableMap progress = Arguments.createMap();
        progress.putDouble("progress", getPosition());
        progress.putInt("duration", duration);

        sendEvent(reactContext, "onProgress", progress);
    }

    private void trackProgress() {
        Log.d(TAG, "Started tracking progress.");

        timer = new Timer();
        // The first run happens immediately, then every 1000 ms on the Timer's own thread, so
        // emitProgress runs off the bridge thread.
        timer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        emitProgress();
                    }
                },
                0,
                1000
        );
    }

    private void untrackProgress() {
        Log.d(TAG, "Stopping tracking progress.");

        if (timer == null) {
            return;
        }

        // A cancelled Timer cannot be scheduled again, so the field is nulled; the next play or
        // playAt then builds a fresh one.
        timer.cancel();
        timer = null;
    }

    @ReactMethod
    public void reset() {
        // Only the tracks are reset; the list, the timer and the flags are kept.
        for (PlayerTrack playerTrack : playerTracks) {
            playerTrack.reset();
        }
        Log.d(TAG, "Android reset");
    }

    @ReactMethod
    public void setNowPlaying(ReadableMap nowPlayingRecording) {
        Log.d(TAG, "Set now playing");
    }

    @ReactMethod
    public void setItemVolume(ReadableMap data) {
        Log.d(TAG, data.toString());

        if (!data.hasKey("id") || !data.hasKey("volume")) {
            return;
        }

        for (PlayerTrack playerTrack : playerTracks) {
            // The id arrives as a string and is parsed with Long.valueOf, which throws
            // NumberFormatException for non-numeric text.
            if (playerTrack.id.equals(Long.valueOf(data.getString("id")))) {
                float volumeFloat = (float) data.getDouble("volume");
                // The 0–100 UI volume is scaled to 0–1, so 75 becomes 0.75.
                playerTrack.setVolume(volumeFloat / 100);
            }
        }
    }

    @ReactMethod
    public void setMasterVolume(ReadableMap data) {
        Log.d(TAG, data.toString());

        if (!data.hasKey("volume")) {
            return;
        }

        AudioManager audioManager = (AudioManager) reactContext.getSystemService(Context.AUDIO_SERVICE);

        int originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // A percentage of the stream maximum, truncated. Example: volume 50 with a maximum of 15
        // gives 7.5, which becomes 7.
        int newVolume = (int) ((data.getDouble("volume") / 100) * streamMaxVolume);

        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, AudioManager.FLAG_VIBRATE);

        Log.d(TAG,
                "Adjusted volume from " + originalVolume + " to " + newVolume
                + " (max = " + streamMaxVolume + ")");
    }

    @ReactMethod
    public void updateSoloState(ReadableMap data) {
        Log.d(TAG, data.toString());
        if (playerTracks.size() == 0) {
            return;
        }
        if (!data.hasKey("trackId") || !data.hasKey("solo")) {
            return;
        }

        for (PlayerTrack playerTrack : playerTracks) {
            if (playerTrack.id.equals(Long.valueOf(data.getString("trackId")))) {
                playerTrack.solo = data.getBoolean("solo");
                // Changing one flag recomputes every track's volume, because a solo on one track
                // silences the others.
                updateMuteSoloVolumes();
            }
        }
    }

    @ReactMethod
    public void updateMuteState(ReadableMap data) {
        Log.d(TAG, data.toString());
        if (playerTracks.size() == 0) {
            return;
        }
        if (!data.hasKey("trackId") || !data.hasKey("mute")) {
            return;
        }

        for (PlayerTrack playerTrack : playerTracks) {
            if (playerTrack.id.equals(Long.valueOf(data.getString("trackId")))) {
                playerTrack.mute = data.getBoolean("mute");
                updateMuteSoloVolumes();
            }
        }
    }

    /**
     * Solo takes priority over mute. While any track is soloed, every non-solo track is silenced
     * and each soloed track plays at its own volume even if muted. Only when no track is soloed
     * does mute decide. The volume is applied to both channels.
     */
    public void updateMuteSoloVolumes() {
        if (playerTracks.size() == 0) {
            return;
        }
        for (PlayerTrack _playerTrack : playerTracks) {
            // determine if any playerTrack is soloing
            Boolean isAnyPlayerTrackSoloing = false;
            for (PlayerTrack playerTrack : playerTracks) {
                if (playerTrack.solo) {
                    isAnyPlayerTrackSoloing = true;
                    break;
                }
            }

            if (isAnyPlayerTrackSoloing) {
                for (PlayerTrack playerTrack : playerTracks) {
                    if (!playerTrack.solo) {
                        playerTrack.playerNode.setVolume(0, 0);
                    } else {
                        playerTrack.playerNode.setVolume(playerTrack.volume.floatValue(), playerTrack.volume.floatValue());
                    }
                }
            } else {
                for (PlayerTrack playerTrack : playerTracks) {
                    if (playerTrack.mute) {
                        playerTrack.playerNode.setVolume(0, 0);
                    } else {
                        playerTrack.playerNode.setVolume(playerTrack.volume.floatValue(), playerTrack.volume.floatValue());
                    }
                }
            }
        }
    }

    /**
     * An empty track list counts as complete.
     */
    private boolean areAllPlayerTracksComplete() {
        for (PlayerTrack playerTrack : playerTracks) {
            if (playerTrack.isPlaying) {
                return false;
            }
        }
        return true;
    }

    public void onPlayerTrackComplete(PlayerTrack playerTrack) {
        // Tracks call this as each one ends; only the last to stop triggers onFinished, with null
        // params, and stops the progress timer.
        if (areAllPlayerTracksComplete()) {
            Log.d(TAG, "Finished playing recording " + recording.id);
            untrackProgress();
            sendEvent(reactContext, "onFinished", null);
        }
    }

    @ReactMethod
    public void getNavigationBarHeight(Callback errorCallback, Callback successCallback) {
        Log.d("Player", "" + 24 * getReactApplicationContext().getResources().getDisplayMetrics().density);
        // Converts 24 dp to pixels and truncates, e.g. density 2.75 gives 66; only the success
        // callback is ever invoked.
        successCallback.invoke((int) (24 * getReactApplicationContext().getResources().getDisplayMetrics().density));
    }

    public int getPosition() {
        if (playerTracks.size() == 0) {
            return 0;
        }

        if (isPreparing) {
            return 0;
        }

        if (playerTracks.size() == 0) {
            return 0;
        }

        PlayerTrack playerTrack = playerTracks.get(0);

        if (playerTrack != null) {

            int playerPosition = playerTrack.getPosition();

            Log.d(TAG, "First track position: " + playerPosition);

            // Subtracting the first track's lead aligns the reported position to the max-offset
            // track. Example: a first-track position of 3000 with a 1000 ms lead reports 2000.
            return playerPosition
                    - (int) ((float) (maxOffset - playerTrack.offset) / playerTrack.sampleRate.intValue() * 1000);
        }

        return 0;
    }

    private void determineDuration() {
        if (playerTracks.size() == 0) {
            return;
        }

        int totalDuration = 0;

        for (PlayerTrack playerTrack : playerTracks) {
            // The cast applies first, so this is integer division of the track duration by 1000,
            // which is then added to the offset in ms. Example: track A 10000000 gives 10000, plus
            // 500 gives 10500; track B 9000 plus 2000 gives 11000, which is kept as the largest
            // end.
            int duration = (int) (double) playerTrack.duration / 1000;
            int extendedDuration = (duration + playerTrack.getOffsetInMs());

            Log.d(TAG, "extendedDuration for " + playerTrack.id + " is " + extendedDuration);

            if (totalDuration < extendedDuration) {
                totalDuration = extendedDuration;
            }
        }

        Log.d(TAG, "recording duration " + (totalDuration - maxOffset));

        // The latest end minus the max-offset track's offset in ms. With B as the max-offset
        // track, 11000 - 2000 = 9000. This needs maxOffsetTrack from determineMaxOffset, otherwise
        // it fails with a NullPointerException.
        duration = totalDuration - maxOffsetTrack.getOffsetInMs();
    }

    private void determineMaxOffset() {
        if (playerTracks.size() == 0) {
            return;
        }

        // With several tracks, a track replaces the current pick only if its offset is strictly
        // greater. So on a tie the earliest track wins, and if no offset exceeds 0 the first track
        // is used with maxOffset 0.
        Long maxOffsetTemp = 0L;

        if (playerTracks.size() > 1) {
            maxOffsetTrack = playerTracks.get(0);
            for (PlayerTrack playerTrack : playerTracks) {
                if (playerTrack.offset > maxOffsetTemp) {
                    maxOffsetTemp = playerTrack.offset;
                    maxOffsetTrack = playerTrack;
                }
            }

            maxOffset = maxOffsetTemp;
        } else {
            maxOffsetTrack = playerTracks.get(0);
            // A single track uses its own offset, so its lead is 0.
            maxOffset = maxOffsetTrack.offset;
        }
    }

    public boolean isSeeking() {
        for (PlayerTrack playerTrack : playerTracks) {
            if (playerTrack.isSeeking) {
                Log.d(TAG, "isSeeking(): track " + playerTrack.id + " is still seeking");
                return true;
            }
        }
        return false;
    }

    public void onTrackPrepareStart() {
    }

    public void onTrackPrepareComplete() {
    }

    public void onTrackDecodeStart() {
        if (playerTracks.size() == 0) {
            return;
        }

        // onDecodeStart is sent once per run, guarded by isDecoding.
        int undecodedTracks = 0;
        for (PlayerTrack playerTrack : playerTracks) {
            if (!playerTrack.isDecoded) {
                undecodedTracks += 1;
            }
        }

        // Emits only when not already decoding and some track is still undecoded, so tracks that
        // are already decoded raise no event.
        if (!this.isDecoding && undecodedTracks > 0 ) {
            this.isDecoding = true;
            sendEvent(reactContext, "onDecodeStart", null);
        }
    }

    public void onTrackDecodeFinished() {
        if (playerTracks.size() == 0) {
            return;
        }

        int undecodedTracks = 0;
        for (PlayerTrack playerTrack : playerTracks) {
            if (!playerTrack.isDecoded) {
                undecodedTracks += 1;
            }
        }

        // Fires once every track is decoded, and only if onDecodeStart fired; clearing the flag
        // lets a later decode round emit both events again.
        if (this.isDecoding && undecodedTracks == 0 ) {
            this.isDecoding = false;
            sendEvent(reactContext, "onDecodeFinished", null);
        }
    }

    @ReactMethod
    public void destroy() {
        untrackProgress();
        for (PlayerTrack playerTrack : playerTracks) {
            playerTrack.destroy();
        }

        isDecoding = false;
        isPreparing = false;

        // An empty list makes prepare, seek, getPosition and the volume updates return early until
        // setRecording runs again.
        playerTracks = new ArrayList<>();

        Log.d(TAG, "Destroying (releasing) Player resources. DONE.");
    }
}
