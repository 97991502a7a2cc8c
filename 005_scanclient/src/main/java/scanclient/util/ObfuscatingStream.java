/*
 * Applies a reversible byte transform to streams and files: each byte is rotated by an amount that
 * depends on its position in the stream, then inverted, and the input stream inverts and rotates
 * back. Each stream instance keeps its own byte counter, so decoding lines up when it starts at
 * the first encoded byte. The file helpers wire file streams through these filters into
 * FileUtils.copyStream.
 */
package scanclient.util;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public class ObfuscatingStream {

	public static class ObfuscatingOutputStream extends FilterOutputStream  {
		/**
		 * The rotation is (warp + count) % 8, and count grows by one per byte, so the shifts cycle
		 * through eight values starting at 1.
		 */
		private int warp = 41;
		private int count = 0;
		
		// rotates the byte right by a position-dependent amount and inverts it
		private int obf (int a) {
			int shift = (warp + count++) % 8;
			a &= 0xFF;
			// Copying the byte into bits 8 to 15 turns the right shift into a rotation; for
			// example, byte 0x01 with shift 1 gives 0x0101 >> 1 = 0x80, and inverting leaves low
			// byte 0x7F.
			return ~((a | a << 8) >> shift & 0xFF);
		}


		ObfuscatingOutputStream ( OutputStream os ) {
			super (os);
		}

		public void write(int b) throws IOException {
			out.write(obf(b));
		}

		public void write(byte b[], int off, int len) throws IOException {
			// OR-ing the values is negative when any of them is negative, and an overflowing off +
			// len also turns negative.
			if ((off | len | (b.length - (len + off)) | (off + len)) < 0)
				throw new IndexOutOfBoundsException();

			// Encoding into a copy leaves the caller's array unchanged and sends the bytes on in
			// one bulk write.
			byte[] cpy = new byte[len];
			for (int i = 0 ; i < len ; i++) {
				cpy[i]= (byte) obf(b[off + i]);
			}
			out.write( cpy, 0, len );
		}

	}

	public static class UnobfuscatingInputStream extends FilterInputStream {
		private int warp = 41;
		private int count = 0;
		
		// inverts the byte and rotates it left by the same position-dependent amount
		private int unobf (int a) {
			int shift = (warp + count++) % 8;
			a &= 0xFF;
			// Shifting right by 8 - shift rotates left and undoes obf: 0x7F with shift 1 gives
			// 0x7F7F >> 7 = 0xFE, which inverts back to 0x01.
			return ~((a | a << 8) >> 8 - shift & 0xFF);
		}


		UnobfuscatingInputStream(InputStream in) {
			super(in);
		}

		public int read() throws IOException {
			int b = in.read();
			// At end of stream, -1 passes through without advancing count.
			return b < 0 ? b : unobf(b) & 0xFF;
		}

		public int read(byte b[], int off, int len) throws IOException {
			if ((off | len | (b.length - (len + off)) | (off + len)) < 0)
				throw new IndexOutOfBoundsException();

			// super.read reads straight from the wrapped stream, so each byte is decoded once
			// here; a -1 result skips the loop.
			int ret = super.read(b, off, len);

			for (int i = 0 ; i < ret ; i++)
				b[off + i] = (byte) unobf(b[off + i]);

			return ret;
		}

	}

	public static void obfuscateFile(String inPath, String outPath) throws IOException{
		InputStream is = new FileInputStream(inPath);
		OutputStream os = new FileOutputStream(outPath);

		BufferedOutputStream bos = new BufferedOutputStream(os, 8192);
		

		FileUtils.copyStream(is, new ObfuscatingOutputStream(bos));

	}

	public static void unobfuscateFile(String inPath, String outPath) throws IOException{
		InputStream obfis = new FileInputStream(inPath);
		

		BufferedInputStream bis = new BufferedInputStream(obfis);
		UnobfuscatingInputStream unobfis = new UnobfuscatingInputStream(bis);

		OutputStream unobfos = new FileOutputStream(outPath);

		FileUtils.copyStream(unobfis, unobfos);
	}

	static void testNormal() throws IOException {
		InputStream is = new FileInputStream("c:\\sample images\\inverted.tif");
		try {
			OutputStream os = new FileOutputStream("c:\\sample images\\1.unobf.tif");
			try {
				ImageIO.write(ImageIO.read(is), "tif", os);
			} finally {
				os.close();
			}
		} finally {
			is.close();
		}
	}
	
	static void testObf() throws Exception {
		InputStream is = new FileInputStream("c:\\sample images\\inverted.tif");

		BufferedInputStream bis = new BufferedInputStream(is);
		UnobfuscatingInputStream uis = new UnobfuscatingInputStream(bis);
		BufferedImage bi = ImageIO.read(is);


		OutputStream os = new FileOutputStream("c:\\sample images\\1.unobf.tif");
		BufferedOutputStream bos = new BufferedOutputStream(os, 8192);
		ObfuscatingOutputStream out = new ObfuscatingOutputStream(bos);
		ImageIO.write(bi, "tif", out);
	}

	/**
	 * Times encoding, decoding and a plain copy of one sample file.
	 */
	public static void main( String[] args) throws Exception{
		long start = System.currentTimeMillis();
		obfuscateFile("c:\\sample images\\inverted.tif", "c:\\sample images\\inverted-obf.tif");
		System.out.println("OBF TOOK " +( System.currentTimeMillis() - start));

		
		start = System.currentTimeMillis();
		unobfuscateFile("c:\\sample images\\inverted-obf.tif", "c:\\sample images\\inverted-unobf.tif");
		System.out.println("UNOBF TOOK " +( System.currentTimeMillis() - start));
		

		start = System.currentTimeMillis();
		FileUtils.copyFile(new File("c:\\sample images\\inverted.tif"), new File("c:\\sample images\\inverted-COPY.tif"));
		System.out.println("COPY TOOK " +( System.currentTimeMillis() - start));
	}
}
