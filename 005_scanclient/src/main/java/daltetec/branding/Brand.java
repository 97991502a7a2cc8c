/*
 * Loads a branding property set from a classpath resource, checks each referenced resource file
 * against a salted MD5 stored beside it, and serves typed lookups from those properties. The
 * no-argument constructor is reached through the lazily created shared instance and loads
 * Brand.properties. Construction fails with a RuntimeException if the properties file, or any
 * non-empty .icon or .file entry, does not match its .hash resource. Getters turn values into
 * strings, booleans, colors, icons, images, language streams and JVM system properties. A second
 * properties file is read on first use and cached; it describes high-volume scanners that are
 * matched by name.
 */
package daltetec.branding;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import scanclient.comm.ConfigConst;
import scanclient.util.FileUtils;
import scanclient.util.ImageUtils;
import scanclient.util.MD5Checksum;
import scanclient.util.PropertiesEx;
import scanclient.util.translate.GlobalVariableEvaluator;

import daltetec.util.SafeMethods;

public class Brand implements GlobalVariableEvaluator {

    /**
     * Stays null until a construction succeeds, so if the constructor throws, the next getInstance
     * call tries to load again.
     */
    protected static Brand instance = null;
    
    public static Brand getInstance() {
        if(instance == null) {
            instance = new Brand();
        }
        return instance;
    }

    /**
     * Property keys for Brand.properties, passed to getString, getBoolean, getIcon and the other
     * getters.
     */
    public static String PRODUCT_NAME = "product.name";
    public static String BRANDLOGO_COLORIZE = "BrandLogo.colorize";
    public static String BRANDING_NAME = "branding_name";
    public static String BRANDING_NAME_NOSPACES = "branding_name_nospaces";
    public static String BRANDING_URI_SCHEME = "branding_uri_scheme";
    public static String BRANDING_OPENER_EXE_NAME = "branding_opener_exe_name";
    public static String JNLP_TITLE = "jnlp.title";
    public static String JNLP_VENDOR = "jnlp.vendor";
    public static String JNLP_DESCRIPTION = "jnlp.description";
    public static String UI_TITLE = "ui.title";
    public static String UI_NAME = "ui.name";
    public static String BRANDLOGO_FILE = "BrandLogo.file";

    protected Properties props = null;
    /**
     * Built lazily by getHighVolumeScanners; null means the scanner file has not been read yet.
     */
    protected List<HighVolumeScanner> HVScanners = null;

    protected Brand() {
        this("/branding/resources/Brand.properties");
    }
    
    /**
     * The path is resolved through Class.getResourceAsStream, so a leading slash makes it absolute
     * on the classpath and a path without one is relative to the daltetec/branding package.
     */
    protected Brand(final String resource) {
        // The file is checked before it is read, so a properties file whose hash does not match is
        // never loaded.
        validateResource(resource);
        InputStream is = Brand.class.getResourceAsStream(resource);
        props = new Properties();
        try {
            props.load(is);
        } catch (IOException e) {
            throw new RuntimeException("Failed to load Brand.properties file", e);
        } finally {
            SafeMethods.close(is);
        }

        // Validate the entire Brand.properties file, not just the entry you
        // want.
        validate();
    }

    /**
     * Walks every entry and checks each non-empty value whose key ends in .icon or .file, so one
     * bad resource anywhere in the file stops construction, even if that entry is never read
     * later.
     */
    private void validate() {

        for(Map.Entry entry : props.entrySet()) {
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();

            // Resource entries (.icon / .file) get a tamper check; empty
            // values are skipped.
            if(key.endsWith(".icon") || key.endsWith(".file")) {
                if(!value.isEmpty()) {
                    validateResource(value);
                }
            }
        }
    }

    /**
     * Hashes the resource with MD5Checksum using a fixed salt and compares the result to the text
     * of a companion resource named by appending .hash, for example
     * /branding/resources/Brand.properties.hash. The comparison is exact String equality on what
     * FileUtils.readFromFile returns. A missing resource, a missing hash file, a mismatch or an
     * IOException all end in a RuntimeException.
     */
    private void validateResource(final String resource) {
        // Generate md5 checksum for the resource, and compare
        // to md5 checksum file.
        InputStream isResource = null;
        InputStream isHash = null;
        try {
            isResource = Brand.class.getResourceAsStream(resource);
            if(isResource == null) {
                throw new RuntimeException("File " + resource + " does not exist");
            }
            String md5 = MD5Checksum.getMD5Checksum(isResource, "CHECKSUM_SALT_PLACEHOLDER");
            isHash = Brand.class.getResourceAsStream(resource + ".hash");

            // If the file is missing, assume tamper and throw error
            if(isHash == null) {
                throw new RuntimeException("File " + resource + ".hash does not exist");
            }
            String md5FromFile = FileUtils.readFromFile(isHash, "UTF-8");
            if(!md5.equals(md5FromFile)) {
                // File has been tampered with!
                throw new RuntimeException("File " + resource + " has been tampered with");
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            SafeMethods.close(isResource);
            SafeMethods.close(isHash);
        }
    }

    /**
     * Collects entries whose key, after trimming, starts with -D into a new Properties, keyed by
     * the original key minus its first two characters, so -Dfoo=bar becomes foo=bar. Other entries
     * are left out, and nothing is set on the JVM here.
     */
    public Properties getSystemProperties() {
        Properties sysProps = new Properties();
        Set<Object> keys = props.keySet();
        for(Object key : keys) {
            String keyString = (String) key;
            String trimmed = keyString.trim();
            if(trimmed.startsWith("-D")) {
                Object value = props.get(key);
                sysProps.put(keyString.substring(2), value);
            }
        }
        return sysProps;
    }

    public String getString(String key) {
        return props.getProperty(key);
    }


    public Icon getIcon(String key) {
        ImageIcon icon = null;
        // getResource returns null when nothing exists at that path, and the method then returns
        // null rather than an empty icon.
        URL imageURL = Brand.class.getResource(getString(key));
        if(imageURL != null) {
            icon = new ImageIcon(imageURL);
        }
        return icon;
    }

    /**
     * Only true or 1, in any letter case, yield TRUE; a missing key, yes, 0 or any other text
     * yields FALSE, never null.
     */
    public Boolean getBoolean(String key) {
        String str = getString(key);
        if(str != null && 
                (str.equalsIgnoreCase("true") ||
                        str.equalsIgnoreCase("1"))) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    /**
     * Expects decimal red,green,blue, so 255,128,0 gives Color(255,128,0). Parts are not trimmed,
     * so 255, 128, 0 fails to parse. That case, fewer than three parts, or a component outside 0
     * to 255 is printed to stderr and returns null. Parts after the third are ignored.
     */
    public Color getColor(String key){
        Color c = null;

        try {
            String str = getString(key);

            if(str != null){
                String parts[] = str.split(",");
                c = new Color(Integer.parseInt(parts[0]), 
                        Integer.parseInt(parts[1]), 
                        Integer.parseInt(parts[2]));
            }
        }
        catch (Exception ex) {
            System.err.println("Failed to parse color: " + key + ": " + ex);
        }

        return c;
    }

   /**
    * The path is relative to daltetec/branding unless it starts with a slash. A missing resource
    * gives ImageIO.read a null stream, which throws IllegalArgumentException.
    */
   public BufferedImage getBrandImage(String file) throws IOException {
        InputStream isr = null;
        BufferedImage image = null;
        try {
            isr = Brand.class.getResourceAsStream(file);
            image = ImageIO.read(isr);
            image = ImageUtils.toCompatibleImage(image);
        }
        finally{
            if(isr != null){
                isr.close();
            }
        }
        return image;
    }

   /**
    * Reads the comma-separated SystemIcon.files list and loads each entry. Entries that fail to
    * load are skipped. A missing key makes split throw, which is caught, leaving an empty list.
    */
   public List<BufferedImage> getBrandSystemIcons() throws IOException {
       List<BufferedImage> icons = new ArrayList<BufferedImage>();
       try {
           String files = getString("SystemIcon.files");
           String[] filesArray = files.split("\\,");
           for(String file : filesArray) {
               try {
                   icons.add(getBrandImage(file));
               } catch(Exception e) {
                   // Do nothing
               }
           }
       } catch(Exception e) {
           // Do nothing
       }
       return icons;
   }

   public BufferedImage getBrandLogo() throws IOException {
        return getBrandImage(getString("BrandLogo.file"));
    }

    /**
     * Looks up Custom.<lang>.file with the language lower-cased, so DE reads Custom.de.file.
     * Returns null if the key is absent or the resource is not found; the caller owns the returned
     * stream and must close it.
     */
    public InputStream getCustomLang(String lang){
        InputStream is = null;
        String str = getString("Custom." + lang.toLowerCase() + ".file");
        if(str != null){
            is = Brand.class.getResourceAsStream(str);
        }
        return is;
    }

    public boolean isMiriRia(){
        boolean isMiriRia = false;
        if(getString(PRODUCT_NAME).equals("MiriRia")){
            isMiriRia = true;
        }
        return isMiriRia;
    }

    /**
     * The list is assigned before loading, so if reading the file fails, the empty or partial list
     * stays cached and later calls do not retry.
     */
    private List<HighVolumeScanner> getHighVolumeScanners(){
        if (HVScanners == null) {
            HVScanners = new ArrayList<HighVolumeScanner>();
            try {
                String hvFile = "HighVolumeScanners.file";
                String hvFileString = getString(hvFile);

                // For a standalone build, prefer the standalone scanner file
                // if one is configured.
                if(ConfigConst.isStandalone()) {
                    // In a standalone build, a non-empty HighVolumeScanners.file.standalone entry
                    // replaces the default path; an empty or absent one keeps the default.
                    String standaloneString = getString(hvFile + ".standalone");

                    // Check to see that the standalone string isn't null and is
                    // not empty. If so, update the file string.
                    if((standaloneString != null) && 
                            !standaloneString.isEmpty())
                    {
                        hvFileString = standaloneString;
                    }
                }

                InputStream filein = Brand.class.getResourceAsStream(hvFileString);
                PropertiesEx propsScanner = new PropertiesEx();
                try {
                    propsScanner.load(filein);
                } finally {
                    SafeMethods.close(filein);
                }

                for (String section : propsScanner.getSections()) {

                    try {
                        // Each section becomes one scanner. The name defaults to the section name,
                        // and a missing regex lets HighVolumeScanner fall back to the name. A bad
                        // regex fails only that section.
                        String name = propsScanner.getProperty(section, "name", section);
                        String regex = propsScanner.getProperty(section, "regex");
                        HighVolumeScanner hv = new HighVolumeScanner(name, regex);
                        HVScanners.add(hv);
                    } catch (Exception e) {
                        System.err.println("Error loading High Volume Scanner " + section + ": " + e);
                    }
                }
            } catch (Exception e) {
                System.err.println("Error loading High Volume Scanners from file: " + e);
            }
        }

        return HVScanners;
    }


    /**
     * True if any configured scanner's pattern is found anywhere in the name, ignoring case.
     */
    public boolean isHighVolumeScanner(final String name){
        for (final HighVolumeScanner hv : getHighVolumeScanners()){
            if (hv.matches(name)){
                return true;
            }
        }
        return false;
    }
}
