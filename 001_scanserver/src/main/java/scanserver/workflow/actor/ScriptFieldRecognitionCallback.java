/*
 * Handles the end of recognition for one index field on a document. The handler clears the field's
 * earlier index data and mirrors the document, the field and every extraction result into the TC
 * object model. When a result was accepted, it records that result on the document through the
 * outer ExtractionActor. It then passes everything to a script function. The debug format and the
 * function's name are taken from the messages table, which is set up when the class loads.
 */
package scanserver.workflow.actor;

import com.miriria.tc.model.object.IDocument;
import com.miriria.tc.model.object.IExtractionData;
import com.miriria.tc.model.object.IField;

import java.util.ArrayList;
import java.util.List;

import scanclient.model.Document;
import scanclient.model.ExtractionData;
import scanclient.model.index.Field;
import scanclient.model.index.IndexFieldRecognitionCallback;
import scanclient.tc.model.objectimpl.TCContext;

import daltetec.scripting.FunctionNotDefinedException;
import daltetec.scripting.ScriptExecutor;
import daltetec.scripting.ScriptingException;

/**
 * An {@link scanclient.model.index.IndexFieldRecognitionCallback IndexFieldRecognitionCallback} which stores the
 * selected extraction data of a field and passes all extracted data of that field to a script function.
 */
class ScriptFieldRecognitionCallback implements IndexFieldRecognitionCallback {
	
	ScriptFieldRecognitionCallback(ExtractionActor outer, TCContext  context, ScriptExecutor scriptExecutor) {
		this.extractionActor = outer;
		this.tcContext = context;
		this.scriptExecutor = scriptExecutor;
	}

	/**
	 * Set once by the static block below; index 1 is a debug format that takes four arguments, and
	 * index 0 is the name of the script function to call.
	 */
	private static final String[] messages;

	static {
		String[] decoded = new String[2];
		int count = 0;
		String encoded = "";
		int length = "".length();
		char chunkLength = '\u0018';
		int offset = -1;
		while (true) {
			offset++;
			String value = decode(219, preDecode(encoded.substring(offset, offset + chunkLength)));
			decoded[count++] = value;
			if ((offset += chunkLength) >= length) {
				break;
			}
			chunkLength = encoded.charAt(offset);
		}
		messages = decoded;
	}
	
	private final TCContext tcContext;
	private final ScriptExecutor scriptExecutor;
	final ExtractionActor extractionActor;

	@Override
	public void indexFieldRecognitionCompleted(Document document, Field field, List<ExtractionData> extractionData, ExtractionData acceptedExtractionData) throws ScriptingException {
		if (ExtractionActor.getLogger().isDebugEnabled()) {
			ExtractionActor.getLogger().debug(String.format(
					messages[1], document.getId(), field.getName(), extractionData.size(), acceptedExtractionData));
		}
		// Cleared before anything is rebuilt, so data from an earlier pass over this field is gone
		// even when no result is accepted.
		document.clearIndexDataForField(field);
		// The node is cast to IDocument, so the context must map a document to a document node.
		IDocument tcDoc = (IDocument) tcContext.getTCNode(document);
		IField tcField = tcDoc.getField(field.getName());
		// Sized to the source list, which is mirrored one to one and in the same order.
		List<IExtractionData> tcExtractionData = new ArrayList<IExtractionData>(extractionData.size());
		IExtractionData tcAcceptedExtractionData = null;
		for (ExtractionData ed: extractionData) {
			IExtractionData currentTcExtractionData = tcContext.newTCExtractionData(ed);
			// Compared by reference: the accepted result must be the very object in the list,
			// otherwise the script receives null as its accepted value.
			if (ed == acceptedExtractionData) {
				tcAcceptedExtractionData = currentTcExtractionData;
			}
			tcExtractionData.add(currentTcExtractionData);
		}
		// With no accepted result the field stays cleared, but the script is still called with the
		// full list.
		if (acceptedExtractionData != null)
			ExtractionActor.updateFieldData(extractionActor, document, field, extractionData, acceptedExtractionData);
		// Only a missing function is ignored; any other scripting failure reaches the caller.
		try {
			scriptExecutor.callFunction(messages[0], tcDoc, tcField, tcExtractionData, tcAcceptedExtractionData);
		} catch (FunctionNotDefinedException fnde) {
			// the script function is optional
		}		
	}

	// First step of decoding an encoded string constant.
	private static char[] preDecode(String encoded) {
		char[] chars = encoded.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x29;
		}
		return chars;
	}

	// Decodes the characters of a string constant with the given key.
	private static String decode(int key, char[] chars) {
		int length = chars.length;
		char[] buffer = chars;
		int keyCopy = key;
		int index = 0;
		while (true) {
			int remaining = length;
			char[] unusedBuffer = buffer;
			int unusedKey = keyCopy;
			length = remaining;
			if (remaining <= index) {
				return new String(buffer).intern();
			}
			char[] target = buffer;
			int currentKey = keyCopy;
			int position = index;
			char c = target[position];
			int mask;
			switch (index % 7) {
				case 0:
					mask = 61;
					break;
				case 1:
					mask = 227;
					break;
				case 2:
					mask = 3;
					break;
				case 3:
					mask = 62;
					break;
				case 4:
					mask = 113;
					break;
				case 5:
					mask = 6;
					break;
				default:
					mask = 41;
					break;
			}
			target[position] = (char) (c ^ (currentKey ^ mask));
			index++;
		}
	}
}
