/*
 * Writes decoded PCM bytes into a WAV file. The constructors write a WaveHeader at the start,
 * writeDecodedBuffer appends data and counts its bytes in size, and finalize closes the stream and
 * rewrites the header with that final count. saveDecodedFileToWaveFile is a separate static path
 * that puts a header in front of an existing raw PCM file.
 */
package app.meldevan.media;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class WaveFile {
  FileOutputStream fos;
  WaveHeader header;
  /**
   * Running total of data bytes appended, which finalize stores in the header.
   */
  Integer size = 0;
  String path;

  public WaveFile (WaveHeader header, String path) throws FileNotFoundException {
    this.header = header;
    this.path = path;
    this.fos = new FileOutputStream(this.path);
    this.writeHeader();
  }

  public WaveFile (String compressedSourcePath, String destinationPath) throws FileNotFoundException {
    this.header = new WaveHeader(compressedSourcePath);
    this.path = destinationPath;
    this.fos = new FileOutputStream(this.path);
    this.writeHeader();
  }

  /**
   * IO failures are printed, not thrown.
   */
  public void writeHeader() {
    try {
      byte[] bytes = this.header.toBytes();
      this.fos.write(bytes);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Copies the bytes from position to limit and appends them; a buffer with position 0 and limit
   * 4096 adds 4096 to size.
   */
  public void writeDecodedBuffer(ByteBuffer outputBuffer) {
    outputBuffer.order(ByteOrder.LITTLE_ENDIAN);
    Integer len = outputBuffer.remaining();
    this.size += len;
    byte[] bytes = new byte[len];
    outputBuffer.get(bytes, 0, len);
    try {
      this.fos.write(bytes);
    } catch (Exception e) {
      e.printStackTrace();
    }
    ((Buffer) outputBuffer).clear();
  }

  @Override
  public void finalize () {
    // Runs once: the call on completion closes fos, so the garbage collector's later call, which
    // would otherwise recreate a moved or deleted file, does nothing.
    if (this.fos == null) return;
    try {
      this.header.setNumBytes(this.size);
      this.fos.close();
      this.fos = null;
      byte[] bytes = this.header.toBytes();
      // Rewrite the header now that the data size is known
      RandomAccessFile file = new RandomAccessFile(this.path,"rw");
      file.seek(0);
      file.write(bytes);
      file.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public static void saveDecodedFileToWaveFile (String sourcePath, String decodedPath, String waveFilePath ) {
    try {
      File decodedFile = new File(decodedPath);
      MediaExtractor ext = new MediaExtractor();
      try {
        ext.setDataSource(sourcePath);
      } catch (IOException e) {
        e.printStackTrace();
      }
      // Channel count and sample rate come from track 0 of the source, and the header declares
      // format 1 with 16 bits per sample.
      MediaFormat inputFormat = ext.getTrackFormat(0);
      Short channels = (short)inputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
      Integer sampleRate = inputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
      ext.release();
      // The data size is the whole length of the decoded file, cast to int.
      Integer pcmSize = (int)decodedFile.length();
      WaveHeader header = new WaveHeader((short)1, channels, sampleRate, (short)16, pcmSize);
      FileInputStream fis = new FileInputStream(decodedPath);
      FileOutputStream fos = new FileOutputStream(waveFilePath);
      header.write(fos);
      byte[] buff = new byte[2048];
      int read;
      // Copies the raw PCM in 2048-byte chunks after the header, then deletes the decoded file.
      while ((read = fis.read(buff)) > 0) {
        fos.write(buff, 0, read);
      }
      fis.close();
      fos.close();
      decodedFile.delete();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
