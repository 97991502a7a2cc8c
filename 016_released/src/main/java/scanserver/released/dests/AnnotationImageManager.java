/*
 * Holds one process-wide resolver for annotation images. It is built by init from an optional
 * rubber-stamp archive file and a database lookup placed behind a cache. init also registers the
 * instance with ImageNode, so annotation nodes resolve their images through it. getInstance fails
 * until init has run, and each later call to init replaces the instance.
 */
package scanserver.released.dests;

import java.awt.Image;
import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanclient.gui.annotations.AnnotationImageResolver;
import scanclient.gui.annotations.ArchiveFileImageResolver;
import scanclient.gui.annotations.CachingImageResolver;
import scanclient.gui.annotations.DefaultImageResolver;
import scanclient.gui.annotations.ImageNode;

/**
 * A composite manager for resolving image annotation images. getInstance() throws if init(...) has not been called.
 */
public class AnnotationImageManager implements AnnotationImageResolver {
  private static Logger logger = LogManager.getLogger("AnnotationImageManager");

  private static AnnotationImageManager instance;

  private DefaultImageResolver imageResolver;

  private AnnotationImageManager(File rubberStampsArchiveFile) {

    // Without an archive file, null is passed to DefaultImageResolver in place of the archive
    // resolver, leaving only the cached database lookup.
    ArchiveFileImageResolver archiveImageResolver = null;
    if (rubberStampsArchiveFile != null) {
      archiveImageResolver = new ArchiveFileImageResolver();
      archiveImageResolver.setFile(rubberStampsArchiveFile, false);
    }

    DatabaseImageResolver dbImageResolver = new DatabaseImageResolver();
    CachingImageResolver customImagesCache = new CachingImageResolver(dbImageResolver, 50);
    this.imageResolver = new DefaultImageResolver(customImagesCache, archiveImageResolver);
  }

  public static void init(File rubberStampsArchiveFile) {
    instance = new AnnotationImageManager(rubberStampsArchiveFile);
    ImageNode.setImageResolver(instance);
  }

  public static AnnotationImageManager getInstance() {
    if (instance == null) {
      throw new RuntimeException("AnnotationImageManager has not been initialized. Please call the init() method first");
    }
    return instance;
  }

  /**
   * Never returns null: a path the composite resolver cannot resolve raises a RuntimeException
   * naming that path.
   */
  @Override
  public Image getImage(String path) {
    Image image = imageResolver.getImage(path);
    if (image == null) {
      throw new RuntimeException("Could not resolve image annotation image: " + path);
    }
    return image;
  }

}
