package scanclient.admintool;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import daltetec.licensing.LicenseAttribute;
import daltetec.util.AntScriptRunner;

/**
 * The licensing of an installation. The licensing script of the installation reads
 * and verifies the license files of the licensing folder; its target
 * {@value #TARGET_LICENSE_INFO} hands each license on as the properties
 * <code>license.N.file</code> (the file name in the licensing folder) and
 * <code>license.N.</code><i>attribute id</i>, N counting from 0. With the property
 * {@value #PROPERTY_LICENSE_FILE} set it reads that one file only.
 */
public class LicensingMgmt
{
    /** Status of the licensing of an installation. */
    public enum LicensingStatus
    {
        Valid, NotInited, NoLicense, NoKey, ConfigError, LicenseError
    }

    /** The kind of system a license is for. */
    public enum SystemType
    {
        MiriRia(LicenseAttribute.LicenseType.MIRIRIA_WEB_SERVER, "Web Server"),
        IttcLs(LicenseAttribute.LicenseType.ITTC_LICENSE_SERVER, "License Server"),
        Standalone(LicenseAttribute.LicenseType.STANDALONE_CLIENT, "Standalone Client");

        private final LicenseAttribute.LicenseType licenseType;
        private final String description;

        SystemType(LicenseAttribute.LicenseType licenseType, String description)
        {
            this.licenseType = licenseType;
            this.description = description;
        }

        public String getDescription()
        {
            return description;
        }
    }

    /** One license. */
    public static class LicenseInfo
    {
        /** File name in the licensing folder */
        public String file;
        public String name;
        public String key;
        public String serial;
        public Date issue;
        /** <code>null</code> if it doesn't expire */
        public Date expiry;
        public SystemType systemType;
        /** Text to show of the license */
        public String summary;
        /** Attribute values by attribute id */
        public Map<String, String> attributes;

        @Override
        public String toString()
        {
            return name;
        }
    }

    /** The licensing of this installation. */
    public static class LicensingConfiguration
    {
        public SystemType systemType;
        public LicensingStatus status;
        public String invalidCause;
        public LicenseInfo[] licenses;
    }

    static final String TARGET_LICENSE_INFO = "license-info";
    static final String PROPERTY_LICENSE_FILE = "license.file";

    private static LicensingConfiguration licensingConfiguration = null;

    public static File getLicensingDir()
    {
        return new File("licensing");
    }

    public static File getLicensingScript()
    {
        return new File(getLicensingDir(), "licensing.xml");
    }

    /** @return the licensing as last checked, or <code>null</code> */
    public static LicensingConfiguration getLicensingConfiguration()
    {
        return licensingConfiguration;
    }

    /** Reads the licenses of the installation and rates them. */
    public static LicensingConfiguration checkLicensing() throws AntScriptRunner.AntException
    {
        LicensingConfiguration config = new LicensingConfiguration();
        config.systemType = Main.isIttcLsMode() ? SystemType.IttcLs
                : Main.getMode() == Mode.Standalone ? SystemType.Standalone : SystemType.MiriRia;
        if (!getLicensingScript().exists())
        {
            config.licenses = new LicenseInfo[0];
            config.status = LicensingStatus.NotInited;
        }
        else
        {
            config.licenses = runLicenseInfo(null);
            rate(config, new Date());
        }
        licensingConfiguration = config;
        return config;
    }

    /** Sets the status: no license, one for another system type or an expired one, or valid. */
    static void rate(LicensingConfiguration config, Date now)
    {
        config.status = config.licenses.length == 0 ? LicensingStatus.NoLicense : LicensingStatus.Valid;
        for (LicenseInfo license : config.licenses)
        {
            if (license.systemType != config.systemType)
            {
                config.status = LicensingStatus.LicenseError;
                config.invalidCause = "License " + license.serial + " is not for the "
                        + config.systemType.getDescription();
            }
            else if (license.expiry != null && !license.expiry.after(now))
            {
                config.status = LicensingStatus.LicenseError;
                config.invalidCause = "License " + license.serial + " has expired on " + license.expiry;
            }
        }
    }

    /** @return the license of the file, or <code>null</code> if it holds none */
    public static LicenseInfo getLicenseInfo(File licenseFile) throws AntScriptRunner.AntException
    {
        LicenseInfo[] infos = runLicenseInfo(licenseFile);
        return infos.length > 0 ? infos[0] : null;
    }

    /** @return the licenses that the script run by the runner handed on */
    public static LicenseInfo[] getLicenseInfo(AntScriptRunner runner)
    {
        Map<String, String> properties = new HashMap<String, String>();
        for (Map.Entry<String, ?> property : runner.getProperties().entrySet())
            properties.put(property.getKey(), String.valueOf(property.getValue()));
        return getLicenseInfo(properties);
    }

    static LicenseInfo[] getLicenseInfo(Map<String, String> properties)
    {
        List<LicenseInfo> infos = new ArrayList<LicenseInfo>();
        for (int i = 0; properties.containsKey("license." + i + ".file"); i++)
        {
            String prefix = "license." + i + ".";
            LicenseInfo info = new LicenseInfo();
            info.file = properties.get(prefix + "file");
            info.attributes = new HashMap<String, String>();
            StringBuilder summary = new StringBuilder("<html>");
            for (Map.Entry<String, String> property : properties.entrySet())
            {
                String name = property.getKey();
                if (name.startsWith(prefix) && !name.equals(prefix + "file"))
                {
                    String id = name.substring(prefix.length());
                    info.attributes.put(id, property.getValue());
                    summary.append(LicenseAttribute.licenseAttributeForId(id).getDescription())
                            .append(": ").append(property.getValue()).append("<br>");
                }
            }
            info.summary = summary.append("</html>").toString();
            info.name = info.attributes.get(LicenseAttribute.DISPLAY_NAME.getId());
            info.key = info.attributes.get(LicenseAttribute.LICENSE_KEY.getId());
            info.serial = info.attributes.get(LicenseAttribute.LICENSE_SERIAL.getId());
            info.issue = attribute(info, LicenseAttribute.ISSUE_DATE);
            info.expiry = attribute(info, LicenseAttribute.LICENSE_VALID_THROUGH);
            LicenseAttribute.LicenseType type = attribute(info, LicenseAttribute.LICENSE_TYPE);
            for (SystemType systemType : SystemType.values())
            {
                if (systemType.licenseType == type)
                    info.systemType = systemType;
            }
            infos.add(info);
        }
        return infos.toArray(new LicenseInfo[infos.size()]);
    }

    private static <T> T attribute(LicenseInfo info, LicenseAttribute<T> attribute)
    {
        String value = info.attributes.get(attribute.getId());
        return value != null ? attribute.parseAttribute(value) : null;
    }

    private static LicenseInfo[] runLicenseInfo(File licenseFile) throws AntScriptRunner.AntException
    {
        AdminToolAntScriptRunner runner = new AdminToolAntScriptRunner(getLicensingScript(),
                new File(getLicensingDir(), "licensing.log").getPath(), 4);
        try
        {
            if (licenseFile != null)
                runner.setProperty(PROPERTY_LICENSE_FILE, licenseFile.getAbsolutePath());
            runner.runTarget(TARGET_LICENSE_INFO);
            return getLicenseInfo(runner);
        }
        finally
        {
            runner.finish();
        }
    }

    /**
     * Copies a license file into the licensing folder, asking before it replaces one.
     *
     * @return <code>true</code> if it was copied from elsewhere, <code>false</code> if it
     *         lies there already, <code>null</code> if it was not copied (the user was told)
     */
    public static Boolean copyLicenseToLicensingDir(File licenseFile, Component parent)
    {
        File target = new File(getLicensingDir(), licenseFile.getName());
        if (target.getAbsoluteFile().equals(licenseFile.getAbsoluteFile()))
            return Boolean.FALSE;
        if (target.exists() && JOptionPane.showConfirmDialog(parent,
                "A license file " + target.getName() + " exists already. Replace it?", "License",
                JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
            return null;
        try
        {
            Files.copy(licenseFile.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return Boolean.TRUE;
        }
        catch (IOException e)
        {
            e.printStackTrace(System.err);
            JOptionPane.showMessageDialog(parent, "Cannot copy the license file: " + e, "License",
                    JOptionPane.ERROR_MESSAGE);
            return null;
        }
    }
}
