package scanclient.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.Permission;
import java.security.PermissionCollection;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.apache.poi.EncryptedDocumentException;
import org.apache.poi.hslf.usermodel.HSLFSlideShow;
import org.apache.poi.hssf.record.BOFRecord;
import org.apache.poi.hssf.record.RecordInputStream;
import org.apache.poi.hssf.record.crypto.Biff8EncryptionKey;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.poifs.crypt.Decryptor;
import org.apache.poi.poifs.crypt.EncryptionInfo;
import org.apache.poi.poifs.filesystem.DirectoryNode;
import org.apache.poi.poifs.filesystem.DocumentEntry;
import org.apache.poi.poifs.filesystem.DocumentInputStream;
import org.apache.poi.poifs.filesystem.DocumentNode;
import org.apache.poi.poifs.filesystem.NPOIFSFileSystem;
import org.apache.poi.poifs.filesystem.OfficeXmlFileException;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.sl.usermodel.SlideShow;
import org.apache.poi.sl.usermodel.SlideShowFactory;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

import daltetec.util.MSOfficeUtils;
import daltetec.util.SafeMethods;

public class MSOfficeUtils_POI {

    private static final Logger logger = Logger.getLogger(MSOfficeUtils_POI.class);

    static {
        // This runs once, when the class loads, so the cryptography policy is changed before any
        // decrypt call. It uses logger, so the logger field must stay declared above this block.
        // Moved below it, the logger would still be null here and class loading would fail.
        removeCryptographyRestrictions();
    }

    /**
     * Name of the workbook entry used by old (Excel 95) workbooks
     */
    private static final String OLD_WORKBOOK_DIR_ENTRY_NAME = "Book";
    /**
     * Record id whose presence marks an old workbook as password protected
     */
    private static final int FILE_PASS_RECORD_SID = 0x2f;

    /**
     * This looks for files we consider to be Microsoft Office files. This simply looks to see that the file's "intrinsic nature" is valid (so to
     * speak). This is not a full check of the file - so please don't consider this to be full support of MS Office file types. This is simply a
     * check to see that the file is of the right type
     *
     * @param inputStream A valid InputStream (should wrap a real file). The stream is reset when no type was detected
     *
     * @return The FileType that we believe this file is (according to OUR way of doing things) or UNKNOWN if the file type was not detected
     */
    public static FileType detectOfficeFileType(InputStream inputStream) {
        POIFSFileSystem poifsFileSystem;

        // Attempt to obtain a POIFSFileSystem from the file. If we're successful, then this is an MS Office file of some type
        try {
            poifsFileSystem = new POIFSFileSystem(POIFSFileSystem.createNonClosingInputStream(inputStream)); // The NonClosing part of the inputStream is important, we want the caller to be able to do something useful with the same stream we just read from
        } catch (IOException e) {
            return FileType.UNKNOWN;
        }

        // Directory path: "/"
        Set<String> entries = poifsFileSystem.getRoot().getEntryNames();

        // Checks run in this order and the first match wins. A container holding both WordDocument
        // and Workbook entries reports DOC.
        if (entries.contains("WordDocument")) {
            return FileType.DOC;
        }

        if (entries.contains("Workbook")) {
            return FileType.XLS;
        }

        if (entries.contains("PowerPoint Document")) {
            return FileType.PPT;
        }

        if (entries.contains("VisioDocument")) {
            return FileType.VSD;
        }

        if (entries.contains("__substg1.0_001A001F")) {
            try {
                DocumentEntry entry = (DocumentEntry) poifsFileSystem.getRoot().getEntry("__substg1.0_001A001F");
                // This entry is read as a UTF-16LE string and compared with a fixed message class.
                String element = IOUtils.toString(new DocumentInputStream(entry), Charset.forName("UTF-16LE"));
                // Only an exact "IPM.Note" counts. Any other message class falls through to
                // UNKNOWN.
                if ("IPM.Note".equals(element)) {
                    return FileType.MSG;
                }
            } catch (Exception ignored) {
                // A failed cast or read returns UNKNOWN without resetting the stream.
                return FileType.UNKNOWN;
            }
        }

        try {
            // The reset happens only on the UNKNOWN path after a successful OLE2 parse. Detected
            // types return with the stream fully consumed. The parse and IOException paths return
            // without a reset. The reset goes back to the caller's mark, so the mark's read limit
            // must cover the whole file or reset throws and is only logged.
            inputStream.reset();
        } catch (IOException e) {
            // Streams without mark/reset support end up here; just log it and move on
            logger.error(e);
        }

        return FileType.UNKNOWN;
    }

    public static FileType detectOfficeFileType(File file) {
        InputStream inputStream;

        try {
            inputStream = new FileInputStream(file);
        } catch (FileNotFoundException fnfe) {
            return FileType.UNKNOWN;
        }

        // A FileInputStream has no mark support, so on the UNKNOWN path the reset always fails and
        // logs an error for this overload.
        try {
            return detectOfficeFileType(inputStream);
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
    }

    /**
     * Check to see whether the give file can/should be decrypted, based on its extension
     *
     * @param fileToCheck the file we're looking at
     */
    public static boolean canFileBeDecrypted(File fileToCheck, String mimeType) {
        boolean canBeDecrypted = false;
        // The extension comes from mimeType, not the file name. fileToCheck is read only for the
        // xls check.
        String ext = FileUtils.extractFileExtension(mimeType);

        if (MSOfficeUtils.isExcelFileExtension(ext) || MSOfficeUtils.isWordFileExtension(ext) || MSOfficeUtils.isPowerpointFileExtension(ext)) {
            canBeDecrypted = true;
        }

        if (canBeDecrypted) {
            // Excel 95 files are not supported
            if (ext.equalsIgnoreCase("xls")) {
                try {
                    NPOIFSFileSystem poifsFileSystem = new NPOIFSFileSystem(fileToCheck, true);
                    DirectoryNode root = poifsFileSystem.getRoot();
                    boolean bOldWorkBookDirEntryFound = isOldBIFFormat(root);
                    if (bOldWorkBookDirEntryFound) {
                        logger.debug("File " + mimeType + " is in Excel 95 format");
                        canBeDecrypted = false;
                    }
                    poifsFileSystem.close();
                } catch (IOException e) {
                    logger.error(null, e);
                    // A file that cannot be opened as OLE2 is treated as not decryptable.
                    canBeDecrypted = false;
                }
            }
        }
        return canBeDecrypted;
    }

    /**
     * See if the MS Office file is encrypted or not
     *
     * @param fileToCheck      A File representing the file to check
     * @param fileExtOrMimeStr The file extension (or mime type - we can handle the mime type here)
     *
     * @return true if the file is encrypted, otherwise false
     *
     * @throws IOException An exception reading the file
     */
    public static boolean isEncryptedFile(File fileToCheck, String fileExtOrMimeStr) throws IOException {
        if (!fileToCheck.exists()) {
            throw new FileNotFoundException(fileToCheck.toString());
        }
        long start = 0L;

        // A non-empty extension or mime string takes precedence over the file name. Either one is
        // lowercased before the extension is extracted.
        String extension = StringUtils.nullOrEmpty(fileExtOrMimeStr) ? FileUtils.extractFileExtension(fileToCheck.getName().toLowerCase()) : FileUtils.extractFileExtension(fileExtOrMimeStr.toLowerCase());
        boolean encrypted;
        NPOIFSFileSystem poifsFileSystem = null;
        try {
            start = System.currentTimeMillis();
            // The file is opened read-only, and the finally always closes it.
            poifsFileSystem = new NPOIFSFileSystem(fileToCheck, true);

            encrypted = isEncrypted(poifsFileSystem, extension);

            if (logger.isDebugEnabled()) {
                logger.debug(String.format("isEncryptedFile %s returning %s after %d ms", fileToCheck.getAbsolutePath(), encrypted, System.currentTimeMillis() - start));
            }
        } catch (OfficeXmlFileException e) {
            // The file is an OOXML (xlsx, docx, pptx) file rather than an OLE2 one
            encrypted = false;

            if (logger.isDebugEnabled()) {
                logger.debug(String.format("isEncryptedFile %s returning %s after %d ms", fileToCheck.getAbsolutePath(), encrypted, System.currentTimeMillis() - start));
            }
        } finally {
            if (poifsFileSystem != null) {
                poifsFileSystem.close();
            }
        }

        return encrypted;
    }

    /**
     * Check if an MS Office file is encrypted
     *
     * @param poifsFileSystem   POIFS file system containing the MS Office file
     * @param officeFileExt The extension of the file
     *
     * @return true if encrypted, false otherwise
     *
     * @throws RuntimeException Invalid file or can't be handled
     * @throws IOException      Exception during parsing the file
     */
    private static boolean isEncrypted(NPOIFSFileSystem poifsFileSystem, String officeFileExt) throws IOException {
        boolean encrypted;

        DirectoryNode root = poifsFileSystem.getRoot();
        // Check whether the whole package is encrypted
        if (root.hasEntry(Decryptor.DEFAULT_POIFS_ENTRY)) {
            Decryptor decryptor = Decryptor.getInstance(new EncryptionInfo(poifsFileSystem));
            try {
                // Only Excel files that open with POI's default password count as unencrypted. For
                // Word and PowerPoint the short-circuit skips verification, and the entry alone
                // means encrypted.
                if (MSOfficeUtils.isExcelFileExtension(officeFileExt) && decryptor.verifyPassword(Decryptor.DEFAULT_PASSWORD)) {
                    encrypted = false;
                } else {
                    encrypted = true;
                }
            } catch (EncryptedDocumentException ede) {
                encrypted = true;
            } catch (GeneralSecurityException e) {
                // Crypto failures are surfaced as IOException, not reported as unencrypted.
                throw new IOException(e);
            }
        } else {
            try {
                // This clears any password POI still holds for the current thread. A password left
                // over from a decrypt would let the parse succeed and wrongly report the file as
                // unencrypted.
                Biff8EncryptionKey.setCurrentUserPassword(null);

                //Check excel file
                if (MSOfficeUtils.isExcelFileExtension(officeFileExt)) {
                    if (isOldBIFFormat(root)) {
                        encrypted = isEncryptedOldExcel(root);
                    } else {
                        // Parsing is the test. POI throws EncryptedDocumentException on a
                        // protected workbook opened without a password, and a clean open means not
                        // encrypted.
                        HSSFWorkbook workbook = new HSSFWorkbook(root, true);
                        workbook.close();
                        encrypted = false;
                    }
                } else if (MSOfficeUtils.isWordFileExtension(officeFileExt)) {
                    HWPFDocument worddoc = new HWPFDocument(root);
                    encrypted = false;
                } else if (MSOfficeUtils.isPowerpointFileExtension(officeFileExt)) {
                    HSLFSlideShow powerpoint = new HSLFSlideShow(root);
                    powerpoint.close();
                    encrypted = false;
                } else {
                    // This RuntimeException is not caught by the EncryptedDocumentException
                    // handler below. It leaves isEncryptedFile after the finally closes the file
                    // system.
                    throw new RuntimeException("Invalid extension for MS Office file: " + officeFileExt);
                }
            } catch (EncryptedDocumentException e) {
                encrypted = true;
            }
        }
        return encrypted;
    }

    /**
     * Check to see if the POIFS Filesystem contains an old Excel file format (Book).
     *
     * @param root the dir containing the raw MS files (taken from a file)
     *
     * @return true if this is (supposedly) an old Excel file, otherwise false
     */
    private static boolean isOldBIFFormat(DirectoryNode root) {
        boolean isOldBIFFormat = false;
        // Only the presence of the "Book" entry is checked, so a file that also has a "Workbook"
        // entry still counts as old.
        if (root.hasEntry(OLD_WORKBOOK_DIR_ENTRY_NAME)) {
            isOldBIFFormat = true;
        }
        return isOldBIFFormat;
    }

    /**
     * Check to see if an old binary format Excel (95) workbook is password protected, by walking its records
     * and looking for the password record
     *
     * @param root (directory)
     *
     * @return true if password protected, otherwise false
     *
     * @throws IOException An exception reading from the file
     */
    private static boolean isEncryptedOldExcel(DirectoryNode root) throws IOException {
        boolean protectedWithPassword = false;

        DocumentNode documentNodeEntry = null;
        try {
            documentNodeEntry = (DocumentNode) root.getEntry(OLD_WORKBOOK_DIR_ENTRY_NAME);
        }
        catch (FileNotFoundException fnfe) {
            throw new IOException(fnfe);
        }

        DocumentInputStream inputStream = root.createDocumentInputStream(documentNodeEntry);

        RecordInputStream recordInputStream = new RecordInputStream(inputStream);
        if (!recordInputStream.hasNextRecord()) {
            // An empty stream raises an unchecked exception, not IOException, so callers catching
            // IOException do not see it.
            throw new IllegalArgumentException("File contains no records!");
        }

        recordInputStream.nextRecord();

        recordInputStream.getSid();

        // Building the BOF record consumes the first record's body, so the loop starts at the
        // second record.
        BOFRecord bofRec = new BOFRecord(recordInputStream);
        bofRec.getType();


        // The loop stops at the first password record. A workbook without one is read to its end.
        while (recordInputStream.hasNextRecord()) {
            // The id is peeked before nextRecord advances to it.
            int sidNext = recordInputStream.getNextSid();
            recordInputStream.nextRecord();

            if (sidNext == FILE_PASS_RECORD_SID) {
                protectedWithPassword = true;
                break;
            }
        }
        return protectedWithPassword;
    }

    /**
     * The entry point to decrypt Ms Office files
     *
     * @param fileToCheck      the file to decrypt
     * @param mimeType         the type of file
     * @param passwordFile     the file the decrypted content is written to
     * @param passwordBytes    the password bytes for the input file
     * @param fileTypeOverride the overriden filetype for the file
     *
     * @throws WrongPasswordException      Incorrect password for the file to be decrypted
     * @throws IOException                 Exception occurred decrypting the file
     * @throws UnsupportedEncryptionException The file type can't be decrypted
     */
    public static void decryptMSOfficeFile(File fileToCheck, String mimeType,
                                           File passwordFile, byte[] passwordBytes, FileType fileTypeOverride)
        throws IOException, WrongPasswordException, UnsupportedEncryptionException {

        if (!fileToCheck.exists()) {
            throw new FileNotFoundException(fileToCheck.toString());
        }

        // ext is used only in the final unsupported-type message.
        String ext = FileUtils.extractFileExtension(mimeType);

        FileInputStream fis = null;
        FileOutputStream fos = null;
        NPOIFSFileSystem encryptedFs = null;
        long start = 0L;

        try {
            start = System.currentTimeMillis();
            // Do excel workbook
            if (MSOfficeUtils.isExcelFile(fileToCheck, fileTypeOverride, mimeType)) {
                fis = new FileInputStream(fileToCheck);
                // new String(byte[]) decodes with the platform default charset. The same non-ASCII
                // password bytes can become a different password string on a machine with another
                // default.
                Workbook workbook = WorkbookFactory.create(fis, new String(passwordBytes));
                fos = new FileOutputStream(passwordFile);
                // The workbook is written to passwordFile without a password.
                workbook.write(fos);
                workbook.close();

            } else {
                // Do office word doc
                if (MSOfficeUtils.isWordFile(fileToCheck, fileTypeOverride, mimeType)) {
                    // Switching on a null fileTypeOverride throws NullPointerException, so the
                    // Word and Visio paths need a non-null override.
                    switch (fileTypeOverride) {
                        case DOC:
                            // HWPF picks up the thread's password while the document is
                            // constructed, so it must be set before the constructor runs.
                            Biff8EncryptionKey.setCurrentUserPassword(new String(passwordBytes));
                            NPOIFSFileSystem poifsFileSystem = new NPOIFSFileSystem(fileToCheck, true);
                            HWPFDocument worddoc = new HWPFDocument(poifsFileSystem.getRoot());
                            fos = new FileOutputStream(passwordFile);
                            Biff8EncryptionKey.setCurrentUserPassword(null); // Clear the password before writing
                            worddoc.write(fos);
                            worddoc.close();
                            break;
                        case DOCX:
                            String password = new String(passwordBytes);
                            NPOIFSFileSystem fs = new NPOIFSFileSystem(fileToCheck, false);
                            encryptedFs = fs;
                            Decryptor d = Decryptor.getInstance(new EncryptionInfo(fs));

                            try {
                                // Both a false check and a crypto failure during the check are
                                // reported as a wrong password, not as IOException.
                                if (!d.verifyPassword(password)) {
                                    throw new WrongPasswordException("Bad password");
                                }
                            } catch (GeneralSecurityException e) {
                                throw new WrongPasswordException("Error during password check", e);
                            }

                            // Read the DataStream
                            InputStream is;
                            try {
                                is = d.getDataStream(fs.getRoot());
                            } catch (GeneralSecurityException e) {
                                throw new IOException("Unable to open DOCX encrypted data stream", e);
                            }
                            // An InvalidFormatException from an unreadable decrypted package
                            // becomes a RuntimeException in the handler below.
                            OPCPackage pkg = OPCPackage.open(is);
                            XWPFDocument doc = new XWPFDocument(pkg);

                            // Write the decrypted document into a file
                            fos = new FileOutputStream(passwordFile);
                            doc.write(fos);
                            doc.close();

                            break;
                        default:
                            throw new UnsupportedEncryptionException("Decryption is unsupported for MS Word file type " + fileTypeOverride.toString());
                    }

                } else {
                    // Do office powerpoint ppt/pptx
                    if (MSOfficeUtils.isPowerPointFile(fileToCheck, fileTypeOverride, mimeType)) {
                        fis = new FileInputStream(fileToCheck);
                        // SlideShowFactory accepts both the OLE2 and the OOXML slide formats with
                        // the same password argument.
                        SlideShow slideShow = SlideShowFactory.create(fis, new String(passwordBytes));
                        fos = new FileOutputStream(passwordFile);
                        slideShow.write(fos);
                        slideShow.close();
                    } else {
                        if (MSOfficeUtils.isVisioFile(fileToCheck, fileTypeOverride, mimeType)) {
                            switch (fileTypeOverride) {
                                case VSD:
                                    Biff8EncryptionKey.setCurrentUserPassword(new String(passwordBytes));
                                    NPOIFSFileSystem poifsFileSystem = new NPOIFSFileSystem(fileToCheck, true);
                                    HWPFDocument worddoc = new HWPFDocument(poifsFileSystem.getRoot());
                                    fos = new FileOutputStream(passwordFile);
                                    Biff8EncryptionKey.setCurrentUserPassword(null); // Clear the password before writing
                                    worddoc.write(fos);
                                    worddoc.close();
                                    break;
                                case VSDX:
                                    String password = new String(passwordBytes);
                                    NPOIFSFileSystem fs = new NPOIFSFileSystem(fileToCheck, false);
                                    encryptedFs = fs;
                                    Decryptor d = Decryptor.getInstance(new EncryptionInfo(fs));

                                    try {
                                        if (!d.verifyPassword(password)) {
                                            throw new WrongPasswordException("Bad password");
                                        }
                                    } catch (GeneralSecurityException e) {
                                        throw new WrongPasswordException("Error during password check", e);
                                    }

                                    // Read the DataStream
                                    InputStream is;
                                    try {
                                        is = d.getDataStream(fs.getRoot());
                                    } catch (GeneralSecurityException e) {
                                        throw new IOException("Unable to open DOCX encrypted data stream", e);
                                    }
                                    // The output stream is just a copy of the decrypted data
                                    fos = new FileOutputStream(passwordFile);
                                    // The decrypted package bytes are copied as-is without being
                                    // parsed, so malformed content is not detected here.
                                    IOUtils.copy(is, fos);
                                    is.close();

                                    break;
                                default:
                                    throw new UnsupportedEncryptionException("Decryption is unsupported for MS Visio file type " + fileTypeOverride.toString());
                            }
                        } else {
                            // A file that matches none of the four families ends here, and the
                            // output file is never created.
                            throw new UnsupportedEncryptionException("MSOfficeUtils_POI cannot decrypt files with extension: " + ext);
                        }
                    }
                }
            }

            if (logger.isDebugEnabled()) {
                long end = System.currentTimeMillis();
                logger.debug(String.format("Decrypted file %s into %s in %d ms", fileToCheck.getAbsolutePath(), passwordFile.getAbsolutePath(), end - start));
            }
        } catch (org.apache.poi.EncryptedDocumentException ws) {
            // EncryptedDocumentException from any of the parsers is treated as a wrong password.
            throw new WrongPasswordException("Bad password", ws);
        } catch (InvalidFormatException e) {
            throw new RuntimeException(e);
        } finally {
            SafeMethods.close(fis);
            SafeMethods.close(fos);
            IOUtils.closeQuietly(encryptedFs);
            // The thread's password is cleared on every exit, including exceptions, so later
            // parses on this thread start without it.
            Biff8EncryptionKey.setCurrentUserPassword(null); // Try to ensure this is NOT set
        }
    }

    /**
     * Remove the restriction placed on the use of cryptography so that other libraries (POI and PDFBox) will work with it.
     * This alters the restriction at runtime through reflection instead of altering the JVM itself.
     */
    private static synchronized void removeCryptographyRestrictions() {
        // Only needed on the Oracle JRE
        if (!isRestrictedCryptography()) {
            logger.debug("Cryptography restrictions removal not needed");
            return;
        }

        try {
            /*
             *  Do the following, but with reflection to bypass access checks:
             *
             *  JceSecurity.isRestricted = false;
             *  JceSecurity.defaultPolicy.perms.clear();
             *  JceSecurity.defaultPolicy.add(CryptoAllPermission.INSTANCE);
             */
            final Class<?> jceSecurity = Class.forName("javax.crypto.JceSecurity");
            final Class<?> cryptoPermissions = Class.forName("javax.crypto.CryptoPermissions");
            final Class<?> cryptoAllPermission = Class.forName("javax.crypto.CryptoAllPermission");

            final Field isRestrictedField = jceSecurity.getDeclaredField("isRestricted");
            isRestrictedField.setAccessible(true);
            // On runtimes that hide Field's modifiers from reflection, this throws, and the catch
            // below only logs a warning.
            final Field modifiersField = Field.class.getDeclaredField("modifiers");
            modifiersField.setAccessible(true);
            // The FINAL bit is cleared so that the static final isRestricted flag can be set on
            // the next line.
            modifiersField.setInt(isRestrictedField, isRestrictedField.getModifiers() & ~Modifier.FINAL);
            isRestrictedField.set(null, false);

            final Field defaultPolicyField = jceSecurity.getDeclaredField("defaultPolicy");
            defaultPolicyField.setAccessible(true);
            final PermissionCollection defaultPolicy = (PermissionCollection) defaultPolicyField.get(null);

            final Field perms = cryptoPermissions.getDeclaredField("perms");
            perms.setAccessible(true);
            ((Map<?, ?>) perms.get(defaultPolicy)).clear();

            final Field instance = cryptoAllPermission.getDeclaredField("INSTANCE");
            instance.setAccessible(true);
            defaultPolicy.add((Permission) instance.get(null));

            logger.info("Successfully removed cryptography restrictions");
        } catch (final Exception e) {
            // The failure is only logged. The class still loads, and decryption that needs
            // stronger keys fails later in the POI calls.
            logger.warn("Failed to remove cryptography restrictions", e);
        }
    }

    /**
     * Check to see if we're running on the Oracle JRE, whose cryptography may be restricted
     *
     * @return true on the Oracle JRE, false otherwise
     */
    private static boolean isRestrictedCryptography() {
        // Only an exact match on the runtime name triggers the change. Every other runtime skips
        // it.
        return "Java(TM) SE Runtime Environment".equals(System.getProperty("java.runtime.name"));
    }
}
