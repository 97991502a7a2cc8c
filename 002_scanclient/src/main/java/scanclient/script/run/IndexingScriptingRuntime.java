/*
 * Runs indexing scripts for a client node tree, wrapping each model node as a TC node through
 * tcCtx before a script handler sees it. Each exec method binds the standard objects (node, batch,
 * job, folder, document, page and any extra name/value pairs) into the scope, calls a named
 * handler or a per-field handler through callAlt, and usually wraps the outcome in an
 * IndexingScriptResult. Class load and unload each run at most once per instance and report
 * through PROPERTY_LOADED. A context provider must be set before fields resolve their index node,
 * and callback calls refresh its field values afterwards.
 */
package scanclient.script.run;

import com.miriria.tc.model.object.IExtractionData;
import com.miriria.tc.model.object.IField;
import com.miriria.tc.model.object.IIndexingContext;
import com.miriria.tc.model.object.INode;
import com.miriria.tc.model.object.IScript;
import com.miriria.workflow.Step;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

import scanclient.model.Batch;
import scanclient.model.Document;
import scanclient.model.ExtractionData;
import scanclient.model.Folder;
import scanclient.model.Job;
import scanclient.model.Page;
import scanclient.model.WNode;
import scanclient.model.index.DefaultNodeStorage;
import scanclient.model.index.Field;
import scanclient.model.index.FieldConf;
import scanclient.model.index.FieldType;
import scanclient.model.index.IndexClass;
import scanclient.model.index.IndexClassConf;
import scanclient.script.IndexingScriptResult;
import scanclient.tc.model.objectimpl.TCContext;
import scanclient.tc.model.objectimpl.TCField;
import scanclient.util.GUtil;

import daltetec.model.RuntimeEnv;
import daltetec.scripting.ScriptUtils;
import daltetec.scripting.ScriptingException;

public class IndexingScriptingRuntime extends ScriptingRuntime {

    /**
     * Guard flags: load and unload may each run once for the life of this runtime, and a second
     * call throws RuntimeException. Nothing in this class resets them.
     */
    private boolean loadExecuted = false;
    private boolean unloadExecuted = false;
    /**
     * Property name fired on propertyChangeSupport, false to true after class load and true to
     * false after class unload, in both cases even when the handler throws.
     */
    public static final String PROPERTY_LOADED;
    private static final String[] STRINGS;

    // Decodes the obfuscated string table: two encoded blocks, each a sequence of
    // length-prefixed chunks XOR-ed with a block key and a rotating mask.
    static {
        // Fills a 35-slot table of constant strings; handler names, log formats and scope keys
        // below are read from it by index, and PROPERTY_LOADED is slot 29.
        String[] strings = new String[35];
        int count = 0;
        int[] mask = {4, 45, 253, 192, 89, 54, 201};
        String data = "";
        int key = 158;
        int chunkLength = 5;
        int pos = -1;
        boolean secondBlock = false;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                chars[i] = (char) (chars[i] ^ (key ^ mask[i % 7]));
            }
            strings[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < data.length()) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (secondBlock) {
                break;
            }
            data = "";
            key = 212;
            chunkLength = 27;
            pos = -1;
            secondBlock = true;
        }
        STRINGS = strings;
        PROPERTY_LOADED = STRINGS[29];
    }

    /**
     * Read/write TC context built from the constructor's node; every node and field handed to
     * scripts is wrapped through it.
     */
    protected TCContextRT tcCtx;
    private IIndexingContext ctxProvider = null;

    public IndexingScriptingRuntime(WNode node, Scriptable parent, String... scripts) {
        super(parent, scripts);
        // Scripts get a callback object under STRINGS[22] so they can call other script functions
        // by name; these calls go through execCallbackCall, so the provider's field values are
        // refreshed afterwards. Because this call method declares no checked exceptions, a
        // ScriptingException is rethrown unchecked, wrapping its cause when it has one.
        put(STRINGS[22], new IScript() {

            public Object call(String name, Object... args) {
                try {
                    return execCallbackCall(name, args);
                } catch (ScriptingException ex) {
                    throw new RuntimeException(ex.getCause() != null ? ex.getCause() : ex);
                }
            }
        });
        tcCtx = new TCContextRT(node);
    }

    /**
     * Context variant that creates runtime field wrappers and resolves the index node through the
     * current provider rather than the node given at construction.
     */
    class TCContextRT extends TCContext.TCRWContext {

        TCContextRT(WNode indexNode) {
            super(indexNode, RuntimeEnv.client);
        }

        @Override
        protected IField newTCField(WNode node, Field field) {
            // Only fields created with a node become TCFieldRT, the type that execFieldsLoadOrSave
            // casts to; a null node yields a plain TCField.
            if (node != null) {
                return new TCFieldRT<>(node, field, this);
            } else {
                return new TCField(null, field, this);
            }
        }

        @Override
        public WNode getIndexNode() {
            // Needs setCtxProvider to have been called first; with a null provider this throws
            // NullPointerException.
            return ctxProvider.getIndexNode();
        }
    }

    public void setScripts(String... scripts) {

        // Identical script lists, as judged by GUtil.listEquals, skip both the log line and the
        // re-evaluation.
        if (GUtil.listEquals(Arrays.asList(this.scripts), Arrays.asList(scripts))) {
            return;
        }
        debugWindowLogger.info(STRINGS[10]);
        this.scripts = scripts;

        eval();
    }

    /**
     * Binds the node plus its batch, job, enclosing folder and enclosing document under fixed
     * keys, and the node again when it is a Page. Ancestors that are absent are not bound, and
     * nothing is removed here, so a key bound by an earlier call keeps its earlier value. A null
     * node binds nothing.
     */
    private void    putStandardObjectsToContext(WNode node, Object... params) {

        if (node == null) {
            return;
        }
        INode tcNode = tcCtx.getTCNode(node);
        try {
            // The matching Context.exit sits in the finally block, so the entered context is
            // released even if a put fails.
            enterContext();
            put(STRINGS[5], tcNode);
            Batch batch = node.getBatch();
            if (batch != null) {
                INode batchNode = tcCtx.getTCNode(batch);
                put(STRINGS[0], batchNode);
            }
            Job job = node.getJob();
            if (job != null) {
                INode jobNode = tcCtx.getTCNode(job);
                put(STRINGS[27], jobNode);
            }
            Folder folder = node.getParentOfClass(Folder.class);
            if (folder != null) {
                INode folderNode = tcCtx.getTCNode(folder);
                put(STRINGS[1], folderNode);
            }
            Document document = node.getParentOfClass(Document.class);
            if (document != null) {
                INode documentNode = tcCtx.getTCNode(document);
                put(STRINGS[19], documentNode);
            }
            if (node instanceof Page) {
                INode pageNode = tcCtx.getTCNode((Page) node);
                put(STRINGS[18], pageNode);
            }
            // extra objects are passed as name/value pairs
            if (params != null && params.length > 0) {
                // params must have even length and holds (name, value) pairs; for example
                // (STRINGS[3], conf) binds conf under STRINGS[3]. An odd length throws
                // ArrayIndexOutOfBoundsException on the last name.
                for (int i = 0; i < params.length; i += 2) {
                    this.put((String) params[i], params[i + 1]);
                }
            }
        } finally {
            Context.exit();
        }
    }

    /**
     * Calls the script function like the superclass and then lets the context
     * provider refresh the current field values.
     */
    protected Object execCallbackCall(String fName, Object... params)
            throws ScriptingException {
        Object result = super.call(fName, params);
        if (ctxProvider != null) {
            ctxProvider.updateCurrentFieldValues();
        }
        return result;
    }

    public IndexingScriptResult execKeyStrokeEvent(WNode node,
                                                   KeyEvent evt) throws ScriptingException {
        INode tcNode = tcCtx.getTCNode(node);

        // Nodes without an index class get a result with a null value, and no script is called.
        IndexClass ic = node.getIndexClass();
        if (ic == null) {
            return new IndexingScriptResult(tcNode, null);
        }

        putStandardObjectsToContext(node);
        // The raw AWT KeyEvent is passed to the handler as is, without a TC wrapper.
        Object result = call(STRINGS[15], evt);

        return new IndexingScriptResult(tcNode, result);
    }

    public void execIdxClassLoad(Batch batch, IndexClass ic) throws ScriptingException {
        // The flag is set before the script runs, so a load that throws still counts as executed.
        // Scripts are evaluated again before the load handler receives the batch's TC node.
        if (loadExecuted) {
            throw new RuntimeException(STRINGS[8]);
        }
        loadExecuted = true;
        putStandardObjectsToContext(batch);

        try {
            this.eval();
            this.call(STRINGS[21], tcCtx.getTCNode(batch));
        } catch (Throwable ex) {
            // Firing on failure too means listeners always see the loaded transition, whether or
            // not the handler succeeded.
            propertyChangeSupport.firePropertyChange(PROPERTY_LOADED, false, true);
            throw ex;
        }

        propertyChangeSupport.firePropertyChange(PROPERTY_LOADED, false, true);
    }

    public void execIdxClassUnload(Batch batch) throws ScriptingException {
        if (unloadExecuted) {
            throw new RuntimeException(STRINGS[6]);
        }

        // Binding happens before the flag is set, so unload can be attempted again if binding
        // throws.
        putStandardObjectsToContext(batch);

        try {
            unloadExecuted = true;
            this.call(STRINGS[16], tcCtx.getTCNode(batch));
        } catch (Throwable ex) {
            propertyChangeSupport.firePropertyChange(PROPERTY_LOADED, true, false);
            throw ex;
        }
        propertyChangeSupport.firePropertyChange(PROPERTY_LOADED, true, false);
    }

    /**
     * For each non-deleted field, moves the value, invalid mark and review state between document
     * properties and the TC field, or hands the field to a per-field script when its load or save
     * mode is SCRIPT. Property keys are a prefix followed by a FieldAttr name. The prefix is the
     * field's default expression unless the mode is EXPR, in which case the configured load or
     * save expression is used. Fields that have no TC counterpart are skipped.
     */
    public void execFieldsLoadOrSave(WNode doc, IndexClassConf conf, boolean load)
            throws ScriptingException {

        INode docNode = tcCtx.getTCNode(doc);

        putStandardObjectsToContext(doc, STRINGS[3], conf);

        IndexClass     ic = doc.getIndexClass();
        List<Field> fields = (List<Field>) (List) ic.getNonDeletedFields();
        for (Field fld : fields) {
            // The cast relies on TCContextRT.newTCField having made a TCFieldRT for this document
            // node.
            TCFieldRT tcField = (TCFieldRT) docNode.getField(fld.getName());

            if (tcField == null) {
                continue;
            }

            FieldConf fConf = conf.getFieldsConf().get(fld);

            // Concatenating with "" turns a null default expression into the text "null" instead
            // of throwing.
            String belongsTo = "" + IndexClassConf.getDefExpr(fld);
            if (load) {
                if (fConf != null && fConf.getLoadMode() == FieldConf.LSMode.SCRIPT) {

                    // The field-specific name is built by fieldFunctionName, and the generic
                    // handler name is passed as the alternative.
                    callAlt(fieldFunctionName(STRINGS[2], fld),
                            STRINGS[26], tcField);

                } else {
                    if (fConf != null && fConf.getLoadMode() == FieldConf.LSMode.EXPR) {
                        belongsTo = fConf.getLoadExpr();
                    }

                    tcField.loadValues(
                            doc.getProperty(belongsTo + ""
                                    + DefaultNodeStorage.FieldAttr.value));

                    tcField.
                            loadMarkedInvalid(
                                    doc.getProperty(belongsTo + ""
                                            + DefaultNodeStorage.FieldAttr.markedInvalid));

                    tcField.
                            loadReview(
                                    doc.getProperty(belongsTo + ""
                                            + DefaultNodeStorage.FieldAttr.review));
                }
                // Runs after both the script path and the stored-property path: single-valued
                // fields whose data type is not CHAR have their own text written back through
                // setText.
                if (!fld.isMultiValue()
                    && fld.getType().getDataType() != FieldType.FieldDataType.CHAR) {
                    tcField.setText(tcField.getText());
                }
            } else {
                if (fConf != null && fConf.getSaveMode() == FieldConf.LSMode.SCRIPT) {

                    callAlt(fieldFunctionName(STRINGS[31], fld),
                            STRINGS[7], tcField);

                    // Fields saved by script skip every property write below, including list
                    // values.
                    continue;
                } else {
                    if (fConf != null && fConf.getSaveMode() == FieldConf.LSMode.EXPR) {
                        belongsTo = fConf.getSaveExpr();
                    }
                }
                doc.setProperty(belongsTo + "" + DefaultNodeStorage.FieldAttr.value,
                        tcField.getValueForStorage());

                doc.setProperty(belongsTo + "" + DefaultNodeStorage.FieldAttr.markedInvalid,
                        tcField.getMarkedInvalidForStorage());

                doc.setProperty(belongsTo + "" + DefaultNodeStorage.FieldAttr.review,
                        tcField.getReviewForStorage());

                // List values and descriptions are stored only for list fields; the value, invalid
                // and review attributes are written for every field that is not saved by script.
                if (tcField.isList()) {
                    doc.setProperty(belongsTo + "" + DefaultNodeStorage.FieldAttr.listValue,
                            tcField.getListValuesForStorage());
                    doc.setProperty(belongsTo + "" + DefaultNodeStorage.FieldAttr.listDescr,
                            tcField.getListDescriptionsForStorage());
                }
            }
        }
    }

    // ------------ doc processing -------------

    public IndexingScriptResult    execIdxClassProcess(WNode node, boolean afterOCR)
        throws ScriptingException {
        // The after-OCR flag picks between two handler names; the choice is also used in the debug
        // messages.
        final String handlerName =
            afterOCR ? STRINGS[13] : STRINGS[28];
        INode docNode = tcCtx.getTCNode(node);

        IndexClass ic = node.getIndexClass();
        if (ic == null) {
            // Without an index class only a debug line is logged, and a result with a null value
            // comes back without any script call.
            logger.debug(String.format(STRINGS[4],
                                       handlerName, node.getClass()
                                                        .getSimpleName(), node.getName()));
            return new IndexingScriptResult(docNode, null);
        }

        logger.
            debug(String.format(STRINGS[33],
                                handlerName, node.getClass()
                                                 .getSimpleName(), node.getName()));

        putStandardObjectsToContext(node);
        Object result = call(handlerName, docNode);

        return new IndexingScriptResult(docNode, result);
    }

    public Object execFieldOcr(WNode node, Field field, List<ExtractionData> words,
                               ExtractionData data) throws ScriptingException {
        // Returns null and calls no script when the node has no index class.
        IndexClass ic = node.getIndexClass();
        if (ic == null) {
            return null;
        }

        INode docNode = tcCtx.getTCNode(node);
        IField tcField = docNode.getField(field.getName());
        List<IExtractionData> tcWords = new ArrayList<IExtractionData>(words.size());
        IExtractionData selected = null;
        // Keeps the order of words and selects the wrapper whose source is the same instance as
        // data (identity, not equals). If data is not in words, the selection passed to the script
        // is null.
        for (ExtractionData ed : words) {
            IExtractionData tcData = tcCtx.newTCExtractionData(ed);
            if (ed == data) {
                selected = tcData;
            }
            tcWords.add(tcData);
        }

        putStandardObjectsToContext(node);

        return callAlt(fieldFunctionName(STRINGS[23], field),
                       STRINGS[25], tcField, tcWords, selected);
    }

    public IndexingScriptResult    execFieldFocusGainedOrLost(WNode node, Field field,
                                                              boolean focusGained) throws ScriptingException {
        final INode docNode = tcCtx.getTCNode(node);

        // Returns null, not an empty result, when there is no index class.
        IndexClass ic = node.getIndexClass();
        if (ic == null) {
            return null;
        }

        putStandardObjectsToContext(node);

        // The same boolean selects both the field-specific name and its generic alternative; the
        // constant 0 is passed as the last argument.
        Object result = callAlt(fieldFunctionName(focusGained ?
                                                  STRINGS[20] : STRINGS[17],
                                                  field),
                                focusGained ? STRINGS[12]
                                : STRINGS[11], docNode.getField(field.getName()),
                                0);

        IndexingScriptResult ir = new IndexingScriptResult(docNode, result);

        // Only non-null script results are logged.
        if (logger.isDebugEnabled() && result != null) {
            logger.debug(String.format(STRINGS[14],
                                       focusGained ? STRINGS[20] : STRINGS[17],
                                       field.getName(), ir));
        }
        return ir;
    }

    public IndexingScriptResult execFieldChanged(WNode node, Field field)
        throws ScriptingException {
        INode docNode = tcCtx.getTCNode(node);

        // A null node or one without an index class returns null, and no script is called.
        if (node == null || node.getIndexClass() == null) {
            return null;
        }

        putStandardObjectsToContext(node);

        Object result =
            callAlt(fieldFunctionName(STRINGS[9], field),
                    STRINGS[34], docNode
                                     .getField(field.getName()), 0);
        return new IndexingScriptResult(docNode, result);
    }

    public String execGetFieldNamespace(Step step, WNode node, Field field)
        throws ScriptingException {
        INode docNode = tcCtx.getTCNode(node);

        if (node == null || node.getIndexClass() == null) {
            return null;
        }

        putStandardObjectsToContext(node);

        // The handler receives the workflow step, the document node and the field wrapper;
        // whatever it returns is converted to a Java string.
        String result =
            ScriptUtils.jsToJavaString(
                call(STRINGS[32], step, docNode,
                     docNode.getField(field.getName())),
                null);
        return result;
    }

    // ------------ functions for generating function names  -------------
    private String    fieldFunctionName(String rawName, Field field) {
        // replaceAll treats STRINGS[30] as a regular expression, so every match is removed from
        // the combined field name and rawName before it is used as a function name.
        return (field.getName() + rawName).replaceAll(STRINGS[30], "");
    }

    // ------------ getters & setters ------------
    @Override
    public TCContext getContext() {
        // Returns the runtime context so callers share the same node and field wrappers as the
        // scripts.
        return tcCtx;
    }

    public IIndexingContext getCtxProvider() {
        return ctxProvider;
    }

    /**
     * The provider becomes the source for TCContextRT.getIndexNode and for the refresh after
     * callback calls, and it is also bound into the scope under STRINGS[24]. A null provider is
     * accepted and bound as well.
     */
    public void             setCtxProvider(IIndexingContext ctxProvider) {
        this.ctxProvider = ctxProvider;
        enterContext();
        try {
            put(STRINGS[24], ctxProvider);
        } finally {
            Context.exit();
        }
    }
}
