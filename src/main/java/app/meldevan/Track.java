/*
 * Parses one track map from the bridge into public fields; a missing id, or a meta map without
 * cachedPath, throws.
 */
package app.meldevan;

import com.facebook.react.bridge.ReadableMap;

public class Track {
    public Long id;
    public Integer sampleRate = 44100;
    public Long offset;
    public Float volume;
    public Boolean solo = false;
    public String filePath;
    public Boolean mute = false;

    Track (ReadableMap trackData) throws Exception {
        if (!trackData.hasKey("id")) {
            throw new Exception("Track does not have id");
        }
        this.id = Long.valueOf(trackData.getString("id"));

        if (trackData.hasKey("offset") && !trackData.isNull("offset")) {
            // The offset arrives as a double and the cast truncates it, so 1234.9 becomes 1234; a
            // missing or null offset gives 0.
            this.offset = (long) trackData.getDouble("offset");
        } else {
            this.offset = 0L;
        }

        // Without meta, filePath and volume stay null while mute and solo keep their false
        // defaults.
        if (trackData.hasKey("meta")) {
            ReadableMap meta = trackData.getMap("meta");
            if (!meta.hasKey("cachedPath")) {
                throw new Exception("Track has no file path");
            }
            this.filePath = meta.getString("cachedPath");
            if (meta.hasKey("volume")) {
                this.volume = new Float(meta.getDouble("volume"));
            } else {
                // Full volume, 100 on the 0 to 100 scale, is the default when meta omits it.
                this.volume = 100f;
            }

            // Mute and solo change only when meta names them.
            if (meta.hasKey("mute")) {
                this.mute = meta.getBoolean("mute");
            }
            if (meta.hasKey("solo")) {
                this.solo = meta.getBoolean("solo");
            }
        }
    }
}
