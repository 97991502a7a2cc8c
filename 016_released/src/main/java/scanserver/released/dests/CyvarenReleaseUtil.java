/*
 * Turns a scanned batch tree into an XML import-session string and lists the image files of its
 * pages. toXml writes ImportSession, Batches and a single Batch element with batch class, priority
 * and batch fields. It then hands the batch to addFolders or addDocs depending on the batch's
 * first child. addFolders calls addDocs for each non-empty folder, and addDocs calls addPages for
 * each non-empty document, so the XML nesting mirrors the tree. The finished DOM is serialized,
 * indented, into a UTF-8 string.
 */
package scanserver.released.dests;

import java.beans.XMLDecoder;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import scanclient.interop.JobInterop;
import scanclient.interop.cyvaren.CyvarenBatch;
import scanclient.model.Batch;
import scanclient.model.Folder;
import scanclient.model.Job;
import scanclient.model.Page;
import scanclient.model.WNode;
import scanclient.model.index.Field;
import scanclient.util.StringUtils;

import daltetec.model.release.ReleaseStatusCallback;

public class CyvarenReleaseUtil {
	
	public static void releaseBatch(Batch batchModel, ReleaseStatusCallback callback) throws Exception {
		return;
	}
	
	/**
	 * Walks the whole tree in postorder and keeps only Page nodes, so pages come out in
	 * left-to-right tree order and every folder and document node is skipped. A batch without
	 * pages yields an empty list.
	 */
	public static ArrayList<String> getImageFileNames(Batch batchModel) {
		ArrayList<String> fileNames = new ArrayList<String>();
		Enumeration enumeration = batchModel.postorderEnumeration();
		while (enumeration.hasMoreElements()) {
			Object node = enumeration.nextElement();
			if (node instanceof Page) {
				Page page = (Page)node;
				fileNames.add(page.getFullPath());
			}
		}
		return fileNames;
	}
	
	public static String toXml(Batch batchModel) throws ParserConfigurationException, TransformerConfigurationException, TransformerException, UnsupportedEncodingException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance(); 
		DocumentBuilder parser = factory.newDocumentBuilder();
		Document doc = parser.newDocument();

		Element sess = doc.createElement("ImportSession");
		sess.setAttribute("DeleteBatchOnError", "0");
		doc.appendChild(sess);

		Element batches = doc.createElement("Batches");
		sess.appendChild(batches);

		Element batch = doc.createElement("Batch");
		batch.setAttribute("Name", batchModel.getName());
		batch.setAttribute("Description", batchModel.getDescription());
		// The job name is the default batch class; it is replaced only when the job's interop
		// object is a CyvarenBatch.
		String batchClassName = batchModel.getJob().getName();
		// The job's name is the batch class unless its interop object is a CyvarenBatch; a null
		// interop keeps the job name.
		JobInterop jobInterop = batchModel.getJob().getJobInterop();
		if (jobInterop != null) {
			if (jobInterop instanceof CyvarenBatch) {
				batchClassName = ((CyvarenBatch)jobInterop).getCyvarenBatchClassName();
			}
		}
		batch.setAttribute("BatchClassName", batchClassName);		
		// Every batch is written with the fixed priority "5".
		batch.setAttribute("Priority", "5");
		batches.appendChild(batch);

		Element batchFields = doc.createElement("BatchFields");
		batch.appendChild(batchFields);

		for (Field indexField : batchModel.getIndexClass().getFields()) {
			Element field = doc.createElement("BatchField");
			// A field's Cyvaren name wins unless it is null or empty; for example a field named
			// "Invoice" with Cyvaren name "" is written as Name="Invoice".
			String fieldName = StringUtils.nullOrEmpty(indexField.getCyvarenName())? indexField.getName() : indexField.getCyvarenName(); 
			field.setAttribute("Name", fieldName);
			field.setAttribute("Value", batchModel.getFieldValue(indexField));
			batchFields.appendChild(field);
		}
		// Only the first child is inspected, so all children must be of the same kind. addFolders
		// and addDocs cast each child, and a mixed child raises ClassCastException. A batch with
		// no children gets BatchFields but no Folders or Documents element.
		if (batchModel.getChildCount() > 0) {
			if (batchModel.getFirstChild() instanceof Folder) {
				addFolders(doc, batch, batchModel);
			} else {
				addDocs(doc, batch, batchModel);
			}
		}
		
		TransformerFactory tranFactory = TransformerFactory.newInstance(); 
		Transformer transformer = tranFactory.newTransformer(); 
		transformer.setOutputProperty(OutputKeys.METHOD, "xml"); 
		transformer.setOutputProperty(OutputKeys.INDENT, "yes"); 
		transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, "1"); 
		transformer.setOutputProperty(OutputKeys.STANDALONE, "yes"); 
		// This key is specific to the Apache-derived transformer; it makes INDENT use two spaces
		// per level, and other transformers may ignore it.
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
		Source src = new DOMSource(doc); 
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		Result dest = new StreamResult(bos); 
		transformer.transform(src, dest); 
		// The bytes are decoded as UTF-8 to match the transformer's default output encoding for
		// the xml method.
		return bos.toString("UTF-8");
	}
	
	/**
	 * Emits one Folder per child that has children; empty folders are dropped entirely.
	 * FolderClassName is set only when the folder has an index class, but an IndexFields element
	 * is always written, even if it stays empty.
	 */
	private static void addFolders(Document doc, Element elem, WNode node) {
		Element folders = doc.createElement("Folders");
		elem.appendChild(folders);
		for (int i = 0; i < node.getChildCount(); i++) {
			Folder sourceFolder = (Folder)node.getChildAt(i);
			if (sourceFolder.getChildCount() == 0) {
				continue;
			}
			Element folder = doc.createElement("Folder");
			if (sourceFolder.getIndexClass() != null) {
				folder.setAttribute("FolderClassName", sourceFolder.getIndexClass().getName());
			}
			Element indexFields = doc.createElement("IndexFields");
			folder.appendChild(indexFields);
			if (sourceFolder.getIndexClass() != null) {
				for (Field indexField : sourceFolder.getIndexClass().getFields()) {
					Element field = doc.createElement("IndexField");
					String fieldName = StringUtils.nullOrEmpty(indexField.getCyvarenName())? indexField.getName() : indexField.getCyvarenName();
					field.setAttribute("Name", fieldName);
					field.setAttribute("Value", sourceFolder.getFieldValue(indexField));
					indexFields.appendChild(field);
				}
			}
			folders.appendChild(folder);
			if (sourceFolder.getChildCount() > 0) {
				addDocs(doc, folder, sourceFolder);
			}
		}
	}
	
	/**
	 * Builds the Documents section from every child of the node, which must each be a scanclient
	 * Document. Documents without pages are left out. FormTypeName is written only when a form
	 * type is set, and IndexFields is always present.
	 */
	private static void addDocs(Document doc, Element elem, WNode node) {
		Element documents = doc.createElement("Documents");
		elem.appendChild(documents);
		for (int i = 0; i < node.getChildCount(); i++) {
			scanclient.model.Document sourceDoc = (scanclient.model.Document)node.getChildAt(i);
			if (sourceDoc.getChildCount() == 0) {
				continue;
			}
			Element document  = doc.createElement("Document");
			if (sourceDoc.getFormType() != null) {
				document.setAttribute("FormTypeName", sourceDoc.getFormType().getName());
			}
			Element indexFields = doc.createElement("IndexFields");
			document.appendChild(indexFields);
			if (sourceDoc.getIndexClass() != null) {
				for (Field indexField : sourceDoc.getIndexClass().getFields()) {
					Element field = doc.createElement("IndexField");
					String fieldName = StringUtils.nullOrEmpty(indexField.getCyvarenName())? indexField.getName() : indexField.getCyvarenName();
					field.setAttribute("Name", fieldName);
					field.setAttribute("Value", sourceDoc.getFieldValue(indexField));
					indexFields.appendChild(field);
				}
			}
			documents.appendChild(document);
			if (sourceDoc.getChildCount() > 0) {
				addPages(doc, document, sourceDoc);
			}
		}
	}

	/**
	 * Writes one Page element per child, and every child must be a Page. ImportFileName takes the
	 * page's file name and OriginalFileName its source name.
	 */
	private static void addPages(Document doc, Element elem, WNode node) {
		Element pages = doc.createElement("Pages");
		elem.appendChild(pages);
		for (int i = 0; i < node.getChildCount(); i++) {
			Page sourcePage = (Page)node.getChildAt(i);
			Element page = doc.createElement("Page");
			page.setAttribute("ImportFileName", sourcePage.getFileName());
			page.setAttribute("OriginalFileName", sourcePage.getSourceName());
			pages.appendChild(page);
		}		
	}
	
	public static void main(String[] args) throws Exception {
		return;
	}
	
	/**
	 * Reads a serialized Job with XMLDecoder from a fixed file. Any failure, whether a missing
	 * file, bad XML or a wrong type, prints the stack trace and returns null.
	 */
	private static Job loadJob() {
		File file = new File("C:\\Users\\jdoe\\.scanclient\\spool\\Jobs\\Simple batch.job.xml");
		try {
			FileInputStream fis = new FileInputStream(file);
			XMLDecoder xd = new XMLDecoder(fis);
			Job job = (Job)xd.readObject();
			xd.close();
			return job;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
}
