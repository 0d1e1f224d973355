package app.meldevan.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.media.MediaFormat;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class WaveFileTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void wrapsRawPcmWithSourceFormatAndDeletesRawFile() throws Exception {
    String source = tmp.newFile("take.m4a").getPath();
    ShadowMediaExtractor.addTrack(DataSource.toDataSource(source),
        MediaFormat.createAudioFormat("audio/mp4a-latm", 22050, 2), new byte[0]);
    File raw = tmp.newFile("take.raw");
    byte[] pcm = new byte[5000];
    for (int i = 0; i < pcm.length; i++) {
      pcm[i] = (byte) i;
    }
    Files.write(raw.toPath(), pcm);
    String wavePath = source + ".wav";

    WaveFile.saveDecodedFileToWaveFile(source, raw.getPath(), wavePath);

    byte[] wave = Files.readAllBytes(new File(wavePath).toPath());
    ByteBuffer header = ByteBuffer.wrap(wave).order(ByteOrder.LITTLE_ENDIAN);
    assertEquals("RIFF", new String(wave, 0, 4));
    assertEquals(36 + pcm.length, header.getInt(4));
    assertEquals("WAVEfmt ", new String(wave, 8, 8));
    assertEquals(16, header.getInt(16));
    assertEquals(1, header.getShort(20));
    assertEquals(2, header.getShort(22));
    assertEquals(22050, header.getInt(24));
    assertEquals(88200, header.getInt(28));
    assertEquals(4, header.getShort(32));
    assertEquals(16, header.getShort(34));
    assertEquals("data", new String(wave, 36, 4));
    assertEquals(pcm.length, header.getInt(40));
    assertArrayEquals(pcm, Arrays.copyOfRange(wave, 44, wave.length));
    assertFalse(raw.exists());
  }
}
