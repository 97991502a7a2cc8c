/*
 * Classifies the pages of every document on a workflow node against the step's classification
 * project, optionally splits documents where the page classes change, then picks form types by
 * matching each document's page-class sequence against the project's grouped documents. workOnNode
 * checks the step configuration, writes the project to an XML file once under a file lock, and
 * passes that file's path to classifyNode. classifyNode sends each page image to
 * DispatcherDelegate.classify and stores the result on the page. getPageClasses then reads those
 * stored class ids back for identification. Log and exception texts come from the strings table,
 * which the static initializer fills.
 */
package scanserver.workflow.actor;

import com.miriria.tc.model.object.INode;
import com.owlike.genson.Genson;
import com.owlike.genson.GensonBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanclient.model.Document;
import scanclient.model.Page;
import scanclient.model.WNode;
import scanclient.model.index.FormType;
import scanclient.tc.model.objectimpl.TCNode;
import scanclient.util.ObjUtils;
import scanclient.util.StringUtils;

import daltetec.cognition.classification.ClassificationResultEntry;
import daltetec.cognition.identification.IdentificationEngine;
import daltetec.cognition.identification.SeparationEngine;
import daltetec.model.cognition.CDocument;
import daltetec.model.cognition.ClassificationProject;
import daltetec.model.workflow.ClassificationStepConfiguration;
import daltetec.model.workflow.StepImpl;
import daltetec.scripting.ScriptExecutor;
import daltetec.util.FileLocking;

import scanserver.dispatcher.core.DispatcherDelegate;
import scanserver.util.hibernate.HbHelpers;

public class ClassificationActor extends AbstractInvokableActor {

    /**
     * Assigned in the static initializer rather than inline.
     */
    private static final Logger logger;
    /**
     * Builds the JSON array of matched association ids that identification stores on each
     * document.
     */
    private static final Genson genson = new GensonBuilder().create();
    /**
     * Filled once by the static initializer and read only by index for log formats, exception
     * messages and the value passed to the superclass.
     */
    private static final String[] strings;

    /**
     * The static initializer has already filled strings by the time any constructor runs, so
     * indexing it here is valid.
     */
    public ClassificationActor(String name) {
        super(name, strings[19]);
    }

    @Override
    protected void workOnNode(com.miriria.workflow.Process p, INode node, ScriptExecutor se) throws Exception {
        // Opened before any node data is read or changed, so the page and form-type updates made
        // below happen inside this transaction.
        startDataTransaction(p);

        if (logger.isDebugEnabled()) {
            logger.debug(String.format(strings[15], p.getNodeId(), p.getCurrentStep().getName()));
        }
        // The cast assumes the current step is a StepImpl whose configuration is a
        // ClassificationStepConfiguration; any other configuration type throws ClassCastException.
        var sc = (ClassificationStepConfiguration)((StepImpl)p.getCurrentStep()).getConfiguration();
        var cp = sc != null ? sc.getClassificationProject() : null;

        // A missing configuration and a configuration without a project both end up here and fail
        // the node.
        if (cp == null) {
            throw new RuntimeException(strings[17]);
        }
        var pt = cp.getTrainingData();

        if (pt == null) {
            throw new RuntimeException(strings[23]);
        }
        var fres = wfEngine.fileResourcesDir();
        // The file name is built from the training data id, version and serialized version, so a
        // new version of the training data gets its own file instead of reusing an old one.
        var fproject = new File(fres, String.format(strings[18], pt.getId(), pt.getVersion(), pt.getSerTrainingDataVersion()));
        var cproj = cp;
        // The lock makes the exists check and the write one step, so concurrent actors don't write
        // the same file twice or read a half-written one; once it exists it is never rewritten.
        FileLocking.execute(fproject, () -> {
            if (!fproject.exists()) {
                ObjUtils.objToXml(HbHelpers.toDTO(cproj), fproject);
                logger.debug(strings[27], fproject.getAbsolutePath());
            }
        });
        logger.debug(strings[20], cp.getId(), fproject.getAbsolutePath());
        classifyNode(node, cp, fproject.getAbsolutePath(), sc);
    }

    private void classifyNode(INode node, ClassificationProject cp, String pathProject, ClassificationStepConfiguration sc) throws Exception {
        // Assumes the node is a TCNode; the documents come from the WNode it wraps.
        WNode wn = ((TCNode)node).getWrappedObject();
        var docs = wn.getDocuments();

        if (logger.isDebugEnabled()) {
            logger.debug(String.format(strings[16], wn.getId(), wn.getClass().getSimpleName(), docs.size()));
        }
        if (docs.isEmpty()) {
            return;
        }
        // The job and batch directory come from the first document only, so every document's page
        // files are looked up in that one batch directory.
        var batch = docs.get(0).getBatch();
        var job = batch.getJob();
        // Covers the non-deleted form types of every document class in the job, keyed by type
        // UUID; Collectors.toMap throws IllegalStateException if two form types share a UUID.
        var formTypesByUuid = job.getDocumentClasses().stream()
                .<FormType>flatMap(dc -> dc.getNonDeletedFormTypes().stream())
                .collect(Collectors.toMap(ft -> ft.getTypeUuid(), ft -> ft));
        var fbatches = wfEngine.batchDir(batch.getId());
        //collect the documents of all existing groups
        var groupDocsExisting = cp.getCGroups().stream().<CDocument>flatMap(g -> g.getDocuments().stream()).collect(Collectors.toList());
        // Reused per document: cleared, seeded with the document itself, then extended with any
        // documents split off from it.
        List<Document> docsForIdent = new ArrayList<>();

        for (int iBatch = 0; iBatch < docs.size(); iBatch++) {
            var doc = docs.get(iBatch);
            docsForIdent.clear();
            docsForIdent.add(doc);
            var pages = doc.getPages();

            if (logger.isDebugEnabled()) {
                logger.debug(String.format(strings[3], doc.getId(), iBatch + 1, docs.size(), doc.getName()));
            }
            // A document with no pages is skipped for classification, separation and
            // identification alike.
            if (pages.isEmpty()) {
                if (logger.isDebugEnabled()) {
                    logger.debug(String.format(strings[14], doc.getId()));
                }
                continue;
            }
            var ft = doc.getFormType();
            if (ft != null) {
                var skipFTs = sc.getClassifyDocuments() == ClassificationStepConfiguration.ClassifyDocuments.DOCUMENTS_WITHOUT_FORM_TYPE;

                if (logger.isDebugEnabled()) {
                    logger.debug(String.format(strings[5],
                            doc.getId(),
                            ft.getName(),
                            ft.getDocClass() != null ? ft.getDocClass().getName() : null,
                            skipFTs ? strings[25] : strings[2]
                    ));
                }
                // In DOCUMENTS_WITHOUT_FORM_TYPE mode a document that already has a form type is
                // skipped entirely, identification included.
                if (skipFTs) {
                    continue;
                }
            }
            var separate = sc.isSeparate();
            var mapPageCls = new HashMap<Page, ClassificationResultEntry>();

            // With NONE, no page is classified, mapPageCls stays empty and separation below sees
            // only FAIL labels.
            if (sc.getClassifyDocuments() != ClassificationStepConfiguration.ClassifyDocuments.NONE) {
                for (int iPage = 0; iPage < pages.size(); iPage++) {
                    var page = pages.get(iPage);
                    
                    if (page.isEDoc() && logger.isDebugEnabled()) {
                        logger.debug(String.format(strings[7], doc.getId(), iPage + 1, pages.size()));
                    }
                    var fpage = new File(fbatches, page.getFileName());
                    var ts = System.currentTimeMillis();
                    // The elapsed time is measured only for the debug message below.
                    var oCres = DispatcherDelegate.classify(fpage, pathProject);
                    var delta = System.currentTimeMillis() - ts;

                    // The fallback applies only when the classifier returned nothing, default
                    // assignment is on and a non-empty default id is set; it is recorded with
                    // confidence 1.0 and matched false.
                    if (!oCres.isPresent() && cp.isAssignDefaultClsId() && !StringUtils.nullOrEmpty(cp.getDefaultClsId())) {
                        oCres = Optional.of(new ClassificationResultEntry(cp.getDefaultClsId(), 1.0, false));
                    }
                    if (oCres.isPresent()) {
                        var cres = oCres.get();

                        page.setPageClassificationData(cres.title, cres.confidence, cres.matched);
                        mapPageCls.put(page, cres);
                    } else {
                        // Pages without a result get empty classification data and stay out of
                        // mapPageCls, which is how separation tells them apart.
                        page.setPageClassificationData("", 0.0, false);
                    }
                    if (logger.isDebugEnabled()) {
                        logger.debug(String.format(strings[8],
                                doc.getId(),
                                iPage + 1, pages.size(),
                                oCres.isPresent() ? oCres.get().matched : false,
                                oCres.isPresent() ? oCres.get().title : strings[4],
                                delta
                        ));
                    }
                }
            } else {
                logger.debug(strings[9]);
            }
            if (separate) {
                if (logger.isDebugEnabled()) {
                    logger.debug(String.format(strings[21], doc.getId()));
                }
                // Builds one label per page in page order, using the FAIL entry's title for pages
                // without a result.
                var labels = pages.stream().<ClassificationResultEntry>map(p -> mapPageCls.containsKey(p) ? mapPageCls.get(p) : ClassificationResultEntry.FAIL).<String>map(r -> r.title).collect(Collectors.toList());
                // Returns the index of each segment's first page; for example [0, 2, 4] over five
                // pages keeps page 0 onward in the original document and splits new documents at
                // pages 2 and 4.
                var segmentsBegins = SeparationEngine.separate(labels, groupDocsExisting, null);

                // Starts at 1 because the first segment stays in the original document.
                for (int iSeg = 1; iSeg < segmentsBegins.size(); iSeg++) {
                    // Indices refer to the pages list taken before any split.
                    int iStart = segmentsBegins.get(iSeg);
                    var page = pages.get(iStart);
                    var pdoc = (Document)page.getParent();
                    var ndoc = page.splitDocument();

                    // Split-off documents are identified along with the original in the loop
                    // below.
                    docsForIdent.add(ndoc);

                    if (logger.isDebugEnabled()) {
                        logger.debug(String.format(strings[24],
                                pdoc.getId(), iStart + 1, pages.size(),
                                pdoc.getPageCount()
                        ));
                    }
                }
            }
            var identDocuments = sc.getIdentifyDocuments();

            if (identDocuments == ClassificationStepConfiguration.IdentifyDocuments.NONE) {
                if (logger.isDebugEnabled()) {
                    logger.debug(strings[0]);
                }
            } else {
                for (var fdoc : docsForIdent) {
                    if (logger.isDebugEnabled()) {
                        logger.debug(String.format(strings[10],
                                doc.getId(), identDocuments.name(), cp.isIdentSkipEmptyDocuments()
                        ));
                    }
                    // In NO_FORM_TYPE mode, documents that already carry a form type keep it and
                    // get no identification properties.
                    if (fdoc.getFormType() != null && identDocuments == ClassificationStepConfiguration.IdentifyDocuments.NO_FORM_TYPE) {
                        if (logger.isDebugEnabled()) {
                            logger.debug(String.format(strings[13], doc.getId()));
                        }
                        continue;
                    }
                    // Optionally drops project documents without pages from the candidates before
                    // matching.
                    var groupDocsForIdent = cp.isIdentSkipEmptyDocuments() ? groupDocsExisting.stream().filter(d -> !d.getPages().isEmpty()).collect(Collectors.toList())
                            : groupDocsExisting;
                    var ftFin = fdoc;
                    // Matching uses the class ids stored on the pages by the classification loop,
                    // keyed by zero-based page position.
                    var pageClasses = getPageClasses(ftFin);
                    var cDocumentsResult = IdentificationEngine.getMatches(groupDocsForIdent, pageClasses);
                    var cDocumentIds = cDocumentsResult.stream().map(cd -> cd.getAssocId()).collect(Collectors.toList());

                    // The JSON list of matched ids is stored even when it is empty or holds
                    // several ids.
                    fdoc.setProperty(WNode.ClsfProp.IDENTIFICATION_FORMTYPEIDS.propName(), genson.serialize(cDocumentIds));

                    // Only a single match sets a form type; if its UUID has no form type in this
                    // job, the document keeps its current one.
                    if (cDocumentsResult.size() == 1) {
                        var uuid = cDocumentsResult.get(0).getAssocId();
                        var ftAssoc = formTypesByUuid.get(uuid);

                        if (ftAssoc != null) {
                            fdoc.setFormType(ftAssoc);
                        }
                        if (logger.isDebugEnabled()) {
                            logger.debug(String.format(strings[11],
                                    fdoc.getId(),
                                    uuid,
                                    ftAssoc == null ? strings[26] : ftAssoc.getDocClass().getName(),
                                    ftAssoc == null ? strings[26] : ftAssoc.getName()
                            ));
                        }
                    } else {
                        // The default applies only when nothing matched, not when several
                        // candidates matched.
                        var identUseDefault = cDocumentsResult.isEmpty() && cp.isAssignDefaultCDocument() && cp.getDefaultCDocument().isPresent();
                        String defaultDocClassUuid = identUseDefault ? cp.getDefaultCDocumentAssocId() : null;
                        // Stays null when several matched, the default is off or absent, or the
                        // default id has no form type in this job.
                        FormType defaultFT = identUseDefault ? formTypesByUuid.get(defaultDocClassUuid) : null;

                        // Logs only when there was at least one match; the list of names is built
                        // only when there were several.
                        if (logger.isDebugEnabled() && !cDocumentsResult.isEmpty()) {
                            var s = "";

                            if (cDocumentsResult.size() > 1) {
                                s = cDocumentsResult.stream()
                                        .map(cd -> formTypesByUuid.get(cd.getAssocId()))
                                        .map(type -> type == null ? null : type.getName()).collect(Collectors.toList()).toString();
                            }
                            logger.debug(String.format(strings[6],
                                    fdoc.getId(),
                                    job.getId(), job.getName(),
                                    cDocumentsResult.size() == 0 ? strings[28] : (strings[22] + s + ""),
                                    defaultFT == null ? strings[12] : defaultFT.getName()
                            ));
                        }
                        // In these two modes defaultFT is written even when null, so several
                        // matches or no usable default clear the document's form type; other modes
                        // leave it unchanged.
                        switch (identDocuments) {
                            case ALL_OVERWRITE_ALWAYS:
                            case NO_FORM_TYPE:
                                if (logger.isDebugEnabled()) {
                                    logger.debug(String.format(strings[1],
                                            fdoc.getId(), defaultDocClassUuid,
                                            defaultFT == null ? strings[26] : defaultFT.getName()
                                    ));
                                }
                                fdoc.setFormType(defaultFT);
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps each zero-based page index to the class id stored on that page; the TreeMap keeps the
     * entries in page order.
     */
    private SortedMap<Integer, String> getPageClasses(Document doc) {
        var pageClasses = new TreeMap<Integer, String>();

        for (int iPage = 0; iPage < doc.getPages().size(); iPage++) {
            var p = doc.getPages().get(iPage);

            pageClasses.put(iPage, p.getPageClassificationProperty(WNode.ClsfProp.CLSID));
        }
        return pageClasses;
    }

    // decodes the string table: two encoded blocks, each a sequence of length-prefixed segments
    static {
        // Set here together with the table so both are ready before any instance exists.
        logger = LogManager.getLogger(ClassificationActor.class);
        String[] decoded = new String[29];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        // The first segment's length is this constant; each later length is read from the char
        // right after the segment before it.
        char segmentLength = '\'';
        int pos = -1;
        outer:
        while (true) {
            // The first block is decoded with this key; after the block is used up the loop
            // switches to the second block, key and pass 0.
            int key = 240;
            pos++;
            String segment = data.substring(pos, pos + segmentLength);
            int pass = -1;
            while (true) {
                String value = decodeString7(key, strXor(segment));
                switch (pass) {
                    case 0:
                        decoded[count++] = value;
                        // In pass 0, once no data is left after a segment, the table is complete
                        // and the outer loop ends.
                        if ((pos += segmentLength) < dataLength) {
                            segmentLength = data.charAt(pos);
                            break;
                        }
                        break outer;
                    default:
                        decoded[count++] = value;
                        // In the first pass, more data means the next segment is decoded with the
                        // same key; otherwise the state is reset for the second block.
                        if ((pos += segmentLength) < dataLength) {
                            segmentLength = data.charAt(pos);
                            continue outer;
                        }
                        data = "";
                        dataLength = "".length();
                        segmentLength = '\'';
                        pos = -1;
                        break;
                }
                key = 159;
                pos++;
                segment = data.substring(pos, pos + segmentLength);
                pass = 0;
            }
        }
        strings = decoded;
    }

    /**
     * Returns the string's chars; a single-char segment also gets its one char XORed with a fixed
     * value.
     */
    private static char[] strXor(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 211;
        }
        return chars;
    }

    /**
     * XORs each char with the key combined with a mask chosen by the char's position modulo 7,
     * then interns the result.
     */
    private static String decodeString7(int key, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 97;
                    break;
                case 1:
                    mask = 80;
                    break;
                case 2:
                    mask = 128;
                    break;
                case 3:
                    mask = 164;
                    break;
                case 4:
                    mask = 194;
                    break;
                case 5:
                    mask = 56;
                    break;
                default:
                    mask = 211;
            }
            chars[i] ^= key ^ mask;
        }
        return new String(chars).intern();
    }
}
