package scanserver.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.activation.DataSource;

import org.apache.log4j.Logger;

import scanclient.util.InputStreamDataSource;

import daltetec.util.SafeMethods;

public class TempStorage {
  public static final int DEFAULT_SIZE = 10240;
  private static final Logger LOG = Logger.getLogger(TempStorage.class);
  private final byte[] oneByte = new byte[1];
  private final List<byte[]> buffers;
  private final int writeLimit;
  private State state = State.ReadyToWrite;
  private int writeCount = 0;
  private int readCount = 0;
  private File file = null;
  private FileOutputStream outStream;
  private FileInputStream inStream;

  private static enum State {
    ReadyToWrite, Writing, ReadyToRead, Reading, Finished
  }

  public TempStorage() {
    this.buffers = new ArrayList<byte[]>(1);
    writeLimit = DEFAULT_SIZE;
  }

  public TempStorage(int maxStorage) {
    this.buffers = new ArrayList<byte[]>(maxStorage / DEFAULT_SIZE + 1);
    writeLimit = maxStorage;
  }

  public class OutputStream extends java.io.OutputStream {
    @Override
    public void write(int b) throws IOException {
      oneByte[0] = (byte) b;
      write(oneByte, 0, 1);
    }

    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException {
      TempStorage.this.write(buffer, offset, count);
    }

    @Override
    public void flush() throws IOException {
      flushOut();
    }

    @Override
    public void close() throws IOException {
      closeOut();
    }
  }

  public OutputStream getOutputStream() {
    if (state != State.ReadyToWrite)
      throw new IllegalStateException(strings[9]);
    OutputStream outStream = new OutputStream();
    state = State.Writing;
    return outStream;
  }

  public class InputStream extends java.io.InputStream {
    @Override
    public int read() throws IOException {
      if (read(oneByte, 0, 1) == 1) {
        return (((int) oneByte[0]) & 0xff);
      } else {
        return -1;
      }
    }

    @Override
    public int read(byte[] buffer, int offset, int count) throws IOException {
      return TempStorage.this.read(buffer, offset, count);
    }

    @Override
    public boolean markSupported() {
      return false;
    }

    @Override
    public void close() throws IOException {
      closeIn();
    }

  }

  public InputStream getInputStream() {
    if (state != State.ReadyToRead)
      throw new IllegalStateException(strings[10]);
    InputStream inStream = new InputStream();
    state = State.Reading;
    return inStream;
  }

  public DataSource getDataSource() {
    return getDataSource(null, null);
  }

  public DataSource getDataSource(String name, String contentType) {
    if (state != State.ReadyToRead)
      throw new IllegalStateException(strings[8]);
    state = State.Reading;
    resetReading();
    return new InputStreamDataSource(new InputStream(), name, contentType);
  }

  // Fills the in-memory buffers up to writeLimit; the rest goes to a temporary file.
  private void write(byte[] buffer, int offset, int count) throws IOException {
    int todoCount = count;
    while (todoCount > 0) {
      if (writeCount < writeLimit) {
        final int bufferIndex = writeCount / DEFAULT_SIZE;
        final byte[] cache;
        if (bufferIndex < buffers.size()) {
          cache = buffers.get(bufferIndex);
        } else {
          if (LOG.isTraceEnabled())
            LOG.trace(String.format(strings[4], bufferIndex));
          cache = new byte[DEFAULT_SIZE];
          buffers.add(cache);
        }
        int bufferOffset = writeCount % DEFAULT_SIZE;
        final int cacheCount =
            Math.min(todoCount, Math.min(writeLimit - writeCount, DEFAULT_SIZE - bufferOffset));
        if (LOG.isTraceEnabled())
          LOG.trace(String.format(strings[18], Integer.valueOf(cacheCount),
              bufferIndex));
        System.arraycopy(buffer, offset, cache, bufferOffset, cacheCount);
        writeCount += cacheCount;
        todoCount -= cacheCount;
        offset += cacheCount;
        continue;
      }
      if (todoCount > 0) {
        if (file == null) {
          file = File.createTempFile(strings[0], strings[1]);
          if (LOG.isTraceEnabled())
            LOG.trace(String.format(strings[5], file.getAbsolutePath()));
          outStream = new FileOutputStream(file);
        }
        if (LOG.isTraceEnabled())
          LOG.trace(String.format(strings[11], todoCount));
        outStream.write(buffer, offset, todoCount);
        break;
      }
    }
  }

  // Reads from the in-memory buffers first, then continues from the temporary file.
  private int read(byte[] buffer, int offset, int count) throws IOException {
    if (count == 0)
      return 0;
    int todoCount = count;
    int totalCount = 0;
    while (totalCount < count && readCount < writeCount) {
      final int bufferIndex = readCount / DEFAULT_SIZE;
      final byte[] cache = buffers.get(bufferIndex);
      int bufferOffset = readCount % DEFAULT_SIZE;
      final int cacheCount =
          Math.min(todoCount, Math.min(writeCount - readCount, DEFAULT_SIZE - bufferOffset));
      if (LOG.isTraceEnabled())
        LOG.trace(String.format(strings[14], Integer.valueOf(cacheCount),
            bufferIndex));
      System.arraycopy(cache, bufferOffset, buffer, offset + totalCount,
          cacheCount);
      totalCount += cacheCount;
      todoCount -= cacheCount;
      readCount += cacheCount;
    }
    if (totalCount < count && file != null) {
      if (inStream == null) {
        LOG.trace(strings[13]);
        inStream = new FileInputStream(file);
      }
      int fileCount =
          inStream.read(buffer, offset + totalCount, todoCount);
      if (fileCount == -1) {
        LOG.trace(strings[3]);
      } else {
        if (LOG.isTraceEnabled())
          LOG.trace(String.format(strings[15], fileCount));
        totalCount += fileCount;
      }
    }
    if (totalCount == 0) {
      LOG.trace(strings[7]);
      return -1;
    }
    return totalCount;
  }

  private void resetReading() {
    if (state == State.Reading && readCount > 0) {
      LOG.trace(strings[2]);
      readCount = 0;
      if (inStream != null) {
        SafeMethods.close(inStream);
        inStream = null;
      }
    }
  }

  private void flushOut() throws IOException {
    if (outStream != null) {
      LOG.trace(strings[12]);
      outStream.flush();
    }
  }

  private void closeOut() throws IOException {
    if (outStream != null) {
      LOG.trace(strings[6]);
      outStream.close();
      outStream = null;
    }
    state = State.ReadyToRead;
  }

  private void closeIn() throws IOException {
    if (inStream != null) {
      LOG.trace(strings[17]);
      inStream.close();
      inStream = null;
    }
    if (file != null) {
      if (LOG.isTraceEnabled())
        LOG.trace(new StringBuilder(strings[16]).append(file.getAbsolutePath())
            .toString());
      file.delete();
      file = null;
    }
    state = State.Finished;
  }

  private static final String[] strings;

  // Unpacks the encoded string table: two packed sections, each decoded with its own key.
  static {
    String[] decoded = new String[19];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    char partLength = '\u000b';
    int pos = -1;
    outer:
    while (true) {
      int key = 93;
      pos++;
      String part = packed.substring(pos, pos + partLength);
      int stage = -1;
      while (true) {
        String descrypted = decodeString(key, toCharArrayXor(part));
        switch (stage) {
          case 0:
            decoded[count++] = descrypted;
            if ((pos += partLength) < packedLength) {
              partLength = packed.charAt(pos);
              break;
            }
            break outer;
          default:
            decoded[count++] = descrypted;
            if ((pos += partLength) < packedLength) {
              partLength = packed.charAt(pos);
              continue outer;
            }
            packed = "";
            packedLength = packed.length();
            partLength = '\u0010';
            pos = -1;
            break;
        }
        key = 115;
        pos++;
        part = packed.substring(pos, pos + partLength);
        stage = 0;
      }
    }
    strings = decoded;
  }

  private static char [] toCharArrayXor(String s) {
    char  []xor = s.toCharArray();
    if(xor.length<2) xor[0]^=0x20;
    return xor;
  }

  private static String decodeString(int key, char[] xor) {
    for(int i=0,l=xor.length;i<l;i++){
      xor[i] ^= key^(((i%7)==0)?0xB3:((i%7)==1)?0x30:((i%7)==2)?0x4E:((i%7)==3)?0x35:((i%7)==4)?0x5A:((i%7)==5)?0xF:0x20);
    }

    return new String(xor).intern();
  }

  @Override
  protected void finalize() throws Throwable {
    if (outStream != null)
      SafeMethods.close(outStream);
    if (inStream != null)
      SafeMethods.close(inStream);
    if (file != null)
      file.delete();
    super.finalize();
  }
}
