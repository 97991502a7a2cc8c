package SevenZip.Archive;

/**
 * Stand-in for a J7Zip archive entry: its name and whether it is a folder.
 */
public class SevenZipEntry {
    private final String name;
    private final boolean directory;

    public SevenZipEntry(String name, boolean directory) {
        this.name = name;
        this.directory = directory;
    }

    public String getName() {
        return name;
    }

    public boolean isDirectory() {
        return directory;
    }
}
