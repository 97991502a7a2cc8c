package scanserver.graphics.pdf;

import com.miriria.tc.model.object.BarcodeType;
import com.owlike.genson.GenericType;
import com.owlike.genson.Genson;
import com.owlike.genson.GensonBuilder;
import com.owlike.genson.reflect.VisibilityFilter;
import com.sun.jna.Pointer;

import dtkbarcode.ThresholdModeEnum;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanclient.dtkbarcode.DTKBarcodeReader4;
import scanclient.model.BarcodeData;
import scanclient.model.BarcodeReaderConfiguration;
import scanclient.util.NativeUtils;

import daltetec.freeimage.FreeImageHelper;
import daltetec.freeimage.FreeImageLibrary;

public class DTKBarReaderHelper {

	static Logger logger;

	static String dtkDllPath;

	public static GenericType BarcodeData_GENSON_TYPE;

	private static Genson genson;

	public static DTKBarReaderHelperLibrary dtkLibHlpr;

	private static final String[] stringTable;

	static {
		// decode the string table, segment by segment
		String[] table = new String[13];
		int index = 0;
		String encoded = "";
		int encodedLength = "".length();
		char segmentLength = '7';
		int offset = -1;
		nextSegment:
		while (true) {
			int key = 58;
			offset++;
			String segment = encoded.substring(offset, offset + segmentLength);
			int pass = -1;
			while (true) {
				char[] chars = segment.toCharArray();
				for (int i = 0; i < chars.length; i++) {
					char keyPart;
					switch (i % 7) {
						case 0: keyPart = 15; break;
						case 1: keyPart = '9'; break;
						case 2: keyPart = '*'; break;
						case 3: keyPart = 'X'; break;
						case 4: keyPart = 'l'; break;
						case 5: keyPart = ' '; break;
						default: keyPart = '='; break;
					}
					chars[i] = (char) (chars[i] ^ (key ^ keyPart));
				}

				String decoded = new String(chars).intern();
				if (pass == 0) {
					table[index++] = decoded;
					offset += segmentLength;
					if (offset >= encodedLength) {
						break nextSegment;
					}
					segmentLength = encoded.charAt(offset);
				} else {
					table[index++] = decoded;
					offset += segmentLength;
					if (offset < encodedLength) {
						segmentLength = encoded.charAt(offset);
						continue nextSegment;
					}
					encoded = "";
					encodedLength = "".length();
					segmentLength = '\u000e';
					offset = -1;
				}
				key = 118;
				offset++;
				segment = encoded.substring(offset, offset + segmentLength);
				pass = 0;
			}
		}
		stringTable = table;
		logger = LogManager.getLogger(DTKBarcodeReader4.loggerName);
		BarcodeData_GENSON_TYPE = new GenericType<List<BarcodeDataEx>>() {
		};
		genson = new GensonBuilder()
				.useMethods(false)              //Disable property detection through methods
				.useFields(true, VisibilityFilter.PRIVATE)
				.useIndentation(true)
				.setSkipNull(true)
				.create();
		System.setProperty(stringTable[11], stringTable[9]);
		dtkDllPath = NativeUtils.loadLibraryNoInterface(stringTable[12]);
		NativeUtils.loadLibraryNoInterface(stringTable[5]);
		dtkLibHlpr = NativeUtils.loadLibrary(stringTable[3], DTKBarReaderHelperLibrary.class);
	}

	private static class BarcodeDataEx extends scanclient.model.BarcodeData {
		Integer dtktype;

		Integer dtkorientation;

		Rectangle2D.Double dtkrect;

		public BarcodeDataEx() {
			super();
		}

		@Override
		public String toString() {
			return super.toString();
		}

		void moveDataToBarcodeDataVars(int imageWidth, int imageHeight) {
			type = DTKBarcodeReader4.nativeToModel_bctypes(dtktype, value);
			orientation = DTKBarcodeReader4.nativeToModel_orientation(dtkorientation);
			if (dtkrect.width < 0) {
				dtkrect.x += dtkrect.width;
				dtkrect.width = -dtkrect.width;
			}
			if (dtkrect.height < 0) {
				dtkrect.y += dtkrect.height;
				dtkrect.height = -dtkrect.height;
			}
			this.rect = new Rectangle2D.Double(dtkrect.x / imageWidth, dtkrect.y / imageHeight, dtkrect.width / imageWidth, dtkrect.height / imageHeight);
			dtktype = null;
			dtkorientation = null;
			dtkrect = null;
		}

	}

	public static List<BarcodeData> detectBarcodes(Pointer dib, BarcodeReaderConfiguration config) {
		long detectBarcodesStartTime = System.currentTimeMillis();

		FreeImageLibrary fiLib = FreeImageHelper.fiLib;

		int imWidth = fiLib.FreeImage_GetWidth(dib);
		int imHeight = fiLib.FreeImage_GetHeight(dib);
		int imPitch = fiLib.FreeImage_GetPitch(dib);
		int imBitsPerPixel = fiLib.FreeImage_GetBPP(dib);

		Pointer dibBits = fiLib.FreeImage_GetBits(dib);

		long num = DTKBarcodeReader4.modelToNative_bctypes(config.getBarcodeTypes());
		long direction = DTKBarcodeReader4.modelToNative_orientations(config.getOrientations());
		long minimalQuietZone = DTKBarcodeReader4.getQuietZoneValueFromConfiguration(config);
		long pageInterval = DTKBarcodeReader4.getScanIntervalFromConfiguration(config);
		long thresholdMode = modelToNative_bcThresholdMode(DTKBarcodeReader4.getThresholdModeFromConfiguration(config));
		long thresholdValue = DTKBarcodeReader4.getThresholdLevelFromConfiguration(config);
		Rectangle rectangle = getScanRectangleFromConfiguration(config, imWidth, imHeight);

		String jsonString = null;

		List<BarcodeData> resultList = new ArrayList<BarcodeData>();

		Set<BarcodeType> scanTypes = new HashSet(config.getBarcodeTypes());

		try {
			Pointer detectionResultList = dtkLibHlpr.DTKITW_ReadFromBuffer(dtkDllPath, dibBits, imWidth, imHeight, imPitch, imBitsPerPixel,
					(int) num, (int) direction, (int) minimalQuietZone, (int) pageInterval, (int) thresholdMode,
					(int) thresholdValue, rectangle.x, rectangle.y, rectangle.x + rectangle.width, rectangle.y + rectangle.height
			);

			if (detectionResultList != null) {
				jsonString = detectionResultList.getString(0);
				dtkLibHlpr.FreePChar(detectionResultList);

				List<BarcodeDataEx> bcdl = (List<BarcodeDataEx>) genson.deserialize(jsonString, BarcodeData_GENSON_TYPE);

				logger.debug(String.format(stringTable[10], bcdl.size(), (System.currentTimeMillis() - detectBarcodesStartTime)));

				bcdl.forEach(bde -> {
					bde.moveDataToBarcodeDataVars(imWidth, imHeight);
					logger.debug(stringTable[0], (bde.type != null ? bde.type.name() : stringTable[2]), bde.value, (bde.orientation != null ? bde.orientation.name() : stringTable[4]), bde.rect);

					scanTypes.remove(bde.type);

					if (bde.type == null || !bde.type.isPatch()) return;
					if (config.getBarcodeTypes().contains(bde.type)) return;
					bde.type = null;
				});
				bcdl.removeIf(bde -> bde.type == null);

				resultList.addAll(bcdl);
			}

			// requested types without a result get an empty entry
			for (BarcodeType bt : scanTypes) {
				resultList.add(new BarcodeData(bt));
			}

		} catch (Throwable e) {
			logger.error(stringTable[1] + jsonString);
			logger.error(stringTable[8] + e);
			throw new RuntimeException(e);
		}

		return resultList;
	}

	static Rectangle getScanRectangleFromConfiguration(BarcodeReaderConfiguration config, int imWidth, int imHeight) {
		Rectangle2D.Double r2d = config.getRectangle();
		int sx, ex, sy, ey;
		if (r2d != null) {
			sx = (int) (r2d.x * imWidth);
			ex = Math.min((int) ((r2d.x + r2d.width) * imWidth), imWidth);
			sy = (int) (r2d.y * imHeight);
			ey = Math.min((int) ((r2d.y + r2d.height) * imHeight), imHeight);
			if (sx < 0) sx = 0;
			if (sy < 0) sy = 0;
			if (ex >= imWidth) ex = imWidth-1;
			if (ey >= imHeight) ey = imHeight-1;
			logger.debug(String.format(stringTable[6], sx, ex, sy, ey));
			return new Rectangle(sx, sy, ex - sx + 1, ey - sy + 1);
		} else {
			logger.debug(stringTable[7]);
			return new Rectangle(0, 0, 0, 0);
		}
	}

	private static long modelToNative_bcThresholdMode(ThresholdModeEnum mode) {
		long thresholdMode = 1;
		switch (mode) {
			case TM_Automatic:
				thresholdMode = 1;
				break;
			case TM_Fixed:
				thresholdMode = 2;
				break;
			default:
				;
		}
		return thresholdMode;
	}

}
