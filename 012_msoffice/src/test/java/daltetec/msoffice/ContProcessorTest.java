/*
 * Checks that ContProcessor accepts only mail file types, how tryOpen wraps the error for a
 * missing or a non-mail file type, and that DocFD equality and hash depend only on the absolute
 * file.
 */
package daltetec.msoffice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.concurrent.ExecutionException;

import org.junit.jupiter.api.Test;

import scanclient.util.FileType;

class ContProcessorTest {
	/**
	 * A relative path, which DocFD compares after resolving it against the working directory.
	 */
	private final File file = new File("mail.msg");

	@Test
	void handlesMailTypesOnly() {
		assertTrue(ContProcessor.canHandle(FileType.MSG));
		assertTrue(ContProcessor.canHandle(FileType.EML));
		assertFalse(ContProcessor.canHandle(FileType.DOCX));
		assertFalse(ContProcessor.canHandle(FileType.PDF));
	}

	@Test
	void refusesAMissingOrForeignFileType() {
		DocumentProcessingException noType = assertThrows(DocumentProcessingException.class,
				() -> new ContProcessor().tryOpen(file, null, "", null));
		assertInstanceOf(IllegalArgumentException.class, noType.getCause());

		DocumentProcessingException foreign = assertThrows(DocumentProcessingException.class,
				() -> new ContProcessor().tryOpen(file, FileType.DOCX, "", null));
		assertInstanceOf(ExecutionException.class, foreign.getCause());
		assertInstanceOf(DocumentProcessingException.class, foreign.getCause().getCause());
	}

	@Test
	void cachesByTheAbsoluteFileAlone() {
		DocFD opened = new DocFD(file, "secret", FileType.MSG);
		// With no password and no type, and the file made absolute, this still equals the opened
		// entry and has the same hash, so the file alone finds a cached entry.
		DocFD invalidated = new DocFD(file.getAbsoluteFile(), null, null);
		assertEquals(opened, invalidated);
		assertEquals(opened.hashCode(), invalidated.hashCode());
		// A different file is unequal even with the same password and type.
		assertFalse(opened.equals(new DocFD(new File("other.msg"), "secret", FileType.MSG)));
	}
}
