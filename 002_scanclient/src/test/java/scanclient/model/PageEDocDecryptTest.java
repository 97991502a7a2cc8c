/*
 * Tests PageEDoc decryption on a real password-protected PDF. A wrong password throws and leaves
 * the page encrypted. The right one rewrites the file unencrypted in place, clears the flag and
 * leaves no .decrypted file behind.
 */
package scanclient.model;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import scanclient.util.WrongPasswordException;

class PageEDocDecryptTest {
    @TempDir
    Path dir;

    @Test
    void theRightPasswordReplacesTheFileByItsDecryptedContentAWrongOneKeepsIt() throws Exception {
        File file = new File(dir.toFile(), "e.pdf");
        try (PDDocument doc = new PDDocument()) {
            doc.addPage(new PDPage());
            // The owner and user passwords differ; the user password is the one passed to decrypt.
            StandardProtectionPolicy policy = new StandardProtectionPolicy("owner", "secret", new AccessPermission());
            policy.setEncryptionKeyLength(128);
            doc.protect(policy);
            doc.save(file);
        }
        PageEDoc page = new PageEDoc();
        // The override makes the page resolve its file name inside the temp folder.
        page.setBaseFolderOverride(dir.toString());
        page.setFileName("e.pdf");
        page.setEncrypted(true);

        assertThrows(WrongPasswordException.class, () -> page.decrypt("wrong".getBytes()));
        assertTrue(page.isEncrypted());

        page.decrypt("secret".getBytes());
        assertFalse(page.isEncrypted());
        // The file opens without any password, so its content on disk was replaced.
        try (PDDocument doc = PDDocument.load(file)) {
            assertFalse(doc.isEncrypted());
        }
        // No intermediate file with the .decrypted suffix is left beside the original.
        assertFalse(new File(dir.toFile(), "e.pdf.decrypted").exists());
    }
}
