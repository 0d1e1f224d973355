/*
 * Decodes the first audio track of a file with MediaCodec, feeding it compressed samples from a
 * MediaExtractor and passing each decoded output ByteBuffer to a ByteDataHandler. The constructor
 * selects the track and configures the codec. The caller then runs either decodeAsync, which is
 * driven by codec callbacks, or decodeSync, which is a blocking polling loop. Both paths end by
 * releasing the codec and the extractor and then calling onComplete, so one instance decodes one
 * file once. isFinished records whether a started codec still needs stopping.
 */
package app.meldevan.media;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class TrackDecoder {
  private static final String TAG = "\ud83d\udddc TrackDecoder";
  /**
   * Shared by the input callback and the synchronous loop, which both read samples from it in file
   * order.
   */
  private MediaExtractor extractor = new MediaExtractor();
  public MediaCodec decoder;
  public MediaFormat inputFormat;
  private Long offset = 0L;
  /**
   * True until decodeAsync starts the codec; release stops the codec only while this is false.
   */
  public Boolean isFinished = true;
  /**
   * Written only by decodeSync, which fills it with offset zero samples.
   */
  public ArrayList<Short> trackBuffer = new ArrayList<Short>();

  /**
   * Receives every decoded output buffer, the last one included, and then a single onComplete once
   * the end of the stream is reached.
   */
  public interface ByteDataHandler {
    void processOutputBufferData(final ByteBuffer dstBuffer);
    void onComplete();
  }

  /**
   * prepareDecoder runs before the offset is set. An unreadable file is only logged and leaves
   * decoder null, while a file with no audio track throws IllegalArgumentException.
   */
  public TrackDecoder (String sourcePath, Long offset) {
    this.prepareDecoder(sourcePath);
    this.offset = offset;
  }

  private void prepareDecoder (String sourcePath) {
    try {
      extractor.setDataSource(sourcePath);
      int numTracks = extractor.getTrackCount();
      for (int i = 0; i < numTracks; i++) {
        MediaFormat format = extractor.getTrackFormat(i);
        String mime = format.getString(MediaFormat.KEY_MIME);
        // Only the first audio track is selected and configured; the loop stops there.
        if (mime.startsWith("audio/")) {
          extractor.selectTrack(i);
          decoder = MediaCodec.createDecoderByType(mime);
          decoder.configure(format, null, null, 0);
          inputFormat = format;
          break;
        }
      }
      if (decoder == null) {
        throw new IllegalArgumentException("No decoder for file format");
      } else {
        // Replaces the extractor's track format with the input format the configured codec
        // reports.
        inputFormat = decoder.getInputFormat();
        Log.d(TAG, "Track decoder ready to decode with " + inputFormat.toString());
      }
    } catch(IOException e) {
      Log.e(TAG, e.getLocalizedMessage());
    }
  }

  /**
   * Nulls decoder so that a later call skips the codec, but the extractor is released on every
   * call.
   */
  public void release() {
    if (!isFinished) {
      decoder.stop();
    }
    if (decoder != null) {
      decoder.release();
    }
    decoder = null;
    extractor.release();
  }

  public void decodeAsync(TrackDecoder.ByteDataHandler processor) {
    Log.v(TAG, "DECODE START");
    // Callbacks are installed before start, and the method returns right after it; decoding then
    // proceeds inside the callbacks.
    setCallbacks(processor);
    decoder.start();
    isFinished = false;
  }

  private void setCallbacks(TrackDecoder.ByteDataHandler dataHandler) {
    Log.v(TAG, "Setting callbacks on " + decoder.toString());
    try {
      decoder.setCallback(new MediaCodec.Callback() {
        @Override
        public void onInputBufferAvailable(MediaCodec mediaCodec, int i) {
          ByteBuffer inputBuffer = decoder.getInputBuffer(i);
          // A positive size queues that sample with its presentation time and advances the
          // extractor; otherwise an empty buffer flagged end-of-stream tells the codec that input
          // is over.
          int sampleSize = extractor.readSampleData(inputBuffer, 0);
          if (sampleSize > 0) {
            decoder.queueInputBuffer(i, 0, sampleSize, extractor.getSampleTime(), 0);
            extractor.advance();
          } else {
            decoder.queueInputBuffer(i, 0, 0, extractor.getSampleTime(), MediaCodec.BUFFER_FLAG_END_OF_STREAM);
          }
        }
        @Override
        public void onOutputBufferAvailable(MediaCodec mediaCodec, int i, MediaCodec.BufferInfo bufferInfo) {
          ByteBuffer outputBuffer = decoder.getOutputBuffer(i);
          if (bufferInfo.flags != MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
            dataHandler.processOutputBufferData(outputBuffer);
            ((Buffer) outputBuffer).clear();
            decoder.releaseOutputBuffer(i, false);
          } else {
            dataHandler.processOutputBufferData(outputBuffer);
            // release runs while isFinished is still false, so it also stops the codec before
            // isFinished is set and onComplete fires.
            release();
            isFinished = true;
            dataHandler.onComplete();
            Log.v(TAG, "DECODE COMPLETE");
          }
        }
        @Override
        public void onOutputFormatChanged(MediaCodec mediaCodec, MediaFormat mediaFormat) { }
        @Override
        public void onError(MediaCodec mediaCodec, MediaCodec.CodecException e) {
          Log.e(TAG, "ERROR in decoder");
        }
      }, null);
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
  }

  /**
   * Blocks the calling thread, polling input and output with timeouts of 1000 microseconds until
   * the codec returns a buffer flagged end-of-stream.
   */
  public void decodeSync(TrackDecoder.ByteDataHandler processor) {
    boolean endOfStream = false;
    boolean endOfInput = false;
    decoder.start();
    Log.v(TAG, "DECODE START");
    MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    // Pad the track buffer with silence for the track offset
    for (int i = 0; i < this.offset; i++) {
      trackBuffer.add((short) 0);
    }
    // With an offset of 3, the track buffer holds three zeros before any decoded data is handled.
    while (!endOfStream) {
      // Once input has ended, the index -1 skips the input step, so the loop only drains output.
      int inIndex = endOfInput ? -1 : decoder.dequeueInputBuffer(1000L);
      if (inIndex >= 0) {
        ByteBuffer inputBuffer = decoder.getInputBuffer(inIndex);
        int sampleSize = extractor.readSampleData(inputBuffer, 0);
        if (sampleSize > 0) {
          decoder.queueInputBuffer(inIndex, 0, sampleSize, extractor.getSampleTime(), 0);
          extractor.advance();
        } else {
          decoder.queueInputBuffer(inIndex, 0, 0, extractor.getSampleTime(), MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }
        info.flags = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
        // Input ends once the extractor runs out of samples; the loop goes on until the codec
        // hands back its end-of-stream output, so no pending output is lost.
        if (sampleSize <= 0) {
          endOfInput = true;
          Log.d(TAG, "DECODED " + trackBuffer.size());
        }
      }
      int outIndex = decoder.dequeueOutputBuffer(info, 1000L);
      if (outIndex >= 0) {
        ByteBuffer outputBuffer = decoder.getOutputBuffer(outIndex);
        decoder.getOutputFormat(outIndex);
        processor.processOutputBufferData(outputBuffer);
        decoder.releaseOutputBuffer(outIndex, false);
        // dequeueOutputBuffer fills info for the returned buffer, so the loop stops after handing
        // on the buffer that carries the end-of-stream bit.
        endOfStream = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
      }
    }
    // Codec and extractor are freed before onComplete, so the handler sees a finished decode.
    decoder.stop();
    decoder.release();
    extractor.release();
    processor.onComplete();
    Log.v(TAG, "DECODE COMPLETE");
  }
}
