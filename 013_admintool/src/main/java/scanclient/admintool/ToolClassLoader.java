/*
 * Picks three JAR files from a runtime mode and a system property, checks that they exist, and
 * indexes the class entries of the common JAR. loadClass defines indexed common classes, and
 * classes whose names carry a fixed prefix, from those JARs and caches them; it hands all other
 * classes to the parent loader. findResource turns paths with another prefix into URLs inside the
 * branding JAR. setEnabled can later block the loader's own classes. All literal text comes from a
 * table filled by the static initializer, so that table is ready before any constructor runs.
 */
package scanclient.admintool;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class ToolClassLoader extends ClassLoader
{
    private final JarFile commonJar;
    private final JarFile admintoolJar;
    private final JarFile brandingJar;
    private final String brandingJarPath;
    /**
     * Holds JAR entry paths (slash-separated, with the class-file suffix), not binary class names,
     * so lookups must convert names first.
     */
    private final Set<String> commonClasses;
    private final ClassLoader parentLoader;
    /**
     * Keyed by binary class name; it ensures each class is defined at most once by this loader.
     */
    private final Map<String, Class> classCache = new HashMap<String, Class>();
    private final Map<String, URL> resourceCache = new HashMap<String, URL>();
    private boolean enabled = true;

    ToolClassLoader(ClassLoader parentLoader, Mode mode)
    {
        this.parentLoader = parentLoader;
        // parseBoolean yields true only for a case-insensitive "true", so an unset property falls
        // back to the default table entry; this flag later selects the admintool JAR.
        boolean lUseLocalDev = Boolean.parseBoolean(System.getProperty(strings[16], strings[26]));

        try
        {
            // Mapping runtime modes to JAR files.
            File commonJarFile, brandingJarFile;
            // When this property is true the mode is ignored entirely and the development JAR pair
            // is used.
            if (Boolean.parseBoolean(System.getProperty(strings[16], strings[26])))
            {
                // local-dev-mode
                commonJarFile = new File(strings[30]);
                brandingJarFile = new File(strings[7]);
            }
            else
            {
                // ReleaseD/Full and TrxHtml/Html share a JAR pair; any other constant hits the
                // default and fails.
                switch (mode)
                {
                    case ImportD:
                        commonJarFile = new File(strings[21]);
                        brandingJarFile = new File(strings[9]);
                        break;
                    case IttcLs:
                        commonJarFile = new File(strings[32]);
                        brandingJarFile = new File(strings[2]);
                        break;
                    case Standalone:
                        commonJarFile = new File(strings[0]);
                        brandingJarFile = new File(strings[13]);
                        break;
                    case ReleaseD:
                    case Full:
                        commonJarFile = new File(strings[17]);
                        brandingJarFile = new File(strings[3]);
                        break;
                    case TrxHtml:
                    case Html:
                        commonJarFile = new File(strings[5]);
                        brandingJarFile = new File(strings[20]);
                        break;
                    default:
                        throw new RuntimeException(strings[1] + mode.name());
                }
            }

            // We should always make sure that the necessary files exist.
            if (!commonJarFile.exists())
            {
                throw new RuntimeException(strings[23]
                    + commonJarFile.getAbsolutePath()
                    + strings[18]);
            }
            if (!brandingJarFile.exists())
            {
                throw new RuntimeException(strings[8]
                    + brandingJarFile.getAbsolutePath()
                    + strings[18]);
            }
            // Unlike the other two JARs, this one depends only on the development flag, not on the
            // mode.
            File admintoolJarFile = new File(lUseLocalDev ? strings[11] : strings[31]);
            if (!admintoolJarFile.exists())
            {
                throw new RuntimeException(strings[15]
                    + admintoolJarFile.getAbsolutePath()
                    + strings[18]);
            }
            System.out.println(strings[12] + commonJarFile.getAbsolutePath());
            System.out.println(strings[6] + brandingJarFile.getAbsolutePath());
            System.out.println(strings[29] + admintoolJarFile.getAbsolutePath());

            // Load and analyse the JAR files.
            this.commonJar = new JarFile(commonJarFile);
            this.commonClasses = new HashSet<String>();
            Enumeration<JarEntry> ee = this.commonJar.entries();
            while (ee.hasMoreElements())
            {
                final JarEntry entry = ee.nextElement();
                String name = entry.getName();
                // Keeps only non-directory entries with the class suffix whose path lacks the
                // excluded prefix; classes in that prefix are left to the parent loader.
                if (!entry.isDirectory()
                    && !name.startsWith(strings[19])
                    && name.endsWith(strings[22]))
                {
                    commonClasses.add(name);
                }
            }
            this.brandingJar = new JarFile(brandingJarFile);
            // The canonical path resolves relative parts and links; findResource embeds it in
            // every resource URL.
            this.brandingJarPath = brandingJarFile.getCanonicalPath();

            this.admintoolJar = new JarFile(admintoolJarFile);
        }
        // Fail fast. Fail hard.
        catch (Exception e)
        {
            // Any failure, including a null mode (a switch on null throws NullPointerException) or
            // an unreadable JAR, aborts construction wrapped in an unchecked exception.
            throw new RuntimeException(e);
        }
    }

    /**
     * Synchronized with setEnabled, so a toggle cannot interleave with a definition in progress.
     */
    @Override
    protected synchronized Class<?> loadClass(String name, boolean resolve)
        throws ClassNotFoundException
    {
        // Returns the loader's own class directly, so no second copy of it is defined from a JAR.
        if (name.equals(ToolClassLoader.class.getName()))
        {
            return ToolClassLoader.class;
        }

        // Example: "a.b.C" becomes "a/b/C" plus the class suffix, the same form stored in
        // commonClasses.
        final String path = name.replace('.', '/') + strings[22];
        final boolean isCommonClass = commonClasses.contains(path);
        Class result;
        // Membership in the common index wins: such a class is read from the common JAR even if
        // its name also has the admintool prefix.
        if (isCommonClass || name.startsWith(strings[4]))
        {
            // Checked before the cache, so even classes already defined are refused once loading
            // is disabled.
            if (!enabled)
            {
                throw new ClassNotFoundException(strings[28]
                    + name
                    + strings[14]);
            }

            result = classCache.get(name);
            if (result == null)
            {
                // Load class.
                JarFile myJarFile = isCommonClass
                    ? commonJar : admintoolJar;
                final JarEntry je =
                    myJarFile.getJarEntry(path);
                if (je == null)
                {
                    throw new ClassNotFoundException(strings[10]
                        + name);
                }
                // The buffer is sized from the entry's recorded uncompressed size.
                int size = (int) je.getSize();
                byte[] byteCode = new byte[size];
                try
                {
                    InputStream istream =
                        myJarFile.getInputStream(je);
                    try
                    {
                        // A read may return fewer bytes than asked; the offset length − size
                        // advances each time, e.g. size 1000 and a first read of 600 leaves 400 to
                        // read at offset 600.
                        while (size > 0)
                        {
                            int count = istream.read(byteCode,
                                byteCode.length - size, size);
                            size -= count;
                        }
                    }
                    finally
                    {
                        istream.close();
                    }
                }
                catch (IOException e)
                {
                    throw new ClassNotFoundException(strings[10]
                        + name, e);
                }
                // Caching right after definition matters because defining the same name twice in
                // one loader throws LinkageError.
                result = defineClass(name, byteCode, 0, byteCode.length);
                classCache.put(name, result);
            }
        }
        else
        {
            // Delegates without the resolve flag; resolution for both paths happens below.
            result = parentLoader.loadClass(name);
        }
        if (resolve)
        {
            resolveClass(result);
        }
        return result;
    }

    @Override
    protected URL findResource(String path)
    {
        // Matching paths get a URL built from the branding JAR's canonical path and the requested
        // path; the entry's existence is not checked.
        if (path.startsWith(strings[25]))
        {
            URL resource = resourceCache.get(path);
            if (resource == null)
            {
                try
                {
                    resource = new URL(strings[24]
                            + brandingJarPath
                            + strings[27]
                            + path);
                }
                catch (MalformedURLException e)
                {
                    throw new RuntimeException(e);
                }
                resourceCache.put(path, resource);
            }
            return resource;
        }

        // The base ClassLoader implementation returns null, so other resources are found only
        // through the parent.
        return super.findResource(path);
    }

    /**
     * Affects only loadClass for this loader's own classes; parent delegation and findResource
     * ignore the flag.
     */
    public synchronized void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    private static final String[] strings;

    // Decodes the length-prefixed encoded string table.
    static
    {
        // Holds 33 entries, which the rest of the class reads by fixed index.
        String[] decoded = new String[33];
        int i = 0;
        String s = "";
        int l = s.length();
        // The first chunk length is fixed; after each chunk, the character at the new position
        // gives the next chunk's length and is skipped by the following increment.
        int ll = 24;
        int k = -1;
        outer:
        while (true)
        {
            k++;
            String t = s.substring(k, k + ll);
            int pass = -1;
            while (true)
            {
                String value = decode(toChars(t));
                // Pass −1 handles the first source; when it is exhausted, the default branch
                // switches to a second source with first length 13. Pass 0 publishes the table
                // once that source runs out.
                switch (pass)
                {
                    case 0:
                        decoded[i++] = value;
                        if ((k += ll) < l)
                        {
                            ll = s.charAt(k);
                            break;
                        }
                        strings = decoded;
                        break outer;
                    default:
                        decoded[i++] = value;
                        if ((k += ll) < l)
                        {
                            ll = s.charAt(k);
                            continue outer;
                        }
                        s = "";
                        l = s.length();
                        ll = 13;
                        k = -1;
                        break;
                }
                k++;
                t = s.substring(k, k + ll);
                pass = 0;
            }
        }
    }

    private static char[] toChars(String str)
    {
        char[] c = str.toCharArray();

        // A single-character chunk gets an extra XOR before the cyclic key is applied.
        if (c.length < 2) c[0] ^= 26;

        return c;
    }

    private static String decode(char[] c)
    {
        int l = c.length;

        for (int i = 0; i < l; i++)
        {
            char ch = c[i];
            int value;

            // The key repeats every seven positions, e.g. index 9 uses the case for 9 % 7 = 2; XOR
            // with the same key reverses itself.
            switch (i % 7)
            {
                case 0: value = 181; break;
                case 1: value = 68; break;
                case 2: value = 77; break;
                case 3: value = 203; break;
                case 4: value = 78; break;
                case 5: value = 101; break;
                default: value = 26; break;
            }
            c[i] = (char) (ch ^ value);
        }

        // Interning returns the canonical pooled instance for equal text.
        return new String(c).intern();
    }
}
