/*
 * Wraps a ByteBuffer as a Freeable. Its free first releases a direct buffer's native memory at
 * once through the buffer's cleaner, which is found by reflection, and then runs the base class
 * free.
 */
package daltetec.freeimage;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;

import daltetec.graphics.Freeable;

public class FreeableByteBuffer extends Freeable<ByteBuffer>{

  static Method cleanerMethod;

  static {
    // The cleaner method is looked up once on a direct buffer's class. If the lookup fails, this
    // class cannot be initialised.
    try {
      cleanerMethod = ByteBuffer.allocateDirect(1).getClass().getMethod("cleaner");
      cleanerMethod.setAccessible(true);
    }catch( Exception e) {
      throw new RuntimeException(e);
    }

  }

  public FreeableByteBuffer(ByteBuffer value) {
    super(value);
  }

  public static void destroyDirectByteBuffer(ByteBuffer toBeDestroyed){
    try {
      Object cleaner;
      // Heap buffers are skipped, because only direct buffers have native memory to release.
      if( toBeDestroyed.isDirect() )
      {
        try {
          cleaner = cleanerMethod.invoke(toBeDestroyed);
          Method cr = cleaner.getClass().getMethod("clean");
          cr.setAccessible(true);
          cr.invoke( cleaner );
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
      }
    }catch(Exception e) {
      // Passes the caught exception on through sneakyThrow, so no checked exception is declared.
      throw sneakyThrow(unwrap(e));
    }
  }

  @Override
  public synchronized void free() {
    destroyDirectByteBuffer(value);
    super.free();
  }
  
  private static Exception unwrap(Exception e) {
    return e;
  }

  // rethrows the given throwable without wrapping it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

}
