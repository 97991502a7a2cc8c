/*
 * Lets FreeImage read and write an image through Java ByteBuffers instead of a file, by filling a
 * FreeImageIO with read, write, seek and tell callbacks. Each callback takes the current buffer
 * from a ByteBufferSupplier on every call, so a growable buffer can be replaced in the middle of a
 * write. Writes call ensureCapacity first and then record the highest position reached.
 * prepareToWrite later uses that position as the limit, and reset rewinds the buffer for reuse.
 */
package daltetec.freeimage;

import com.sun.jna.NativeLong;
import com.sun.jna.Platform;
import com.sun.jna.Pointer;

import java.nio.ByteBuffer;

import daltetec.graphics.IFreeable;

/**
 * dynamic memory IO for freeimage
 *
 */

public class FreeImageMemoryBuffer implements IFreeable {
  
  /**
   * Owns the growable buffer. ensureCapacityForWriting replaces it when it grows, and the wrapping
   * constructor leaves it null.
   */
  FreeableByteBuffer fbb;
  FreeImageLibrary.FreeImageIO io;
  /**
   * Highest position any write has reached, which is the number of valid bytes used by
   * prepareToWrite.
   */
  long maxPos = 0;

  static ByteBuffer allocate(int size){
    return ByteBuffer.allocate(size);
  }
  
  /**
   * Growable mode: the supplier reads fbb on every call, so the callbacks see the new buffer after
   * a reallocation.
   */
  public FreeImageMemoryBuffer(int size) {
    ByteBuffer bb = allocate(size);
    fbb = new FreeableByteBuffer(bb);
    io = createFreeImageIO(new ByteBufferSupplier(){
      @Override
      public ByteBuffer get() {
        return fbb.value; 
      }
      @Override
      public void ensureCapacity(int size) {
        ensureCapacityForWriting(size);
      }
      @Override
      public void lastPos(long pos) {
        maxPos = Math.max(maxPos, pos);
      }
    });
  }
  
  /**
   * Fixed mode over the caller's buffer: there is no growth and no high-water tracking. fbb stays
   * null, so free does nothing, and prepareToWrite, reset and getByteBuffer need the other
   * constructor.
   */
  public FreeImageMemoryBuffer(final ByteBuffer bb) {
    io = createFreeImageIO(new ByteBufferSupplier(){
      @Override
      public ByteBuffer get() {
        return bb; 
      }
      @Override
      public void ensureCapacity(int size) {
      }
      @Override
      public void lastPos(long pos) {
      }
    });
  }
  
  public FreeImageLibrary.FreeImageIO getIO(){
    return io;
  }
  

  @Override
  public void free() {
      if (fbb != null) {
        fbb.free();
      }
  }

  ByteBuffer getByteBuffer() {
    return fbb.value;
  }

  /**
   * Call after FreeImage has written: this limits the buffer to the written bytes and rewinds it
   * so it can be read out.
   */
  public void prepareToWrite() {
    fbb.value.limit((int)maxPos);
    fbb.value.position(0);
  }

  public void reset() {
    fbb.value.limit(fbb.value.capacity());
    fbb.value.position(0);
  }

  // double the current dynamic buffer capacity
  private void ensureCapacityForWriting(int size) {
    ByteBuffer bb = fbb.value;
    // Example: capacity 100, position 90 and size 20 give 110 > 100. A buffer of max(200, 120) =
    // 200 is made, bytes 0 to 100 are copied, and position 90 is restored.
    if (bb.position() + size > bb.limit()) {
      // we need to reallocate
      ByteBuffer newBuffer = ByteBuffer.allocate(Math.max(bb.capacity() * 2, bb.capacity() + size));
      int pos = bb.position();
      bb.rewind(); // and copy current frame into it
      newBuffer.put(bb);
      newBuffer.position(pos);
      // The old buffer is released only after its contents have been copied.
      fbb.free();
      fbb = new FreeableByteBuffer(newBuffer);
    }
  }

  interface ByteBufferSupplier {
    ByteBuffer get();
    void ensureCapacity(int count);
    void lastPos(long pos);
  }

  /**
   * Reads at most what remains and returns whole items. For example, size 4 and count 3 with 10
   * bytes left copy 10 bytes and return 2.
   */
  static int readproc(ByteBufferSupplier sup, Pointer buffer, int size, int count, Pointer handle) {
    ByteBuffer bb = sup.get();
    int bytesToRead = size * count;
    if (bb.remaining() < bytesToRead) {
      bytesToRead = bb.remaining();
    }
    ByteBuffer nbb = buffer.getByteBuffer(0, bytesToRead);
    
    // The duplicate carries the temporary limit, so the shared buffer's limit is untouched. The
    // shared position is advanced separately below.
    ByteBuffer copy = bb.duplicate();
    copy.limit(copy.position() + bytesToRead);
    nbb.put(copy );
    bb.position(bb.position() + bytesToRead);
    return size == 0 ? 0 : bytesToRead / size;
  }

  static int writeproc(ByteBufferSupplier sup, Pointer buffer, int size, int count, Pointer handle) {
    int bytesToWrite = size * count;
    // Must run before get, because growing replaces the buffer.
    sup.ensureCapacity(bytesToWrite);

    // now back to the data
    // get the latest buffer and write
    ByteBuffer bb = sup.get();
    ByteBuffer fnb = buffer.getByteBuffer(0, bytesToWrite);
    try {
      bb.put(fnb);
      // Keeps a high-water mark, because seeks can move the position back.
      sup.lastPos(bb.position());
      return bytesToWrite == 0 ? 0 : count; 
    }catch(RuntimeException e) {
      throw unwrap(e);
    }
  }

  static int seekproc(ByteBufferSupplier sup, Pointer handle, NativeLong offset, int origin) {
    long newPos = 0;
    ByteBuffer bb = sup.get();
    switch (origin) {
      case 0: // SEEK_SET
        newPos = offset.longValue();
      break;
      case 1: // SEEK_CUR
        newPos = bb.position() + offset.longValue();
      break;
      case 2: // SEEK_END
        newPos = bb.limit() + offset.longValue();
      break;
      // An unknown origin leaves newPos at 0, so the seek goes to the start.
      default:
      break;
    }
    // A seek may grow a dynamic buffer. Fixed-mode buffers are left as they are.
    sup.ensureCapacity((int)newPos);
    sup.get().position((int)newPos);
    return 0;
  }

  static NativeLong tellproc(ByteBufferSupplier sup, Pointer handle) {
    return new NativeLong(sup.get().position());
  }



  /**
   * Windows gets the stdcall callback types and returns early, and other platforms get the plain
   * ones. Both sets forward to the same static procs.
   */
  private static FreeImageLibrary.FreeImageIO createFreeImageIO(final ByteBufferSupplier bbSupplier) {

    FreeImageLibrary.FreeImageIO io = new FreeImageLibrary.FreeImageIO();
    try {
      if (Platform.isWindows()) {
        // on windows the callback functions are stdcall
        io.readproc = new FreeImageLibrary.FI_ReadProcStdCall() {
          @Override
          public int callback(Pointer buffer, int size, int count, Pointer handle) {
            return readproc(bbSupplier, buffer, size, count, handle);
          }
        };
        io.writeproc = new FreeImageLibrary.FI_WriteProcStdCall() {
          @Override
          public int callback(Pointer buffer, int size, int count, Pointer handle) {
            return writeproc(bbSupplier, buffer, size, count, handle);
          }
        };
        io.seekproc = new FreeImageLibrary.FI_SeekProcStdCall() {
          @Override
          public int callback(Pointer handle, NativeLong offset, int origin) {
            return seekproc(bbSupplier, handle, offset, origin);
          }
        };
        io.tellproc = new FreeImageLibrary.FI_TellProcStdCall() {
          @Override
          public NativeLong callback(Pointer handle) {
            return tellproc(bbSupplier, handle);
          }
        };
        return io;
      }
    }catch(RuntimeException e) {
      throw unwrap(e);
    }
    // on all other platforms use normal calling convention
    io.readproc = new FreeImageLibrary.FI_ReadProc() {
      @Override
      public int callback(Pointer buffer, int size, int count, Pointer handle) {
        return readproc(bbSupplier, buffer, size, count, handle);
      }
    };
    io.writeproc = new FreeImageLibrary.FI_WriteProc() {
      @Override
      public int callback(Pointer buffer, int size, int count, Pointer handle) {
        return writeproc(bbSupplier, buffer, size, count, handle);
      }
    };
    io.seekproc = new FreeImageLibrary.FI_SeekProc() {
      @Override
      public int callback(Pointer handle, NativeLong offset, int origin) {
        return seekproc(bbSupplier, handle, offset, origin);
      }
    };
    io.tellproc = new FreeImageLibrary.FI_TellProc() {
      @Override
      public NativeLong callback(Pointer handle) {
        return tellproc(bbSupplier, handle);
      }
    };
    return io;
  }
  
  /**
   * Returns the exception unchanged.
   */
  private static RuntimeException unwrap(RuntimeException e) {
    return e;
  }
}
