/*
 * Wraps one track's JSON and reads each field with the opt getters, so a missing key gives 0, ""
 * or false instead of throwing. A device song, marked by "local", plays from the media store by
 * its id and takes its art from "album_id"; any other track streams from "stream_url" with
 * MainActivity.soundCloudClientId appended as client_id. isUnplayable and getLinkToPlay both
 * branch on isLocal, so that flag decides both the source and whether streamability is checked.
 */
package unnamed;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;

import com.mirafen.twoopac.MainActivity;

import org.json.JSONObject;

/** A track as the track API gives it, or a device song with "local" and "album_id" set. */
public class TrackModel {
    private final JSONObject json;

    public TrackModel(JSONObject json) {
        this.json = json;
    }

    public JSONObject getJson() {
        return json;
    }

    public long getId() {
        return json.optLong("id");
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getArtist() {
        JSONObject user = json.optJSONObject("user");
        // A track without a "user" object gets an empty artist, so toString still gives "Title -
        // ".
        return user == null ? "" : user.optString("username");
    }

    public String getArtworkUrl() {
        return json.optString("artwork_url");
    }

    public Uri getArtworkUri() {
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"),
                json.optLong("album_id"));
    }

    public boolean isLocal() {
        return json.optBoolean("local");
    }

    public boolean isUnplayable() {
        // "streamable" defaults to true when absent, so only a remote track explicitly marked
        // false counts as unplayable; local songs never do.
        return !isLocal() && !json.optBoolean("streamable", true);
    }

    public Uri getLinkToPlay() {
        return isLocal() ? ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, getId())
                : Uri.parse(json.optString("stream_url") + "?client_id=" + MainActivity.soundCloudClientId);
    }

    @Override
    public String toString() {
        return getTitle() + " - " + getArtist();
    }
}
