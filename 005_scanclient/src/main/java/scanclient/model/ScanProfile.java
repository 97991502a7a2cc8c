/*
 * Holds the settings a scan is captured with and runs the profile's image operations on each
 * captured page. The operations run in the order of the ops list. Black border removal and blank
 * page detection share one holder of pixel counts. Clones get their own copies of the operations,
 * and getDescription builds a short summary from whichever settings are set.
 */
package scanclient.model;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import com.miriria.tc.model.object.ImageColorMode;
import com.miriria.tc.model.object.PageSideMode;
import com.miriria.tc.model.object.ScanSource;

import scanclient.util.Holder;

/**
 * How pages are captured: the source and scanner (with the driver's own settings as custom data),
 * color mode, sides and resolution, and the image operations applied to every captured page.
 */
public class ScanProfile extends AbstractUuidEntity implements IDeletable {
    private String name;
    private ScanSource source;
    private String scanner;
    private byte[] customData;
    private ImageColorMode imageMode;
    private PageSideMode pageMode;
    private int resolution;
    private String macAddress;
    private boolean global;
    private boolean deleted;
    private String installationURL;
    private String compatibleDriversString;
    /**
     * Starts empty, but the count and presence checks below still treat a null list as having no
     * operations.
     */
    private List<ImageOperation> ops = new ArrayList<ImageOperation>();

    public ScanProfile() {
    }

    /** A new profile, shared with all users (global) or the user's own. */
    public ScanProfile(boolean global) {
        this.global = global;
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public ScanSource getSource() { return source; }
    public void setSource(ScanSource source) { this.source = source; }

    public String getScanner() { return scanner; }
    public void setScanner(String scanner) { this.scanner = scanner; }

    public byte[] getCustomData() { return customData; }
    public void setCustomData(byte[] customData) { this.customData = customData; }

    public ImageColorMode getImageMode() { return imageMode; }
    public void setImageMode(ImageColorMode imageMode) { this.imageMode = imageMode; }

    public PageSideMode getPageMode() { return pageMode; }
    public void setPageMode(PageSideMode pageMode) { this.pageMode = pageMode; }

    public int getResolution() { return resolution; }
    public void setResolution(int resolution) { this.resolution = resolution; }

    public String getMacAddress() { return macAddress; }
    public void setMacAddress(String macAddress) { this.macAddress = macAddress; }

    public boolean isGlobal() { return global; }
    public void setGlobal(boolean global) { this.global = global; }

    @Override
    public boolean isDeleted() { return deleted; }
    @Override
    public void setDeleted(boolean deleted) { this.deleted = deleted; }

    public String getInstallationURL() { return installationURL; }
    public void setInstallationURL(String installationURL) { this.installationURL = installationURL; }

    public String getCompatibleDriversString() { return compatibleDriversString; }
    public void setCompatibleDriversString(String s) { this.compatibleDriversString = s; }

    /**
     * Returns the live list, so callers who change it change this profile's operations.
     */
    public List<ImageOperation> getOps() { return ops; }

    public boolean hasImageOperations() {
        return ops != null && !ops.isEmpty();
    }

    public int getImageOperationsCount() {
        return ops == null ? 0 : ops.size();
    }

    /**
     * Applies the operations in their order: deskew and black border removal change the image; a
     * blank page detected gives blankPage instead (null drops the page).
     */
    public BufferedImage applyImageOperations(BufferedImage image, BufferedImage blankPage, String fileName) {
        // A null image comes back as null even when blank page detection is configured, and with
        // no operations the page passes through untouched.
        if (!hasImageOperations() || image == null) {
            return image;
        }
        BufferedImage original = image;
        // Shared counts handed from one operation to the next; it is reset after every operation
        // that produces a new image.
        Holder<int[]> bwCount = new Holder<int[]>();
        for (ImageOperation op : ops) {
            if (op instanceof DeskewOperation) {
                // Deskew also gets the unmodified first image and a fresh holder of its own, so it
                // neither reads nor fills the shared counts.
                image = ((DeskewOperation) op).applyOperation(image, original, fileName, new Holder<int[]>());
                // The image has changed, so any counts stored for the previous image must not
                // reach a later detection step.
                bwCount.set(null);
            } else if (op instanceof BlackBorderRemovalOperation) {
                image = ((BlackBorderRemovalOperation) op).applyOperation(image, fileName, bwCount);
                bwCount.set(null);
            } else if (op instanceof BlankPageDetection) {
                // The operations after a detected blank page never run; for example, with ops
                // [blank detection, deskew] a blank page skips deskew.
                if (((BlankPageDetection) op).applyOperation(image, fileName, bwCount)) {
                    return blankPage;
                }
            }
        }
        return image;
    }

    @Override
    public ScanProfile clone() {
        ScanProfile p = (ScanProfile) super.clone();
        // Gives the copy its own list holding clones of each operation, so editing the copy's
        // operations leaves this profile unchanged.
        p.ops = new ArrayList<ImageOperation>();
        for (ImageOperation op : ops) {
            p.ops.add(op.clone());
        }
        return p;
    }

    @Override
    public ScanProfile backup() {
        return (ScanProfile) super.backup();
    }

    /** A short description of the settings: the scanner, colour mode, resolution and page sides that are set. */
    public String getDescription() {
        List<String> parts = new ArrayList<String>();
        // Each setting joins the summary only when set. For example, scanner "S1", resolution 300
        // and no colour or side mode give "S1, 300 dpi". With nothing set the result is an empty
        // string.
        if (scanner != null && !scanner.isEmpty()) {
            parts.add(scanner);
        }
        if (imageMode != null) {
            parts.add(imageMode.toString());
        }
        if (resolution > 0) {
            parts.add(resolution + " dpi");
        }
        if (pageMode != null) {
            parts.add(pageMode.toString());
        }
        return String.join(", ", parts);
    }

    @Override
    public String toString() {
        // Null while the profile has no name.
        return name;
    }
}
