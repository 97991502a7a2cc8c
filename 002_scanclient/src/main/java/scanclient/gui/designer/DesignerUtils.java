package scanclient.gui.designer;

import com.miriria.tc.model.object.PagePosition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import scanclient.model.index.DocumentClass;
import scanclient.model.index.FormType;
import scanclient.model.index.IndexZone;
import scanclient.model.index.IndexZoneCluster;
import scanclient.model.index.SamplePage;
import scanclient.model.index.Zone;
import scanclient.util.StringUtils;

import daltetec.gui.GuiConfig;
import daltetec.model.cognition.CDocument;
import daltetec.model.cognition.CGroup;
import daltetec.model.cognition.CPage;
import daltetec.model.cognition.ClassificationProject;
import daltetec.model.cognition.ImageRef;
import daltetec.model.cognition.VisualClassifier;
import daltetec.model.cognition.VisualTrainImage;

public class DesignerUtils {
	public static String CLSID_PREFIX;
	private static final String[] messages;

	static {
		// Decodes the string table chunk by chunk.
		String[] decoded = new String[3];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u000f';
		int offset = -1;
		while (true) {
			offset++;
			char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
			for (int pos = 0; pos < chars.length; pos++) {
				int key;
				switch (pos % 7) {
					case 0:
						key = 1;
						break;
					case 1:
						key = 151;
						break;
					case 2:
						key = 170;
						break;
					case 3:
						key = 248;
						break;
					case 4:
						key = 35;
						break;
					case 5:
						key = 139;
						break;
					default:
						key = 101;
						break;
				}
				chars[pos] = (char) (chars[pos] ^ (197 ^ key));
			}
			decoded[count++] = new String(chars).intern();
			if ((offset += chunkLength) < encodedLength) {
				chunkLength = encoded.charAt(offset);
				continue;
			}
			break;
		}
		messages = decoded;
		CLSID_PREFIX = GuiConfig.getTransMsg(messages[2], messages[0], new Object[0]) + " ";
	}

	private static void setCPageClassIdAndPagePosFromSamplePage(List<CGroup> cgroup,
			CPage cpage, SamplePage sp, List<String> usedClsIds) {
		final Supplier<String> generateCLSId=()->{
			List<String> existingCLSIds=cgroup.stream().flatMap(g->g.getDocuments().stream()).flatMap(
					d->d.getPages().stream()).map(p->p.getClsId()).collect(Collectors.toList());
			existingCLSIds.addAll(usedClsIds);
			return generateNextName(CLSID_PREFIX, existingCLSIds,true);
		};
		cpage.setPos(PagePosition.Any);
		switch (sp.getPageNumber()) {
			case 0: {
				if (!StringUtils.nullOrEmpty(sp.getAlias())) {
					// We should use the alias 'as is':
					cpage.setClsId(sp.getAlias());
				} else {
					cpage.setClsId(generateCLSId.get());
				}
				break;
			}
			case -1: {
				cpage.setClsId(generateCLSId.get());
				cpage.setPos(PagePosition.Last);
				break;
			}
			case 1: {
				cpage.setClsId(generateCLSId.get());
				cpage.setPos(PagePosition.First);
				break;
			}
			default: {
				cpage.setClsId(generateCLSId.get());
				break;
			}
		}
	}

	
	/**
	 * Converts a list of {@link DocumentClass}es into appropriate
	 * {@link CGroup}s.
	 * 
	 * @param documentClasses the document classes for which {@link CGroup}s should
	 *                        be created.
	 * @return the newly created {@link CGroup}s.
	 */
	public static List<CGroup> mapDCsToCGroups(ClassificationProject project,
			Collection<DocumentClass> documentClasses, List<FormType> formTypesWithReImportedPages) {

		if (formTypesWithReImportedPages == null) {
			formTypesWithReImportedPages = Collections.emptyList();
		}

		List<String> reImportedFormTypeIds = formTypesWithReImportedPages.stream().map(ft -> ft.getTypeUuid())
				.collect(Collectors.toList());

		// Pages of all FormTypes are imported when the project has no CGroups yet but
		// already has a visual classifier:
		boolean firstImport = project.getCGroups().isEmpty() && !project.getVisualClassifiers().isEmpty();

		// Only documents with FormTypes that have not been re-imported are
		// re-used from the existing CGroups if they exist:
		Map<String, CDocument> formTypeIdMap = project.getCGroups().stream().flatMap(g -> g.getDocuments().stream())
				.filter(cd -> !reImportedFormTypeIds.contains(cd.getAssocId()))
				.collect(Collectors.toMap(cd -> cd.getAssocId(), cd -> cd));

		// Keep track of used CLSIDs:
		List<String> usedCLSIDs = project.getCGroups().stream().flatMap(g -> g.getDocuments().stream())
				.filter(d -> !reImportedFormTypeIds.contains(d.getAssocId()))
				.flatMap(d -> d.getPages().stream()).map(p -> p.getClsId()).collect(Collectors.toList());

		project.getCGroups().stream().flatMap(g -> g.getDocuments().stream())
				.filter(d -> reImportedFormTypeIds.contains(d.getAssocId()))
				.flatMap(d -> d.getPages().stream()).map(p -> p.getClsId())
				.filter(clsid -> !usedCLSIDs.contains(clsid)).forEach(clsid -> project.removeClass(clsid));

		List<CGroup> cGroups = new ArrayList<>();
		for (DocumentClass dc : documentClasses) {
			// Each DocumentClass maps to a single CGroup:
			CGroup group = new CGroup();
			cGroups.add(group);

			group.setName(dc.getName());
			for (FormType ft : dc.getNonDeletedFormTypes()) {
				CDocument doc;
				if (formTypeIdMap.containsKey(ft.getTypeUuid())) {
					doc = formTypeIdMap.get(ft.getTypeUuid()).clone();
				} else {
					doc = new CDocument();
					doc.setAssocId(ft.getTypeUuid());
					// !!! Pages are added later along with their train images - modification relies
					// on CLSIDs which may change.
				}
				group.addDocument(doc);
				doc.setName(ft.getName());

				if (firstImport || formTypesWithReImportedPages.contains(ft)) {
					// Simply choose the first classifying document classifier:
					VisualClassifier cls = project.getVisualClassifiers().get(0);
					// We should now ensure that the newly created CDocument contains the
					// appropriate pages. In this case, we are now definitely forcing re-importing
					// of all pages for the FormType:
					for (SamplePage sp : ft.getSamplePages()) {
						CPage p = new CPage();
						setCPageClassIdAndPagePosFromSamplePage(cGroups, p, sp, usedCLSIDs);
						VisualTrainImage ti = new VisualTrainImage(
								ImageRef.of(sp.getSampleFileName()));
						ti.requiresPreprocessing = project.isPreprocessImportedImages();
						project.addTrainImage(cls, p.getClsId(), ti);
						doc.addPage(p);
					}
				}
			}
		}
		return cGroups;
	}
	
	public static void setupReImportOfFormTypes(ClassificationDesignerPanel classificationDesignerPanel2,
			List<DocumentClass> dcs) {
		classificationDesignerPanel2.setReImportPagesFromFormTypes((w,p)-> {
			ReImportPagesFromFormTypesDialog d = new ReImportPagesFromFormTypesDialog(w, dcs);
			d.setLocationRelativeTo(w);
			
			d.setVisible(true);
			if (d.OK) {
				classificationDesignerPanel2.setProject(p, mapDCsToCGroups(p, dcs, d.getSelectedFormTypes()));
			}
		});
	}
	
	/**
	 * Determines whether a SamplePage has any extraction configuration (Index-Zones).
	 * 
	 * @param samplePage the sample page for which to determine the index-zones.
	 * @return true if zones are available, or false otherwise.
	 */
	public static boolean hasExtractionConfig(SamplePage samplePage) {
		return !samplePage.getIndexZones().isEmpty();
	}
	
	/**
	 * Converts the index to string A, B, C, ..., Z, AA, AB, ...
	 * 
	 * @param n the 1-based index.
	 * @return the String-form.
	 */
	public static String getIndexAsLetters(int n) {
		if (n<1) {
			throw new IllegalArgumentException(messages[1]);
		}
		String str = "";
		while (n > 0) {
			n--; // adjust for 1-based indexing
			int remainder = n % 26;
			char digit = (char) (remainder + 'A');
			str = digit + str;
			n = (n - remainder) / 26;
		}
		return str;
	}
	
	/**
	 * Converts a letter name (A, B, ..., Z, AA, ...) to its 1-based index.
	 * 
	 * @param name the non-numeric name.
	 * @return the number.
	 */
	public static int getIndexFromLetters(String name) {
		int columnNumber = 0;
	    for (int i = 0; i < name.length(); i++) {
	      columnNumber *= 26;
	      columnNumber += name.charAt(i) - 'A' + 1;
	    }
	    return columnNumber;
	}
	
	/**
	 * Determines the next available name based on a given list.
	 * 
	 * @param prefix the prefix to use.
	 * @param existingNames a list of existing names, each starting with the prefix.
	 * @param nonNumeric designates whether or not non-numeric increments should be
	 *                   used (i.e. uses alphabetic sequence).
	 * @return the next available name.
	 */
	public static String generateNextName(String prefix, List<String> existingNames, boolean nonNumeric) {
		// First of all we should determine the highest used index:
		int max = 0;
		for (String n:existingNames) {
			try {
				String v=n.substring(prefix.length());
				int vv = nonNumeric ? getIndexFromLetters(v) :Integer.parseInt(v);
				max = Math.max(max, vv);
			} catch (Exception e) {
				// Names that do not follow the pattern are skipped.
			}
		}
		return prefix + (nonNumeric ? getIndexAsLetters(max+1) : Integer.toString(max+1));
	}
	
	
	/**
	 * Determines the CGroup containing the specified CDocument
	 * 
	 * @param groups   the CGroups to search.
	 * @param document the document for which to determine the CGroup.
	 * @return the appropriate CGroup or null.
	 */
	public static CGroup getCGroup(List<CGroup> groups, CDocument document) {
		return groups.stream().filter(g -> g.getDocuments().contains(document)).findAny().orElse(null);
	}
	
	
	/**
	 * Determines the CDocument containing the specified CPage
	 * 
	 * @param groups the CGroups to search.
	 * @param page   the page for which to determine the CDocument.
	 * @return the appropriate CDocument or null.
	 */
	public static CDocument getCDocument(List<CGroup> groups, CPage page) {
		return groups.stream().flatMap(g -> g.getDocuments().stream()).filter(cd -> cd.getPages().contains(page)).findAny()
				.orElse(null);
	}
	
	public static List<CPage> getAllCPages(List<CGroup> groups) {
		return groups.stream().flatMap(g -> g.getDocuments().stream()).flatMap(d -> d.getPages().stream())
				.collect(Collectors.toList());
	}
	
	public static List<IndexZone> getAllIndexZones(List<DocumentClass> documentClasses) {
		List<IndexZone> indexZones = new ArrayList<>();
		for (SamplePage sp:getAllSamplePages(documentClasses)) {
			indexZones.addAll(sp.getIndexZones());
		}
		return indexZones;
	}
	
	public static List<SamplePage> getAllSamplePages(List<DocumentClass> documentClasses) {
		List<SamplePage> samplePages = new ArrayList<>();
		for (DocumentClass dc:documentClasses) {
			for (FormType ft:dc.getNonDeletedFormTypes()) {
				samplePages.addAll(ft.getSamplePages());
			}
		}
		return samplePages;
	}
	
	public static FormType getFormType(DocumentClass dc, SamplePage page) {
		for (FormType ft:dc.getNonDeletedFormTypes()) {
			for (SamplePage sp:ft.getSamplePages()) {
				if (sp == page) {
					return ft;
				}
			}
		}
		return null;
	}
	
	public static DocumentClass getDocumentClass(List<DocumentClass> documentClasses, FormType ft) {
		for (DocumentClass dc:documentClasses) {
			for (FormType dcft:dc.getNonDeletedFormTypes()) {
				if (dcft==ft) {
					return dc;
				}
			}
		}
		return null;
	}
	
	public static SamplePage getSamplePage(DocumentClass dc, Zone zone) {
		for (FormType ft:dc.getNonDeletedFormTypes()) {
			for (SamplePage sp:ft.getSamplePages()) {
				if (zone instanceof IndexZone) {
					for (IndexZone iz:sp.getIndexZones()) {
						if (zone == iz) {
							return sp;
						}
					}
				} else if (zone instanceof IndexZoneCluster) {
					for (IndexZoneCluster cluster:sp.getIndexZoneClusters()) {
						if (zone == cluster) {
							return sp;
						}
					}
				}
			}
		}
		return null;
	}

}
