/*
 * Forwards each PDF operation unchanged to PdfBoxUtils: the encryption check, decryption into a
 * temporary file and form flattening. It holds no state and adds no handling of its own.
 */
package daltetec.util;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

import scanclient.util.WrongPasswordException;

import daltetec.pdf.pdfbox.PdfBoxUtils;

public class PdfUtils {

	private static Logger logger = Logger.getLogger(PdfUtils.class);

	public static boolean isEncryptedPdf(File file, String password) throws IOException {
		return PdfBoxUtils.isEncryptedPdf(file, password);
	}

	public static void decryptPdf(File file, File tmpFile, byte[] bytes) throws IOException, WrongPasswordException {
		// The password bytes are passed straight through, and a WrongPasswordException from
		// PdfBoxUtils reaches the caller.
		PdfBoxUtils.decryptPdf(file, tmpFile, bytes);
	}

	/**
	 * Flatten the PDF form in the input file
	 *
	 * @param output
	 *            the flattened PDF.
	 * @throws IOException
	 */
	public static void flatten(File input, String inputPassword, File output) throws IOException {
		PdfBoxUtils.flatten(input, inputPassword, output);
	}

}
