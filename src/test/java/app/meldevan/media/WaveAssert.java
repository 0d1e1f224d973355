/*
 * Reads a WAV file whole and checks each header field at its fixed offset, working out the
 * expected sizes and rates from the channel count, the sample rate and the given PCM at two bytes
 * per sample. It then compares every byte from offset 44 onward with the PCM.
 */
package app.meldevan.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

/** Checks a WAV file field by field: a 16-bit PCM header, then exactly the given data. */
public class WaveAssert {
  public static void assertWaveFile(String path, int channels, int sampleRate, byte[] pcm)
      throws IOException {
    byte[] wave = Files.readAllBytes(new File(path).toPath());
    ByteBuffer header = ByteBuffer.wrap(wave).order(ByteOrder.LITTLE_ENDIAN);
    assertEquals("RIFF", new String(wave, 0, 4));
    // The RIFF size is the data length plus 36, as WaveHeader.toBytes writes it.
    assertEquals(36 + pcm.length, header.getInt(4));
    assertEquals("WAVEfmt ", new String(wave, 8, 8));
    assertEquals(16, header.getInt(16));
    assertEquals(1, header.getShort(20));
    assertEquals(channels, header.getShort(22));
    assertEquals(sampleRate, header.getInt(24));
    // At 16 bits each sample takes two bytes, so 22050 Hz stereo expects 88200.
    assertEquals(sampleRate * channels * 2, header.getInt(28));
    assertEquals(channels * 2, header.getShort(32));
    assertEquals(16, header.getShort(34));
    assertEquals("data", new String(wave, 36, 4));
    assertEquals(pcm.length, header.getInt(40));
    // The range runs to the end of the file, so extra bytes after the data fail the check too.
    assertArrayEquals(pcm, Arrays.copyOfRange(wave, 44, wave.length));
  }
}
