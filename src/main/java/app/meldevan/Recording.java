/*
 * Builds a recording from a React Native map. It requires "tracks" and "id", parses the id string
 * into an Integer and turns each track map, in array order, into a Track. A missing key, a
 * non-numeric id or any failing Track ends construction with an exception.
 */
package app.meldevan;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import java.util.ArrayList;

public class Recording {
    public Integer id;
    public Integer sampleRate = 44100;
    public ArrayList<Track> tracks;

    public Recording(ReadableMap recordingData) throws Exception {
        if (!recordingData.hasKey("tracks")) {
            throw new Exception("Recording does not have any trakcs");
        }
        if (!recordingData.hasKey("id")) {
            throw new Exception("Recording does not have id");
        }
        this.id = Integer.valueOf(recordingData.getString("id"));
        ReadableArray rawTracks = recordingData.getArray("tracks");
        ArrayList<Track> tracks = new ArrayList<Track>();
        for (int i = 0; i < rawTracks.size(); i++){
            tracks.add(new Track(rawTracks.getMap(i)));
        }
        this.tracks = tracks;
    }
}
