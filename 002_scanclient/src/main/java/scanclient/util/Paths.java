package scanclient.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Collects the files below base folders that match glob patterns ("*.log", "logs/**"), and
 * writes them into a zip file under their paths relative to their base folder.
 */
public class Paths
{
    /** The files collected, each with its path within the zip. */
    private final Map<File, String> files = new LinkedHashMap<File, String>();

    public Paths glob(String baseDir, String... patterns) throws IOException
    {
        return collect(baseDir, false, patterns);
    }

    public Paths globIgnoreCase(String baseDir, String... patterns) throws IOException
    {
        return collect(baseDir, true, patterns);
    }

    private Paths collect(String baseDir, boolean ignoreCase, String... patterns) throws IOException
    {
        Path base = new File(baseDir).toPath();
        if (patterns == null || !Files.isDirectory(base))
            return this;
        for (String pattern : patterns) {
            PathMatcher m = FileSystems.getDefault().getPathMatcher("glob:" + (ignoreCase ? pattern.toLowerCase(Locale.ROOT) : pattern));
            try (Stream<Path> all = Files.walk(base)) {
                all.filter(Files::isRegularFile).forEach(p -> {
                    String rel = base.relativize(p).toString().replace(File.separatorChar, '/');
                    if (m.matches(new File(ignoreCase ? rel.toLowerCase(Locale.ROOT) : rel).toPath()) && !files.containsValue(rel))
                        files.put(p.toFile(), rel);
                });
            }
        }
        return this;
    }

    /** Writes the collected files into the zip file. */
    public void zip(String zipFile) throws IOException
    {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile))) {
            for (Map.Entry<File, String> e : files.entrySet()) {
                zip.putNextEntry(new ZipEntry(e.getValue()));
                Files.copy(e.getKey().toPath(), zip);
                zip.closeEntry();
            }
        }
    }
}
