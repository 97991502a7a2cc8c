/*
 * Detects a file's format from its leading bytes and maps each format to a MIME type.
 * detect(InputStream) reads up to MAGIC_MAX_LENGTH bytes and hands them to detectType, which tests
 * the constants' HeaderWithOffset signatures in a fixed order through check. When nothing matches,
 * it falls back to a mail-header test. detect(File, String) then refines two results: ZIP by
 * opening the archive and looking at its entries, and OLECF by the file extension. The static
 * lists and MimeType sets answer whether a type or MIME type is among the supported images,
 * documents or MS Office formats.
 */
package scanclient.util;

import com.google.common.primitives.Bytes;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.apache.commons.io.FilenameUtils;

import daltetec.util.SafeMethods;

/**
 * Very simply file format types definitions
 */
public enum FileType {
	/**
	 * Each constant pairs zero or more signatures with a MimeType. detectType never tests
	 * UNKNOWN's own signature; UNKNOWN is only the result when no test succeeds.
	 */
	UNKNOWN(new HeaderWithOffset(new int[] { 0, 0, 0, 0 }), MimeType.DEFAULT),
	// support TIF, TIFF, and Canon RAW v2 CR2 formats
	TIF(new HeaderWithOffset[] { 
			new HeaderWithOffset(new int[] { 77, 77, 0, 42 }), 
			new HeaderWithOffset(new int[] { 73, 73, 42, 0 }),
			new HeaderWithOffset(new int[] { 73, 73, 78, 49 })
			}, MimeType.TIF),
	GIF(new HeaderWithOffset(new int[] { 71, 73, 70 }), MimeType.GIF),
	WEBP(new HeaderWithOffset(new int[] { 87, 69, 66, 80 }, 8), MimeType.WEBP),
	FLIF(new HeaderWithOffset(new int[] { 70, 76, 73, 70 }), MimeType.FLIF),
	/**
	 * These share TIF's first two signatures; detectType returns X_CANON_CR2 only when one of
	 * those matches and the third signature at offset 8 also matches.
	 */
	X_CANON_CR2(new HeaderWithOffset[] { 
			new HeaderWithOffset(new int[] { 73, 73, 42, 0 }),
			new HeaderWithOffset(new int[] { 77, 77, 0, 42 }),
			new HeaderWithOffset(new int[] { 67, 82 }, 8),
			}, MimeType.X_CANON_CR2),
	JXR(new HeaderWithOffset(new int[] { 73, 73, 188 }), MimeType.JXR),
	PSD(new HeaderWithOffset(new int[] { 56, 66, 80, 83 }), MimeType.PSD),
	/**
	 * Tested only after the first ZIP signature has matched. It needs 28 bytes at offset 30, so at
	 * least 58 bytes must have been read.
	 */
	EPUB(new HeaderWithOffset(new int[] { 109, 105, 109, 101, 116, 121, 112, 101, 97, 112, 112, 108, 105, 99, 97, 116, 105, 111,
			110, 47, 101, 112, 117, 98, 43, 122, 105, 112 }, 30), MimeType.EPUB),
	XPI_ZIP_FILENAME(new HeaderWithOffset("META-INF/mozilla.rsa", 30), MimeType.XPI_ZIP_FILENAME),
	ODT(new HeaderWithOffset("mimetypeapplication/vnd.oasis.opendocument.text", 30), MimeType.ODT),
	ODS(new HeaderWithOffset("mimetypeapplication/vnd.oasis.opendocument.spreadsheet", 30), MimeType.ODS),
	ODP(new HeaderWithOffset("mimetypeapplication/vnd.oasis.opendocument.presentation", 30), MimeType.ODP),
	// OLE2 formats with extensions
	DOC(MimeType.DOC),
	XLS(MimeType.XLS),
	PPT(MimeType.PPT),
	MSG(MimeType.MSG),
	VSD(MimeType.VSD),
	// XML (OOXML) base formats with extensions
	DOCX(MimeType.DOCX),
	XLSX(MimeType.XLSX),
	PPTX(MimeType.PPTX),
	VSDX(MimeType.VSDX),
	XPS(MimeType.XPS),
	EML(MimeType.EML),
	TAR(new HeaderWithOffset(new int[] { 117, 115, 116, 97, 114 }, 257), MimeType.TAR),
	RAR(new HeaderWithOffset[] { 
			new HeaderWithOffset(new int[] { 82, 97, 114, 33, 26, 7, 0 }), 
			new HeaderWithOffset(new int[] { 82, 97, 114, 33, 26, 7, 1 })
			}, MimeType.RAR),
	/**
	 * IFF reports MimeType.BMP, so it shares that MIME type with the BMP constant.
	 */
	IFF(new HeaderWithOffset[] { 
			new HeaderWithOffset(new int[] { 70, 79, 82, 77 }), // large or small
			new HeaderWithOffset(new int[] { 73, 76, 66, 77 }) // large only
			}, MimeType.BMP),
	DMG(new HeaderWithOffset(new int[] { 120, 1 }), MimeType.DMG),
	/**
	 * In detectType, index 0 matches on its own. Otherwise index 1 and index 2 must both match,
	 * plus at least one of indexes 3 to 9 at offset 8.
	 */
	MP4(new HeaderWithOffset[] {
			new HeaderWithOffset(new int[] { 51, 103, 112, 53 }),
			new HeaderWithOffset(new int[] { 0, 0, 0 }),
			new HeaderWithOffset(new int[] { 102, 116, 121, 112 }, 4),
			new HeaderWithOffset(new int[] { 'm', 'p', '4', '1' }, 8),
			new HeaderWithOffset(new int[] { 'm', 'p', '4', '2' }, 8),
			new HeaderWithOffset(new int[] { 'i', 's', 'o', 'm' }, 8),
			new HeaderWithOffset(new int[] { 'i', 's', 'o', '2' }, 8),
			new HeaderWithOffset(new int[] { 'm', 'm', 'p', '4' }, 8),
			new HeaderWithOffset(new int[] { 'M', '4', 'V' }, 8),
			new HeaderWithOffset(new int[] { 'd', 'a', 's', 'h' }, 8)
			}, MimeType.MP4),
	MIDI(new HeaderWithOffset(new int[] { 'M', 'T', 'h', 'd' }), MimeType.MIDI),
	QUICKTIME(new HeaderWithOffset[] {
			new HeaderWithOffset(new int[] { 0x00, 0x00, 0x00, 0x14, 0x66, 0x74, 0x79, 0x70, 0x71, 0x74, 0x20, 0x20 }),
			new HeaderWithOffset(new int[] { 'f', 'r', 'e', 'e' }, 4),
			new HeaderWithOffset(new int[] { 'f', 't', 'y', 'p', 'q', 't', ' ', ' ' }, 4),
			new HeaderWithOffset(new int[] { 'm', 'd', 'a', 't' }, 4),
			new HeaderWithOffset(new int[] { 'w', 'i', 'd', 'e' }, 4)
			}, MimeType.QUICKTIME),
	RIFF(new HeaderWithOffset(new int[] { 'R', 'I', 'F', 'F' }), MimeType.DEFAULT),
	AVI(new HeaderWithOffset(new int[] { 'A', 'V', 'I' }, 8), MimeType.AVI),
	WAV(new HeaderWithOffset(new int[] { 'W', 'A', 'V', 'E' }, 8), MimeType.WAV),
	QCELP(new HeaderWithOffset(new int[] { 'Q', 'L', 'C', 'M' }, 8), MimeType.QCELP),
	WMV(new HeaderWithOffset(new int[] { 48, 38, 178, 117, 142, 102, 207, 17, 166, 217 }), MimeType.WMV),
	MPEG(new HeaderWithOffset[] {
			new HeaderWithOffset(new int[] { 0x00, 0x00, 0x01, 0xba }),
			new HeaderWithOffset(new int[] { 0x00, 0x00, 0x01, 0xb3 })
			}, MimeType.MPEG),
	/**
	 * detectType slides the first entry over offsets 0 and 1. MP3 reports the same MimeType.MPEG
	 * as the MPEG constant.
	 */
	MP3(new HeaderWithOffset[] {
			new HeaderWithOffset(new int[] { 'I', 'D', '3' }),
			new HeaderWithOffset(new int[] { 0xff, 0xe2 })
            // Special MP3 support, there is no easy header for this
            }, MimeType.MPEG),
	THREE_GPP(new HeaderWithOffset(new int[] { 102, 116, 121, 112, 51, 103 }, 4), MimeType.THREE_GPP),
	EXE(new HeaderWithOffset(new int[] { 77, 90 }), MimeType.EXE),
	RTF(new HeaderWithOffset(new int[] { 123, 92, 114, 116, 102 }), MimeType.RTF),
	// OLE2 formats (e.g. DOC, XLS, PPT, MSI, etc.)
	OLECF(new HeaderWithOffset(new int[] { 0xd0, 0xcf, 0x11, 0xe0, 0xa1, 0xb1, 0x1a, 0xe1 }), MimeType.OLE),
	JP2(new HeaderWithOffset(new int[] { 0x00, 0x00, 0x00, 0x0C, 0x6A, 0x50, 0x20, 0x20 }), MimeType.JP2),
	// SUPPORTED IMAGES
	BMP(new HeaderWithOffset(new int[] { 66, 77 }), MimeType.BMP),
	PNG(new HeaderWithOffset(new int[] { 0x89, 0x50, 0x4e, 0x47, 0x0d, 0x0a, 0x1a, 0x0a }), MimeType.PNG),
	ICO(new HeaderWithOffset(new int[] { 0, 0, 1, 0 }), MimeType.ICO),
	ZIP(new HeaderWithOffset[] {
			new HeaderWithOffset(new int[] { 80, 75, 3, 4 }),
			new HeaderWithOffset(new int[] { 80, 75, 5, 6 }),
			new HeaderWithOffset(new int[] { 80, 75, 7, 8 }),
			}, MimeType.ZIP),
	PDF(new HeaderWithOffset(new int[] { 37, 80, 68, 70 }), MimeType.PDF),
	GZIP(new HeaderWithOffset(new int[] { 0x1F, 0x8B }), MimeType.GZIP),
	BZIP2(new HeaderWithOffset(new int[] { 'B', 'Z', 'h' }), MimeType.BZIP2),
	JPEG(new HeaderWithOffset[] {
			new HeaderWithOffset(new int[] { 0xff, 0xd8, 0xff })
			// The fourth byte varies a lot, so it is not tested.
			}, MimeType.JPEG),
	XML(new HeaderWithOffset("<?xml "), MimeType.XML),
	LZMA_7Z(new HeaderWithOffset(new int[] { 0x37, 0x7A }), MimeType.LZMA_7Z),
	// unknown types in need for detection support (i.e. for now mapped to the default mime type)
	JAVA_SER(new HeaderWithOffset(new int[] { 0xac, 0xed }), MimeType.DEFAULT),
	ITENC(new HeaderWithOffset(new int[] { 0x34, 0x12, 0x2A, 0xB1 }), MimeType.DEFAULT);

    /** MAX NUMBER of MAGIC BYTES SUPPORTED */
    public static int MAGIC_MAX_LENGTH = 261;
    
    /**
     * Buffer size and mark limit in detectEML, so the blank line that ends a mail header must fall
     * within these bytes to be found.
     */
    public static int MAGIC_EML_LENGTH = 8192;
        
	/***
	 * Convert an array of ints into an array of their respective bytes
	 */
	private static byte[] intsToBytes(int[] value) {
		byte[] bytes = new byte[value.length];
		for (int i = 0; i < value.length; ++i) {
			// The cast keeps only the low 8 bits: 0xd8 (216) becomes the signed byte -40.
			bytes[i] = (byte)value[i];
		}
		return bytes;
	}

	/**
	 * Each UTF-8 byte is stored as a signed value. check compares against 0..255, so strings
	 * passed here must be ASCII for a match to be possible. All the literals used in this file are
	 * ASCII.
	 */
	private static int[] stringToBytes(String value) {
		int[] bytes = new int[value.length()];
		try {
			byte[] myStringInBytes = value.getBytes("UTF-8");
            for (int i = 0; i < myStringInBytes.length; i++) {
                bytes[i] = myStringInBytes[i];
            }				
			return bytes;
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

    /**
     * Returns null for any other first byte. detect calls this only after a TIF match, and all
     * three TIF signatures begin with 77 or 73.
     */
    private static ByteOrder getTifEndianess(byte first) {
    	// '77' big endian
    	if (first == 77) {
            return ByteOrder.BIG_ENDIAN;
    	} else if (first == 73) { // '73' little endian
            return ByteOrder.LITTLE_ENDIAN;
    	}
    	return null;
    }
	
	/**
	 * detectType addresses entries by index, so reordering a constant's array changes what is
	 * detected.
	 */
	HeaderWithOffset header[];
	MimeType mimeType;
	/**
	 * Each constant has its own ThreadLocal, but detect only ever sets TIF's.
	 */
	ThreadLocal<ByteOrder> tifByteOrder = new ThreadLocal<ByteOrder>();
	
	/**
	 * Returns only the first signature. For example, ZIP.getHeader() is the first ZIP signature,
	 * so the ZIP subtype tests run only for that one.
	 */
	private HeaderWithOffset getHeader() {
		return this.header[0];
	}

	private HeaderWithOffset getHeader(int index) {
		return this.header[index];
	}

    /**
     * Returns the stored array itself, so a caller that writes into it changes later matching.
     */
    public int[] getMagicNumber() {
    	return this.getHeader().header;
    }

    public MimeType getMimeType() {
      return this.mimeType;
    }

	/**
	 * Leaves header null, so getHeader and getMagicNumber cannot be used on these constants.
	 */
	FileType(MimeType mimeType) {
		this.mimeType = mimeType;
	}

	FileType(HeaderWithOffset header, MimeType mimeType) {
		this.header = new HeaderWithOffset[] { header };
		this.mimeType = mimeType;
	}

    FileType(HeaderWithOffset[] header, MimeType mimeType) {
        this.header = header;
        this.mimeType = mimeType;
    }	

	/**
	 * With a null extension, an OLECF result is refined using the extension taken from the file
	 * name.
	 */
	public static FileType detect(File file) throws IOException {
		return detect(file, null);
	}

    /** File header with offset */
	static class HeaderWithOffset {
		/**
		 * Values are compared against unsigned byte values (0..255).
		 */
		int[] header;
		/**
		 * Index in the read bytes where header[0] must appear.
		 */
		int offset;

		HeaderWithOffset(int[] header) {
			this(header, 0);
		}

		HeaderWithOffset(String header) {
			this(header, 0);
		}

		HeaderWithOffset(int[] header, int offset) {
			this.header = header;
			this.offset = offset;
		}

        HeaderWithOffset(String header, int offset) {
            this.header = stringToBytes(header);
            this.offset = offset;
		}
	}

    /** MIME Types */
    public static enum MimeType {
        // default
        DEFAULT("application/octet-stream"),
        
        // plain text
        TXT("text/plain"),
        XML("application/xml"), 
        
        // office formats
        DOCX("application/vnd.openxmlformats-officedocument.wordprocessingml.document"),
        XLSX("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"),
        PPTX("application/vnd.openxmlformats-officedocument.presentationml.presentation"),
        VSDX("application/vnd.visio2013"),
        DOC("application/msword"),
        XLS("application/vnd.ms-excel"),
        PPT("application/vnd.ms-powerpoint"),
        XPS("application/vnd.ms-xpsdocument"),
        MSG("application/vnd.ms-outlook"),
        VSD("application/vnd.visio"),
        EML("message/rfc822"),
        MSI("application/x-msi"),
        OLE("application/x-ole-storage"),
        
        // compressed formats
        ZIP("application/zip"),
        GZIP("application/gzip"),
        LZMA_7Z("application/x-7z-compressed"),
        // open document formats
        EPUB("application/epub+zip"),
        XPI_ZIP_FILENAME("application/x-xpinstall"),
        ODT("application/vnd.oasis.opendocument.text"),
        ODS("application/vnd.oasis.opendocument.spreadsheet"),
        ODP("application/vnd.oasis.opendocument.presentation"),  
        
        // image
        JPEG("image/jpeg"),
        JP2("image/jp2"),
        PDF("application/pdf"),
        TIF("image/tiff"),
        PNG("image/png"),
        GIF("image/gif"),
        BMP("image/bmp"),
        ICO("image/x-icon"),
        WEBP("image/webp"),
        FLIF("image/flif"),
        X_CANON_CR2("image/x-canon-cr2"),
        JXR("image/vnd.ms-photo"),
        PSD("image/vnd.adobe.photoshop"),
        
        // executables
        EXE("application/x-msdownload"),
        RTF("application/rtf"),
        
        // audio/video/animation
        AVI("video/x-msvideo"),
        WAV("audio/x-wav"),
        QCELP("audio/qcelp"),
        MP4("video/mp4"),
        MIDI("audio/midi"),
        MPEG("audio/mpeg"),
        QUICKTIME("video/quicktime"),
        WMV("video/x-ms-wmv"),
        THREE_GPP("video/3gpp"),
        
        // no windows formats
        TAR("application/x-tar"),
        RAR("application/x-rar-compressed"),
        BZIP2("application/x-bzip2"),
        DMG("application/x-apple-diskimage");
        
        
        /**
         * The MIME string returned by getValue and used as the lookup key.
         */
        private String value;
        /**
         * Keyed by MIME string. All the constants' strings are distinct, so no entry is
         * overwritten when the map is filled.
         */
        private static final Map<String, MimeType> lookup = new HashMap<String, MimeType>();

        static {
            // Runs after all constants are constructed, so values() is complete here.
            for (MimeType mimetype : MimeType.values()) {
                lookup.put(mimetype.getValue(), mimetype);
            }
        }

        private MimeType(String mimeTypeValue) {
            this.value = mimeTypeValue;
        }

        public String getValue() {
            return this.value;
        }
        
        /**
         * Exact, case-sensitive match. Unknown strings and null both yield DEFAULT, because the
         * map holds no null key.
         */
        public static MimeType fromString(String mimeTypeValue) {
            if( lookup.containsKey(mimeTypeValue) ){
                return lookup.get(mimeTypeValue);
            } else {
                return MimeType.DEFAULT;
            }
            
        }
        
        /**
         * Both collections are views backed by the lookup map, not copies.
         */
        public static Collection<MimeType> get() {
            return lookup.values();
        }
        
        public static Collection<String> getKeys() {
            return lookup.keySet();
        }
        
    }

    /** SUPPORTED problem image types */
    public static final List<FileType> SUPPORTED_IMAGE_TYPES = Collections.synchronizedList(
          Arrays.asList(FileType.TIF, FileType.GIF, FileType.JP2, FileType.BMP, FileType.PNG, FileType.JPEG));

    /** SUPPORTED problem document types */
    public static final List<FileType> SUPPORTED_DOCUMENT_TYPES = Collections.synchronizedList(
          Arrays.asList(FileType.PDF, FileType.DOC, FileType.DOCX, FileType.XLS, FileType.XLSX, FileType.PPT, 
                FileType.PPTX, FileType.VSD, FileType.VSDX, FileType.MSG, FileType.EML));        

    /** SUPPORTED problem MS Office types */
    public static final List<FileType> SUPPORTED_MSOFFICE_TYPES = Collections.synchronizedList(
          Arrays.asList(FileType.DOC, FileType.DOCX, FileType.XLS, FileType.XLSX, FileType.PPT, FileType.PPTX,
                        FileType.VSD, FileType.VSDX, FileType.MSG, FileType.EML));        
    
    /**
     * Membership uses the fixed-size list below. Calling add or remove on it throws
     * UnsupportedOperationException.
     */
    public static boolean isSupportedMSODocument(FileType filetype) {
        return SUPPORTED_MSOFFICE_TYPES.contains(filetype);
    }        

    /** SUPPORTED problem file types (images and documents) */
    public static final List<FileType> SUPPORTED_FILE_TYPES = Collections.synchronizedList(
          new ArrayList<FileType>(SUPPORTED_IMAGE_TYPES));
    static {
        // Static blocks run in textual order. This block has to follow both list declarations, and
        // the MIME lists below depend on it having run, so the declarations cannot be reordered
        // freely.
        SUPPORTED_FILE_TYPES.addAll(SUPPORTED_DOCUMENT_TYPES);
    }

    /**
     * Checks the combined list: 6 image types followed by 11 document types.
     */
    public static boolean isSupportedFile(FileType filetype) {
        return SUPPORTED_FILE_TYPES.contains(filetype);
    }
          
    
    /** SUPPORTED problem image mime types */
    public static final List<FileType.MimeType> SUPPORTED_IMAGE_MIMETYPES = Collections.synchronizedList(
          new ArrayList<FileType.MimeType>());
    static {
        // Collects one MimeType per supported image constant. For example, IFF maps to BMP, so
        // isSupportedImage(IFF.getMimeType()) is true while isSupportedImage(IFF) is false.
        for (FileType filetype : SUPPORTED_IMAGE_TYPES) {
            SUPPORTED_IMAGE_MIMETYPES.add(filetype.getMimeType());
        }
    }

    /** SUPPORTED problem document mime types */
    public static final List<FileType.MimeType> SUPPORTED_DOCUMENT_MIMETYPES = Collections.synchronizedList(
          new ArrayList<FileType.MimeType>());
    static {
        for (FileType filetype : SUPPORTED_DOCUMENT_TYPES) {
            SUPPORTED_DOCUMENT_MIMETYPES.add(filetype.getMimeType());
        }
    }
    

    /** SUPPORTED problem file mime types */
    public static final List<FileType.MimeType> SUPPORTED_FILE_MIMETYPES = Collections.synchronizedList(
          new ArrayList<FileType.MimeType>());
    static {
        // Built from the combined list, so it has to run after the block that appends the document
        // types.
        for (FileType filetypes : SUPPORTED_FILE_TYPES) {
            SUPPORTED_FILE_MIMETYPES.add(filetypes.getMimeType());
        }
    }
    
    public static boolean isSupportedImage(FileType filetype) {
        return SUPPORTED_IMAGE_TYPES.contains(filetype);
    }

    public static boolean isSupportedImage(MimeType mimetype) {
        return SUPPORTED_IMAGE_MIMETYPES.contains(mimetype);
    }

    public static boolean isSupportedDocument(FileType filetype) {
        return SUPPORTED_DOCUMENT_TYPES.contains(filetype);
    }

    public static boolean isSupportedDocument(MimeType mimetype) {
        return SUPPORTED_DOCUMENT_MIMETYPES.contains(mimetype);
    }
    
    public static boolean isSupportedFile(MimeType mimetype) {
        return SUPPORTED_FILE_MIMETYPES.contains(mimetype);
    }

    
    /**
     * Returns null if this thread has not yet detected a TIF, and always null on constants other
     * than TIF.
     */
    public ByteOrder getTifByteOrder() {
		return tifByteOrder.get();
    }
    

	/**
	 * The stream is closed before any refinement, because the ZIP refinement opens the file again
	 * as a ZipFile.
	 */
	public static FileType detect(File file, String fileExt) throws IOException {
		FileInputStream is = new FileInputStream(file);
		FileType type;
		try {
			type = detect(is);
		} finally {
			SafeMethods.close(is);
		}
		
		// A ZIP result becomes an OOXML type when one is found, and stays ZIP otherwise. ZIP
		// subtypes already matched by signature, such as EPUB, skip this step.
		if(type == ZIP) {
			FileType zipType = detectZipSubtype(file);
			type = zipType == FileType.UNKNOWN ? type : zipType;
		} else if(type == OLECF) {
			// The extension given by the caller wins. For example, "report.XLS" with no argument
			// yields "XLS", which getOLECFSubtype maps to XLS.
			if(fileExt == null || fileExt.isEmpty()) {
				fileExt = FilenameUtils.getExtension(file.getName());
			}
			FileType olecfType = getOLECFSubtype(fileExt);
			type = olecfType == FileType.UNKNOWN ? type : olecfType;
		}
		return type;
	}
	
	/**
	 * The caller's stream is wrapped, so mark and reset act on the local buffer only. The caller's
	 * own stream is left wherever the buffer's reads moved it.
	 */
	public static FileType detect(InputStream is) throws IOException {
		is = new BufferedInputStream(is);
		// BufferedInputStream supports mark, so this holds here. The limit equals the number of
		// bytes read next, which keeps the mark valid.
		if (is.markSupported()) {
			is.mark(MAGIC_MAX_LENGTH);
		}
		try {
			byte[] value = new byte[MAGIC_MAX_LENGTH];
			// A single read, which may return fewer bytes than are available. The array is then
			// trimmed so that check's bounds test sees the true length.
			int bytesreadSize = is.read(value);
			if (bytesreadSize < MAGIC_MAX_LENGTH) {
				// read() returns -1 for an empty stream
				value = Arrays.copyOf(value, Math.max(bytesreadSize, 0));
			}
			
			FileType fileType =  detectType(value);
			if(fileType == TIF) {
				// value[0] exists here because a TIF match needs four bytes. The order is stored
				// per thread on the shared TIF constant, so it holds the result of this thread's
				// most recent TIF detection. CR2 files return X_CANON_CR2 and do not set it.
				fileType.tifByteOrder.set(getTifEndianess(value[0]));
			}
			if(fileType == UNKNOWN) {
				// Only streams whose first bytes look like a header field are scanned further.
				if (is.markSupported() && looksLikeMailHeader(value)) {
			        // Rewinds to byte 0, so detectEML reads the stream from its start.
			        is.reset();
					fileType = detectEML(is);
				}
			}
			return fileType;
		} finally {
			// Also runs after detectEML. That method placed a new mark at the start after the
			// earlier reset, so this reset returns to the start either way.
			if (is.markSupported()) {
				is.reset();
			}
		}
	}

	/**
	 * Maps by extension alone, case-insensitively. A null or unlisted extension gives UNKNOWN, and
	 * detect then keeps OLECF.
	 */
	public static FileType getOLECFSubtype(String fileExt) {
		// handling OLECF (OLE compound file) files
		FileType fileType;
		if("doc".equalsIgnoreCase(fileExt)) {
			fileType = DOC;
		} else if("docx".equalsIgnoreCase(fileExt)) {
			fileType = DOCX;
		} else if("xls".equalsIgnoreCase(fileExt)) {
			fileType = XLS;
		} else if("xlsx".equalsIgnoreCase(fileExt)) {
			fileType = XLSX;
		} else if("ppt".equalsIgnoreCase(fileExt)) {
			fileType = PPT;
		} else if("pptx".equalsIgnoreCase(fileExt)) {
			fileType = PPTX;
		} else if("vsd".equalsIgnoreCase(fileExt)) {
			fileType = VSD;
		} else if("vsdx".equalsIgnoreCase(fileExt)) {
			fileType = VSDX;
		} else if("msg".equalsIgnoreCase(fileExt)) {
			fileType = MSG;
		} else {
			fileType = UNKNOWN;
		}
		return fileType;
	}

	/**
	 * The first successful test in this sequence decides the result, so a signature that is a
	 * prefix of, or overlaps, a later one must come earlier for the later type to be reachable.
	 */
	private static FileType detectType(byte[] value) {
		if (check(value, JPEG.getHeader())) {
			return JPEG;
		} else if (check(value, PNG.getHeader())) {
			return PNG;
		} else if (check(value, GIF.getHeader())) {
			return GIF;
		} else if (check(value, WEBP.getHeader())) {
			return WEBP;
		} else if (check(value, FLIF.getHeader())) {
			return FLIF;
		} else if (
				(check(value, X_CANON_CR2.getHeader(0)) || check(value, X_CANON_CR2.getHeader(1))) && 
				check(value, X_CANON_CR2.getHeader(2))) {
			// Tested before TIF because a CR2 file also matches a TIF signature. Placed after TIF,
			// this branch could never be reached.
			return X_CANON_CR2;
		} else if (
				check(value, TIF.getHeader(0)) || 
				check(value, TIF.getHeader(1)) || 
				check(value, TIF.getHeader(2))) {
			return TIF;
		} else if (check(value, BMP.getHeader())) {
			return BMP;
		} else if (check(value, JXR.getHeader())) {
			return JXR;
		} else if (check(value, PSD.getHeader())) {
			return PSD;
		}
		// zip based subtypes, otherwise falls through to the plain zip check
		if (check(value, ZIP.getHeader())) {
			// A ZIP whose first signature matches but has none of these subtypes falls through and
			// is returned as plain ZIP below.
			if(check(value, EPUB.getHeader())) {
				return EPUB;
			} else if(check(value, XPI_ZIP_FILENAME.getHeader())) {
				return XPI_ZIP_FILENAME;
			} else if(check(value, ODT.getHeader())) {
				return ODT;
			} else if(check(value, ODS.getHeader())) {
				return ODS;
			} else if(check(value, ODP.getHeader())) {
				return ODP;
			}
		}
		// Any of the three ZIP signatures gives ZIP.
		if (check(value, ZIP.getHeader(0)) ||
		 		   check(value, ZIP.getHeader(1)) || 
		 		   check(value, ZIP.getHeader(2))) {
			return ZIP;
		} else if (
 				check(value, RAR.getHeader(0)) || 
 				check(value, RAR.getHeader(1))) {
			return RAR;
		} else if (
 				check(value, IFF.getHeader(0)) || 
 				check(value, IFF.getHeader(1))) {
			return IFF;
		} else if (check(value, GZIP.getHeader())) {
			return GZIP;
		} else if (check(value, BZIP2.getHeader())) {
			return BZIP2;
		} else if (check(value, LZMA_7Z.getHeader())) {
			return LZMA_7Z;
		} else if (check(value, DMG.getHeader())) {
			return DMG;
		} else if (check(value,  MP4.getHeader(0))) {
			return MP4;
		} else if (check(value,  MP4.getHeader(1))
			&& check(value, MP4.getHeader(2))
			&& (check(value, MP4.getHeader(3)) || check(value, MP4.getHeader(4)) || check(value, MP4.getHeader(5))
					|| check(value, MP4.getHeader(6)) || check(value, MP4.getHeader(7))
					|| check(value, MP4.getHeader(8)) || check(value, MP4.getHeader(9)))) {
			// For example, bytes 0,0,0 at the start, the signature at offset 4, and an "isom"
			// brand at offset 8 give MP4.
			return MP4;
		} else if (check(value, MIDI.getHeader())) {
			return MIDI;
		} else if (check(value, QUICKTIME.getHeader(0)) ||
				   check(value, QUICKTIME.getHeader(1)) ||
				   check(value, QUICKTIME.getHeader(2)) ||
				   check(value, QUICKTIME.getHeader(3)) ||
				   check(value, QUICKTIME.getHeader(4))) {
			return QUICKTIME;
		}
		// RIFF based subtypes, otherwise falls through to the remaining checks
		if (check(value, RIFF.getHeader())) {
			// A RIFF file with none of these subtypes is not returned as RIFF. It continues to the
			// checks below and may end as UNKNOWN.
			if (check(value, AVI.getHeader())) {
				return AVI;
			} else if (check(value, WAV.getHeader())) {
				return WAV;
			} else if (check(value, QCELP.getHeader())) {
				return QCELP;
			}
		}
		if (check(value, WMV.getHeader())) {
			return WMV;
		} else if (check(value, MPEG.getHeader(0)) || 
				   check(value, MPEG.getHeader(1))) {
			return MPEG;
		} else if (check(value, THREE_GPP.getHeader())) {
			return THREE_GPP;
		}

		// check for simple MP3 files
        for (int i = 0; i < 2 && i < value.length-16; i++) {
			// The loop bound requires at least 17 bytes before offset 0 is tried and at least 18
			// before offset 1 is tried.
			int[] b = MP3.getHeader(0).header;
    		if(check(value, new HeaderWithOffset(b, i))) {
	        	return MP3;
    		}
        }

    
		// These checks run after the MP3 test, so a file matching both an MP3 signature and one of
		// these is reported as MP3.
		if (check(value, PDF.getHeader())) {
			return PDF;
		} else if (check(value, EXE.getHeader())) {
			return EXE;
		} else if (check(value, RTF.getHeader())) {
			return RTF;
		} else if (check(value, OLECF.getHeader())) {
			return OLECF;
		} else if (check(value, JP2.getHeader())) {
			return JP2;
		} else if (check(value, ICO.getHeader())) {
			return ICO;
		} else if (check(value, JAVA_SER.getHeader())) {
			return JAVA_SER;
		} else if (check(value, ITENC.getHeader())) {
			return ITENC;
		} else if (check(value, XML.getHeader())) {
			return XML;
		}
		// Empty or very short input lands here, since check rejects any signature that is longer
		// than the bytes read.
		return UNKNOWN;
	}

	
    /**
     * Passes an empty mask, so every byte is compared in full.
     */
    private static boolean check(byte[] value, HeaderWithOffset header) {
        return check(value, header, new byte[]{});
    }

    /**
     * @param bitmask must contain for a mask 8 bit value for each header value or is empty for no bitmask applied. 
     */
    private static boolean check(byte[] value, HeaderWithOffset header, byte[] bitmask) {
        // Rejects the signature when it would extend past the bytes read. For example, a 4-byte
        // signature at offset 8 needs at least 12 bytes.
        if( header.header.length + header.offset > value.length) {
            return false;
        }
        
        for (int i = 0; i < header.header.length; i++) {
        	if(bitmask.length > 0) {
            	// The masked byte must equal the header value exactly. The & 0xFF turns a signed
            	// byte such as -1 into 255, so it can match header values up to 0xff.
            	if (header.header[i] != (bitmask[i] & (value[i + header.offset] & 0xFF))) {
                    return false;
                }        		
        	} else if (header.header[i] != (value[i + header.offset] & 0xFF )) {
                return false;
            }
        }
        return true;
    }

    @Deprecated
    private static boolean checkNew(byte[] value, HeaderWithOffset header, byte[] bitmask) {
        if( (header.offset+header.header.length) > value.length) {
        	return false;
        }
        
        for (int i = 0; i < header.header.length; i++) {
        	final byte byteMask = (bitmask.length > 0) ? bitmask[i] : (byte)0xFF;
        	final int arrayIndex = (header.offset + i);
            if (header.header[i] != (value[arrayIndex] & byteMask)) {
                return false;
            }
        }
        return true;
    }	
    
    /**
     * An encrypted archive is reported as plain ZIP without looking at its entries.
     */
    private static FileType detectZipSubtype(File file) throws IOException {
    	// detect encrypted zip
        if (isEncryptedZip(file)) {
            return ZIP;
        }        	

    	// detects True OOXML Microsoft Office Formats(DOCX, XLSX, PPTX) or VISIO
        FileType trueMSOfficeFormat = detectTrueMSOOXMLTypeZip(file);
		if(trueMSOfficeFormat != UNKNOWN) {
			return trueMSOfficeFormat;
		}
		
		return ZIP;
	}
    
	/**
	 * Any failure other than a ZipException whose message mentions an encrypted entry returns
	 * false.
	 */
	private static boolean isEncryptedZip(File file) {
		boolean encryptedZip = false;
		try (ZipFile zipFile = new ZipFile(file)) {
			zipFile.entries(); // trigger exception when locked
		} catch (Exception e) {
			if(e instanceof ZipException && e.getMessage().toLowerCase().contains("encrypted entry")) {
				encryptedZip = true;
			} else {
				return false;
			}
		}
		return encryptedZip;
	}    
    
    /**
     * Requires a "[Content_Types].xml" entry. A ZipFile that cannot be opened throws, and the
     * exception propagates out through detect(File, String).
     */
    private static FileType detectTrueMSOOXMLTypeZip(File file) throws IOException {
		FileType fileType = UNKNOWN;
		ZipFile zf = new ZipFile(file);
		try {
			ZipEntry contentTypes = zf.getEntry("[Content_Types].xml");
			if (null != contentTypes) {
				Collection<String> zipDirs = getRootDirs(zf);
				// When several of these root directories exist, the first one in this order
				// decides the result.
				if (zipDirs.contains("word")) {
					// OOXML Word file
					fileType = DOCX;
				} else if (zipDirs.contains("xl")) {
					// OOXML Excel file
					fileType = XLSX;
				} else if (zipDirs.contains("ppt")) {
					// OOXML PowerPoint file
					fileType = PPTX;
				} else if (zipDirs.contains("visio")) {
				    fileType = VSDX;
				}
			}
		} finally {
			zf.close();
		}
		return fileType;
    }
    
    /**
     * Keeps the name part before the first slash. For example, "word/document.xml" adds "word",
     * while "[Content_Types].xml" adds nothing.
     */
    private static Collection<String> getRootDirs(ZipFile zipFile) {
        Set<String> zipDirs = new HashSet<String>();
        Enumeration<? extends ZipEntry> entries = zipFile.entries();
        while (entries.hasMoreElements()) {
            ZipEntry zipEntry = entries.nextElement();
            String fullZipEntryName = zipEntry.getName();
            int firstSlash = fullZipEntryName.indexOf('/');
            if (firstSlash > 0) {
                String rootZipEntry = fullZipEntryName.substring(0, firstSlash);
                if (zipEntry.getName().startsWith(fullZipEntryName)) {
                    zipDirs.add(rootZipEntry);
                }
            } else if (zipEntry.isDirectory()) {
                zipDirs.add(fullZipEntryName);
            }
        }
        return zipDirs;
    }    

    
    
	/**
	 * Needs one or more characters that are neither whitespace nor a colon, followed by a colon.
	 * "From: a" matches; " From:" and ":x" do not.
	 */
	private static final Pattern MIME_FIELD_PAT = Pattern.compile("(^[^\\s:]+:)");
	  
	 // Looks for a mail header-like snippet, specifically: line start and colon.
	 private static boolean looksLikeMailHeader(byte[] headerbytes) {
		 // ISO-8859-1 maps every byte to exactly one char, so decoding cannot fail and character
		 // positions equal byte offsets. lookingAt anchors the pattern at index 0.
		 String str = StandardCharsets.ISO_8859_1.decode(ByteBuffer.wrap(headerbytes, 0, headerbytes.length)).toString();
		 return MIME_FIELD_PAT.matcher(str).lookingAt();
	 }
	 
	 // let's check for a file that starts with sth that looks like a mail header
	 // and contains the text "mime-version:" within the first 8192 (MAGIC_EML_LENGTH) bytes
	 private static FileType detectEML(InputStream is) throws IOException {
		FileType fileType = UNKNOWN;

		if (is.markSupported()) {
			is.mark(MAGIC_EML_LENGTH);
		}
		byte[] headerbytes = new byte[MAGIC_EML_LENGTH];
		// Unread bytes stay zero, and zeros cannot form the CRLF CRLF sequence searched for below.
		is.read(headerbytes);

		// assumption the header should end with '2 x CRLF'
		int splitAt = Bytes.indexOf(headerbytes, new byte[] { 13, 10, 13, 10 });
		// Without a blank line in the buffer, the result stays UNKNOWN.
		if (splitAt >= 0) {
			String header = StandardCharsets.ISO_8859_1.decode(ByteBuffer.wrap(headerbytes, 0, splitAt)).toString()
					.toLowerCase();
			// The header is lowercased first, so "MIME-Version: 1.0" on any line before the blank
			// line yields EML.
			if (Arrays.stream(header.split("\\r?\\n"))
					.anyMatch(line -> line.startsWith("mime-version:"))) {
				fileType = EML;
			}
		}

		return fileType;
	}	 
}
