package daltetec.msoffice;

import com.miriria.tc.model.object.ColorReduceMode;
import com.miriria.tc.model.object.RasterizationImportOptions;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

import scanclient.util.FileType;
import scanclient.util.Reader;

/**
 * 
 * This class is used by the library end-user, to get an image out of a file. It handles all formats
 * for which an image can be produced - single or multi page.
 * 
 * It should not contain code like - if (ft.isMsDoc()) { xxxReader.doXxx(); } It should delegate that
 * logic to classes capable of handling it.
 * 
 */

public class MSOReader extends Reader {

	private static Logger LOG = Logger.getLogger(MSOReader.class);

	private final String _path;

	/**
	 * Import options.
	 */
	private final RasterizationImportOptions _importOptions;

	private final FileType _ft;

	private File _lastSaveFile;
	private double _lastDpi;
	/**
	 * 
	 * @param path File to process.
	 * @param ft Type of this file.
	 * @param importOptions
	 */
	public MSOReader(String path, FileType ft, RasterizationImportOptions importOptions) {
		_path = path;
		_importOptions = importOptions;
		_ft = ft;
	}

	@Override
	public BufferedImage getImage(int n, File tmpDir, boolean useIfFileNotYetOpened)
			throws IOException {
		new DocProcessor();
		int dpi = _importOptions.getDpi();
		PageRenditionBundle prb;

		PaginationOptions pgOpts = new PaginationOptions(_importOptions.getPageSize(), _importOptions.getOrientation());
		
		ColorReduceMode crm = ColorReduceMode.fromImageColorMode(_importOptions.getImageColorMode(),
				_importOptions.isBinaryDithering());
		try {
            prb = getPageRendition(new File(_path), _ft, "", n, dpi, _importOptions.getMaxEdgeSize(),
					crm, pgOpts);
		} catch (DocumentProcessingException e) {
			throw new IOException(messages[1], e);
		}
		BufferedImage img = prb.getImg();
		_lastDpi = prb.getDpi();
		if (img == null) {
			return null;
		}

			
		return img;

	}


	@Override
	public File getSaveFile() {
		return _lastSaveFile;
	}

	@Override
	public boolean applyImageImportOptions() {
		return false;
	}

	
	@Override
	public boolean isFile() {
		return false;
	}

	@Override
	public boolean isSingleImage() {
		return false;
	}


	@Override
	public boolean isCombo() {
		return false;
	}



	@Override
	public void open() throws IOException {
			try {
				if (DocProcessor.canHandle(_ft)) {
				    new DocProcessor().tryOpen(new File(_path), _ft, "");
				} else if (ContProcessor.canHandle(_ft)) {
					PaginationOptions pdo = new PaginationOptions(_importOptions.getPageSize(), _importOptions.getOrientation());
				    new ContProcessor().tryOpen(new File(_path), _ft, "", pdo);
				} else
					throw new DocumentProcessingException(messages[3] + _ft);
			} catch (DocumentProcessingException e) {
				throw new IOException(messages[0], e);
			}

	}
    
    @Override
    public void close() {
    }

	private PageRenditionBundle getPageRendition(File doc, FileType ft, String password, int pageIndex, int dpi, int maxEdgeSize,
			ColorReduceMode colorMode, PaginationOptions popts) throws DocumentProcessingException {
        if (DocProcessor.canHandle(ft))
            return new DocProcessor().getPageRendition(doc, ft, password, pageIndex, dpi, maxEdgeSize, colorMode);
        else if (ContProcessor.canHandle(ft))
			return new ContProcessor().getPageRendition(doc, ft, password, pageIndex, dpi, maxEdgeSize, colorMode, popts);
		throw new DocumentProcessingException(messages[2] + ft);
	}
	
    @Override
    public double getDpiX() {
        return _lastDpi;
    }

    @Override
    public double getDpiY() {
        return _lastDpi;
    }    

	/**
	 * Unpacks a message table. Each packed string holds chunks, each preceded by a char
	 * giving its length, except the first one whose length is given separately; every chunk
	 * is XOR-ed with the cycling key.
	 */
	private static String[] unpackMessages(int count, String[] packed, char[] firstLengths, int[] key) {
		String[] ret = new String[count];
		int index = 0;
		for (int part = 0; part < packed.length; part++) {
			String s = packed[part];
			int length = s.length();
			int chunkLength = firstLengths[part];
			int pos = 0;
			while (true) {
				char[] chars = s.substring(pos, pos + chunkLength).toCharArray();
				for (int k = 0; k < chars.length; k++) {
					chars[k] = (char) (chars[k] ^ key[k % key.length]);
				}
				ret[index++] = new String(chars).intern();
				pos += chunkLength;
				if (pos >= length) {
					break;
				}
				chunkLength = s.charAt(pos);
				pos++;
			}
		}
		return ret;
	}
	
	private static final String[] messages = unpackMessages(4, new String[] { "", "" },
			new char[] { '\u0013', '\u001e' }, new int[] { 31, 86, 124, 65, 127, 16, 13 });
}
