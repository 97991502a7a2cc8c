package daltetec.graphics;

import com.miriria.tc.model.object.ImageColorMode;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import scanclient.util.NativeUtils;

/**
 * Callers must run loadNativeLibs before compressing; until then tjLib is null and creating a
 * session fails.
 */
public class TurboJpegUtil {
  static Logger logger = Logger.getLogger(TurboJpegUtil.class);
  private static TurboJpegLibrary tjLib;

  /**
   * Cache objects needed by turbojpeg in order to perform JPEG compression. We need to do this
   * because TurboJpegLibrary::tjCompress needs a JPEG output buffer which is unknown prior to
   * compression process and also a pointer to an int which holds the size needed or actually written
   * to the output buffer.
   */
  private static final List<TJComprSession> tjComprSessionCache = new ArrayList<>();
  
  /**
   * Holds one compressor handle and its output buffer. A session is removed from the cache while
   * in use, so two threads never share one.
   */
  private static class TJComprSession {
    final Pointer handle;
    final PointerByReference tjBufP;
    final IntByReference tjBufSzP;
    
    private TJComprSession() {
      logger.trace("Allocating JPEG compression buffer and pointers");
      // The buffer written through tjBufP stays with the session across compressions and is freed
      // only in cleanup.
      this.tjBufP = new PointerByReference(Pointer.NULL);
      this.tjBufSzP = new IntByReference(0);
      handle = tjLib.tjInitCompress();
      // Both a null handle and a handle whose first word is NULL count as failure.
      if ((handle == null) || (Pointer.NULL == handle.getPointer(0))) {
        logger.error(String.format("TurboJpegLibrary::tjInitCompress returned a NULL handle, error = '%s'.",
                                   tjLib.tjGetErrorStr()));
        throw new RuntimeException("TurboJpegLibrary::tjInitCompress returned a NULL handle");
      }
    }
    
    private void cleanup() {
      if (tjLib == null) {
        // If the library never loaded, no native object was ever created.
        return;
      }
      logger.trace("Deallocating JPEG compression buffer and pointers");
      if (tjBufP.getValue() != Pointer.NULL) {
        logger.debug("freeing jpeg allocated buffer of size " + tjBufSzP.getValue());
        tjLib.tjFree(tjBufP.getValue());
      }
      tjLib.tjDestroy(handle);
    }
  }
  
  private static boolean nativeLoaded = false;
  
  public static synchronized void loadNativeLibs() {
    if (nativeLoaded) {
      return;
    }
    // Set before loading so it applies to this load.
    System.setProperty("jna.debug_load", "false");
    tjLib = NativeUtils.loadLibrary("itw-turbojpeg", TurboJpegLibrary.class, null);
    logger.debug("itw-turbojpeg library loaded");
    // Set only after loading succeeds, so a failed load can be tried again.
    nativeLoaded = true;
  }
  
  /**
   * Compress specified image to JPEG with default 90 quality.
   * 
   * @param image
   *          The image to be compressed
   * @param colorMode
   *          The image color mode
   * @return The JPEG data
   */
  public static byte[] compressToJpeg(NImage image, ImageColorMode colorMode) {
    return compressToJpeg(image, colorMode, 90);
  }
  
  /**
   * Compress specified image to JPEG with specified quality.
   * 
   * @param image
   *          The image to be compressed
   * @param colorMode
   *          The image color mode
   * @param qualityLvl
   *          The JPEG quality
   * @return The JPEG data
   */
  public static byte[] compressToJpeg(NImage image, ImageColorMode colorMode, int qualityLvl) {
    TJComprSession session = null;
    NImage imageToProc = null;
    try {
      Pointer imgPointer;
      // we expect image data to be in top-down order
      if (image.isTopDown()) {
        imgPointer = image.getBuffer(true);
      } else {
        // The flipped copy belongs to this call and is freed in finally; the caller's image is
        // never freed here.
        logger.warn("data to be compressed to jpeg are not in top-down order, flipping");
        imageToProc = image.getVerticallyFlippedBuffer();
        imgPointer = imageToProc.getBuffer(true);
      }
      
      // If creating the session throws, session stays null, so finally only frees the flipped
      // copy.
      session = takeTjComprSession();
      
      // pixel format, subsampling and flags are passed as raw turbojpeg values
      if (tjLib.tjCompress2(
                            session.handle,
                            imgPointer,
                            image.width,
                            image.stride,
                            image.height,
                            (colorMode == ImageColorMode.COLOR) ? 1 : 6,
                            session.tjBufP,
                            session.tjBufSzP,
                            (colorMode == ImageColorMode.COLOR) ? 0 : 3,
                            qualityLvl,
                            2048) != 0) {
        // A non-zero return means failure; the session still goes back to the cache in finally.
        String error = tjLib.tjGetErrorStr();
        throw new RuntimeException("failed to save jpeg rendition: " + error);
      }
      
      int bufSize = session.tjBufSzP.getValue();
      // Copied into a Java array before finally returns the session, because the native buffer
      // stays with the session and the next compression writes through it.
      return session.tjBufP.getValue().getByteArray(0, bufSize);
      
    } finally {
      if (imageToProc != null) {
        imageToProc.free();
      }
      if (session != null) {
        returnTjComprSession(session);
      }
    }
  }
  
  /**
   * Sessions are reused most recent first. The cache grows to the peak number of concurrent
   * compressions, and only cleanup empties it.
   */
  private static TJComprSession takeTjComprSession() {
    TJComprSession session = null;
    synchronized (tjComprSessionCache) {
      int cacheSz = tjComprSessionCache.size();
      if (cacheSz > 0) {
        // LIFO
        session = tjComprSessionCache.remove(cacheSz - 1);
      }
    }
    // Created outside the lock, so native initialization does not block other threads.
    if (session == null) {
      // can't find in cache, creating new one.
      session = new TJComprSession();
    }
    
    return session;
  }
  
  private static void returnTjComprSession(TJComprSession session) {
    synchronized (tjComprSessionCache) {
      tjComprSessionCache.add(session);
    }
  }
  
  /**
   * Only cached sessions are destroyed; sessions in use right now are added back on return and
   * outlive this call. A failure in one session does not stop the rest.
   */
  public static void cleanup() {
    synchronized (tjComprSessionCache) {
      for (final TJComprSession tj : tjComprSessionCache) {
        try {
          tj.cleanup();
        } catch (final Exception e) {
          logger.warn("Error while cleaning up TJComprSession", e);
        }
      }
      tjComprSessionCache.clear();
    }
  }
}
