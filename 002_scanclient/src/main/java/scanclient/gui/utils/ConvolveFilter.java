package scanclient.gui.utils;

import com.jhlabs.image.PixelUtils;

/** The convolution filter of the JH Labs image filters, as the client's blur filters extend it. */
public class ConvolveFilter extends com.jhlabs.image.ConvolveFilter {

  /** Clamps a colour component to 0 … 255. */
  public static int clamp(int c) {
    return PixelUtils.clamp(c);
  }
}
