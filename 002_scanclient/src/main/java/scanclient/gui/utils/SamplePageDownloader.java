package scanclient.gui.utils;

import java.awt.Component;
import java.io.File;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

import scanclient.AppConfig;
import scanclient.gui.designer.IFileProvider;
import scanclient.gui.tasks.DownloadSamplePageTask;

/**
 * Gives the local file of a sample page image, downloading it from the server into its folder
 * when it is not there yet.
 */
public class SamplePageDownloader implements IFileProvider
{
    private static SamplePageDownloader instance;

    private final File baseDir;

    public SamplePageDownloader(File baseDir)
    {
        this.baseDir = baseDir;
    }

    /** The downloader into the client's work folder. */
    public static synchronized SamplePageDownloader get()
    {
        if (instance == null)
            instance = new SamplePageDownloader(new File(AppConfig.getWorkDirPath()));
        return instance;
    }

    /** The local image file of the sample page, once it is there. */
    public Future<File> downloadSamplePageImage(Component parent, String fileName)
    {
        File local = new File(baseDir, fileName);
        if (local.exists())
            return CompletableFuture.completedFuture(local);
        DownloadSamplePageTask task = new DownloadSamplePageTask(fileName, parent)
        {
            @Override
            protected File getBaseDir()
            {
                return baseDir;
            }
        };
        AppConfig.getApplication().getContext().getTaskService().execute(task);
        return task;
    }

    @Override
    public Future<File> prepare(Component parent, String path)
    {
        return downloadSamplePageImage(parent, path);
    }
}
