/*
 * For each document of a workflow node, gathers the files of its non-electronic pages and sends
 * them through DispatcherDelegate to be classified, then assigns matching form types and may split
 * the document. workOnNode reads the step configuration and resolves the project file, then hands
 * over to classifyNode. classifyNode picks one of three modes: whole-document classification,
 * per-page classification with a split at each later confident page, or structuring that splits
 * only where a result asks for it. Each mode first clears the document's form type, then maps
 * result type names to the job's form types through findMatchingFormType. Log and error message
 * formats come from a static string table that is filled once when the class loads.
 */
package scanserver.workflow.actor;

import com.miriria.tc.model.object.IDocument;
import com.miriria.tc.model.object.IDocumentClass;
import com.miriria.tc.model.object.IFormType;
import com.miriria.tc.model.object.IJob;
import com.miriria.tc.model.object.INode;
import com.miriria.tc.model.object.IPage;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

import scanclient.model.FileResource;

import daltetec.model.workflow.SkiljaStepConfiguration;
import daltetec.model.workflow.StepImpl;
import daltetec.scripting.ScriptExecutor;

import scanserver.dispatcher.core.DispatcherDelegate;
import scanserver.dispatcher.core.operations.SkiljaClassificationOutput;

public class SkiljaActor extends AbstractInvokableActor {

    private static final Logger logger = Logger.getLogger(SkiljaActor.class);

    /**
     * Indexed table of message formats, filled by the static block below and read by the
     * constructor and every logging and exception call.
     */
    private static final String[] strings;

    // Builds the string table from the packed, xor-encoded data
    static {
        // Holds 26 entries, and each decoded chunk fills the next index in order, so the
        // constructor and logging calls can only use indices 0 to 25.
        String[] decoded = new String[26];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = 'V';
        // Starts at -1 because each pass increments offset before reading, so the first chunk
        // begins at index 0; every later chunk is preceded by one char whose value is that chunk's
        // length, and the increment skips that char.
        int offset = -1;
        outer: while (true) {
            int key = 44;
            offset++;
            String chunk = packed.substring(offset, offset + chunkLength);
            int stage = -1;
            while (true) {
                String value = decode(key, toChars(chunk));
                switch (stage) {
                    case 0:
                        decoded[count++] = value;
                        if ((offset += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(offset);
                            break;
                        }
                        strings = decoded;
                        break outer;
                    // First stage, using key 44: when the current source still has data, the next
                    // length char is read and the outer loop continues; once it runs out, the
                    // source is replaced, and the inner loop goes on with key 232 in stage 0 until
                    // that source is used up and the table is published.
                    default:
                        decoded[count++] = value;
                        if ((offset += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(offset);
                            continue outer;
                        }
                        packed = "";
                        packedLength = packed.length();
                        chunkLength = '$';
                        offset = -1;
                        break;
                }
                key = 232;
                offset++;
                chunk = packed.substring(offset, offset + chunkLength);
                stage = 0;
            }
        }
    }

    public SkiljaActor(String name) {
        // Relies on the static table being filled before any instance exists, which class
        // initialisation guarantees.
        super(name, strings[14]);
    }

    @Override
    protected void workOnNode(com.miriria.workflow.Process targetProcess, INode node, ScriptExecutor scriptExecutor) throws Exception {

        // Starts the data transaction before reading the node, so the rest of the work happens
        // inside it.
        this.startDataTransaction(targetProcess);
        if (logger.isDebugEnabled() == true) {
            logger.debug(String.format(strings[8], targetProcess.getNodeId(), targetProcess.getCurrentStep().getName()));
        }

        // Goes through Object because StepImpl.getConfiguration is not typed as
        // SkiljaStepConfiguration; a step with a different configuration type fails here with
        // ClassCastException.
        SkiljaStepConfiguration config = (SkiljaStepConfiguration) (Object) ((StepImpl)targetProcess.getCurrentStep()).getConfiguration();
        if (config != null && config.getProjectFile() != null) {

            FileResource projectFileResource = config.getProjectFile();
            // Looks the project file up by its stored file name under the engine's file-resources
            // directory; the resource's display name and id are used only in the error message.
            File projectFile = new File(wfEngine.fileResourcesDir(), projectFileResource.getFilename());
            if (projectFile.exists() == false)
                throw new RuntimeException(String.format(strings[19], projectFileResource.getName(), projectFileResource.getId(), projectFile.getAbsolutePath()));

            String projectFilePath = projectFile.getAbsolutePath();

            if (logger.isDebugEnabled() == true) {
                logger.debug(String.format(strings[4], projectFileResource.getName(),
                    config.isSkipDocsWithFormType(), config.isClassifyDocs(), config.getAnalyzeFirstNPages(), config.isClassifyPages(), config.isStructureDocs()));
            }

            classifyNode(node, projectFilePath, config.isSkipDocsWithFormType(), config.isClassifyDocs(), config.getAnalyzeFirstNPages(), config.isClassifyPages(), config.isStructureDocs());

        } else {
            // A missing configuration or project file stops the step with an exception, while
            // errors inside the three classification modes are caught and logged in their own
            // methods.
            throw new RuntimeException(strings[7]);
        }
    }

    /**
     * Only one mode runs per document, in the order classifyDocs, classifyPages, structureDocs; if
     * none is set, pages are collected but nothing changes.
     */
    private void classifyNode(INode node, String projectFilePath, boolean skipDocsWithFormType, boolean classifyDocs, int analyzeFirstNPages, boolean classifyPages, boolean structureDocs) {

        List documents = node.getDocuments();

        if (logger.isDebugEnabled() == true) {
            logger.debug(String.format(strings[16], node.getId(), node.getTypeName(), documents.size()));
        }

        for (int i = 0; i < documents.size(); i++) {
            IDocument document = (IDocument)documents.get(i);

            if (logger.isDebugEnabled() == true) {
                logger.debug(String.format(strings[15], i + 1, documents.size(), document.getId(), document.getName()));
            }

            IFormType formType = document.getFormType();
            if (formType != null) {
                if (logger.isDebugEnabled() == true) {
                    logger.debug(String.format(strings[13],
                        formType.getName(), (formType.getDocumentClass() != null ? formType.getDocumentClass().getName() : null), skipDocsWithFormType ? strings[5] : strings[2]));
                }

                // With skipping on, a document that already has a form type is left unchanged;
                // with skipping off, it is classified again and its form type is cleared first.
                if (skipDocsWithFormType == true)
                    continue;
            }

            List pages = document.getPages();
            List pageFiles = new ArrayList();
            Iterator pageIter = pages.iterator();

            while (pageIter.hasNext() == true) {
                IPage page = (IPage)pageIter.next();
                // Electronic pages have no file to send, so they are left out here, and the
                // per-page modes skip them in the same order, which keeps results aligned with
                // pageFiles.
                if (page.isEDoc() == true)
                    continue;

                // Each file path is built from the batch directory of the document's batch plus
                // the page's own file name.
                pageFiles.add(new File(wfEngine.batchDir(document.getBatch().getId()), page.getFileName()));

                // The page limit applies only in document mode, and it is checked after each add,
                // so a limit of 0 or less never matches and every page is sent; for example, a
                // limit of 3 on five pages sends the first three.
                if (classifyDocs && pageFiles.size() == analyzeFirstNPages) {
                    break;
                }
            }

            // When no page file is found, no mode runs, so the document keeps its current form
            // type.
            if (pageFiles.isEmpty() == true) {

                if (logger.isDebugEnabled() == true) {
                    logger.debug(String.format(strings[10], document.getId()));
                }

            } else {

                if (logger.isDebugEnabled() == true) {
                    logger.debug(String.format(strings[12], document.getId(), document.getPageCount(), pageFiles.size()));
                }

                if (classifyDocs == true) {
                    // Classify document with the first N pages
                    classifyDocument(document, pageFiles, projectFilePath);

                } else if (classifyPages == true) {
                    // Classify all pages and split documents
                    classifyPages(document, pages, pageFiles, projectFilePath);

                } else if (structureDocs == true) {
                    // Structure all pages and split documents
                    structureDocument(document, pages, pageFiles, projectFilePath);
                }
            }
        }
    }

    /**
     * Clears the form type and asks for one classification of the whole page list; only a
     * confident result whose type name matches a form type of the job sets a new type.
     */
    private void classifyDocument(IDocument document, List<File> pageFiles, String projectFile) {

        // Remove current form type first
        document.setFormType(null);

        try {
            List results = DispatcherDelegate.skiljaClassifyDocument(projectFile, pageFiles);

            // Only the first entry of the result list is used for the whole document.
            SkiljaClassificationOutput res = (SkiljaClassificationOutput)results.get(0);
            if (res == null) {
                if (logger.isDebugEnabled() == true) {
                    logger.debug(String.format(strings[22], document.getId()));
                }

            } else if (res.errorMsg != null) {
                if (logger.isDebugEnabled() == true) {
                    logger.debug(String.format(strings[17], document.getId(), res.errorMsg));
                }

            } else if (res.confident == false) {

                if (logger.isDebugEnabled() == true) {
                    logger.debug(String.format(strings[3], document.getId(), res.documentTypeName, res.confidence));
                }

            } else {

                if (logger.isDebugEnabled() == true) {
                    logger.debug(String.format(strings[25], document.getId(), res.documentTypeName, res.confidence));
                }

                IJob job = document.getJob();

                IFormType detectedType = findMatchingFormType(job, res.documentTypeName);
                if (detectedType != null) {
                    document.setFormType(detectedType);
                    if (logger.isDebugEnabled() == true)
                        logger.debug(String.format(strings[20], detectedType.getName(), detectedType.getDocumentClass() != null ? detectedType.getDocumentClass().getName() : null));

                } else {
                    if (logger.isDebugEnabled() == true)
                        logger.debug(String.format(strings[11], res.documentTypeName, job.getId(), job.getName()));
                }
            }

        } catch (Exception e) {
            // A dispatcher failure or an empty result list ends up here, and the document is left
            // with no form type because it was cleared above.
            logger.debug(String.format(strings[6], document.getId(), e));
        }
    }

    /**
     * Sends every non-electronic page for classification and handles the results in page order;
     * from the second counted page onward, each confident page is split off into its own document
     * and given a type.
     */
    private void classifyPages(IDocument document, List<IPage> pages, List<File> pageFiles, String projectFile) {

        // Remove current form type first
        document.setFormType(null);

        try {
            List results = DispatcherDelegate.skiljaClassifyPages(projectFile, pageFiles);

            IJob job = document.getJob();
            IDocument currentDocument = document;

            int idx = 0;
            Iterator iter = pages.iterator();
            while (iter.hasNext() == true) {
                IPage page = (IPage)iter.next();
                if (page.isEDoc() == true)
                    continue;

                // idx counts only non-electronic pages, so results.get(idx) lines up with the
                // pageFiles order built in classifyNode.
                SkiljaClassificationOutput res = (SkiljaClassificationOutput)results.get(idx);
                idx++;

                if (res == null) {
                    if (logger.isDebugEnabled() == true) {
                        logger.debug(String.format(strings[9], idx, page.getId()));
                    }
                    // Null, failed and unconfident results leave the page where it is, with no
                    // split and no type change.
                    continue;
                }

                if (res.errorMsg != null) {
                    if (logger.isDebugEnabled() == true) {
                        logger.debug(String.format(strings[1], idx, page.getId(), res.errorMsg));
                    }

                    continue;
                }

                if (res.confident == false) {

                    if (logger.isDebugEnabled() == true) {
                        logger.debug(String.format(strings[23], idx, page.getId(), res.documentTypeName, res.confidence));
                    }

                    continue;
                }

                if (logger.isDebugEnabled() == true) {
                    logger.debug(String.format(strings[21], idx, page.getId(), res.documentTypeName, res.confidence, res.splitBeforePage));
                }

                // idx was already incremented, so this is true from the second non-electronic page
                // onward; for example, if the first page is unconfident, page two still splits
                // because idx is 2.
                if (idx > 1) {
                    IDocument currentDoc = (IDocument)page.getParent();
                    page.splitDocument();

                    // After splitDocument, the page's parent is taken as the document it now
                    // belongs to, and that document receives the detected form type below.
                    currentDocument = (IDocument)page.getParent();

                    if (logger.isDebugEnabled() == true)
                        logger.debug(String.format(strings[0], idx, page.getFileName(), currentDoc.getPageCount(), currentDocument.getPageCount()));
                }

                IFormType detectedType = findMatchingFormType(job, res.documentTypeName);
                if (detectedType != null) {
                    currentDocument.setFormType(detectedType);
                    if (logger.isDebugEnabled() == true)
                        logger.debug(String.format(strings[20], detectedType.getName(), detectedType.getDocumentClass() != null ? detectedType.getDocumentClass().getName() : null));

                } else {
                    if (logger.isDebugEnabled() == true)
                        logger.debug(String.format(strings[11], res.documentTypeName, job.getId(), job.getName()));
                }
            }

        } catch (Exception e) {
            // An exception stops processing of the remaining pages, but splits and types already
            // applied stay in place.
            logger.debug(String.format(strings[18], document.getId(), e), e);
        }
    }

    /**
     * Like classifyPages, but a page starts a new document only when its result sets
     * splitBeforePage, and a form type is set only on a page that starts a document.
     */
    private void structureDocument(IDocument document, List<IPage> pages, List<File> pageFiles, String projectFile) {

        // Remove current form type first
        document.setFormType(null);

        try {
            List results = DispatcherDelegate.skiljaStructureDocument(projectFile, pageFiles);

            IJob job = document.getJob();
            IDocument currentDocument = document;

            int idx = 0;
            Iterator iter = pages.iterator();
            while (iter.hasNext() == true) {
                IPage page = (IPage)iter.next();
                if (page.isEDoc() == true)
                    continue;

                SkiljaClassificationOutput res = (SkiljaClassificationOutput)results.get(idx);
                idx++;

                if (res == null) {
                    if (logger.isDebugEnabled() == true) {
                        logger.debug(String.format(strings[9], idx, page.getId()));
                    }

                    continue;
                }

                if (res.errorMsg != null) {
                    if (logger.isDebugEnabled() == true) {
                        logger.debug(String.format(strings[1], idx, page.getId(), res.errorMsg));
                    }

                    continue;
                }

                if (res.confident == false) {

                    if (logger.isDebugEnabled() == true) {
                        logger.debug(String.format(strings[23], idx, page.getId(), res.documentTypeName, res.confidence));
                    }

                    continue;
                }

                if (logger.isDebugEnabled() == true) {
                    logger.debug(String.format(strings[21], idx, page.getId(), res.documentTypeName, res.confidence, res.splitBeforePage));
                }

                // The first counted page never splits even if the flag is set, because it already
                // starts the document.
                if (idx > 1 && res.splitBeforePage == true) {
                    // We have multiple pages and this page has to start new document
                    IDocument currentDoc = (IDocument)page.getParent();
                    page.splitDocument();

                    currentDocument = (IDocument)page.getParent();

                    if (logger.isDebugEnabled() == true)
                        logger.debug(String.format(strings[0], idx, page.getFileName(), currentDoc.getPageCount(), currentDocument.getPageCount()));
                }

                // Pages without the flag stay in the current document and do not change its type;
                // for a page sequence flagged false, true, false, the first document is typed from
                // page one, page two starts a second typed document, and page three joins it.
                if (idx == 1 || res.splitBeforePage == true) {
                    // We have a new document or a new document was created above, so check what type it is

                    IFormType detectedType = findMatchingFormType(job, res.documentTypeName);
                    if (detectedType != null) {
                        currentDocument.setFormType(detectedType);
                        if (logger.isDebugEnabled() == true)
                            logger.debug(String.format(strings[20], detectedType.getName(), detectedType.getDocumentClass() != null ? detectedType.getDocumentClass().getName() : null));

                    } else {
                        if (logger.isDebugEnabled() == true)
                            logger.debug(String.format(strings[11], res.documentTypeName, job.getId(), job.getName()));
                    }
                }
            }

        } catch (Exception e) {
            logger.debug(String.format(strings[24], document.getId(), e), e);
        }
    }

    /**
     * Searches every document class of the job in iteration order and returns the first form type
     * whose name equals typeName ignoring case; a null or unmatched name returns null.
     */
    private IFormType findMatchingFormType(IJob job, String typeName) {

        Iterator docClassIter = job.getDocumentClasses().iterator();
        while (docClassIter.hasNext() == true) {
            IDocumentClass docClass = (IDocumentClass)docClassIter.next();

            Iterator formTypeIter = docClass.getFormTypes().iterator();
            while (formTypeIter.hasNext() == true) {
                IFormType formType = (IFormType)formTypeIter.next();
                if (formType.getName().equalsIgnoreCase(typeName) == true)
                    return formType;
            }
        }

        return null;
    }

    /**
     * A chunk of exactly one char has that char XORed with 0x2c before decode; longer chunks pass
     * through unchanged.
     */
    private static char[] toChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x2c;
        }
        return chars;
    }

    /**
     * XORs each char with the key combined with a mask that repeats every seven positions; for
     * example, position 8 takes mask 130, so with key 44 the char is XORed with 44 ^ 130 = 174.
     */
    private static String decode(int key, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 245;
                    break;
                case 1:
                    mask = 130;
                    break;
                case 2:
                    mask = 212;
                    break;
                case 3:
                    mask = 17;
                    break;
                case 4:
                    mask = 245;
                    break;
                case 5:
                    mask = 13;
                    break;
                default:
                    mask = 44;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        // Interning returns the shared pooled instance for equal decoded text.
        return new String(chars).intern();
    }
}
