/*
 * Lets native FreeImage code write image data into a Java file through callbacks. The constructor
 * opens the file for output and fills a FreeImageIO struct with four callbacks that forward to the
 * read, write, seek and tell methods. All four share one channel and its position. Callers pass
 * getIO() to native code and call close() once it is done.
 */
package daltetec.freeimage;

import com.sun.jna.NativeLong;
import com.sun.jna.Platform;
import com.sun.jna.Pointer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FreeImageIOJavaFile {

	/**
	 * This one channel is shared by all callbacks, so seeks and tells act on the same position
	 * that writes advance.
	 */
	FileChannel fileChannel;
	/**
	 * Holds the struct and, through it, the callback objects that native code calls.
	 */
	FreeImageLibrary.FreeImageIO freeImageIO;
	
	int readproc(Pointer buffer, int size, int count, Pointer handle) {
		try {
			try {
				// The native buffer is viewed as size times count bytes, so data lands directly in
				// native memory; for example, size 4 and count 3 reads up to 12 bytes.
				fileChannel.read(buffer.getByteBuffer(0, size * count));
				// Reports count items, not the bytes the channel returned; a zero total size
				// yields 0.
				return size * count == 0 ? 0 : count;
			}
			catch (Exception ex) {
				throw unwrap(ex);
			}
		}
		// Arbitrary exceptions can not be thrown through the native callback code
		// into the native FreeImage library
		catch (Exception ex) {
			ex.printStackTrace ();
		}
		// 0 signals a failed read to the native caller.
		return 0;
	}

	NativeLong tellproc(Pointer handle)
	{
		try {
			return new NativeLong(fileChannel.position());
			
		} catch (Exception e) {
			e.printStackTrace();
			
		}
		// -1 tells the native caller the position is unknown.
		return new NativeLong(-1);
	}

	int seekproc(Pointer handle, NativeLong offset, int origin) {
		try {
			long newPosition = 0;
			// Origin values follow C stdio; for example, origin 2 with size 1000 and offset -10
			// moves to 990. Any other origin leaves newPosition at 0.
			switch (origin) {
			case 0: // SEEK_SET
				newPosition = offset.longValue();
				break;
			case 1: // SEEK_CUR
				newPosition = fileChannel.position() + offset.longValue();
				break;
			case 2: // SEEK_END
				
				newPosition = fileChannel.size() + offset.longValue();
			}
			
			fileChannel.position(newPosition);
		} catch (Exception e) {
			e.printStackTrace();
			// A negative target, which FileChannel.position rejects, also ends here; 0 means
			// success.
			return -1;
		}
		return 0;
	}

	int writeproc(Pointer buffer, int size, int count, Pointer handle)
	{
		try {
			fileChannel.write(buffer.getByteBuffer(0, size * count));
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		// Returns count on success, like fwrite, or -1 on failure.
		return count;
	}

	public FreeImageIOJavaFile(File file) throws IOException {
		// FileOutputStream truncates an existing file, so the channel starts empty at position 0.
		this.fileChannel = new FileOutputStream(file).getChannel();
		this.freeImageIO = new FreeImageLibrary.FreeImageIO();
		// Windows uses stdcall callback types; otherwise both branches bind the same methods.
		if (Platform.isWindows()) {
			freeImageIO.readproc = new FreeImageLibrary.FI_ReadProcStdCall(){
				public int callback(Pointer buffer, int size, int count, Pointer handle) {
					return FreeImageIOJavaFile.this.readproc(buffer, size, count, handle);
				}
			};
			freeImageIO.writeproc = new FreeImageLibrary.FI_WriteProcStdCall(){
				public int callback(Pointer buffer, int size, int count, Pointer handle) {
					return FreeImageIOJavaFile.this.writeproc(buffer, size, count, handle);
				}
			};
			freeImageIO.seekproc = new FreeImageLibrary.FI_SeekProcStdCall(){
				public int callback(Pointer handle, NativeLong offset, int origin) {
					return FreeImageIOJavaFile.this.seekproc(handle, offset, origin);
				}
			};
			freeImageIO.tellproc = new FreeImageLibrary.FI_TellProcStdCall(){
				public NativeLong callback(Pointer handle) {
					return FreeImageIOJavaFile.this.tellproc(handle);
				}
			};
		}
		else {
			freeImageIO.readproc = new FreeImageLibrary.FI_ReadProc(){
				public int callback(Pointer buffer, int size, int count, Pointer handle) {
					return FreeImageIOJavaFile.this.readproc(buffer, size, count, handle);
				}
			};
			freeImageIO.writeproc = new FreeImageLibrary.FI_WriteProc(){
				public int callback(Pointer buffer, int size, int count, Pointer handle) {
					return FreeImageIOJavaFile.this.writeproc(buffer, size, count, handle);
				}
			};
			freeImageIO.seekproc = new FreeImageLibrary.FI_SeekProc(){
				public int callback(Pointer handle, NativeLong offset, int origin) {
					return FreeImageIOJavaFile.this.seekproc(handle, offset, origin);
				}
			};
			freeImageIO.tellproc = new FreeImageLibrary.FI_TellProc(){
				public NativeLong callback(Pointer handle) {
					return FreeImageIOJavaFile.this.tellproc(handle);
				}
			};
		}
	}
	
	public FreeImageLibrary.FreeImageIO getIO() {
		return freeImageIO;
	}
	
	public void close() throws IOException {
		// After this, every callback fails and returns its error value, so call it only once
		// native IO has finished.
		fileChannel.close();
	}

	// Returns the exception unchanged
	private static Exception unwrap(Exception ex) {
		return ex;
	}
}
