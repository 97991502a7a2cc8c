/*
 * Defines parameter names, default values and string encodings for the images export release
 * destination. createImagesReleaseDestination builds that destination's parameter list, and the
 * two settings that are themselves structured are stored as single string values.
 * encodeAutoAnnotateConfig/decodeAutoAnnotateConfig turn an AutoAnnotateConfig into a fixed
 * six-field string and back. encodeOcrConfig/decodeOcrConfig do the same for Tesseract or Nuance
 * OCR settings. Both encodings use CONFIG_DELIM as the separator, so a value written by an encoder
 * is meant to be read only by its matching decoder.
 */
package daltetec.model.release;

import com.miriria.tc.model.object.NuanceOcrConfig;
import com.miriria.tc.model.object.OcrConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/*
 * Parameter names, defaults and string encodings of the settings for the images export release destination.
 */
public class ImagesReleaseCommon {
	/**
	 * Set as the handler of the destination built by createImagesReleaseDestination.
	 */
	public static final String HANDLER_CLASS_NAME = "scanserver.released.dests.ImagesRelease";
	public static final String PARAM_FORMAT = "ImageFormat";
	public static final String PARAM_IMAGE_CONVERSION = "ImageConversion";
	public static final String PARAM_BW_COMPR = "BinaryCompression";
	public static final String PARAM_CLR_COMPR = "ColorCompression";
	public static final String PARAM_JPEG_QUALITY = "JPegQuality";
	public static final String PARAM_OUTPUT_DIR = "OutputDirectory";
	public static final String PARAM_MULTIPAGE = "MultiPage";
	public static final String PARAM_SKIPFIRSTPAGE = "SkipFirstPage";
	public static final String PARAM_OUTPUT_FILENAME = "OutputFilename";
	public static final String PARAM_ANNOTATIONS = "AnnotationsOutput";
	public static final String PARAM_ANNOTATIONS_FILES = "AnnotationsFiles";
	public static final String PARAM_MERGEPDFS = "MergePdfs";
	public static final String PARAM_OCR_SETTINGS = "OcrSettings";
	public static final String PARAM_AUTO_ANNOT_SETTINGS = "AutoAnnotateSettings";
	public static final String PARAM_OCR_MAX_ERROR_PERCENTAGE = "OcrMaxErrorPercentage";
	
	/**
	 * Defaults for the settings; the parameter list below supplies its own default strings, which
	 * do not all come from these constants.
	 */
	public static final boolean DEF_DIRS_FOR_FOLDERS = true;
	public static final boolean DEF_DIRS_FOR_DOCUMENTS = false;
	public static final boolean DEF_MULTIPAGE = true;
	public static final boolean DEF_SKIPFIRSTPAGE = false;
	public static final ImageOutputUtils.AnnotationsOutput DEF_ANNOTATIONS = ImageOutputUtils.AnnotationsOutput.BURN;
	public static final boolean DEF_ANNOTATIONS_FILES = false;
	public static final String DEF_OUTPUT_FILENAME = "${ID}-${PageAbsoluteIndex}";
	public static final boolean DEF_MERGEPDFS = false;
	public static final int DEF_OCR_MAX_ERROR_PERCENTAGE = 0;

	/**
	 * Allowed values of PARAM_IMAGE_CONVERSION; createParamImageConversion defaults to
	 * IMAGE_CONVERSION_NONE.
	 */
	public static final String IMAGE_CONVERSION_NONE = "NO_CONVERSION";
	public static final String IMAGE_CONVERSION_BINARY = "BINARY_NO_DITHERING";
	public static final String IMAGE_CONVERSION_BINARY_DITHERING = "BINARY_WITH_DITHERING";

	/**
	 * OUTPARAM_PATH is the only output variable registered on the destination by
	 * createImagesReleaseDestination.
	 */
	public static final String OUTPARAM_PATH = "ImageOutputPath";
	public static final String OUTPARAM_FILES = "GeneratedFiles";

	/**
	 * Builds the parameter for the OCR error percentage, with DEF_OCR_MAX_ERROR_PERCENTAGE
	 * rendered as the string "0".
	 */
	public static ReleaseParam createParamOcrMaxErrorPerc() {
		ReleaseParam res;

		res = new ReleaseParam(PARAM_OCR_MAX_ERROR_PERCENTAGE, "OCR maximum error percentage", Integer.toString(DEF_OCR_MAX_ERROR_PERCENTAGE), true, false);

		return res;
	}

	public static ReleaseParam createParamImageConversion() {
		ReleaseParam p;

		p = new ReleaseParam(PARAM_IMAGE_CONVERSION, "Image conversion", IMAGE_CONVERSION_NONE, true, false);

		return p;
	}

	/**
	 * Parameters are added in a fixed order, and with bForFolders true the annotation,
	 * annotation-files and auto-annotation parameters are left out. A document destination
	 * therefore has 15 parameters and a folder destination 12.
	 */
	public static ReleaseDestination createImagesReleaseDestination(boolean bForFolders) {
		ReleaseDestination res;

		res = new ReleaseDestination("Images Export", ImagesReleaseCommon.HANDLER_CLASS_NAME);
		res.setDescription("Images export to disk files");
		res.setConfigurationHelperClass("scanclient.gui.release.ReleaseImagesSetupPanel");
		res.setOutVars(new String[] { OUTPARAM_PATH });

		List<ReleaseParam> params = new ArrayList<ReleaseParam>();
		// image format and compression params
		{
			params.add(new ReleaseParam(ImagesReleaseCommon.PARAM_FORMAT, "File format", ImageOutputUtils.ImageFormat.TIFF.name(), true, false));
			params.add(createParamImageConversion());
			params.add(new ReleaseParam(ImagesReleaseCommon.PARAM_BW_COMPR, "Binary images compression", ImageOutputUtils.TifCompression.CCITT_T_6.name(), true, false));
			params.add(new ReleaseParam(ImagesReleaseCommon.PARAM_CLR_COMPR, "Color images compression", ImageOutputUtils.TifCompression.JPEG.name(), true, false));
			params.add(new ReleaseParam(ImagesReleaseCommon.PARAM_JPEG_QUALITY, "JPeg quality (1-100)", "90", true, false));
			// Annotation output applies only to document-level releases, not folder-level ones.
			if (!bForFolders) {
				params.add(new ReleaseParam(ImagesReleaseCommon.PARAM_ANNOTATIONS, "Annotations Output", DEF_ANNOTATIONS.name(), true, false));
				params.add(new ReleaseParam(ImagesReleaseCommon.PARAM_ANNOTATIONS_FILES, "Create xml file with annotations for each image file", Boolean.toString(DEF_ANNOTATIONS_FILES), true, false));
			}
		}
		// output layout, OCR and auto-annotation params
		{
			params.add(new ReleaseParam(ImagesReleaseCommon.PARAM_MULTIPAGE, "Multipage", "true", true, false));
			params.add(new ReleaseParam(ImagesReleaseCommon.PARAM_OUTPUT_DIR, "Image output directory", "", true, false));
			params.add(new ReleaseParam(ImagesReleaseCommon.PARAM_OUTPUT_FILENAME, "Output filename", "", true, false));
			params.add(new ReleaseParam(ImagesReleaseCommon.PARAM_SKIPFIRSTPAGE, "Skip first page of each document", "no", true, false));

			params.add(new ReleaseParam(ImagesReleaseCommon.PARAM_MERGEPDFS, "Merge consecutive PDF files of each document", "false", true, false));

			// Holds a string from encodeOcrConfig; the empty default decodes to null, meaning no
			// OCR.
			params.add(new ReleaseParam(ImagesReleaseCommon.PARAM_OCR_SETTINGS, "OCR Settings", "", false, false, false, true));
			if (!bForFolders) {
				// Holds a string produced by encodeAutoAnnotateConfig.
				params.add(new ReleaseParam(ImagesReleaseCommon.PARAM_AUTO_ANNOT_SETTINGS, "Add auto-annotation", "", false, false, false, true));
			}
		}
		// OCR max error percentage
		{
			params.add(createParamOcrMaxErrorPerc());
		}
		res.setParameters(params);

		return res;
	}

	public static enum AutoAnnotateAnchor {
		/**
		 * Each constant sets the (left, right, top, bottom) flags. The middle row has neither top
		 * nor bottom set, the middle column has neither left nor right set, and Center has all
		 * four false.
		 */
		TopLeft(true, false, true, false), TopMiddle(false, false, true, false), TopRight(false, true, true, false), MiddleLeft(true, false, false, false), Center(false, false, false,
				false), MiddleRight(false, true, false, false), BottomLeft(true, false, false, true), BottomMiddle(false, false, false, true), BottomRight(false, true, false, true);

		private final boolean left;
		private final boolean right;
		private final boolean top;
		private final boolean bottom;

		private AutoAnnotateAnchor(boolean left, boolean right, boolean top, boolean bottom) {
			this.left = left;
			this.right = right;
			this.top = top;
			this.bottom = bottom;
		}

		public boolean isLeft() {
			return left;
		}

		public boolean isRight() {
			return right;
		}

		public boolean isTop() {
			return top;
		}

		public boolean isBottom() {
			return bottom;
		}
	}

	public static enum AutoAnnotateUnits {
		Inches, Centimetres
	}

	/**
	 * Immutable holder of one auto-annotation setting; distX and distY are measured in the given
	 * units from the anchored edges.
	 */
	public static class AutoAnnotateConfig {
		public final AutoAnnotateAnchor anchor;
		public final AutoAnnotateUnits units;
		public final float distX;
		public final float distY;
		public final String fontName;
		public final String expression;
		public final int fontStyle;
		public final int fontSize;
		public final int fontColor;

		public AutoAnnotateConfig(AutoAnnotateAnchor anchor, AutoAnnotateUnits units, float distX, float distY, String fontName, int fontStyle, int fontSize, int fontColor, String expression) {
			super();
			this.anchor = anchor;
			this.units = units;
			this.distX = distX;
			this.distY = distY;
			this.fontName = fontName;
			this.fontStyle = fontStyle;
			this.fontSize = fontSize;
			this.fontColor = fontColor;
			this.expression = expression;
		}
	}

	/**
	 * Also passed to String.split as a regular expression; it contains no regex metacharacters, so
	 * it matches literally.
	 */
	private static final String CONFIG_DELIM = "<<delim>>";

	/**
	 * Writes six CONFIG_DELIM-separated fields: anchor, units, distX, distY, font spec and
	 * expression. For example, TopLeft, Inches, 0.5, 1.0, Arial, style 1, size 12, colour 0 and
	 * expression ${ID} gives
	 * "TopLeft<<delim>>Inches<<delim>>0.5<<delim>>1.0<<delim>>Arial:1:12:0<<delim>>${ID}".
	 */
	public static String encodeAutoAnnotateConfig(AutoAnnotateConfig aac) {
		String res;

		StringBuilder b = new StringBuilder();
		b.append(aac.anchor.name());
		b.append(CONFIG_DELIM);
		b.append(aac.units.name());
		b.append(CONFIG_DELIM);
		b.append(Float.toString(aac.distX));
		b.append(CONFIG_DELIM);
		b.append(Float.toString(aac.distY));
		b.append(CONFIG_DELIM);
		// Font name, style, size and colour are separated with colons
		b.append(aac.fontName);
		b.append(":");
		b.append(aac.fontStyle);
		b.append(":");
		b.append(aac.fontSize);
		b.append(":");
		b.append(aac.fontColor);
		b.append(CONFIG_DELIM);
		b.append(aac.expression);
		res = b.toString();

		return res;
	}

	public static AutoAnnotateConfig decodeAutoAnnotateConfig(String paramValue) {
		AutoAnnotateConfig res;

		// The limit of 6 keeps everything after the fifth delimiter in sa[5], so an expression
		// that itself contains the delimiter survives intact.
		String[] sa = paramValue.split(CONFIG_DELIM, 6);
		// Fewer than six fields means a truncated or foreign value, and it is rejected before any
		// field is parsed.
		if (sa.length < 6) {
			throw new RuntimeException("Unparsable AutoAnnotateConfig: " + paramValue);
		} else {
			try {
				AutoAnnotateAnchor anchor = AutoAnnotateAnchor.valueOf(sa[0]);
				AutoAnnotateUnits units = AutoAnnotateUnits.valueOf(sa[1]);
				float distX = Float.parseFloat(sa[2]);
				float distY = Float.parseFloat(sa[3]);
				String str = sa[4];
				// Splits the font spec into name, style, size and colour, which
				// encodeAutoAnnotateConfig joined with colons.
				String[] parts = str.split(":", 4);
				if (parts.length < 4) {
					throw new Exception("Unparsable font specification: " + str);
				}
				String fontName = parts[0];
				int fontStyle = Integer.parseInt(parts[1]);
				int fontSize = Integer.parseInt(parts[2]);
				int fontColor = Integer.parseInt(parts[3]);
				String expression = sa[5];
				res = new AutoAnnotateConfig(anchor, units, distX, distY, fontName, fontStyle, fontSize, fontColor, expression);
			} catch (Exception e) {
				// Any parse failure, such as an unknown enum name from valueOf or a bad number, is
				// rethrown as a RuntimeException carrying the whole input.
				throw new RuntimeException("Error while parsing AutoAnnotateConfig: " + paramValue, e);
			}
		}

		return res;
	}

	// Encodes given ocr config into string for easy storage in simple param.
	public static String encodeOcrConfig(OcrConfig config) {
		String res;

		// A null config is encoded as an empty string, and decodeOcrConfig maps that back to null.
		// A config of any type other than the two handled below also yields an empty string.
		if (config == null) {
			res = "";
		} else {
			StringBuilder b = new StringBuilder();
			// encode the type first
			if (config instanceof TesseractOcrConfig) {
				// Tesseract layout: TESSERACT, then the languages string, then one key=value field
				// per Tesseract property.
				TesseractOcrConfig tc = (TesseractOcrConfig) config;
				b.append(OCR_CONFIG_ID_TESSERACT).append(CONFIG_DELIM);
				b.append(TesseractOcrConfig.languagesAsString(tc.getLanguages()));
				// append also the generic properties
				Properties props = tc.getTesseractProperties();
				if (props != null && !props.isEmpty()) {
					// Fields follow the Properties iteration order; decodeOcrConfig loads them
					// back into a Properties, so their order does not matter.
					for (Map.Entry<Object, Object> entry : props.entrySet()) {
						b.append(CONFIG_DELIM);
						b.append((String) entry.getKey()).append("=").append((String) entry.getValue());
					}
				}
			} else if (config instanceof NuanceOcrConfig) {
				// Nuance layout: NUANCE, mode name, then the languages string or the
				// single-language expression depending on mode, then the engine name.
				NuanceOcrConfig nc = (NuanceOcrConfig) config;
				b.append(OCR_CONFIG_ID_NUANCE).append(CONFIG_DELIM);
				b.append(nc.getMode().name()).append(CONFIG_DELIM);
				switch (nc.getMode()) {
				case MULTI_LANG:
				case SINGLE_LANG:
				case SINGLE_LANG_AUTO:
					b.append(nc.getLanguagesAsString());
					break;
				case SINGLE_LANG_EXPR:
					b.append(nc.getSingleLangExpression());
					break;
				default:
					throw new RuntimeException("Unknown NuanceOcrMode: " + nc.getMode());
				}
				b.append(CONFIG_DELIM).append(nc.getEngine().name());
			}
			res = b.toString();
		}

		return res;
	}

	/**
	 * Type tags written as the first field by encodeOcrConfig and matched by decodeOcrConfig to
	 * choose the config class.
	 */
	private static final String OCR_CONFIG_ID_TESSERACT = "TESSERACT";
	private static final String OCR_CONFIG_ID_NUANCE = "NUANCE";

	/**
	 * Returns null for a null or empty value. Otherwise the first field selects Tesseract or
	 * Nuance decoding, and an unrecognised tag throws.
	 */
	public static OcrConfig decodeOcrConfig(String paramValue) {
		OcrConfig res = null;

		if (paramValue != null && !paramValue.isEmpty()) {
			String[] sa = paramValue.split(CONFIG_DELIM);
			if (sa == null || sa.length == 0) {
				throw new RuntimeException("Unparsable OcrConfig: " + paramValue);
			}
			if (sa[0].equals(OCR_CONFIG_ID_TESSERACT)) {
				TesseractOcrConfig tc = new TesseractOcrConfig();
				if (sa.length < 2) {
					throw new RuntimeException("Incomplete OcrConfig for Tesseract: " + paramValue);
				}
				tc.setLanguages(TesseractOcrConfig.languagesFromString(sa[1]));
				Properties to = new Properties();
				// Fields from index 2 onward are Tesseract properties, each of which must split
				// into exactly one name and one value.
				for (int i = 2; i < sa.length; i++) {
					String str = sa[i];
					String[] sa2 = str.split("=");
					if (sa2.length != 2) {
						throw new RuntimeException("Failed to extract name-value for Tesseract property " + str);
					}
					to.setProperty(sa2[0], sa2[1]);
				}
				// Properties are set only when at least one was present, so a config without
				// properties stays as new TesseractOcrConfig() left them.
				if (!to.isEmpty()) {
					tc.setTesseractProperties(to);
				}
				res = tc;
			} else if (sa[0].equals(OCR_CONFIG_ID_NUANCE)) {
				NuanceOcrConfig nc = new NuanceOcrConfig();
				// valueOf throws IllegalArgumentException for a mode name that is not a constant
				// of NuanceOcrLangMode.
				NuanceOcrConfig.NuanceOcrLangMode mode = NuanceOcrConfig.NuanceOcrLangMode.valueOf(sa[1]);
				nc.setMode(mode);
				switch (mode) {
				case MULTI_LANG:
				case SINGLE_LANG:
				case SINGLE_LANG_AUTO:
					nc.setLanguagesFromString(sa[2]);
					break;
				case SINGLE_LANG_EXPR:
					nc.setSingleLangExpression(sa[2]);
					break;
				default:
					throw new RuntimeException("Unknown NuanceOcrMode: " + mode);
				}
				// A value with only three fields carries no engine, so ACCURATE is used for it.
				// For example, "NUANCE<<delim>>SINGLE_LANG<<delim>>x" decodes with the ACCURATE
				// engine.
				if (sa.length > 3) {
					nc.setEngine(NuanceOcrConfig.NuanceOcrEngine.valueOf(sa[3]));
				} else {
					nc.setEngine(NuanceOcrConfig.NuanceOcrEngine.ACCURATE);
				}
				res = nc;
			} else {
				// The first field matched neither TESSERACT nor NUANCE.
				throw new RuntimeException("Unknown OcrConfig: " + sa[0]);
			}
		}
		return res;
	}
}
