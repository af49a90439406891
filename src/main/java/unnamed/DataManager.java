/*
 * Data layer for the list screens. Playlists live as one JSON object in private SharedPreferences,
 * mapping each name to an array of track JSON. Device songs come from MediaStore, and online
 * tracks come from an HTTP GET whose body is cached by URL in CacheManager. Every loader passes
 * its JSON through remember, which records each TrackModel by id so findTrack can resolve ids
 * later. The most recently constructed instance is the one getInstance returns, and the current
 * playlist and genre are selection state shared with the detail screen.
 */
package unnamed;

import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.provider.MediaStore.Audio.Media;

import com.mirafen.twoopac.MainActivity;
import com.mirafen.twoopac.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;

/** Playlists saved on the device (name to tracks), the device's songs and the online tracks. */
public class DataManager {
    private static DataManager instance;
    private final Context context;
    /**
     * Every TrackModel loaded so far, keyed by id. A later load of the same id replaces the entry.
     * The map is concurrent because loaders run on background threads.
     */
    private final ConcurrentHashMap<Long, TrackModel> knownTracks = new ConcurrentHashMap<>();
    private boolean isActive;
    private PlaylistModel currentPlaylist;
    private GenreModel currentGenre;

    public DataManager(Context context) {
        // Keeps the application context, so the shared instance does not keep the creating
        // activity alive.
        this.context = context.getApplicationContext();
        instance = this;
    }

    public static DataManager getInstance() {
        return instance;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public PlaylistModel getCurrentPlaylist() {
        return currentPlaylist;
    }

    public void setCurrentPlaylist(PlaylistModel playlist) {
        currentPlaylist = playlist;
    }

    public GenreModel getCurrentGenre() {
        return currentGenre;
    }

    public void setCurrentGenre(GenreModel genre) {
        currentGenre = genre;
    }

    public TrackModel findTrack(long id) {
        return knownTracks.get(id);
    }

    /**
     * Turns each array element into a TrackModel, records it for findTrack, and returns the tracks
     * in array order. An empty array gives an empty list.
     */
    private ArrayList<TrackModel> remember(JSONArray array) throws JSONException {
        ArrayList<TrackModel> tracks = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            TrackModel track = new TrackModel(array.getJSONObject(i));
            knownTracks.put(track.getId(), track);
            tracks.add(track);
        }
        return tracks;
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences("data", Context.MODE_PRIVATE);
    }

    private JSONObject savedPlaylists() throws JSONException {
        // A missing key reads as an empty object, so with nothing saved every playlist lookup
        // comes back empty.
        return new JSONObject(preferences().getString("playlists", "{}"));
    }

    public ArrayList<PlaylistModel> getPlaylists() {
        ArrayList<PlaylistModel> playlists = new ArrayList<>();
        try {
            JSONObject saved = savedPlaylists();
            for (Iterator<String> names = saved.keys(); names.hasNext(); ) {
                String name = names.next();
                // Each entry carries the playlist name and its track count. If the JSON fails to
                // parse, the list holds whatever was read before the error.
                playlists.add(new PlaylistModel(name, saved.getJSONArray(name).length()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return playlists;
    }

    public ArrayList<TrackModel> getPlaylistTracks(String name) {
        try {
            JSONArray tracks = savedPlaylists().optJSONArray(name);
            // An unknown name gives an empty list.
            return remember(tracks == null ? new JSONArray() : tracks);
        } catch (JSONException e) {
            return new ArrayList<>();
        }
    }

    /** Adds the track to the playlist of that name, made when there is none, or removes it. */
    public void editPlaylist(String name, TrackModel track, boolean add) {
        try {
            JSONObject saved = savedPlaylists();
            // Rebuilds the array without any entry that has this track's id. Adding twice
            // therefore keeps one copy, and an added track goes to the end: [a, b, c] with b added
            // becomes [a, c, b]. Removing a track that is absent leaves the list unchanged.
            JSONArray tracks = new JSONArray();
            for (TrackModel old : getPlaylistTracks(name)) {
                if (old.getId() != track.getId()) {
                    tracks.put(old.getJson());
                }
            }
            // put creates the playlist when the name is absent. Removing the last track leaves the
            // playlist saved with an empty array. apply writes to disk in the background.
            preferences().edit().putString("playlists", saved.put(name, add ? tracks.put(track.getJson()) : tracks)
                    .toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public ArrayList<TrackModel> getLibraryTracks() {
        JSONArray songs = new JSONArray();
        // Queries only rows flagged as music, sorted by title. The cursor may be null, and the
        // loop treats that as no songs.
        Cursor cursor = context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
                new String[]{Media._ID, Media.TITLE, Media.ARTIST, Media.ALBUM_ID},
                Media.IS_MUSIC + " != 0", null, Media.TITLE);
        try {
            while (cursor != null && cursor.moveToNext()) {
                // Shapes each song like the online JSON, with the artist under user.username and
                // local set to true, so the same TrackModel constructor in remember takes both.
                songs.put(new JSONObject().put("id", cursor.getLong(0)).put("title", cursor.getString(1))
                        .put("user", new JSONObject().put("username", cursor.getString(2)))
                        .put("album_id", cursor.getLong(3)).put("local", true));
            }
            return remember(songs);
        } catch (JSONException e) {
            return new ArrayList<>();
        } finally {
            // Closing in finally releases the cursor on the JSON error path too.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void removeTrack(long id) {
        // Deletes the device song with this MediaStore id. The track stays in knownTracks and in
        // any saved playlist.
        context.getContentResolver().delete(ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, id), null, null);
    }

    /** Both null gives the recommended tracks. */
    public ArrayList<TrackModel> getOnlineTracks(String query, String genre) {
        try {
            // The URL is the API base from resources plus the URL-encoded client id, query and
            // genre. Each of the last two is left out when null, so the query "rock song" adds
            // &q=rock+song.
            String url = context.getString(R.string.api_url) + "?client_id="
                    + URLEncoder.encode(MainActivity.soundCloudClientId, "UTF-8")
                    + (query == null ? "" : "&q=" + URLEncoder.encode(query, "UTF-8"))
                    + (genre == null ? "" : "&genres=" + URLEncoder.encode(genre, "UTF-8"));
            // The cache is keyed by the full URL, so each query and genre pair is downloaded once
            // until the cache is cleared. The \A delimiter makes next return the whole stream as
            // one string.
            if (CacheManager.getInstance().get(url) == null) {
                CacheManager.getInstance().put(url, new Scanner(new URL(url).openStream(), "UTF-8")
                        .useDelimiter("\\A").next());
            }
            return remember(new JSONArray(CacheManager.getInstance().get(url)));
        } catch (Exception e) {
            e.printStackTrace();
            // Any network or parse failure gives an empty list.
            return new ArrayList<>();
        }
    }
}
