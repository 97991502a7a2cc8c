package scanserver.util.hibernate.dbupgradejobs;

import java.util.List;
import java.util.StringTokenizer;

import org.hibernate.Session;

import scanclient.model.Page;
import scanclient.model.annotations.Annotation;
import scanclient.model.annotations.FilledShape;
import scanclient.model.annotations.StrokedShape;

import scanserver.util.hibernate.BaseUpgradeJob;

/**
 * Converts all annotations of the queried pages to relative values and
 * rescales stroke widths, outline widths and font sizes by the page's
 * DPI-to-point ratio.
 * 
 */
public class UpgradeJob3_2To3_3 extends BaseUpgradeJob {
private static final String[] messages;

	public UpgradeJob3_2To3_3() {
		super(messages[8], messages[9]);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void doUpgrade(Session sess) {
		int annotationIndex;
		List<Annotation> annotations;
		Page currentPage;
		
		List<Page> pages = sess.createQuery(messages[11]).list();
		System.out.println(messages[1] + pages.size() + messages[7]);
		
		for (int i = 0; i < pages.size(); i++) {
			try {
				System.out.println(String.format(messages[2], (i+1),
						pages.size()));
				
				currentPage = pages.get(i);
				
				annotations = currentPage.getAnnotations();
				
				//Fall back to a ratio of 1 when no DPI is set
				double ratio = (currentPage.getDpiX() <= 0.0) ? 1
						: currentPage.getDpiX() / 72.0;
				
				System.out.println(String.format(messages[0],
						currentPage.getId(),
						currentPage.isEDoc(),
						annotations.size(),
						currentPage.getImageWidth(),
						currentPage.getImageHeight(),
						currentPage.getDpiX(),
						ratio));
				
				//Ensure both dimenstions are greater than 0
				if (currentPage.getImageWidth() > 0
						&& currentPage.getImageHeight() > 0) {
				
					//Check each annotation on page
					for (annotationIndex = 0; annotationIndex < annotations.size(); annotationIndex++) {
						
						System.out.println(String.format(messages[10],
								(annotationIndex+1),
								annotations.size(),
								annotations.get(annotationIndex).getClass().getSimpleName(),
								annotations.get(annotationIndex).getX(),
								annotations.get(annotationIndex).getY(),
								annotations.get(annotationIndex).getWidth(),
								annotations.get(annotationIndex).getHeight()));
						
						annotationUpgrade(
								annotations.get(annotationIndex), currentPage,
								ratio);
		
					} //END FOR - Run through annos of current page
				} else { //Page width or height not positive
					System.out.println(messages[4]);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} 
				
		} //END FOR - through pages
		
	} //END doUpgrade(Session)


	private static void annotationUpgrade(Annotation currentAnno,
			Page currentPage, double ratio) {
		currentAnno.toRelative(currentPage.getImageWidth(),
				currentPage.getImageHeight());
		System.out.println(
				String.format(messages[12],
						currentAnno.getX(),
						currentAnno.getY(),
						currentAnno.getWidth(),
						currentAnno.getHeight()));
		if (currentAnno instanceof StrokedShape) {
			StrokedShape stroked = (StrokedShape) currentAnno;
			double oldStroke = stroked.getStrokeWidth();
			double newStroke = (oldStroke / ratio);
			stroked.setStrokeWidth(newStroke);
			System.out.println(String.format(messages[3],
					oldStroke,
					newStroke,
					ratio));
		} else if (currentAnno instanceof FilledShape) {
			FilledShape filled = (FilledShape) currentAnno;
			double oldOutline = filled.getOutlineWidth();
			double newOutline = (oldOutline / ratio);
			filled.setOutlineWidth(newOutline);
			System.out.println(String.format(messages[6],
					oldOutline,
					newOutline,
					ratio));
		}
		String font = currentAnno.getFont();
		if (font != null) {
			StringTokenizer tok = new StringTokenizer(font, "");
			String name = tok.nextToken();
			String fontStyle = tok.nextToken();
			int fontSize = (int)Math.round(Integer.parseInt(tok.nextToken()) / ratio);
			String newFont = name + "" + fontStyle + "" + fontSize;
			System.out.println(String.format(messages[5],
					font,
					newFont,
					ratio));
			currentAnno.setFont(newFont);
		}
	}
	/**
	 * Applies our simple XOR decoding to an array containing encoded characters.
	 * @param key  the key combined with a position-dependent value
	 * @param chars  the encoded character array.
	 * @return  a normal String
	 */
	private static String decodeString(int key, char[] chars) {
		for (int y = 0, x = chars.length; y < x; y++) {
			final char c = chars[y];
			int mask = y % 7 == 1 ? 196
					: y % 7 == 2 ? 109
					: y % 7 == 3 ? 169
					: y % 7 == 4 ? 131
					: y % 7 == 5 ? 90
					: y % 7 == 6 ? 138
					: 14;
			chars[y] = (char) (c ^ (key ^ mask));
		}
		return new String(chars).intern();
	}

	/**
	 * Converts a String to a character buffer, flipping the single
	 * character of strings shorter than two characters.
	 * @param arg0  the argument to convert to a buffer.
	 * @return  the buffer.
	 */
	private static char[] toCharBuffer(String arg0) {
		char[] rv = arg0.toCharArray();
		if (rv.length < 2) {
			rv[0] ^= 138;
		}
		return rv;
	}

	// Decodes the length-prefixed chunks of the encoded data into messages
	static {
		String[] decoded = new String[13];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = 'X';
		int pos = -1;
		outer: while (true) {
			int key = 150;
			pos++;
			String chunk = encoded.substring(pos, pos + chunkLength);
			int state = -1;
			while (true) {
				String value = decodeString(key, toCharBuffer(chunk));
				switch (state) {
					case 0:
						decoded[count++] = value;
						if ((pos += chunkLength) < encodedLength) {
							chunkLength = encoded.charAt(pos);
							break;
						}
						messages = decoded;
						break outer;
					default:
						decoded[count++] = value;
						if ((pos += chunkLength) < encodedLength) {
							chunkLength = encoded.charAt(pos);
							continue outer;
						}
						encoded = "";
						encodedLength = "".length();
						chunkLength = '(';
						pos = -1;
						break;
				}
				key = 242;
				pos++;
				chunk = encoded.substring(pos, pos + chunkLength);
				state = 0;
			}
		}
	}
	
	
}
