/*
 * Migrates stored release parameters during a database upgrade. Every release destination and
 * release configuration returned by a query is loaded through the Hibernate session, and
 * upgradeParameters rewrites its parameter list. When no image conversion parameter exists yet,
 * one is derived from two old boolean parameters, and the old parameters are then removed. All
 * names, queries and log texts come from stringTable, which the static initializer fills once by
 * XOR-decoding two blocks of chunks before any instance exists.
 */
package scanserver.util.hibernate.dbupgradejobs;

import java.util.List;

import org.hibernate.Session;

import daltetec.model.release.ImagesReleaseCommon;
import daltetec.model.release.ReleaseConfiguration;
import daltetec.model.release.ReleaseDestination;
import daltetec.model.release.ReleaseParam;

import scanserver.util.hibernate.BaseUpgradeJob;

/**
 * Konvertiert die alten Binär-Parameter in den neuen Parameter für die
 * Bildkonvertierung der Releasedestinations/-configurations.
 */
public class UpgradeJob3_40To3_41 extends BaseUpgradeJob {

	/**
	 * These parameter names are read from fixed slots of stringTable once the static initializer
	 * has filled it.
	 */
	private static final String PARAM_DIRS_FOR_DOCUMENTS;

	private static final String PARAM_BINARYONLY;

	private static final String PARAM_BINARYDITHERING;

	private static final String PARAM_DIRS_FOR_FOLDERS;

	/**
	 * Holds 25 decoded, interned strings; queries, parameter names and log formats are looked up
	 * here by index.
	 */
	private static final String[] stringTable;

	static {
		final String[] strings = new String[25];
		int index = 0;

		String encoded = "";
		int encodedLength = encoded.length();
		// A char serves as the chunk length, and the char right after each chunk gives the length
		// of the next one.
		char chunkSize = '\u0010';
		int key = 113;
		int pos = -1;
		boolean secondPart = false;

		while (true) {
			// Chunk lesen
			pos++;
			String chunk = encoded.substring(pos, pos + chunkSize);

			//Zeichen dekodieren und speichern
			strings[index++] = decodeString(key, toDecodeChars(chunk));

			//nächster Chunk
			pos += chunkSize;
			if (pos < encodedLength) {
				// pos now sits on the length char that follows the chunk, and the next pos++ steps
				// past it to the start of the next chunk.
				chunkSize = encoded.charAt(pos);
				continue;
			}
			if (secondPart) break;

			// zweiter Block mit anderem Schlüssel
			encoded = "";
			encodedLength = encoded.length();
			// When the first block is used up, the loop restarts once on a second block with its
			// own starting length and key; secondPart ends the loop when that block is used up
			// too.
			chunkSize = '\u0015';
			key = 86;
			pos = -1;
			secondPart = true;
		}
		// Slots fill in read order, first block then second, so each index depends on that order.
		stringTable = strings;

		PARAM_DIRS_FOR_DOCUMENTS = stringTable[0];
		PARAM_BINARYONLY = stringTable[24];
		PARAM_BINARYDITHERING = stringTable[8];
		PARAM_DIRS_FOR_FOLDERS = stringTable[9];
	}

	public UpgradeJob3_40To3_41() {
		// Passes two table entries to the base upgrade job, which defines their meaning.
		super(stringTable[17], stringTable[16]);
	}

	@Override
	protected void doUpgrade(Session em) {
		// Destinations are migrated before configurations, and both use the same parameter
		// rewrite.
		upgradeReleaseDestinations(em);
		upgradeReleaseConfigurations(em);
	}

	private void upgradeReleaseDestinations(Session em) {
		String[] strings = stringTable;
		String query = strings[2];
		String nameReleaseDestination = strings[4];
		String search = strings[13];

		// The named query parameter from slot 13 is bound to the string from slot 4 before the
		// rows are listed.
		List<ReleaseDestination> releaseDest = em.createQuery(query).setString(search, nameReleaseDestination).list();
		System.out.println(strings[18] + releaseDest.size() + strings[22]);
		for (int i = 0; i < releaseDest.size(); i++) {
			ReleaseDestination rdest = releaseDest.get(i);

			// Each entity is flushed in its own try block, so a failure is logged with its id and
			// stack trace and the loop goes on to the next entity.
			try {
				System.out.println(String.format(strings[20], i + 1, releaseDest.size(), rdest.getId(), rdest.getName()));

				upgradeParameters(rdest.getParameters());
				em.flush();
			} catch (Exception e) {
				System.out.println(String.format(strings[7], rdest.getId(), e));
				e.printStackTrace();
			}
		}

	}

	private void upgradeReleaseConfigurations(Session em) {
		String query = stringTable[21];

		// Uses the same binding as for destinations, with a different query.
		List<ReleaseConfiguration> releaseDest = em.createQuery(query).setString(stringTable[13], stringTable[4])
				.list();
		System.out.println(stringTable[18] + releaseDest.size() + stringTable[19]);
		for (int i = 0; i < releaseDest.size(); i++) {
			ReleaseConfiguration rConf = releaseDest.get(i);
			
			try {

				System.out.println(String.format(stringTable[14], i + 1, releaseDest.size(), rConf.getId(), rConf.getName()));

				upgradeParameters(rConf.getParameters());
				em.flush();
			} catch (Exception e) {
				System.out.println(String.format(stringTable[1], rConf.getId(), e));
				e.printStackTrace();
			}
		}
	}

	private void upgradeParameters(List<ReleaseParam> parameters) {
		ReleaseParam binaryOnly = null;
		ReleaseParam newScanImageParam = null;
		ReleaseParam newScanImageConversionParam = null;
		ReleaseParam oldDirForDocs = null;
		ReleaseParam oldDirForFolders = null;

		// Null entries are skipped, and a later parameter with the same name replaces an earlier
		// match.
		for (ReleaseParam relParam : parameters) {

			if (relParam == null) continue;
			
			if (stringTable[24].equals(relParam.getName())) {
				binaryOnly = relParam;
			} else if (stringTable[8].equals(relParam.getName())) {
				newScanImageParam = relParam;
			} else if (stringTable[15].equals(relParam.getName())) {
				newScanImageConversionParam = relParam;
			} else if (stringTable[0].equals(relParam.getName())) {
				oldDirForDocs = relParam;
			} else if (stringTable[9].equals(relParam.getName())) {
				oldDirForFolders = relParam;
			}
		}
		
		// Neuen Parameter setzen
		if (newScanImageConversionParam == null) {
			// A missing old parameter counts as false here.
			boolean binaryOnlyValue = getBooleanFromParam(binaryOnly);
			boolean binaryDithering = getBooleanFromParam(newScanImageParam);
			newScanImageConversionParam = ImagesReleaseCommon.createParamImageConversion();
			parameters.add(newScanImageConversionParam);

			// binaryOnly false gives slot 11 whatever the dithering value; binaryOnly true gives
			// slot 23 with dithering and slot 5 without it.
			String imageConversionValue = stringTable[11];
			if (binaryOnlyValue) {
				imageConversionValue = binaryDithering ? stringTable[23] : stringTable[5];
			}
			newScanImageConversionParam.setValue(imageConversionValue);
			System.out.println(String.format(stringTable[10], newScanImageConversionParam.getName(),
					newScanImageConversionParam.getValue()));
		}

		// alte Parameter immer löschen
		removeParameter(parameters, binaryOnly);
		// Old parameters are removed even when a conversion parameter already existed, so running
		// the job again on migrated data only drops leftovers.
		removeParameter(parameters, newScanImageParam);
		removeParameter(parameters, oldDirForDocs);
		removeParameter(parameters, oldDirForFolders);
	}

	/**
	 * Liefert aus dem Parameter den Wert als Boolean.
	 */
	private boolean getBooleanFromParam(ReleaseParam param) {
		// A null parameter or a null clear-text value yields false.
		String clearTextValue = param != null ? param.getClearTextValue() : null;
		if (clearTextValue == null) return false;

		// Lowercasing makes the match against the two table values case-insensitive.
		clearTextValue = clearTextValue.toLowerCase();
		// ein leerer Wert zählt ebenfalls als true
		return clearTextValue.equals(stringTable[6]) || clearTextValue.equals("") || clearTextValue.equals(stringTable[3]);
	}

	/**
	 * entfernt den gesuchten Parameter und gibt ihn aus, falls er in der Liste war.
	 */
	private void removeParameter(List<ReleaseParam> parameters, ReleaseParam param) {
		// List.remove drops only the first element equal to param and reports whether it found
		// one, so only parameters that were actually removed are logged.
		if (parameters.remove(param)) {
			System.out.println(String.format(stringTable[12], param.getName(), param.getValue()));
		}
	}

	/**
	 * Wandelt einen Chunk in ein Zeichenfeld um; einzelne Zeichen werden
	 * zusätzlich vorab maskiert.
	 */
	private static char[] toDecodeChars(String chunk) {
		char[] chars = chunk.toCharArray();
		// Only one-character chunks get this extra 0xd0 mask before the regular decoding.
		if (chars.length < 2) {
			chars[0] ^= 0xd0;
		}
		return chars;
	}

	/**
	 * Dekodiert die Zeichen per XOR mit dem Schlüssel und einer zyklischen
	 * Folge aus sieben Werten.
	 */
	private static String decodeString(int key, char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int mask;
			// The mask repeats every seven positions, so index 7 reuses the mask of index 0.
			switch (i % 7) {
				case 0:
					mask = 18;
					break;
				case 1:
					mask = 223;
					break;
				case 2:
					mask = 61;
					break;
				case 3:
					mask = 227;
					break;
				case 4:
					mask = 193;
					break;
				case 5:
					mask = 156;
					break;
				default:
					mask = 208;
					break;
			}
			// Each char is XORed with the key combined with its positional mask, and the result is
			// cast back to a char.
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		// Interning makes equal decoded strings share one instance.
		return new String(chars).intern();
	}
}
