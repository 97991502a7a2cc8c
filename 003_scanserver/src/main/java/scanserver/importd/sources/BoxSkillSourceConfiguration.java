/*
 * Holds the settings for a document source that names BoxSkillSource as its implementation class.
 * These are a listening port, a download directory that also serves as the unique resource id, and
 * a list of users whose uploads are skipped. The skip list is set from a single comma-separated
 * string and read back as an array.
 */
package scanserver.importd.sources;

import com.miriria.importd.sources.DocumentSourceConfiguration;

import java.io.File;

public class BoxSkillSourceConfiguration extends DocumentSourceConfiguration {
    private int port;
    private String downloadDirectory;
    private String[] ignoreFromUsers;

    @Override
    public String getUniqueResourceId() {
        // A backslash separator means Windows-style paths, so the directory is lower-cased there;
        // paths differing only in letter case then give the same id. On other platforms the
        // directory is returned unchanged.
        return File.separatorChar == '\\' ? downloadDirectory.toLowerCase() : downloadDirectory;
    }

    @Override
    public String getDocumentSourceClassName() {
        return "scanserver.importd.sources.BoxSkillSource";
    }

    /**
     * Port that the service is listening on
     */
    public int getPort() {
        return this.port;
    }
    
    /**
     * return list of users from which uploaded files should not be imported
     */
    public String[] getIgnoreFromUsers() {
        return this.ignoreFromUsers;
    }
    
    public void setPort(int port) {
        this.port = port;
    }

    /**
     * Null gives an empty array. Otherwise the string is split on commas without trimming, so "a,
     * b" yields "a" and " b", and "a,b," yields two entries because String.split drops trailing
     * empty strings.
     */
    public void setIgnoreFromUsers(String users) {
        if (users == null) {
            this.ignoreFromUsers = new String[0];
            return;
        }
        this.ignoreFromUsers = users.split(",");
    }

    public String getDownloadDirectory() {
        return downloadDirectory;
    }

    public void setDownloadDirectory(String downloadDirectory) {
        this.downloadDirectory = downloadDirectory;
    }
}
