/*
 * Holds a playlist's name and track count; toString gives the list label, e.g. name "Mix" and size
 * 0 give "Mix (0)".
 */
package unnamed;

public class PlaylistModel {
    private final String name;
    private final int size;

    public PlaylistModel(String name, int size) {
        this.name = name;
        this.size = size;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name + " (" + size + ")";
    }
}
