/*
 * Decodes one audio track in the background into a WAV file and announces when it is done.
 * startActionDecode packs the track id, source path, output path and offset into an intent and
 * starts the service. onHandleIntent unpacks them on the service's worker thread and passes them
 * to handleActionDecode. That method builds a WaveHeader from the source, a WaveFile at the output
 * path and a TrackDecoder with the offset, then writes each decoded buffer into the WaveFile. When
 * the decoder reports completion, the file is finalized and a local broadcast carries the track id
 * and output path to listeners.
 */
package app.meldevan.player;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.meldevan.media.TrackDecoder;
import app.meldevan.media.WaveFile;
import app.meldevan.media.WaveHeader;

import java.nio.ByteBuffer;

public class DecodeIntentService extends IntentService {
    /**
     * Public keys that receivers of the completion broadcast use: the action to filter on and the
     * two extras that name the finished track and its WAV path.
     */
    public static final String DECODE_COMPLETE = "DECODE_COMPLETE";
    public static final String DECODE_COMPLETE_TRACKID = "DECODE_COMPLETE_TRACKID";
    public static final String DECODE_COMPLETE_FILEPATH = "DECODE_COMPLETE_FILEPATH";

    private static final String TAG = "⚙️ DecodeIntentService";

    /**
     * Private keys shared only by startActionDecode, which writes them, and onHandleIntent, which
     * reads them back, so both must stay in step.
     */
    private static final String ACTION_DECODE = "app.meldevan.action.DECODE";
    private static final String EXTRA_TRACKID = "app.meldevan.extra.TRACKID";
    private static final String EXTRA_FILEPATH = "app.meldevan.extra.FILEPATH";
    private static final String EXTRA_DECODED_FILE_PATH = "app.meldevan.extra.DECODED_FILE_PATH";
    private static final String EXTRA_OFFSET = "app.meldevan.extra.OFFSET";

    int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();
    private Boolean isDecoding = false;
    public DecodeIntentService() {
        super("DecodeIntentService");
    }

    /**
     * The intent does not carry decodedFileTempPath, so the service only ever receives the final
     * decoded path.
     */
    public static void startActionDecode(Context context, Long trackId, String filePath, String decodedFileTempPath, String decodedFilePath, Long offset) {
        Intent intent = new Intent(context, DecodeIntentService.class);
        intent.setAction(ACTION_DECODE);
        intent.putExtra(EXTRA_TRACKID, trackId);
        intent.putExtra(EXTRA_FILEPATH, filePath);
        intent.putExtra(EXTRA_DECODED_FILE_PATH, decodedFilePath);
        intent.putExtra(EXTRA_OFFSET, offset);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService queues the intents and hands them here one at a time on its worker thread,
        // so decodes run one after another, never in parallel.
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_DECODE.equals(action)) {
                // A missing track id or offset comes back as 0, and a missing path comes back as
                // null.
                final long trackId = intent.getLongExtra(EXTRA_TRACKID, 0);
                final String filePath = intent.getStringExtra(EXTRA_FILEPATH);
                final String decodedFilePath = intent.getStringExtra(EXTRA_DECODED_FILE_PATH);
                final long offset = intent.getLongExtra(EXTRA_OFFSET, 0);
                handleActionDecode(trackId, filePath, decodedFilePath, offset);
            }
        }
    }

    /**
     * Any exception inside the try is printed and not rethrown, so the caller gets no failure
     * signal; the only result it sees is the broadcast sent from onComplete.
     */
    private void handleActionDecode(Long trackId, String filePath, String decodedFilePath, Long offset) {
        try {
            Log.d(TAG, "Decoding START for " + trackId);
            WaveHeader waveHeader = new WaveHeader(filePath);
            WaveFile waveFile = new WaveFile(waveHeader, decodedFilePath);
            TrackDecoder trackDecoder = new TrackDecoder(filePath, offset);

            isDecoding = true;

            trackDecoder.decodeSync(new TrackDecoder.ByteDataHandler() {
                @Override
                public void processOutputBufferData(ByteBuffer byteData) {
                    waveFile.writeDecodedBuffer(byteData);
                    Log.v(TAG, "Wrote decoded buffer for track: " + trackId);
                }

                @Override
                public void onComplete() {
                    // The WAV file is finalized before the broadcast, so a receiver that opens the
                    // path finds a finished file.
                    waveFile.finalize();
                    broadcastDecodeComplete(trackId, decodedFilePath);
                    isDecoding = false;
                    Log.v(TAG, "Decoding COMPLETE for track: " + trackId);

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void broadcastDecodeComplete(Long trackId, String decodedFilePath) {
        Intent i = new Intent(DECODE_COMPLETE);
        i.putExtra(DECODE_COMPLETE_TRACKID, trackId);
        i.putExtra(DECODE_COMPLETE_FILEPATH, decodedFilePath);
        // LocalBroadcastManager delivers only to receivers registered inside this app process for
        // the DECODE_COMPLETE action.
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(i);
    }

}
