/*
 * Builds the 44-byte little-endian RIFF/WAVE header, either from explicit fields or from the first
 * track of a compressed source read through MediaExtractor, which gives 16-bit PCM with that
 * track's channel count and sample rate. The source-based constructor leaves numBytes at zero, so
 * setNumBytes has to run before toBytes or write if the sizes are to cover the data. The RIFF
 * size, byte rate and block align are worked out from the stored fields each time toBytes runs.
 */
package app.meldevan.media;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The 44-byte RIFF/WAVE header that goes before PCM data; all fields are little-endian.
 */
public class WaveHeader {
  /**
   * 12 bytes of RIFF chunk head, 24 of fmt chunk and 8 of data chunk head.
   */
  private static final int HEADER_SIZE = 44;
  short format;
  short channels;
  int sampleRate;
  short bitsPerSample;
  int numBytes;

  /**
   * 16-bit PCM with the channel count and sample rate of track 0 of the source, and no data yet.
   */
  public WaveHeader (String compressedSourcePath) {
    MediaExtractor ext = new MediaExtractor();
    try {
      ext.setDataSource(compressedSourcePath);
    } catch (IOException e) {
      e.printStackTrace();
    }
    MediaFormat inputFormat = ext.getTrackFormat(0);
    // Format code 1 marks uncompressed PCM in a WAVE fmt chunk.
    this.format = 1;
    this.channels = (short)inputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
    this.sampleRate = inputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
    this.bitsPerSample = 16;
    ext.release();
  }

  public WaveHeader (short format, short channels, int sampleRate, short bitsPerSample, int numBytes) {
    this.format = format;
    this.channels = channels;
    this.sampleRate = sampleRate;
    this.bitsPerSample = bitsPerSample;
    this.numBytes = numBytes;
  }

  public void setNumBytes(int numBytes) {
    this.numBytes = numBytes;
  }

  public byte[] toBytes() {
    ByteBuffer buffer = ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
    buffer.put("RIFF".getBytes());
    // Counts everything after this field: 4 bytes of "WAVE", 24 of fmt chunk and 8 of data head,
    // then the data, so 5000 data bytes give 5036.
    buffer.putInt(36 + numBytes);
    buffer.put("WAVE".getBytes());
    buffer.put("fmt ".getBytes());
    buffer.putInt(16);
    buffer.putShort(format);
    buffer.putShort(channels);
    buffer.putInt(sampleRate);
    // Byte rate: 22050 Hz, 2 channels and 16 bits give 22050 * 2 * 16 / 8 = 88200.
    buffer.putInt(sampleRate * channels * bitsPerSample / 8);
    // Block align is the bytes per frame, 4 for 16-bit stereo.
    buffer.putShort((short)(channels * bitsPerSample / 8));
    buffer.putShort(bitsPerSample);
    buffer.put("data".getBytes());
    buffer.putInt(numBytes);
    return buffer.array();
  }

  public void write(OutputStream out) throws IOException {
    out.write(toBytes());
  }
}
