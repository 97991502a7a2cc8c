/*
 * Builds a Job from an exported batch-class XML document, and also holds this batch definition's
 * identity, priority and service connection settings. populate() parses the XML and first collects
 * every FieldType into a map keyed by name. It then walks the batch field definitions, folder
 * classes and document classes, and parseField builds each index field whose type is looked up in
 * that map. Default values pass through CyvarenDefaultValuesMapper.convertDynaField. set() copies
 * parsed attributes into this object's public fields by reflection, so populate changes this
 * instance as well as returning a new Job. Name should be set before populate, because it becomes
 * the Job name.
 */
package scanclient.interop.cyvaren;

import java.io.Serializable;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import scanclient.interop.JobInterop;
import scanclient.model.Job;
import scanclient.model.Unique;
import scanclient.model.index.BatchClass;
import scanclient.model.index.DocumentClass;
import scanclient.model.index.FieldType;
import scanclient.model.index.FolderClass;
import scanclient.model.index.FormType;
import scanclient.model.index.IndexZone;
import scanclient.model.index.SamplePage;

/**
 * Cyvaren batch class that can turn its exported XML into a Job. set() finds public fields by name
 * through reflection, so renaming BatchClassID, Priority or Description changes what populate()
 * fills.
 */
public class CyvarenBatch implements JobInterop, Unique, Serializable {
	private static Logger logger = Logger.getLogger("cyvaren.interop");

	public String ID;
	/**
	 * Returned by getReleaseId until setReleaseId replaces it.
	 */
	public String releaseId = "CYVAREN";
	public long BatchClassID;
	public String Name;
	public String LastPublishedDate;
	public String Description;
	/**
	 * Stays 5 when the export's Priority attribute is empty, because set() returns without writing
	 * on an empty value.
	 */
	public int Priority = 5;
	
	protected String serviceURL = "";
	protected String serviceUser = "";
	protected String servicePass = "";
	protected String serviceVendorId = "";
	protected String cyvarenBatchClassName = "";

	/**
	 * Numeric identity returned by getId for Unique; separate from the string ID field.
	 */
	protected long id = 0;
	@Override
	public long getId() {
		return id;
	}
	
	public void setId(long id) {
		this.id = id;
	}
	
	public CyvarenBatch() {
	}

	/**
	 * getField only finds public fields by exact name, so a misspelled name throws
	 * NoSuchFieldException even when the value is empty. A null or empty value leaves the field
	 * unchanged. int and long fields are parsed, so a value like "abc" throws
	 * NumberFormatException. Any other field type gets the raw string.
	 */
	public void set(String name, String value) throws Exception {
		Field f = CyvarenBatch.class.getField(name);
		if (value == null || value.length() == 0) {
			return;
		}

		if (f.getType().equals(int.class)) {
			f.set(this, Integer.parseInt(value));
			return;
		}

		if (f.getType().equals(long.class)) {
			f.set(this, Long.parseLong(value));
			return;
		}

		f.set(this, value);
	}

	/**
	 * Maps the SqlType code to a client data type and length; SqlType must be present and numeric,
	 * or NumberFormatException leaves populate. Example: SqlType 5 gives INTEGER with length 5,
	 * and SqlType 12 with Width 40 gives CHAR with length 40. A code outside the switch keeps
	 * FieldType's own default type.
	 */
	private FieldType parseFieldType(Element e) {
		FieldType ft = new FieldType();
		ft.setName(e.getAttribute("Name"));

		int sqlType = Integer.parseInt(e.getAttribute("SqlType"));
		int width = 0;
		// DOM getAttribute returns "" for an absent attribute, so parseInt throws and width stays
		// 0. Only CHAR and VARCHAR use it.
		try {
			width = Integer.parseInt(e.getAttribute("Width"));
		} catch (Exception ex) { /* just ignore - not set, will take default */
		}
		try {
			Integer.parseInt(e.getAttribute("Scale"));
		} catch (Exception ex) { /* just ignore - not set, will take default */
		}

		switch (sqlType) {
		case 1: // CHAR
		case 12: // VARCHAR
			ft.setDataType(FieldType.FieldDataType.CHAR);
			ft.setLength(width);
			break;
		case 2: // NUMERIC
		case 3: // DECIMAL
			ft.setDataType(FieldType.FieldDataType.DOUBLE);
			break;
		case 4: // INTEGER
			ft.setDataType(FieldType.FieldDataType.INTEGER);
			ft.setLength(10);
			break;
		case 5: // SMALLINT
			ft.setDataType(FieldType.FieldDataType.INTEGER);
			ft.setLength(5);
			break;
		case 6: // FLOAT
			ft.setDataType(FieldType.FieldDataType.DOUBLE);
			ft.setLength(15);
			break;
		case 7: // REAL
			ft.setDataType(FieldType.FieldDataType.DOUBLE);
			ft.setLength(7);
			break;
		case 8: // DOUBLE
			ft.setDataType(FieldType.FieldDataType.DOUBLE);
			ft.setLength(15);
			break;
		case 9: // DATE
			ft.setDataType(FieldType.FieldDataType.DATETIME);
			break;
		case 10: // TIME
			ft.setDataType(FieldType.FieldDataType.TIME);
			break;
		}

		// A list type has two columns, Value and Description, and each Value's Text fills both. If
		// the Values child is absent, item(0) is null and the call below throws
		// NullPointerException.
		if (e.getAttribute("EnableValues").equals("1")) {
			ft.enableList(Arrays.asList("Value", "Description"));
			NodeList nl = ((Element) e.getElementsByTagName("Values").item(0))
					.getElementsByTagName("Value");
			for (int i = 0; i < nl.getLength(); i++) {
				String v = ((Element) nl.item(i)).getAttribute("Text");
				ft.addValue(Arrays.asList(v, v));
			}
			// Both flags are true only for the exact attribute value "1".
			ft.setStrict(e.getAttribute("ForceMatch").equals("1"));
			ft.setCaseSensitive(e.getAttribute("ForceMatchCaseSensitive")
					.equals("1"));
		}

		return ft;
	}

	/**
	 * Follows the first match of each tag, and getElementsByTagName searches all descendants, not
	 * only direct children. A missing tag yields null, either through the caught exception or
	 * through casting a null item. With no tags it returns the root.
	 */
	private Element getNestedElement(Document doc, String... tags) {
		try {
			Element ret = doc.getDocumentElement();
			for (String t : tags) {
				ret = (Element) ret.getElementsByTagName(t).item(0);
			}
			return ret;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Descends through every tag except the last by first match, then returns all descendants
	 * carrying the last tag. A missing step gives an empty array rather than null, so the loops in
	 * populate just do nothing.
	 */
	private Element[] getNestedElements(Element el, String... list) {
		try {
			Element ret = el;
			for (int j = 0; j < list.length - 1; j++) {
				ret = (Element) ret.getElementsByTagName(list[j]).item(0);
			}

			NodeList nl = ret.getElementsByTagName(list[list.length - 1]);
			Element[] elements = new Element[nl.getLength()];
			for (int i = 0; i < nl.getLength(); i++) {
				elements[i] = (Element) nl.item(i);
			}
			return elements;
		} catch (Exception e) {
			return new Element[0];
		}
	}

	/**
	 * The result is not null-checked, so a document without BatchClasses/BatchClass makes populate
	 * throw NullPointerException. An element that lacks the attribute yields "".
	 */
	private String getValue(Document doc, String name, String[] tags) {
		Element n = getNestedElement(doc, tags);
		return n.getAttribute(name);
	}

	/**
	 * Each boolean flag is set only when its attribute is exactly "1", so an absent attribute
	 * means false.
	 */
	private scanclient.model.index.Field parseField(Element e) {
		scanclient.model.index.Field res = new scanclient.model.index.Field();
		res.setName(e.getAttribute("Name"));
		res.setDisplayLabel(e.getAttribute("DisplayLabel"));
		res.setHidden(e.getAttribute("Hidden").equals("1"));
		res.setRequired(e.getAttribute("Required").equals("1"));
		res.setDoubleInput(e.getAttribute("Verify").equals("1"));
		res.setSticky(e.getAttribute("Sticky").equals("1"));

		// DefaultValMacro takes precedence over DefaultValue. A non-empty result is rewritten, for
		// example "{Batch ID}" becomes "${BatchID}".
		String defVal = e.getAttribute("DefaultValMacro");
		if (defVal == null || defVal.length() == 0)
			defVal = e.getAttribute("DefaultValue");
		if (defVal != null && defVal.length() > 0)
			defVal = CyvarenDefaultValuesMapper.convertDynaField(defVal);
		res.setDefaultValue(defVal);

		return res;
	}

	/**
	 * Create a Job from Cyvaren Export document
	 * 
	 */
	public Job populate(String xmlDoc, String dfltSamplePageUrl) throws Exception {
		// Besides building the Job, this overwrites cyvarenBatchClassName, BatchClassID, Priority
		// and Description on this object.
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities of the imported document
		docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		docBuilderFactory.setXIncludeAware(false);
		docBuilderFactory.setExpandEntityReferences(false);
		DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
		// Malformed XML throws a SAX exception out of populate before the Job is created.
		Document doc = docBuilder.parse(new InputSource(new StringReader(xmlDoc)));

		Job res = new Job();

		// The Job name comes from this object's Name, not from the XML, and is also stored as the
		// batch class name.
		setCyvarenBatchClassName(getName()); // this is name in cyvaren
		res.setName(getCyvarenBatchClassName());
		res.setDescription(getValue(doc, "Description", new String[] {
				"BatchClasses", "BatchClass" }));
		res.setSupportEDocs(getValue(doc, "SupportsNonImageFiles",
				new String[] { "BatchClasses", "BatchClass" }).equals("1"));
		res.setPdfsAsImages(getValue(doc, "PdfAsImage",
				new String[] { "BatchClasses", "BatchClass" }).equals("1"));
		res.setBatchNaming("$CurrentDate $CurrentTime");

		HashMap<String, FieldType> typeList = new HashMap<String, FieldType>();

		// Types must be collected before any field definition, because every field resolves its
		// type from this map by FieldTypeName. A repeated type name replaces the earlier entry.
		Element ftNode = getNestedElement(doc, "FieldTypes");
		if (ftNode != null) {
			NodeList nl = ftNode.getElementsByTagName("FieldType");
			for (int i = 0; i < nl.getLength(); i++) {
				FieldType ft = parseFieldType((Element) nl.item(i));
				typeList.put(ft.getName(), ft);
			}
		}

		set("BatchClassID", getValue(doc, "BatchClassID", new String[] { "BatchClasses", "BatchClass" }));
		set("Priority", getValue(doc, "Priority", new String[] { "BatchClasses", "BatchClass" }));
		set("Description", res.getDescription());

		// Importing Index Fields/BatchIndexClass
		Element ifdNode = getNestedElement(doc, "BatchClasses", "BatchClass", "BatchFieldDefinitions");
		if (ifdNode != null) {
			BatchClass bc = new BatchClass();
			bc.setName(getName() + " - default index class");
			bc.setDescription("This is a default index class for the Batch level");
			NodeList nl = ifdNode.getElementsByTagName("BatchFieldDefinition");
			for (int i = 0; i < nl.getLength(); i++) {
				Element e = (Element) nl.item(i);
				// An unknown FieldTypeName leaves the field with a null type. Column indexes 0 and
				// 1 match the Value/Description order set in parseFieldType.
				FieldType ft = typeList.get(e.getAttribute("FieldTypeName"));
				
				scanclient.model.index.Field f = parseField(e);
				f.setType(ft);
				if (ft != null && ft.isList()) {
					f.setValueColIdx(0);
					f.setDescrColIdx(1);
				}
				
				bc.addField(f);
			}
			// The batch index class is attached only when at least one BatchFieldDefinition was
			// found.
			if (bc.getFieldCount() > 0)
				res.setBatchIndexClass(bc);
		}

		// Importing Folder classes
		for (Element n : getNestedElements(doc.getDocumentElement(), "FolderClasses", "FolderClass")) {
			FolderClass fc = new FolderClass();
			fc.setName(n.getAttribute("Name"));
			fc.setDescription(n.getAttribute("Description"));
			for (Element f : getNestedElements(n, "IndexFieldDefinitions", "IndexFieldDefinition")) {
				FieldType ft = typeList.get(f.getAttribute("FieldTypeName"));
				scanclient.model.index.Field fld = parseField(f);
				fld.setType(ft);
				if (ft != null && ft.isList()) {
					fld.setValueColIdx(0);
					fld.setDescrColIdx(1);
				}
				
				fc.addField(fld);
			}
			res.getFolderClasses().add(fc);
		}
		// The folder level is enabled only when the export held at least one folder class.
		res.setUseFolderLevel(res.getFolderClasses().size() > 0);

		// Importing Document classes
		for (Element e : getNestedElements(doc.getDocumentElement(), "DocumentClasses", "DocumentClass")) {
			DocumentClass dc = new DocumentClass();
			dc.setName(e.getAttribute("Name"));
			dc.setDescription(e.getAttribute("Description"));
			
			// Scoped to one document class, so index zones resolve field names only within it; a
			// repeated field name keeps the last field.
			HashMap<String, scanclient.model.index.Field> nameToField = new HashMap<String, scanclient.model.index.Field>();
			
			for (Element f : getNestedElements(e, "IndexFieldDefinitions", "IndexFieldDefinition")) {
				FieldType ft = typeList.get(f.getAttribute("FieldTypeName"));
				scanclient.model.index.Field fld = parseField(f);
				fld.setType(ft);
				if (ft != null && ft.isList()) {
					fld.setValueColIdx(0);
					fld.setDescrColIdx(1);
				}
				
				nameToField.put(fld.getName(), fld);
				dc.addField(fld);
			}
			
			for (Element t : getNestedElements(e, "FormTypes", "FormType")) {
				FormType ft = new FormType(t.getAttribute("Name"), t.getAttribute("Description"));
				dc.addFormType(ft);
				
				for (Element iz : getNestedElements(t, "IndexZones", "IndexZone")) {
					IndexZone fz = new IndexZone();
					// An IndexFieldDefinitionName that is not in this class gives a zone whose
					// field is null.
					scanclient.model.index.Field fd = nameToField.get(iz.getAttribute("IndexFieldDefinitionName"));
					fz.setField(fd);
					// PageNumber is 1-based, and the sample pages are padded with default pages up
					// to it. Example: with no pages and PageNumber 3, three pages are added and
					// the zone goes on index 2. PageNumber 0 makes get(-1) throw, and an absent
					// PageNumber throws NumberFormatException.
					int idx = Integer.parseInt(iz.getAttribute("PageNumber"));
					if (ft.getSamplePages().size() < idx) {
						for (int i = ft.getSamplePages().size() ; i < idx ; i++) {
							SamplePage page = new SamplePage(dfltSamplePageUrl);
							ft.addSamplePage(page);
						}
					}
					
					SamplePage page = ft.getSamplePages().get(idx - 1);
					page.addIndexZone(fz);
					
					String profileName = iz.getAttribute("RecognitionProfileName");
					if (!profileName.equals("Cyvaren Manual")) {
					}
				}
			}
			
			res.getDocumentClasses().add(dc);
		}

		return res;
	}
	
	@Override
	public String getJobXtraDescr() {
		return "";
	}

	@Override
	public String getReleaseId() {
		return releaseId;
	}

	@Override
	public void setReleaseId(String releaseId) {
		this.releaseId = releaseId;
	}

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public long getBatchClassID() {
		return BatchClassID;
	}

	public void setBatchClassID(long batchClassID) {
		BatchClassID = batchClassID;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getLastPublishedDate() {
		return LastPublishedDate;
	}

	public void setLastPublishedDate(String lastPublishedDate) {
		LastPublishedDate = lastPublishedDate;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public int getPriority() {
		return Priority;
	}

	public void setPriority(int priority) {
		Priority = priority;
	}

	public String getServiceURL() {
		return serviceURL;
	}

	public void setServiceURL(String serviceURL) {
		this.serviceURL = serviceURL;
	}

	public String getServiceUser() {
		return serviceUser;
	}

	public void setServiceUser(String serviceUser) {
		this.serviceUser = serviceUser;
	}

	public String getServicePass() {
		return servicePass;
	}

	public void setServicePass(String servicePass) {
		this.servicePass = servicePass;
	}

	public String getServiceVendorId() {
		return serviceVendorId;
	}

	public void setServiceVendorId(String serviceVendorId) {
		this.serviceVendorId = serviceVendorId;
	}

	public String getCyvarenBatchClassName() {
		return cyvarenBatchClassName;
	}

	public void setCyvarenBatchClassName(String cyvarenBatchClassName) {
		this.cyvarenBatchClassName = cyvarenBatchClassName;
	}

}
