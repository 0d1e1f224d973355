package app.meldevan.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.meldevan.Track;

import java.io.File;
import java.io.IOException;

public class PlayerTrack {
    private static final String TAG = "🎚 PlayerTrack";

    // helpful intefaces so async actions can notify the Player
    public interface DecodeCompleteHandler {
        void onDecodeComplete();
    }
    public interface PrepareCompleteHandler {
        void onPrepareComplete();
    }
    public interface SeekCompleteHandler {
        void onSeekComplete();
    }

    DecodeCompleteHandler decodeCompleteHandler;
    PrepareCompleteHandler prepareCompleteHandler;
    SeekCompleteHandler seekCompleteHandler;

    MediaPlayer playerNode;
    Context context;
    Player player;
    Track track;

    /** Properties **/
    String filePath;                // local path of file, e.g.: "/YourMusic/Lesson_One/LD4Sax_06.flac"
    String waveFilePath;            // local path of converted file, e.g.: "/YourMusic/Lesson_One/LD4Sax_06.flac.wav"
    String decodedFileTempPath;     // temporary path used while decoding
    Long offset;                    // start within the song, e.g.: 12
    Long id;                        // unique id of audio file, e.g.: 1
    Float volume;                   // volume, 0 to 1
    Boolean mute;                   // whether the track is muted
    Boolean solo;                   // whether the track is soloed
    Boolean isDecoding = false;     // whether the track is currently being decoded
    Boolean isDecoded = false;      // whether the track has finished being decoded
    Boolean isPreparing = false;    // whether the track is currently being prepared
    Boolean isPrepared = false;     // whether the track has finished being prepared and is ready to play
    Boolean isSeeking = false;      // whether the track is currently seeking (seeking needs to be complete before prepare or play can occur)
    Boolean isPlaying = false;      // whether the track is playing

    Integer sampleRate;
    Integer channelCount;
    Long duration;

    public PlayerTrack(Context context, Player player, Track track) {
        this.context = context;
        this.track = track;
        this.id = track.id;
        this.player = player;
        offset = track.offset;
        filePath = track.filePath;
        // Derived paths, e.g. "a.flac" gives "a.flac.wav" and "a.flac.wav.tmp".
        waveFilePath = track.filePath + ".wav";
        decodedFileTempPath = track.filePath + ".wav.tmp";
        // Track volume is on a 0 to 100 scale, e.g. 75 becomes 0.75.
        volume = track.volume / 100f;
        solo = track.solo;
        mute = track.mute;
        playerNode = new MediaPlayer();
        // A wave file left by an earlier decode makes decoding unnecessary.
        isDecoded = new File(waveFilePath).exists();

        // Listen for local broadcast message that decoding is complete
        LocalBroadcastManager.getInstance(this.context).registerReceiver(receiver, new IntentFilter(DecodeIntentService.DECODE_COMPLETE));

        playerNode.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

            }
        });

        playerNode.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                Log.d(TAG, "Finished seeking for " + id);
                isSeeking = false;
                if (seekCompleteHandler != null) {
                    seekCompleteHandler.onSeekComplete();
                }
                if (isPreparing) {
                    // prepare() issues its own seek, so preparation counts as finished only when
                    // that seek completes. The clock is converted from samples to ms, e.g. (88200
                    // - 44100) / 44100 * 1000 = 1000.
                    int seekTime = (int)(((float)(player.maxOffset - offset) / sampleRate.floatValue())*1000);
                    Log.d(TAG, "Prepared to play " + id + " at position: " + seekTime + " = " + (player.maxOffset - offset));
                    isPreparing = false;
                    isPrepared = true;
                    if (prepareCompleteHandler != null) {
                        prepareCompleteHandler.onPrepareComplete();
                    }
                    player.onTrackPrepareComplete();
                }
            }
        });

        playerNode.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                Log.d(TAG, "Finished playing for " + id);
                isPlaying = false;
                player.onPlayerTrackComplete(PlayerTrack.this);
            }
        });
    }

    // private local broadcast receiver for Decode complete action
    // giving us a kind of promise type behaviour
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as 0. Every PlayerTrack receives every DECODE_COMPLETE
            // broadcast, so the id decides which instance reacts.
            Long oId = intent.getLongExtra(DecodeIntentService.DECODE_COMPLETE_TRACKID, 0);
            Log.d(TAG, "Decode complete with filepath: " + intent.getStringExtra(DecodeIntentService.DECODE_COMPLETE_FILEPATH));
            // Only respond if the decode is for this instance
            if (oId.equals(id)) {
                Log.d(TAG, "Received completion message for track: " + id + " == " + oId);
                File f = new File(waveFilePath);
                // Decoded state comes from the wave file actually existing, so a decode that wrote
                // nothing leaves isDecoded false.
                isDecoded = f.exists();
                isDecoding = false;
                if (decodeCompleteHandler != null) {
                    decodeCompleteHandler.onDecodeComplete();
                }
                if (player != null) {
                    player.onTrackDecodeFinished();
                }
            } else {
                Log.d(TAG, "Skipping completion message for track: " + id + " == " + oId +" (not the owner)");
            }
        }
    };

    /**
     * Decode the source file into a wave file, unless it already exists
     */
    public void decode(DecodeCompleteHandler onDecodeComplete) {

        // After destroy() both are null, so this becomes a no-op.
        if (playerNode == null || player == null) return;

        decodeCompleteHandler = onDecodeComplete;

        File waveFile = new File(waveFilePath);

        if (!waveFile.exists()) {
            isDecoding = true;
            player.onTrackDecodeStart();
            DecodeIntentService.startActionDecode(context, id, filePath, decodedFileTempPath, waveFilePath, offset);
        } else {
            isDecoding = false;
            isDecoded = true;
            // When the wave file already exists, the handler runs synchronously and
            // onTrackDecodeStart is never sent.
            onDecodeComplete.onDecodeComplete();
        }
    }

    /**
     * Prepare the media players node for playback
     * Note: preparation finishes asynchronously once seeking completes, so it isn't guaranteed to be done on return
     */
    public void prepare(PrepareCompleteHandler onPrepareComplete) {

        // Preparing needs the wave file, so this does nothing until decoding has finished.
        if (playerNode == null || player == null || !isDecoded) return;

        prepareCompleteHandler = onPrepareComplete;

        isPreparing = true;

        try {
            playerNode.setDataSource(waveFilePath);

            // Fetch and store audio info for track
            getAudioInfo();
        } catch (Exception ex) {
            ex.printStackTrace();
            isPreparing = false;
            return;
        }

        Log.d(TAG, "Datasource set for " + id + ".");

        if (playerNode == null) return;

        try {
            playerNode.prepare();
        } catch (Exception ex){
            ex.printStackTrace();
            isPreparing = false;
            return;
        }

        // The volumes follow the tracks' current mute and solo.
        player.updateMuteSoloVolumes();

        // sampleRate is only set by getAudioInfo() above, so this needs that call to have
        // succeeded. Tracks with a larger offset start earlier in their own file.
        int seekTime = (int)(((float)(player.maxOffset - offset) / sampleRate.floatValue())*1000);
        playerNode.seekTo( seekTime );

    }

    /**
     * Play the sound
     */
    public void play() {

        if (playerNode == null) return;
        // busy-waits until seeking has finished
        while (isSeeking)
        {
            Log.d(TAG, "WAITING. Still seeking " + id + ".");
        }

        isPlaying = true;

        playerNode.start();
    }

    /**
     * Pause the sound
     */
    public void pause() {

        if (playerNode == null) return;

        playerNode.pause();
    }

    /**
     * Stop the sound - it cannot be resumed after this!
     */
    public void stop() {

        if (playerNode == null) return;

        playerNode.stop();
    }

    /**
     * Seek to a position in the sound
     */
    public void seekTo(int time, SeekCompleteHandler onSeekComplete) {

        if (playerNode == null) return;

        seekCompleteHandler = onSeekComplete;

        // Set before seeking so that play() waits for this seek to finish.
        isSeeking = true;

        playerNode.seekTo(time);
    }

    /**
     * Set the volume of the track player
     */
    public void setVolume(Float val) {

        if (playerNode == null) return;

        volume = val;

        playerNode.setVolume(val, val);
    }

    /**
     * Reset the player node to original state (as if recently created)
     */
    public void reset() {

        if (playerNode == null) return;

        playerNode.reset();
    }

    /**
     * Clean up resources used by this class
     */
    public void destroy() {

        if (playerNode == null) return;

        // Release follows reset. Nulling playerNode makes every later call return early, and
        // unregistering stops decode broadcasts from reaching this instance.
        playerNode.reset();
        playerNode.release();
        playerNode = null;
        player = null;
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    /**
     * Helper to retrieve current position
     */
    public int getPosition() {

        // Returns 0 while paused or stopped, not the last position.
        if (playerNode == null || !playerNode.isPlaying()) return 0;

        return playerNode.getCurrentPosition();
    }

    /**
     * Get offset in milliseconds
     */
    public int getOffsetInMs() {
        // offset is in samples, e.g. 22050 at 44100 Hz gives 500 ms.
        return (int)((double) offset / sampleRate * 1000);
    }

    /**
     * Retrieve audio info about file
     */
    private void getAudioInfo() {

        MediaExtractor mediaExtractor = new MediaExtractor();

        try {
            mediaExtractor.setDataSource(waveFilePath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Only the first track of the wave file is read.
        MediaFormat mediaFormat = mediaExtractor.getTrackFormat(0);

        sampleRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        channelCount = mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        // MediaFormat reports the duration in microseconds.
        duration = mediaFormat.getLong(MediaFormat.KEY_DURATION);
        mediaExtractor.release();

        Log.d(TAG, "Fetched audio info - sampleRate: " + sampleRate + ", channelCount: " + channelCount + ", duration: " + duration);
    }

}
