/*
 * Collects files from one folder with a case-insensitive glob and a case-sensitive one, and zips
 * the union under paths relative to that folder.
 */
package scanclient.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PathsTest
{
    @Test
    void globbedFilesAreZippedUnderTheirRelativePaths(@TempDir Path dir) throws Exception
    {
        Files.createDirectories(dir.resolve("logs"));
        Files.writeString(dir.resolve("client.LOG"), "a");
        Files.writeString(dir.resolve("notes.txt"), "b");
        Files.writeString(dir.resolve("logs/old.log"), "c");
        File zip = dir.resolve("out.zip").toFile();

        new Paths().globIgnoreCase(dir.toString(), "*.log", "logs/**").glob(dir.toString(), "*.LOG", "*.txt_").zip(zip.getPath());

        List<String> names = new ArrayList<>();
        try (ZipFile z = new ZipFile(zip)) {
            for (ZipEntry e : java.util.Collections.list(z.entries()))
                names.add(e.getName());
        }
        assertEquals(List.of("client.LOG", "logs/old.log"), names);
    }
}
