/*
 * Checks WaveFile.saveDecodedFileToWaveFile. A registered stereo 22050 Hz source gives the format
 * and a raw file gives the data; the output must be a WAV of exactly those bytes, and the raw file
 * must be gone afterward.
 */
package app.meldevan.media;

import static app.meldevan.media.WaveAssert.assertWaveFile;
import static org.junit.Assert.assertFalse;

import android.media.MediaFormat;

import java.io.File;
import java.nio.file.Files;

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
    // Registers the format that Robolectric's extractor reports for this path; the track carries
    // no sample bytes.
    ShadowMediaExtractor.addTrack(DataSource.toDataSource(source),
        MediaFormat.createAudioFormat("audio/mp4a-latm", 22050, 2), new byte[0]);
    File raw = tmp.newFile("take.raw");
    byte[] pcm = new byte[5000];
    for (int i = 0; i < pcm.length; i++) {
      // The bytes count upward and wrap, so a shifted or dropped byte breaks the array comparison.
      pcm[i] = (byte) i;
    }
    Files.write(raw.toPath(), pcm);

    WaveFile.saveDecodedFileToWaveFile(source, raw.getPath(), source + ".wav");

    assertWaveFile(source + ".wav", 2, 22050, pcm);
    assertFalse(raw.exists());
  }
}
