package scanserver.util;

import com.owlike.genson.Context;
import com.owlike.genson.Converter;
import com.owlike.genson.Factory;
import com.owlike.genson.GenericType;
import com.owlike.genson.Genson;
import com.owlike.genson.GensonBuilder;
import com.owlike.genson.reflect.VisibilityFilter;
import com.owlike.genson.stream.JsonWriter;
import com.owlike.genson.stream.ObjectReader;
import com.owlike.genson.stream.ObjectWriter;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.lang.reflect.Method;
import java.lang.reflect.Type;

import org.hibernate.engine.jdbc.StreamUtils;

import scanclient.model.BlobRes;
import scanclient.model.WNodeBase;
import scanclient.util.Holder;

import daltetec.model.ocr.OcrChar;
import daltetec.model.ocr.OcrLine;
import daltetec.model.ocr.OcrPage;
import daltetec.model.ocr.OcrParagraph;
import daltetec.model.ocr.OcrUnit;
import daltetec.model.ocr.OcrWord;
import daltetec.model.ocr.OcrZone;
import daltetec.util.Errors;
import daltetec.util.Throwing;

import scanserver.restapi.itw.RecognizeOpsResource;

@SuppressWarnings("rawtypes")
public class GensonOcrSerializer {

	private static final String[] strings;
	
	static Method flushBufferMethod;
	
	public static Genson getSer() {
		return GensonHolder.gensonSer;
	}

	public static Genson getDeser() {
		return GensonHolder.gensonDeser;
	}

	private static class GensonHolder {

		private static final String[] aliasNames;
		
		public final static Genson gensonSer;

		public final static Genson gensonDeser;

		static {
			// decode the packed string constants (two packed parts with different seeds)
			String[] decoded = new String[11];
			int count = 0;
			String packed = "";
			int packedLength = "".length();
			char chunkLength = '\u0007';
			int seed = 123;
			int pos = -1;
			boolean secondPart = false;
			while (true) {
				pos++;
				char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
				for (int k = 0; k < chars.length; k++) {
					int mask;
					switch (k % 7) {
					case 0:
						mask = 56;
						break;
					case 1:
						mask = 42;
						break;
					case 2:
						mask = 107;
						break;
					case 3:
						mask = 3;
						break;
					case 4:
						mask = 82;
						break;
					case 5:
						mask = 28;
						break;
					default:
						mask = 104;
						break;
					}
					chars[k] = (char) (chars[k] ^ (seed ^ mask));
				}
				decoded[count++] = new String(chars).intern();
				if ((pos += chunkLength) < packedLength) {
					chunkLength = packed.charAt(pos);
					continue;
				}
				if (secondPart) {
					break;
				}
				secondPart = true;
				packed = "";
				packedLength = "".length();
				chunkLength = '\u000f';
				seed = 66;
				pos = -1;
			}
			aliasNames = decoded;
			gensonSer = getGensonSer();
			gensonDeser = getGensonDeser();
		}

		private static Genson getGensonSer() {
			return getGensonBuilder()
	        		.withConverterFactory(new OcrUnitConverterFactory())
					.create();
		}
		
		private static Genson getGensonDeser() {
			return getGensonBuilder()
	        		.withConverter(Genson12FloatConverterFixed.instance, Float.class)
					.create();
		}
		
		private static GensonBuilder getGensonBuilder() {
			return new GensonBuilder()
	        		.useMethods(false)
	        		.useRuntimeType(true)
					.useFields(true, VisibilityFilter.PRIVATE)
	        		.useIndentation(false)
	        		.setSkipNull(true)
	        		.useClassMetadata(false)
	        		.addAlias(aliasNames[8], RecognizeOpsResource.OcrOpEntry.class)
	        		.addAlias(aliasNames[4], OcrPage.class)
	        		.addAlias(aliasNames[2], OcrZone.class)
	        		.addAlias(aliasNames[7], OcrParagraph.class)
	        		.addAlias(aliasNames[5], OcrLine.class)
	        		.addAlias(aliasNames[1], OcrWord.class)
	        		.addAlias(aliasNames[0], OcrChar.class)
					.addAlias(aliasNames[6], Holder.class)
					.addAlias(aliasNames[3], BlobRes.class)
					.addAlias(aliasNames[9], AffineTransform.class)
					.exclude(aliasNames[10], WNodeBase.class)
					.useClassMetadata(true)
					;
		}
		
	}

	@SuppressWarnings("unchecked")
	private static class OcrUnitConverterFactory implements Factory<Converter<OcrUnit>> {
		@Override
		public Converter<OcrUnit> create(Type type, Genson genson) {
			return new OcrUnitConverterGenson();
		}
	}
	
	//not used at deserialization
	@SuppressWarnings("unchecked")
	private static class OcrUnitConverterGenson implements Converter<OcrUnit> {

		private static final String[] keyNames;

		static {
			// decode the packed string constants (two packed parts with different seeds)
			String[] decoded = new String[22];
			int count = 0;
			String packed = "";
			int packedLength = "".length();
			char chunkLength = '\u0005';
			int seed = 120;
			int pos = -1;
			boolean secondPart = false;
			while (true) {
				pos++;
				char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
				for (int k = 0; k < chars.length; k++) {
					int mask;
					switch (k % 7) {
					case 0:
						mask = 111;
						break;
					case 1:
						mask = 118;
						break;
					case 2:
						mask = 115;
						break;
					case 3:
						mask = 36;
						break;
					case 4:
						mask = 48;
						break;
					case 5:
						mask = 33;
						break;
					default:
						mask = 71;
						break;
					}
					chars[k] = (char) (chars[k] ^ (seed ^ mask));
				}
				decoded[count++] = new String(chars).intern();
				if ((pos += chunkLength) < packedLength) {
					chunkLength = packed.charAt(pos);
					continue;
				}
				if (secondPart) {
					break;
				}
				secondPart = true;
				packed = "";
				packedLength = "".length();
				chunkLength = '\t';
				seed = 79;
				pos = -1;
			}
			keyNames = decoded;
		}

		@Override
		public void serialize(OcrUnit object, ObjectWriter writer, Context ctx) throws Exception {
			//intercept OcrPage file content as sub-node
			if (object instanceof OcrPage) {
				OcrPage t = (OcrPage) object;
				if (t.getUserObject() != null && t.getUserObject() instanceof File) {
					File file = (File) t.getUserObject();

					flushBuffer(writer);
					Writer innerWriter = ((JsonWriter) writer).unwrap();
					try (FileInputStream is = new FileInputStream(file); InputStreamReader r = new InputStreamReader(is, keyNames[15]) ) {
						innerWriter.append(keyNames[4]);
						StreamUtils.copy(r, innerWriter, 8096);
					}
					return;
				}
			}
			
			//starts serializing object
			writer.beginObject();
			
			//standard info
			Rectangle2D.Double bBox2D = object.getbBox();
			flushBuffer(writer);
			Writer innerWriter = ((JsonWriter) writer).unwrap();

			if (bBox2D != null) {
				innerWriter.append(keyNames[20]);
				innerWriter.append(keyNames[17]);
				innerWriter.append(Double.toString(bBox2D.x));
				innerWriter.append("");
				innerWriter.append(keyNames[10]);
				innerWriter.append(Double.toString(bBox2D.y));
				innerWriter.append("");
				innerWriter.append(keyNames[1]);
				innerWriter.append(Double.toString(bBox2D.width));
				innerWriter.append("");
				innerWriter.append(keyNames[19]);
				innerWriter.append(Double.toString(bBox2D.height));
				innerWriter.append('}');
			}

			if (object.getBaseLine() != null) {
				innerWriter.append(keyNames[18]);
				innerWriter.append(Double.toString(object.getBaseLine()));
			}
			if (object.getLanguage() != null) {
				innerWriter.append(keyNames[9]);
				innerWriter.append(Integer.toString(object.getLanguage()));
			}
			if (object.getFontType() != null) {
				innerWriter.append(keyNames[21]);
				innerWriter.append(object.getFontType().name());
				innerWriter.append("");
			}
			if (object.getPointSize() != null) {
				innerWriter.append(keyNames[11]);
				innerWriter.append(Float.toString(object.getPointSize()));
			}

			innerWriter.flush();

			//serialize semantic sub-nodes
			if (object.getChildren() != null) {
				writer.writeName(keyNames[13]);
				ctx.genson.serialize(object.getChildren().toArray(), writer, ctx);
			}
			
			//level-specific serialization 
			if (object instanceof OcrChar) {
				writer.writeString(keyNames[2], Character.toString(((OcrChar) object).getChar()));
			} else if (object instanceof OcrPage) {
					OcrPage t = (OcrPage) object;
					writer.writeNumber(keyNames[5], t.getRotation());
					writer.writeNumber(keyNames[0], t.getSlope());
					writer.writeNumber(keyNames[7], t.getWidth());
					writer.writeNumber(keyNames[6], t.getHeight());
					writer.writeNumber(keyNames[12], t.getDpiX());
					writer.writeNumber(keyNames[3], t.getDpiY());
					writer.writeBoolean(keyNames[8], t.isMirrored());
					writer.writeString(keyNames[16], Character.toString(t.getRejectChar()));
					writer.writeName(keyNames[14]);
					ctx.genson.serialize(t.getTransformation(), writer, ctx);
			}

			writer.endObject();
		}

		@Override
		public OcrUnit deserialize(ObjectReader reader, Context context) throws Exception {
			return context.genson.deserialize(new GenericType<OcrUnit>() {}, reader, context);
		}
	}

	public static void writeToFile(OcrPage page, File f) throws IOException {
		if (page != null) {
			try (FileOutputStream fos = new FileOutputStream(f); BufferedOutputStream bfs = new BufferedOutputStream(fos)) {
				GensonOcrSerializer.getSer().serialize(page, bfs);
			}
		}
	}
	
	public static void flushBuffer(ObjectWriter writer) {
		Errors.rethrow().wrap((Throwing.Runnable) () -> {
			JsonWriter jsWriter = (JsonWriter) writer;
			flushBufferMethod.invoke(jsWriter);
		}).run();
	}
	
	public static void main(String[] args) throws Exception {
		
		File f = new File(strings[1]);
		
		for (int i=0; i<1; i++) {
			long sta = System.currentTimeMillis();
			OcrPage op = getDeser().deserialize(new FileInputStream(f), OcrPage.class);
			getSer().serialize(op);
			System.out.println("" + (System.currentTimeMillis() - sta));
		}
	
	}
	
	static {
		// decode the packed string constants
		String[] decoded = new String[2];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u000b';
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				int mask;
				switch (k % 7) {
				case 0:
					mask = 65;
					break;
				case 1:
					mask = 110;
					break;
				case 2:
					mask = 12;
					break;
				case 3:
					mask = 72;
					break;
				case 4:
					mask = 104;
					break;
				case 5:
					mask = 60;
					break;
				default:
					mask = 33;
					break;
				}
				chars[k] = (char) (chars[k] ^ (17 ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			break;
		}
		strings = decoded;

		// JsonWriter's buffer flush is not public, so it is reached by reflection
		Errors.rethrow().run(() -> {
			flushBufferMethod = JsonWriter.class.getDeclaredMethod(strings[0]);
			flushBufferMethod.setAccessible(true);
		});
	
	}
}
