/*
 * Turns an email message into Word documents that can be paginated, then wraps them in
 * MSWordProcessor. The constructor loads the message once. Each distinct PaginationOptions value
 * is converted on first request: the message is saved as MHTML in memory, loaded as a Words
 * Document, and every section gets the requested paper size and orientation. The converted
 * Document is kept in _paginations, so later requests with equal options reuse it.
 */
package daltetec.msoffice;

import com.aspose.email.EmlSaveOptions;
import com.aspose.email.MailMessage;
import com.aspose.email.MhtSaveOptions;
import com.aspose.words.Document;
import com.aspose.words.LoadOptions;
import com.aspose.words.Section;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

class EmlProcGenerator implements ContentGenerator {
	private static final Logger LOG = LogManager.getLogger(EmlProcGenerator.class);
	private File _file;
	/**
	 * Keyed by PaginationOptions equality, so all processors made for equal options share one
	 * Document instance.
	 */
	Map<PaginationOptions, Document> _paginations = new HashMap<>();
	private MailMessage _msg;

	private static final String[] MESSAGES;

	static {
		List<String> messages = new ArrayList<>();
		unpack("", 32, new int[] { 55, 23, 125, 74, 126, 100, 92 }, messages);
		MESSAGES = messages.toArray(new String[0]);
	}

	// Decodes a table of length-prefixed strings whose chars are XOR'd with a rotating key.
	private static void unpack(String packed, int firstLength, int[] key, List<String> out) {
		int len = firstLength;
		int pos = 0;
		while (true) {
			char[] cs = packed.substring(pos, pos + len).toCharArray();
			for (int j = 0; j < cs.length; j++) {
				cs[j] = (char) (cs[j] ^ key[j % key.length]);
			}
			out.add(new String(cs).intern());
			pos += len;
			if (pos >= packed.length()) {
				return;
			}
			len = packed.charAt(pos);
			pos++;
		}
	}
	
	public EmlProcGenerator(File f) throws DocumentProcessingException {
		_file = f;
		// The message is loaded right away, so a file that cannot be loaded fails at construction.
		_msg = MailMessage.load(_file.getAbsolutePath());
	}
	@Override
	public DocumentProcessor getDocumentProcessor(PaginationOptions po)
			throws DocumentProcessingException
	{
		Document doc = getDocument(po);
		return new MSWordProcessor(doc);
	}

	private Document getDocument(PaginationOptions po)
			throws DocumentProcessingException
	{
		// This check is what keeps null options out, since HashMap itself would accept a null key.
		if (po == null) {
			throw new DocumentProcessingException(
        		MESSAGES[0]
        	);
		}
		Document r = _paginations.get(po);
		if (r == null) {
			r = toDoc(_msg, po);
			_paginations.put(po, r);
		}
		return r;
	}
	
	private static Document toDoc(MailMessage msg, PaginationOptions po)
		throws DocumentProcessingException
	{
		MhtSaveOptions ev= EmlSaveOptions.getDefaultMhtml();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The MHTML bytes stay in memory and feed the Words loader straight away; failures while
		// saving are not wrapped here.
		msg.save(baos, ev);

		LoadOptions lo = new LoadOptions();
		// MHTML load format
		lo.setLoadFormat(51);
		Document r = null;
		try {
			// Only Document construction is wrapped, so any loading exception becomes a
			// DocumentProcessingException with a fixed message.
			r = new Document(new ByteArrayInputStream(baos.toByteArray()), lo);
		} catch (Exception e) {
        	throw new DocumentProcessingException(
        		MESSAGES[1], e
        	);
		}
		applyOptions(r, po);
		return r;
	}
	
	private static void applyOptions(Document doc, PaginationOptions po) {
		// Every section is updated, so a message whose MHTML yields several sections is laid out
		// the same throughout.
		Iterator<Section> itSections = doc.getSections().iterator();
		while (itSections.hasNext()) {
			Section sect = itSections.next();
			sect.getPageSetup()
				.setPaperSize(WordsUtils.toPaperSize(po.getPageSize()));
			sect.getPageSetup()
				.setOrientation(WordsUtils.toOrientation(po.getOrientation()));
		}
	}
}
