/*
 * Adapts a Java OutputStream to PDFium's block-write callback by copying each native block of size
 * bytes into the stream.
 */
package scanclient.model.pdf;

import com.sun.jna.Pointer;

import java.io.IOException;
import java.io.OutputStream;

final class OutputStreamWriteBlockProc
  implements PDFiumLibrary.WriteBlockProc
{

  final OutputStream osF;

  @Override
  public int callback(PDFiumLibrary.FPDF_FILEWRITE fpdf_filewrite, Pointer pointer, long l)
  {
    try
    {
      osF.write(pointer.getByteArray(0L, (int)l));
    }
    catch(IOException eIO)
    {
      // Returning 0 reports the write failure to the native caller; the 1 below signals success.
      return 0;
    }
    return 1;
  }

  OutputStreamWriteBlockProc(OutputStream outputstream)
  {
    osF = outputstream;
  }
}
