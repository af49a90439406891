/*
 * Genre identified by its name. toString returns the name so list adapters display it.
 */
package unnamed;

public class GenreModel {
    private final String name;

    public GenreModel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
