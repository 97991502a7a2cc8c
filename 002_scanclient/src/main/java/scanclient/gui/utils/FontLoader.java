/*
 * Builds, on a background thread, the list of installed font families whose plain 16-point face
 * can show the letter 'a' and whose line height lies between 4 and 80 pixels, and hands that list
 * to callers once it is ready. loadFonts, also reached through run, cancels any earlier pending
 * load and submits a new task to a single-thread executor; the resulting Future is the state it
 * shares with getFontNames. getFontNames returns the list at once when the task is done, and
 * otherwise shows a wait dialog over the main frame until it finishes, so loadFonts must have been
 * called before it.
 */
package scanclient.gui.utils;

import java.awt.Canvas;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.log4j.Logger;

import scanclient.AppConfig;

import daltetec.gui.GuiConfig;
import daltetec.gui.WaitDialog;

/**
 * Loads the list of usable fonts in the background, so that the screen is not blocked
 * while the fonts are examined.
 *
 */
public class FontLoader implements Runnable {
  /**
   * Seven-entry mask cycle used by decode: character i of an entry is XOR-ed with key ^ MASKS[i %
   * 7].
   */
  private static final int [] MASKS = { 7, 17, 40, 234, 188, 14, 116 };
  private static final String [] messageKeys;

  // The keys are stored in two encoded blocks; each entry is preceded by its length.
  static {
    // Fills the four keys in order: each part starts with an entry of firstLengths[part]
    // characters decoded with keys[part], and after each entry the next char gives the length of
    // the following entry, until the part's data runs out. Index 0 is the wait text, 1 the error
    // text, 2 the debug message and 3 the logger and message category.
    String [] decoded = new String[4];
    int count = 0;
    String [] parts = { "", "" };
    int [] firstLengths = { 17, 33 };
    int [] keys = { 110, 60 };
    for(int part = 0; part < parts.length; part++) {
      String data = parts[part];
      int pos = 0;
      int len = firstLengths[part];
      while(true) {
        decoded[count++] = decode(data.substring(pos, pos + len), keys[part]);
        pos += len;
        if(pos >= data.length())
          break;
        len = data.charAt(pos);
        pos++;
      }
    }
    messageKeys = decoded;
  }

  private static FontLoader instance = new FontLoader();
  private static Logger logger = Logger.getLogger(messageKeys[3]);

  public static FontLoader instance() {
    return instance;
  }

  /**
   * Result of the latest load, pending or finished; null until loadFonts first runs, and replaced
   * by each reload.
   */
  private Future<List<FontInfo>> availableFonts;
  private List<FontInfo> fonts = null;


  @Override
  public void run() {
    loadFonts();
  }

  public void loadFonts() {
    try {
      // Cancelling with interruption stops a load that is still running, so getFontNames reads
      // only the newest task's result.
      if(availableFonts!=null) {
        availableFonts.cancel(true);
        availableFonts = null;
      }
    } catch(RuntimeException arg0) { throw unwrap(arg0); }
    logger.debug(messageKeys[2]);
    
    // Each call makes its own single-thread pool; the completion service is used only for submit,
    // and only the returned Future is kept.
    ExecutorService pool = Executors.newSingleThreadExecutor();
    CompletionService<List<FontInfo>> fonts = new ExecutorCompletionService<List<FontInfo>>(pool);
    availableFonts = fonts.submit(new Callable<List<FontInfo>>() {
      public List<FontInfo> call() throws Exception {
        Map<String, Boolean> names = new HashMap<String, Boolean>();
        GraphicsEnvironment e = GraphicsEnvironment.getLocalGraphicsEnvironment();
        String [] fontfamilies = e.getAvailableFontFamilyNames();
        // Families are added in this order, so sorting here makes the returned list alphabetical.
        Arrays.sort(fontfamilies);
        long t = System.currentTimeMillis();
        List<FontInfo> fonts = new ArrayList<FontInfo>();
        for(String familyname : fontfamilies) {
          FontInfo f;
          Font fnt = new Font(familyname, Font.PLAIN, 16);
          if(isValidFont(fnt)) {
            f = new FontInfo(familyname, fnt);
            fonts.add(new FontInfo(familyname, fnt));
          }
        }
        // The count logged is of all families examined, not of the fonts kept.
        logger.debug(String.format(timingFormat, fontfamilies.length, System.currentTimeMillis()-t));

        return fonts;
      }
      
      // Format with two arguments, the number of families and the elapsed milliseconds, built with
      // the same XOR scheme as decode but with its own masks and key.
      private final String timingFormat = decodeFormat("");

      private String decodeFormat(String data) {
        int [] masks = { 62, 191, 107, 180, 146, 67, 200 };
        char [] chars = data.toCharArray();
        for(int i = 0; i < chars.length; i++) {
          chars[i] = (char) (chars[i] ^ (190 ^ masks[i % 7]));
        }
        return new String(chars).intern();
      }
    });

  }

  private static Canvas canvas;
  /**
   * Rejects a font that cannot display 'a', then measures its line height on a Canvas that is
   * created on first use and reused; a height of 19 passes, while 90 or 3 fails.
   */
  private boolean isValidFont(Font font) {
    if(!font.canDisplay('a')) {
      return false;
    }
    try {
    if(canvas==null)
      canvas = new Canvas();
    } catch(RuntimeException arg0) { throw unwrap(arg0); }
    FontMetrics   metrics = canvas.getFontMetrics(font);
    int h = metrics.getHeight();
    try {
    return (h<=MAX_FONT_HEIGHT && h>=MIN_FONT_HEIGHT);
    } catch(RuntimeException arg0) { throw unwrap(arg0); }
  }

  private static final int MAX_FONT_HEIGHT = 80;
  //Fonts whose height is outside these bounds are skipped
  private static final int MIN_FONT_HEIGHT = 4;


  /**
   * Returns the loaded list, blocking behind a WaitDialog while the task is still running. Any
   * exception, including a cancelled or failed load, is reported through ErrorHandler, and null is
   * returned.
   */
  public List<FontInfo> getFontNames() {
    try {
      try {
      if(availableFonts.isDone())
        return availableFonts.get();
      } catch(RuntimeException arg0) { throw unwrap(arg0); }

      // Failures are ignored here; a failed load throws again at the later get() on the same
      // Future and reaches the catch below.
      WaitDialog.Runnable fontLoader = new WaitDialog.Runnable() { public void run(WaitDialog waiter) {
        try {
          availableFonts.get();
        } catch(InterruptedException e) {
        } catch(ExecutionException e) { }
      }};
      Window owner = AppConfig.getMainFrame();
      WaitDialog.displayEDT(fontLoader, owner, GuiConfig.getTransMsg(messageKeys[0], messageKeys[3]));

      return availableFonts.get();
    } catch(Exception excp) {
      Window owner = AppConfig.getMainFrame();
      ErrorHandler.handleError(owner, GuiConfig.getTransMsg(messageKeys[1], messageKeys[3]), excp);
    }
    return null;
  }

  /**
   * XOR with the same key and masks is its own inverse, so the same routine turns stored text back
   * into the key; the result is interned.
   */
  private static String decode(String data, int key) {
    char [] chars = data.toCharArray();
    for(int i = 0; i < chars.length; i++) {
      chars[i] = (char) (chars[i] ^ (key ^ MASKS[i % 7]));
    }
    return new String(chars).intern();
  }

  private static RuntimeException unwrap(RuntimeException cause) { return cause; }
}
