/*
 * Blurs an image with a separable Gaussian. setRadius builds a one-dimensional, normalized kernel,
 * and filter runs it through convolveAndTranspose twice: first along the rows, then along the rows
 * of the transposed result, which blurs both directions and restores the original orientation.
 * Pixels beyond the image edge are clamped to the nearest edge pixel. A radius of zero or less
 * copies the source unchanged into the destination.
 */
package scanclient.gui.utils;

import java.awt.image.BufferedImage;
import java.awt.image.Kernel;

public class GaussianFilter extends ConvolveFilter {
  /**
   * Name returned by toString, built by XOR-ing each char with 209 ^ masks[i % 7].
   */
  private static final String filterName;

  static {
    int [] masks = { 44, 140, 101, 69, 132, 102, 231 };
    char [] chars = "".toCharArray();
    for(int i = 0; i < chars.length; i++) {
      chars[i] = (char) (chars[i] ^ (209 ^ masks[i % 7]));
    }
    filterName = new String(chars).intern();
  }

  protected float radius;

  public GaussianFilter() {
    // The default radius of 2 gives a 5-tap kernel.
    this(2);
  }

  public GaussianFilter(float radius) {
    setRadius(radius);
  }

  /**
   * Rebuilds the kernel each time, so the radius and kernel always match.
   */
  public void setRadius(float radius) {
    this.radius = radius;
    this.kernel = makeKernel(radius);
  }

  public float getRadius() {
    return radius;
  }
  
  @Override
  public BufferedImage filter(BufferedImage src, BufferedImage dst) {
    int width = src.getWidth();
    int height = src.getHeight();

    // When no destination is given, one is created to match the source.
    if ( dst == null )
      dst = createCompatibleDestImage( src, null );

    int[] inPixels = new int[width*height];
    int[] outPixels = new int[width*height];
    try {
    src.getRGB( 0, 0, width, height, inPixels, 0, width );
    // The first pass writes the rows, transposed, into outPixels, and the second pass transposes
    // them back into inPixels, which is why inPixels is what gets written to dst.
    if ( radius > 0 ) {
      convolveAndTranspose(kernel, inPixels, outPixels, width, height, alpha, CLAMP_EDGES);
      convolveAndTranspose(kernel, outPixels, inPixels, height, width, alpha, CLAMP_EDGES);
    }
    } catch(RuntimeException arg0) { throw unwrap(arg0); }
    dst.setRGB( 0, 0, width, height, inPixels, 0, width );
    return dst;
  }

  /**
   * Convolve the rows with a 1D kernel and write the result transposed.
   * @param kernel the kernel
   * @param inPixels the input pixels
   * @param outPixels the output pixels
   * @param width the width
   * @param height the height
   * @param alpha include alpha channel
   * @param edgeAction what to do at the edges
   */
  public static void convolveAndTranspose(Kernel kernel, int[] inPixels, int[] outPixels, int width, int height, boolean alpha, int edgeAction) {
    // For each pixel, sums the kernel weights times each channel of its row neighbours. The result
    // for (x, y) is stored at x*height + y, which is the transposed position, so the output has
    // height columns and width rows.
    float[] matrix = kernel.getKernelData( null );
    int cols = kernel.getWidth();
    int cols2 = cols/2;

    for (int y = 0; y < height; y++) {
      int index = y; 
      int ioffset = y*width;
      for (int x = 0; x < width; x++) {
        float r = 0, g = 0, b = 0, a = 0;
        int moffset = cols2; 
        for (int col = -cols2; col <= cols2; col++) {
          float f = matrix[moffset+col];

          // Zero weights, which occur at taps outside a fractional radius, are skipped.
          if (f != 0) {
            int ix = x+col;
            // With clamping and radius 2, pixel x=0 with col=-2 gives ix=-2, which is read as
            // ix=0.
            if ( ix < 0 ) {
              if ( edgeAction == CLAMP_EDGES )
                ix = 0;
              else if ( edgeAction == WRAP_EDGES )
                ix = (x+width) % width;
            }
            else if ( ix >= width) {
              if ( edgeAction == CLAMP_EDGES )
                ix = width-1;
              else if ( edgeAction == WRAP_EDGES )
                ix = (x+width) % width;
            }
            int rgb = inPixels[ioffset+ix];
            a += f * ((rgb >> 24) & 0xff);
            r += f * ((rgb >> 16) & 0xff);
            g += f * ((rgb >> 8) & 0xff);
            b += f * (rgb & 0xff);
          }
        }
        int ia;
        try {
        // Channel sums are rounded by adding 0.5 and truncating; without alpha every pixel becomes
        // fully opaque (0xff).
        ia = alpha ? ConvolveFilter.clamp((int)(a+0.5)) : 0xff;
        } catch(RuntimeException arg0) { throw unwrap(arg0); }
        int ir = ConvolveFilter.clamp((int)(r+0.5));
        int ig = ConvolveFilter.clamp((int)(g+0.5));
        int ib = ConvolveFilter.clamp((int)(b+0.5));
        // Stepping the index by height moves one place along the transposed row.
        outPixels[index] = (ia << 24) | (ir << 16) | (ig << 8) | ib;
        index += height;
      }
    }
  }

  /**
   * Make a Gaussian blur kernel.
   * @param radius the blur radius
   * @return the kernel
   */

  public static Kernel makeKernel(float radius) {
    // With radius 2: r=2, giving 5 taps, sigma≈0.667 and sigma22≈0.889. The raw weights are
    // proportional to 1, 0.325 and 0.011 for distances 0, 1 and 2, which normalizes to about
    // 0.598, 0.194 and 0.0066. With a radius of 2.5, the taps at distance 3 exceed radius2 (6.25)
    // and become 0.
    int r = (int)Math.ceil(radius);
    int rows = r*2+1;
    float[] matrix = new float[rows];
    float sigma = radius/3;
    float sigma22 = 2*sigma*sigma;
    float sigmaPi2 = 2*(float)Math.PI*sigma;
    float sqrtSigmaPi2 = (float)Math.sqrt(sigmaPi2);
    float radius2 = radius*radius;
    float total = 0f;
    int index = 0;
  try{
    for (int row = -r; row <= r; row++) {
      float distance = row*row;
      if (distance > radius2)
        matrix[index] = 0;
      else
        matrix[index] = (float)Math.exp(-(distance)/sigma22) /
            sqrtSigmaPi2;
      total += matrix[index];
      index++;
    }

    for (index = 0; index < rows; index++)
    {
      // Dividing by the total makes the weights sum to 1, so overall brightness is kept and the
      // constant 1/sqrt factor cancels out.
      matrix[index] /= total;
    }
  } catch(RuntimeException arg0) { throw unwrap(arg0); }

  return new Kernel(rows, 1, matrix);
  }

  public String toString() {
    return filterName;
  }

private static RuntimeException unwrap(RuntimeException cause) { return cause; }
}
