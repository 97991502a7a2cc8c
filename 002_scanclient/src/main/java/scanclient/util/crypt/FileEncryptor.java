/*
 * Encrypts and decrypts files by XOR with a fixed 64-bit key, in one of two formats: in place with
 * an 8-byte trailer appended, or with a header through separate stream classes and a temporary
 * copy. Callers convert whole files with encryptFile and decryptFile, read plaintext from any
 * format with openInputStream, and write new encrypted files with createOutputStream. Every reader
 * picks the format in the same order: hasTrailer first, then isLegacyFormat, otherwise the file is
 * treated as plain. transformBuffer is the shared XOR core and is its own inverse, so the same
 * call both encrypts and decrypts. The static enabled flag, read on each call, chooses the format
 * for new output.
 */
package scanclient.util.crypt;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.ReadOnlyBufferException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.InflaterInputStream;

import org.apache.log4j.Logger;

import scanclient.util.FileType;
import scanclient.util.FileUtils;

import daltetec.util.SafeMethods;

/**
 * File encryption with native encrypted trailer support
 *
 * Encryption is performed by xoring a long supplied as
 * a constant with the incoming data. Unencrypted data is
 * xored with 8 bytes of of the supplied xorSeed. The
 * remainder of the file is xored with a single byte from
 * the bytes of the xorKey (big endian) where the
 * byte is determined by position % xorKey.length.
 *
 * The decrypting streams use an internal buffer to stitch back
 * together any decryption block crossing a call to read().
 * The decryption block size is a multiple of 8 bytes (xorSeed.length)
 * as this ensures that the second stage decryption does not have
 * to span a boundary between two read() calls
 *
 */
public class FileEncryptor {

    /**
     * True makes encryptFile and createOutputStream use the trailer format; false makes them use
     * the header-encrypting stream.
     */
    public static boolean enabled = true;
    private final static Logger log = Logger.getLogger(FileEncryptor.class);
    /**
     * Bytes written as the trailer by EncryptingOutputStream.close and writeTrailer, and compared
     * at the file end by hasTrailer and checkTrailer.
     */
    private final static byte[] trailerMagic = { };
    /**
     * If the last bytes match this, checkTrailer throws an IOException instead of returning a
     * result.
     */
    private final static byte[] legacyMagic = { };
    /**
     * decryptInPlace refuses files above this size; 1024*256*1024 = 268,435,456 bytes, which still
     * fits the int casts used for buffer sizes.
     */
    private static final long MAX_FILE_SIZE = 1024*256*1024;//256MB
    /**
     * Number of bytes that in-place encryption appends and in-place decryption strips; it also
     * equals the length of the key cycle.
     */
    public static final int TRAILER_LENGTH = 8;
    /**
     * Whole 8-byte blocks are XORed with this long directly, while leftover bytes and the streams
     * use xorKey, which holds the same value split into bytes.
     */
    private final static long xorSeed = 0x92b33f06ab69cabdL;
    private final static byte[] xorKey;

    static{
        xorKey = new byte[8];
        // ByteBuffer defaults to big-endian order, so xorKey[0] is the most significant byte of
        // xorSeed; flip rewinds to 0 so that get copies all 8 bytes.
        ByteBuffer bb = ByteBuffer.allocateDirect(8).putLong(xorSeed);
        bb.flip();
        bb.get(xorKey);
    }

    private static ExecutorService executor;

    private FileEncryptor(){
        int numThreads = Runtime.getRuntime().availableProcessors()*2;
        int numWorkers = numThreads > 0?numThreads:1;
        // The queue holds numWorkers entries and uses CallerRunsPolicy, so when every worker is
        // busy and the queue is full, the submitting thread runs the task itself instead of having
        // it rejected.
        executor = new ThreadPoolExecutor(numWorkers, numWorkers, 1, TimeUnit.MINUTES, new ArrayBlockingQueue<Runnable>(numWorkers,true), new ThreadPoolExecutor.CallerRunsPolicy());
    }

    private void submitEncrypt(File f){
        executor.submit(new EncryptTask(this, f));
    }

    private void submitDecrypt(File f){
        executor.submit(new DecryptTask(this, f));
    }

    private void shutdownExecutor(){
        executor.shutdown();
    }

    /**
     * Decrypts a stream of a file carrying a trailer. The last 8 bytes read so far
     * are held back in the buffer so that the trailer is never returned as data.
     */
    public static class TrailerDecryptingInputStream extends FilterInputStream{

        /**
         * Counts the bytes returned so far, so each byte is XORed with xorKey[position % 8]; it
         * must advance exactly once per returned byte or the key phase drifts.
         */
        int position = 0;
        InflaterInputStream inflater;
        static int bufferSize = 1024;
        byte[] readBuffer = new byte[bufferSize];
        /**
         * Eight bytes larger than readBuffer so that the 8 held-back bytes plus a full read both
         * fit.
         */
        ByteBuffer buffer = ByteBuffer.allocate(bufferSize + 8);

        public TrailerDecryptingInputStream(InputStream in){
            super(in);
            // A limit of 0 means an empty buffer with nothing held back, so the first fillBuffer
            // skips the hold-back step.
            buffer.limit(0);
        }

        private boolean fillBuffer() throws IOException{
            long heldBack = 0;
            boolean hasHeldBack = false;
            // A non-zero limit means the previous fill hid 8 bytes just past it, and both read
            // methods refill only once position has reached that limit. Raising the limit by 8 and
            // reading a long recovers those bytes, which clear then moves to the front.
            if ( buffer.limit() > 0 ) {
                buffer.limit(buffer.limit() + 8);
                heldBack = buffer.getLong();
                hasHeldBack = true;
            }
            buffer.clear();
            if ( hasHeldBack )
                buffer.putLong(heldBack);

            int read = in.read(readBuffer);
            if ( read > 0 ) {
                buffer.put(readBuffer, 0, read);
                // Lowering the limit below position also pulls position down to it, and flip then
                // rewinds while keeping that limit, so the newest 8 bytes stay hidden. For
                // example, a 20-byte file read in one go exposes 12 bytes; the next fill gets -1,
                // and the last 8 bytes, which are the trailer, are never returned.
                buffer.limit(buffer.position() - 8);
                buffer.flip();
                return read > 0;
            }
            // At end of input the held-back 8 bytes are dropped, because those are the trailer.
            buffer.limit(0);
            return false;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException{
            int remaining = buffer.remaining();
            // Decryption happens in the caller's array right after the copy, so the buffer itself
            // always holds the raw encrypted bytes.
            if ( remaining >= len ) {
                buffer.get(b, off, len);
                decrypt(b, off, len);
                return len;
            }
            buffer.get(b, off, remaining);
            decrypt(b, off, remaining);
            int total;
            // When the buffer runs short, it refills and recurses for the rest, so one call can
            // span several underlying reads until len is met or the source ends.
            if ( fillBuffer() ) {
                int read = read(b, off + remaining, len - remaining);
                total = read == -1 ? remaining : remaining + read;
            } else {
                total = remaining;
            }
            // Returns -1 only when no bytes at all were delivered; a short but non-zero count is
            // returned as is.
            return total == 0 ? -1 : total;
        }

        @Override
        public int read() throws IOException{
            // Refills only when the buffer is drained, which keeps the position-equals-limit rule
            // that fillBuffer relies on.
            if ( buffer.remaining() == 0 && !fillBuffer() ) return -1;
            return decrypt(buffer.get());
        }

        private void decrypt(byte[] b, int off, int len){
            for ( int i = off; i < off + len; i++ ) {
                b[i] = (byte)decrypt(b[i]);
            }
        }

        private int decrypt(int value){
            // The key byte is chosen by absolute offset, so the tenth byte (position 9) uses
            // xorKey[1]; masking with 0xff gives the 0 to 255 range that InputStream.read
            // requires.
            return 0xff & (value ^ xorKey[position++ % 8]);
        }

        @Override
        public int available() throws IOException{
            // Counts only bytes already buffered and ready to decrypt; the held-back 8 bytes and
            // anything not yet read from the underlying stream are excluded.
            return buffer.remaining();
        }
    }

    /**
     * Wrapper around the ByteBuffer class to provide standard InputStream function interface. Useful for
     * inserting class between ByteBuffer and display code requiring inputstream objects.
     *
     */
    public static class ByteBufferInputStream extends InputStream{

        ByteBuffer b;

        public ByteBufferInputStream(ByteBuffer b){
            this.b = b;
        }

        public synchronized int read() throws IOException{
            if ( !b.hasRemaining() ) return -1;
            // Masking turns the signed byte into 0 to 255, so a byte value of 0xff is not confused
            // with the -1 end marker.
            return b.get()&0xff;
        }

        public synchronized int read(byte[] b, int off, int len) throws IOException{
            if ( !this.b.hasRemaining() ) return -1;
            // Copies up to len bytes, limited by what is left in the buffer, so a short count
            // means the buffer ran out; len 0 returns 0 while any data remains.
            int read = Math.min(len, this.b.remaining());
            this.b.get(b, off, read);
            return read;
        }

        public synchronized int read(byte[] b) throws IOException{
            return read(b, 0, b.length);
        }
    }

    /**
     * Maintains transformed version of the data, the additional ByteBuffer parameter is what is written
     * to the channel upon flush() or close(). The FileOutputStream superclass is used to provide access
     * to the underlying file descriptor and FileChannel through getChannel()
     */
    public static class EncryptingOutputStream extends java.io.FileOutputStream{

        /**
         * Staging buffer: plaintext collects here and is XORed as a whole on each flush, with the
         * key starting again at index 0. Chunks whose sizes are multiples of 8, such as the full
         * 4096-byte buffers from createOutputStream, give the same bytes as transforming the whole
         * file at once.
         */
        ByteBuffer b;

        private boolean closed = false;

        public EncryptingOutputStream(ByteBuffer b, File f) throws FileNotFoundException{
            super(f);
            this.b = b;
        }

        public EncryptingOutputStream(int size, File f) throws FileNotFoundException{
            super(f);
            b = ByteBuffer.allocateDirect(size);
        }

        private void flushBuffer() throws IOException{
            if ( b.position() == 0 ) return;
            // The first flip limits the buffer to the staged bytes; transformBuffer leaves
            // position at the limit, so a second flip rewinds the buffer for the channel write,
            // and clear then makes it ready for more bytes.
            b.flip();
            transformBuffer(b);
            b.flip();
            getChannel().write(b);
            b.clear();
        }

        @Override
        public void write(int b) throws IOException{
            if ( this.b.remaining() == 0 )
                flushBuffer();
            this.b.put((byte)b);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException,
                BufferOverflowException,IndexOutOfBoundsException,ReadOnlyBufferException{

            int remaining = this.b.remaining();
            // Fills the buffer to capacity, flushes it, then recurses on the rest. For example,
            // with a 4096-byte buffer holding 4000 bytes and 200 bytes to write, it stores 96
            // bytes, flushes 4096, then stages the remaining 104.
            if ( len > remaining ) {
                this.b.put(b, off, remaining);
                flushBuffer();
                write(b, off + remaining, len - remaining);
                return;
            }
            this.b.put(b, off, len);
        }

        @Override
        public void write(byte[] b) throws IOException,BufferOverflowException
                ,IllegalArgumentException,ReadOnlyBufferException {
            this.write(b,0,b.length);
        }

        @Override
        public void flush() throws IOException{
            flushBuffer();
        }

        @Override
        public void close() throws IOException{

            if (closed) return;

            flushBuffer();
            // The trailer is added after the final flush without being transformed, so it ends the
            // file as plain bytes that hasTrailer can match.
            b.put(trailerMagic);
            b.flip();
            getChannel().write(b);
            closed = true;
            try {
                super.close();
            } finally {
                closed = false;
            }
        }
    }

    private static void writeTrailer(ByteBuffer b, int length){
        // Expects b to hold length bytes with the last TRAILER_LENGTH bytes free; it writes the
        // trailer there and rewinds, so the caller writes the whole buffer from offset 0.
        b.position(length - TRAILER_LENGTH);
        b.put(trailerMagic);
        b.position(0);
    }

    private static boolean checkTrailer(ByteBuffer f, int size) throws IOException{

        byte[] array = new byte[TRAILER_LENGTH];

        // A file shorter than the trailer cannot carry one.
        if ( size < TRAILER_LENGTH ) return false;

        f.position(size - TRAILER_LENGTH);
        f.get(array);
        // Each outcome rewinds to 0 first, so the caller reads the content from the start.
        if ( Arrays.equals(array, trailerMagic)) {
            f.position(0);
            return true;
        } else if ( Arrays.equals(array, legacyMagic) ) {
            f.position(0);
            throw new IOException(messages[1]);
        }
        f.position(0);
        return false;
    }

    private static InputStream openDecrypted(File file) throws FileNotFoundException,IOException{
        RandomAccessFile raf = null;
        FileChannel channel = null;
        try {
            raf = new RandomAccessFile(file.getAbsolutePath(),"");
            channel = raf.getChannel();
            // Reads everything except the last TRAILER_LENGTH bytes, which leaves the trailer out
            // of the decrypted data.
            ByteBuffer b = ByteBuffer.allocateDirect((int)channel.size()-TRAILER_LENGTH);
            channel.read(b);
            b.flip();
            transformBuffer(b);
            b.flip();
            // The returned stream reads only from the in-memory buffer, so closing the channel and
            // the file in finally does not affect it.
            return new ByteBufferInputStream(b);
        } finally {
            SafeMethods.close(channel);
            SafeMethods.close(raf);
        }
    }

    public static OutputStream createOutputStream(File file) throws FileNotFoundException, IOException{

        if ( enabled ) {
            return new EncryptingOutputStream(ByteBuffer.allocateDirect(4096), file);
        }
        return  new scanclient.util.crypt.HeaderEncryptingOutputStream(new FileOutputStream(file), file.length());
    }

    /**
     * Encrypts a file, in place with a trailer when enabled, otherwise through a temporary copy
     *
     * @param file The file to encrypt
     */
    public static void encryptFile(File file) throws IOException{
        if ( enabled ) {
            encryptInPlace(file);
            return;
        }
        encryptFileCopy(file);
    }

    /**
     * Encrypts a file into a temporary copy which then replaces the original
     *
     * @param file The file to encrypt
     */
    private static void encryptFileCopy(File file) throws IOException{

        // Encrypted bytes go to a unique temporary file, so the original stays intact until the
        // swap.
        File temp = FileUtils.uniqueFilename(file);

        FileInputStream input = null;
        scanclient.util.crypt.HeaderEncryptingOutputStream output = null;

        try {
            input = new FileInputStream(file);
            output = new scanclient.util.crypt.HeaderEncryptingOutputStream(new FileOutputStream(temp), file.length());
            FileUtils.copyStream(input, output);
            output.flush();
        } finally {
            SafeMethods.close(input);
            SafeMethods.close(output);
        }

        // The swap moves the original aside, renames the temporary file into its place, then
        // deletes the set-aside copy. If any step fails, it tries to restore the original name and
        // remove the temporary file, then throws.
        File temp2 = FileUtils.uniqueFilename(file);
        boolean err = false;

        if ( !file.renameTo(temp2) ) err = true;
        if ( !temp.renameTo(file) ) err = true;
        if ( !temp2.delete() ) err = true;

        if ( err ) {
            temp2.renameTo(file);
            temp.delete();
            throw new IOException(messages[3] + file);
        }
    }

    private static void encryptInPlace(File file) throws IOException{

        final long startTime = System.currentTimeMillis();

        String path = file.getAbsolutePath();
        RandomAccessFile f = null;
        FileChannel ch = null;
        FileLock lock = null;

        try {
            f = new RandomAccessFile(path,messages[5]);

            //If already has a trailer just return, we're done
            if ( hasTrailer(f) ) return;

            ch = f.getChannel();

            // The lock is taken after the trailer check and held through the rewrite; the finally
            // block releases it through SafeMethods.invoke.
            lock = lockChannel(ch, path);

            int length = (int)f.length();
            // The whole file is held in one heap buffer, with 8 spare bytes at the end for the
            // trailer.
            ByteBuffer b = ByteBuffer.allocate(length+TRAILER_LENGTH);
            ch.read(b);
            b.position(0);
            // Transforms all length+8 bytes from offset 0; writeTrailer later overwrites the 8
            // spare bytes, and the data bytes get the same key phase as a whole-file transform
            // would give them.
            transformBuffer(b);
            length = length+TRAILER_LENGTH;
            f.setLength(length);
            writeTrailer(b,length);
            // ch.read left the channel at the end of the file; rewinding makes the write overwrite
            // the plaintext from offset 0.
            ch.position(0);
            ch.write(b);
        } finally {
            SafeMethods.invoke(lock, messages[11]);
            SafeMethods.close(f);
            log.debug(String.format(messages[7], file.getName(), System.currentTimeMillis() - startTime));
        }
    }
    /**
     * Decrypts a file in place if it is encrypted
     *
     * @param file The file to decrypt
     */
    public static void decryptFile(File file) throws IOException{

        // The trailer format is checked first; a file with neither a trailer nor the legacy format
        // is left untouched.
        if ( hasTrailer(file) ) {
            decryptInPlace(file);
        } else if ( isLegacyFormat(file) ) {
            decryptFileCopy(file);
        }
    }

    private static void decryptFileCopy(File file) throws IOException{

        File temp = FileUtils.uniqueFilename(file);

        scanclient.util.crypt.DecryptingInputStream input = null;
        OutputStream output = null;
        try {
            input = new scanclient.util.crypt.DecryptingInputStream(new BufferedInputStream(new FileInputStream(file)));
            output = new FileOutputStream(temp);
            FileUtils.copyStream(input, output);
            output.flush();
        } finally {
            SafeMethods.close(input);
            SafeMethods.close(output);
        }

        File temp2 = FileUtils.uniqueFilename(file);
        boolean err = false;

        if ( !file.renameTo(temp2) ) err = true;
        if ( !temp.renameTo(file) ) err = true;
        if ( !temp2.delete() ) err = true;

        if ( err ) {
            temp2.renameTo(file);
            temp.delete();
            throw new IOException(messages[4] + file);
        }
    }

    private static void decryptInPlace(File file) throws IOException{

        final long startTime = System.currentTimeMillis();

        String path = file.getAbsolutePath();
        RandomAccessFile f = null;
        FileLock lock = null;

        try {
            f = new RandomAccessFile(path,messages[5]);

            // Checked again now that the file is open for the rewrite; a file without a trailer
            // returns before any lock is taken.
            if ( !hasTrailer(f) ) { 
                return;
            }

            FileChannel channel = f.getChannel();
            lock = lockChannel(channel,path);

            int size = (int)channel.size();
            // The size is checked before a heap buffer for the whole file is allocated.
            if (size > MAX_FILE_SIZE)
                throw new IOException(String.format(messages[6],file.getAbsolutePath()));

            ByteBuffer b = ByteBuffer.allocate(size);

            channel.read(b);
            b.position(0);
            // Truncating drops the trailer from the file. The buffer is transformed whole, trailer
            // included, but the limit of size keeps those last 8 bytes out of the write.
            size = size-TRAILER_LENGTH;
            channel.truncate(size);
            transformBuffer(b);
            b.position(0);
            b.limit(size);

            // A positional write at 0 replaces the encrypted bytes with plaintext of exactly the
            // truncated length.
            channel.write(b,0);
        } finally {
            SafeMethods.invoke(lock, messages[11]);
            SafeMethods.close(f);
            log.debug(String.format(messages[9], file.getName(), System.currentTimeMillis() - startTime));
        }
    }

    private static FileLock lockChannel(FileChannel channel, String path) throws IOException{
        int attempts = 0;
        // Makes up to 100 attempts 100 ms apart, so it waits roughly 10 seconds before throwing an
        // IOException that names the path.
        while ( attempts < 100 ) {
            try {
                // tryLock returns null when another process holds the lock, and the loop then
                // waits and retries.
                FileLock lock = channel.tryLock();
                if ( lock != null ) return lock;
            } catch (OverlappingFileLockException e){
                //Already locked within this JVM, retry after a short wait
            }
            try {
                TimeUnit.MILLISECONDS.sleep(100);
            } catch (InterruptedException e){
                //Don't care
            }
            attempts++;
        }
        throw new IOException(messages[10]+path);
    }

    /**
     * Works in place from position to limit and leaves position at the limit, which is why every
     * caller flips or rewinds afterwards.
     */
    private static ByteBuffer transformBuffer(ByteBuffer b){
        int index = 0;
        while ( b.hasRemaining() ) {
            // Whole longs are XORed with xorSeed, and the final 1 to 7 bytes use xorKey starting
            // at index 0. Because xorKey is xorSeed in big-endian order, both paths give the byte
            // at offset i the key byte xorKey[i % 8]; for example, 13 bytes become one long
            // followed by bytes keyed with xorKey[0] to xorKey[4].
            if ( b.remaining() < 8 ){

                byte x = (byte)((b.get()&0xff)^xorKey[index++]);
                b.position(b.position() - 1);
                b.put(x);
            } else {

                long x = b.getLong();
                x ^= xorSeed;
                b.position(b.position() - 8);
                b.putLong(x);
            }
        }

        return b;
    }

    private static boolean hasTrailer(File f) throws IOException{
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(f,"");
            return hasTrailer(raf);
        } finally {
            SafeMethods.close(raf);
        }
    }

    private static boolean hasTrailer(RandomAccessFile f) throws IOException{

        // A trailer only counts if at least one byte comes before it, so a file of exactly
        // TRAILER_LENGTH bytes reports false.
        if ( f.length() <= TRAILER_LENGTH )
            return false;
        f.seek(f.length()-TRAILER_LENGTH);

        byte[] buf = new byte[TRAILER_LENGTH];
        f.read(buf);
        // Rewinds so callers can reuse the file from the start; the in-place methods read through
        // the file's channel, which shares this file pointer.
        f.seek(0);
        if ( Arrays.equals(trailerMagic, buf) )
            return true;
        return false;
    }

    private static boolean isLegacyFormat(File f) throws IOException{
        return FileType.detect(f) == FileType.ITENC;
    }

    /**
     * Gets the unencrypted length of a file
     * @param f File to get length of
     * @return Length of unencrypted version of the file
     */
    public static long getOriginalLength(File f) throws IOException{
        // Trailer files lose the 8 trailer bytes, legacy files report the length stored in their
        // header, and plain files report their size on disk.
        if ( hasTrailer(f) )
            return f.length() - TRAILER_LENGTH;
        else if ( isLegacyFormat(f) )
            return EncryptionHeader.readLength(f);
        return f.length();
    }

    public static InputStream openInputStream(File f) throws IOException{

        // Uses the same detection order as decryptFile, so each file gets the decoder for its own
        // format, and a plain file is returned without a wrapper.
        if ( hasTrailer(f) )
            return new TrailerDecryptingInputStream(new FileInputStream(f));
        else if ( isLegacyFormat(f) )
            return new scanclient.util.crypt.DecryptingInputStream(new BufferedInputStream(new FileInputStream(f)));
        else return new FileInputStream(f);
    }

    public static boolean isEncrypted(File f) throws IOException{
        if ( hasTrailer(f) ) return true;
        else if ( isLegacyFormat(f) ) return true;
        return false;
    }

    public static InputStream openInputStream(String file) throws FileNotFoundException,IOException{
        return openInputStream(new File(file));
    }

    public static void copyDecrypted(File src, File dest) throws IOException{

        // The same path is refused because opening dest for output would truncate src before it
        // could be read.
        if ( src.equals(dest) ) throw new RuntimeException(messages[0]);

        InputStream in = null;
        FileOutputStream out = null;

        try {
            in = FileEncryptor.openInputStream(src);
            out = new FileOutputStream(dest);
            FileUtils.copyStream(in, out);
        } finally {
            SafeMethods.close(out);
            SafeMethods.close(in);
        }
    }

    public static void main(String x[]) throws Exception{

        // Forces the header format before copying one file into an encrypted output named by a
        // messages entry.
        FileEncryptor.enabled = false;

        File in = new File(messages[8]);
        File out = new File(messages[2]);
        FileInputStream input = new FileInputStream(in);
        OutputStream output = FileEncryptor.createOutputStream(out);

        FileUtils.copyStream(input,output);
    }

    /**
     * Filled once at class load by the static block below; methods above pick entries by fixed
     * index.
     */
    private final static String messages[];

    static{
        // Messages are stored encoded in two blocks, each chunk followed by the length of the next one
        String[] decoded = new String[12];
        int count = 0;
        for ( int block = 0; block < 2; block++ ) {
            String data = block == 0 ? "" : "";
            // Each block has its own key and initial chunk length; every later chunk length comes
            // from the character that follows the previous chunk.
            int blockKey = block == 0 ? 2 : 43;
            int chunkLength = block == 0 ? '\u001c' : '\u001d';
            // pos starts at -1 and moves up one at the top of each pass, which steps over the
            // length character read at the end of the previous pass.
            int pos = -1;
            while ( true ) {
                pos++;
                char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
                for ( int k = 0; k < chars.length; k++ ) {
                    int mask;
                    switch ( k % 7 ) {
                        case 0: mask = 85; break;
                        case 1: mask = 16; break;
                        case 2: mask = 109; break;
                        case 3: mask = 81; break;
                        case 4: mask = 224; break;
                        case 5: mask = 52; break;
                        default: mask = 114; break;
                    }
                    // Each character is XORed with blockKey combined with a mask chosen by the
                    // character's index mod 7.
                    chars[k] = (char)(chars[k] ^ (blockKey ^ mask));
                }
                decoded[count++] = new String(chars).intern();
                pos += chunkLength;
                // The loop stops once pos passes the end of the block data, so no length character
                // is read beyond it.
                if ( pos >= data.length() ) break;
                chunkLength = data.charAt(pos);
            }
        }
        messages = decoded;
    }

}
