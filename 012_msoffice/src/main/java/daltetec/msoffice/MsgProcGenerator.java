/*
 * Turns a mail message file into paginated Word documents and hands them out as DocumentProcessor
 * instances. The constructor loads the message once; each request with a PaginationOptions value
 * saves the message as MHTML into memory, loads that as an Aspose.Words Document, and sets the
 * paper size and orientation of every section. Documents are cached per options value, so equal
 * options get the same Document back, wrapped in a new MSWordProcessor each time. A null options
 * value is rejected.
 */
package daltetec.msoffice;

import com.aspose.email.MapiMessage;
import com.aspose.email.MhtSaveOptions;
import com.aspose.email.SaveOptions;
import com.aspose.words.Document;
import com.aspose.words.LoadOptions;
import com.aspose.words.PageSetup;
import com.aspose.words.Section;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

class MsgProcGenerator implements ContentGenerator {

    private static final Logger LOG;

    // message texts, kept encoded in the class file
    private static final String[] STRINGS = new String[2];

    static {
        // Fills STRINGS from index 0.
        decodeStrings("", 35, 0);
        LOG = LogManager.getLogger(MsgProcGenerator.class);
    }

    private File _file;
    Map<PaginationOptions, Document> _paginations = new HashMap<>();
    private MapiMessage _msg;

    /**
     * Decodes the length-prefixed, XOR-masked chunks of {@code packed} into STRINGS,
     * starting at {@code index}; returns the index after the last decoded string.
     */
    private static int decodeStrings(String packed, int firstLength, int index) {
        int length = firstLength;
        int pos = 0;
        while (true) {
            char[] chars = packed.substring(pos, pos + length).toCharArray();
            for (int k = 0; k < chars.length; k++)
                chars[k] = (char) (chars[k] ^ mask(k));
            STRINGS[index++] = new String(chars).intern();
            pos += length;
            if (pos >= packed.length())
                return index;
            length = packed.charAt(pos);
            pos++;
        }
    }

    private static int mask(int k) {
        switch (k % 7) {
            case 0:
                return 68;
            case 1:
                return 78;
            case 2:
                return 104;
            case 3:
                return 52;
            case 4:
                return 64;
            case 5:
                return 62;
            default:
                return 31;
        }
    }

    public MsgProcGenerator(File file) throws DocumentProcessingException {
        _file = file;
        // The message is parsed here, once, and reused for every pagination.
        _msg = MapiMessage.fromFile(_file.getAbsolutePath());
    }

    @Override
    public DocumentProcessor getDocumentProcessor(PaginationOptions opts) throws DocumentProcessingException {
        Document resDoc = getDocument(opts);
        // The processor receives an already loaded Document, so its page count comes from this
        // pagination.
        return new MSWordProcessor(resDoc);
    }

    private Document getDocument(PaginationOptions opts) throws DocumentProcessingException {
        if(opts == null)
            throw new DocumentProcessingException(STRINGS[1]);
        Document res = _paginations.get(opts);
        // Only a miss pays for the conversion, and the result is cached under the caller's options
        // object.
        if(res == null) {
            res = toDoc(_msg, opts);
            _paginations.put(opts, res);
        }
        return res;
    }

    private static Document toDoc(MapiMessage msg, PaginationOptions opts) throws DocumentProcessingException {
        MhtSaveOptions saveOptions = SaveOptions.getDefaultMhtml();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        // The whole MHTML form is buffered in memory before Words reads it back.
        msg.save(bos, saveOptions);
        LoadOptions loadOptions = new LoadOptions();
        loadOptions.setLoadFormat(51);
        Document res = null;
        try{
            res = new Document(new ByteArrayInputStream(bos.toByteArray()), loadOptions);
        } catch (Exception e) {
            throw new DocumentProcessingException(STRINGS[0], e);
        }

        applyOptions(res, opts);
        return res;
    }

    private static void applyOptions(Document res, PaginationOptions opts) {
        // Every section gets the same paper size and orientation, so all pages share one layout.
        for (Iterator<?> it = res.getSections().iterator(); it.hasNext();) {
            Section section = (Section) it.next();
            PageSetup pageSetup = section.getPageSetup();
            pageSetup.setPaperSize(WordsUtils.toPaperSize(opts.getPageSize()));
            pageSetup.setOrientation(WordsUtils.toOrientation(opts.getOrientation()));
        }
    }

}
