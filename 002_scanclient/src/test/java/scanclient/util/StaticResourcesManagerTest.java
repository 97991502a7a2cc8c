/*
 * Points the application directory at a temporary folder and resolves three resources through the
 * manager singleton: an absolute local path, a resource found in the cache folder, and one found
 * nowhere. Each call's future answers the file or null, and the callback records the file and a
 * found flag.
 */
package scanclient.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import scanclient.comm.ConfigConst;

class StaticResourcesManagerTest
{
    @Test
    void localFilesAndTheNewestCachedCopyAreUsedAndAMissingResourceGivesNull(@TempDir Path dir) throws Exception
    {
        System.setProperty(ConfigConst.SYSTEM_PROP_PREFIX + ConfigConst.PROP_APP_DIR, dir.toString());
        StaticResourcesManager m = StaticResourcesManager.getInstance();
        List<Object> told = new ArrayList<>();
        StaticResourcesManager.IDone done = (f, cached) -> { told.add(f); told.add(cached); };

        File local = Files.writeString(dir.resolve("engine.zip"), "x").toFile();
        assertEquals(local, m.loadResourceAsync(local.getAbsolutePath(), done).get());

        File cache = m.getCacheDir();
        cache.mkdirs();
        File older = new File(cache, "old_ocr_eng.zip");
        File newer = new File(cache, "ocr_eng.zip");
        Files.writeString(older.toPath(), "1");
        Files.writeString(newer.toPath(), "2");
        // The newer copy has the later modification time, 2000 ms against 1000 ms, and it is the
        // one returned.
        older.setLastModified(1000L);
        newer.setLastModified(2000L);
        assertEquals(newer, m.loadResourceAsync("/ocr/eng.zip", done).get());

        assertNull(m.loadResourceAsync("ocr/missing.zip", done).get());
        // The callback got (file, true) for both found resources and (null, FALSE) for the missing
        // one.
        assertEquals(List.of(local, true, newer, true), told.subList(0, 4));
        assertNull(told.get(4));
        assertSame(Boolean.FALSE, told.get(5));
    }
}
