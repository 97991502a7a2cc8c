package scanclient.ocr;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.log4j.Logger;

import scanclient.util.ArchiveManager;
import scanclient.util.FileUtils;
import scanserver.graphics.ocr.NuanceEng;

/**
 * Gets the client-side Nuance OCR engine ready from the resources loaded for it: each archive is
 * extracted into the library folder as it arrives; when the last one has come, the engine starts
 * from its folder there.
 */
public class NuanceEngineHandler {

    private static final Logger logger = Logger.getLogger(NuanceEngineHandler.class);

    private NuanceEngineHandler() {
    }

    /** One Nuance resource has been loaded (f is null when it could not be had). */
    static void nuanceResourceReady(File f, boolean success, ArchiveManager archManager, File libStoreDir,
                                    AtomicInteger remainingResources, String nuanceBaseDir) {
        int remaining = remainingResources.decrementAndGet();
        if (f != null) {
            archManager.checkArchiveCacheAndExtract(f, archive -> extract(archive, libStoreDir));
        } else {
            logger.warn("A Nuance resource could not be loaded");
        }
        if (remaining == 0) {
            archManager.saveArchiveCache();
            NuanceEng.setupJnaLibraryPathForNuance(new File(libStoreDir, nuanceBaseDir).toPath());
            NuanceEng.initializeNuanceOcr();
        }
    }

    /** Extracts the zip archive into the folder; entries that would land outside it are skipped. */
    private static List<File> extract(File archive, File destDir) {
        List<File> files = new ArrayList<>();
        try (ZipFile zip = new ZipFile(archive)) {
            String root = destDir.getCanonicalPath() + File.separator;
            for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements();) {
                ZipEntry entry = entries.nextElement();
                File target = new File(destDir, entry.getName());
                if (entry.isDirectory() || !target.getCanonicalPath().startsWith(root))
                    continue;
                target.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry)) {
                    FileUtils.toFile(in, target);
                }
                files.add(target);
            }
        } catch (IOException e) {
            logger.error("Extracting " + archive + " to " + destDir + " failed", e);
        }
        return files;
    }
}
