/*
 * Runs index-zone extraction over every document of a workflow node and writes the recognized
 * values, review flags and extraction data back onto each document. workOnNode reads the step
 * configuration and builds two script callbacks, then hands each document to workOnDocument. That
 * method builds page-bound tasks from the document's form type and groups them by page. For each
 * page it registers the image, dispatches the zones that have a recognition profile, then fills
 * zones that copy another zone's value, and finally fires the field-completion callback, whose
 * default path is the cluster or best-match logic. One ExtractionResults and one completed-field
 * set are shared across all pages of a document, and all log texts come from a static table built
 * at class load.
 */
package scanserver.workflow.actor;

import com.miriria.tc.model.object.IBatch;
import com.miriria.tc.model.object.IDocument;
import com.miriria.tc.model.object.IField;
import com.miriria.tc.model.object.IIndexZone;
import com.miriria.tc.model.object.INode;
import com.miriria.tc.model.object.RecognitionEngine;
import com.miriria.tc.model.object.ScriptResult;
import com.miriria.workflow.Process;
import com.miriria.workflow.Step;

import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.StringJoiner;
import java.util.function.BiFunction;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanclient.model.BarcodeData;
import scanclient.model.Batch;
import scanclient.model.Document;
import scanclient.model.ExtractionData;
import scanclient.model.Page;
import scanclient.model.PageData;
import scanclient.model.PageImageData;
import scanclient.model.PageRegistrationData;
import scanclient.model.WNode;
import scanclient.model.index.BarcodeRecognitionProfile;
import scanclient.model.index.Field;
import scanclient.model.index.FormType;
import scanclient.model.index.IndexFieldRecognitionCallback;
import scanclient.model.index.IndexZone;
import scanclient.model.index.IndexZoneCluster;
import scanclient.model.index.OCRProfile;
import scanclient.model.index.OMRProfile;
import scanclient.model.index.RecognitionProfile;
import scanclient.model.index.RecognitionZone;
import scanclient.model.index.SamplePage;
import scanclient.tc.model.objectimpl.TCContext;
import scanclient.tc.model.objectimpl.TCDocument;
import scanclient.tc.model.objectimpl.TCNode;
import scanclient.util.FileUtils;
import scanclient.util.MD5Checksum;
import scanclient.util.OsUtils;
import scanclient.util.Pair;
import scanclient.util.StringUtils;

import daltetec.extract.ExtractionResults;
import daltetec.extract.ExtractionTask;
import daltetec.extract.ExtractionUtils;
import daltetec.licensing.LicenseAttribute;
import daltetec.licensing.volumelic.FeatureType;
import daltetec.model.workflow.ExtractionStepConfiguration;
import daltetec.model.workflow.ProcessImpl;
import daltetec.model.workflow.StepImpl;
import daltetec.scripting.FunctionNotDefinedException;
import daltetec.scripting.ScriptExecutor;
import daltetec.scripting.ScriptObject;
import daltetec.scripting.ScriptingException;
import daltetec.util.Errors;
import daltetec.util.FileLocking;
import daltetec.util.SafeMethods;
import daltetec.util.SensitiveLogger;
import daltetec.util.Throwing;

import scanserver.BatchManagerDelegate;
import scanserver.dispatcher.core.DispatcherDelegate;
import scanserver.licensing.Licensing;
import scanserver.licensing.TokenService;
import scanserver.util.hibernate.HibernateUtil;

/**
 * Workflow actor whose workOnNode override does the extraction step; the constructor passes
 * actionName and a table entry to AbstractInvokableActor.
 */
public class ExtractionActor extends AbstractInvokableActor {
    private static final Logger logger = LogManager.getLogger(ExtractionActor.class);
    /**
     * Extracted field values are logged only through this logger, named after SensitiveLogger, so
     * they can be routed or silenced apart from the ordinary log.
     */
    private static final Logger sensitiveLogger = LogManager.getLogger(SensitiveLogger.class);

    /**
     * Both callback function names are assigned at the end of the static initializer, from the
     * string table, after the table has been built.
     */
    private static final String FIELD_RECOGNITION_CALLBACK_FUNCTION; //called when index field recognition has been completed
    private static final String ON_EXTRACTION_ERROR_CALLBACK_FUNCTION; //called when an extraction error has occurred when using OnExtractionError=Script

    /**
     * Logs maxThreads once per actor instance when it is created.
     */
    public ExtractionActor(String actionName) {
        super(actionName, strings[77]);
        logger.info(String.format(strings[31], maxThreads));
    }

    /**
     * Processes one workflow node: it resolves the step options, builds the two script callbacks
     * over the node's TCContext and runs workOnDocument for each document in list order; an
     * exception from any document stops the rest and propagates to the caller.
     */
    @Override
    protected void workOnNode(Process process, INode node, ScriptExecutor scriptExecutor) throws Exception {
        long t01 = System.currentTimeMillis();
        // The process's data transaction is started before the step configuration or any document
        // is read.
        startDataTransaction(process);
        Step step = process.getCurrentStep();

        if (logger.isDebugEnabled()) {
            logger.debug(String.format(strings[10], ((ProcessImpl) process).getId(), process.getNodeId(), node.getTypeName(), node.getBatch().getId(), step.getName()));
        }

        //get configuration
        ExtractionStepConfiguration stepConfiguration = (ExtractionStepConfiguration) ((StepImpl) step).getConfiguration();
        // With no step configuration, fields that already hold a value are skipped; otherwise the
        // configured flag decides.
        final boolean SKIP_FIELDS_WITH_VALUE = (stepConfiguration == null) || stepConfiguration.isSkipFieldsWithValue();
        // Each option falls back to its DEF_ constant when there is no configuration or the option
        // is unset, so ON_EXTRACTION_ERROR and REGISTER_PAGES are never null here.
        final ExtractionStepConfiguration.OnExtractionError ON_EXTRACTION_ERROR = (stepConfiguration != null && stepConfiguration.getOnExtractionError() != null) ?
                stepConfiguration.getOnExtractionError() : ExtractionStepConfiguration.DEF_EXTRACTIONERROR;
        final ExtractionStepConfiguration.RegisterPages REGISTER_PAGES = (stepConfiguration != null && stepConfiguration.getRegisterPages() != null) ?
                stepConfiguration.getRegisterPages() : ExtractionStepConfiguration.DEF_REGISTERPAGES;
        if (logger.isDebugEnabled()) {
            logger.debug(String.format(strings[13], SKIP_FIELDS_WITH_VALUE, ON_EXTRACTION_ERROR, REGISTER_PAGES));
        }

        //Prepare callback calls methods
        TCContext context = ((TCNode) node).getContext();
        // Runs when every zone of a field has a result. It calls the script function with the
        // batch, document and field wrappers. If the script does not define that function, it
        // applies applyDefaultLogicOnField instead. Any other failure is wrapped in a
        // RuntimeException, which workOnDocument's catch unwraps back to a ScriptingException.
        final IndexFieldRecognitionCallback fieldRecognitionCallback = new IndexFieldRecognitionCallback() {
            @Override
            public void indexFieldRecognitionCompleted(Document document, Field field, List<ExtractionData> results, ExtractionData bestMatch) {
                IBatch batch = (IBatch) context.getTCNode(document.getBatch());
                IDocument doc = (IDocument) context.getTCNode(document);
                IField indexField = doc.getField(field.getName());
                // The script gets the TC wrappers looked up through the context, not the
                // scanclient model objects.
                try {
                    Object[] params = { batch, doc, indexField };
                    scriptExecutor.callFunction(FIELD_RECOGNITION_CALLBACK_FUNCTION, params);
                } catch (FunctionNotDefinedException ex) {
                    //no script callback defined, apply the default logic
                    applyDefaultLogicOnField(document, field, results, bestMatch);
                } catch (Exception ex) {
                    throw new RuntimeException(ex);
                }
            }
        };

        // Used only when OnExtractionError is SCRIPT. It returns true, meaning abort, only when
        // the script returns the AbortOp constant. An undefined function or any other result means
        // continue. A ScriptingException thrown by the script still propagates.
        ExtractionActor.AbortOnExtractionErrorCallback abortOnExtractionErrorCallback =
                (document, page, field, zone, errorMessage) -> {
                    IBatch batch = (IBatch) context.getTCNode(document.getBatch());
                    IDocument doc = (IDocument) context.getTCNode(document);
                    IField indexField = (field != null) ? doc.getField(field.getName()) : null;
                    IIndexZone indexZone = context.newTCIndexZone(zone, page);
                    try {
                        Object[] params = { batch, doc, indexField, indexZone, errorMessage };
                        ScriptObject result = scriptExecutor.callFunction(ON_EXTRACTION_ERROR_CALLBACK_FUNCTION, params);
                        // The result is tested against AbortOp by identity after the null, NaN,
                        // undefined and scriptable checks, so a script must return that exact
                        // constant to abort.
                        if (result != null && !result.isNullOrNaNOrUndefined() && result.isScriptable() &&
                                result.asJavaObject() == ScriptResult.ScriptResultConsts.AbortOp) return true;
                    } catch (FunctionNotDefinedException ex) {
                    }
                    return false;
                };

        // Each document is unwrapped from its TCDocument to the model Document, which is the
        // object workOnDocument reads and updates.
        List<?> documents = node.getDocuments();
        if (logger.isDebugEnabled()) logger.debug(String.format(strings[41], node.getId(), node.getTypeName(), documents.size()));
        for (int i = 0; i < documents.size(); i++) {
            long startTime = System.currentTimeMillis();
            IDocument idocument = (IDocument) documents.get(i);
            logger.debug(strings[59], i + 1, documents.size(), idocument.getId(), idocument.getName(), idocument.getChildCount());
            Document document = ((TCDocument)idocument).getWrappedObject();
            workOnDocument(process, document, SKIP_FIELDS_WITH_VALUE, ON_EXTRACTION_ERROR, abortOnExtractionErrorCallback, fieldRecognitionCallback, REGISTER_PAGES);
            logger.debug(strings[7], idocument.getId(), (System.currentTimeMillis() - startTime));
        }

        logger.debug(strings[80], node.getId(), documents.size(), (System.currentTimeMillis() - t01));
    }

    /**
     * Package-level static entry point that runs an actor's default field logic from outside an
     * instance.
     */
    static void updateFieldData(ExtractionActor actor, Document document, Field field, List<ExtractionData> results, ExtractionData bestMatch) {
        actor.applyDefaultLogicOnField(document, field, results, bestMatch);
    }

    /**
     * Default handling of a completed field: cluster fields are resolved by
     * applyClusterLogicOnField. Any other field takes bestMatch's value converted by its field
     * type and is flagged for review when that match has low confidence. bestMatch is expected to
     * be non-null on this path.
     */
    private void applyDefaultLogicOnField(Document document, Field field, List<ExtractionData> results, ExtractionData bestMatch) {
        boolean hasCluster = applyClusterLogicOnField(document, field, results);
        if (hasCluster) return;

        logger.debug(strings[17]);
        // The raw recognized text is normalised by the field type before it is stored, and the
        // unconverted value is kept in the extraction data.
        String formatedValue = field.getType().convertStringValue(bestMatch.getValue(), false, false);
        document.setFieldValue(field, formatedValue);
        document.setFieldReview(field, bestMatch.hasLowConfidence());
        document.setFieldExtractionData(field, bestMatch);

        sensitiveLogger.debug(strings[81], field.getName(), formatedValue, bestMatch.hasLowConfidence(), bestMatch.getValue(), bestMatch.getConfidence(), bestMatch.getZone() != null ? bestMatch.getZone().getUuid() : null);
    }

    //returns true if the index fieldname belongs to some cluster
    private boolean applyClusterLogicOnField(Document document, Field field, List<ExtractionData> results) {
        // A field with no cluster, or with a cluster that has no zones, returns false so the
        // caller uses the plain best-match logic.
        IndexZoneCluster cluster = document.getFormType().getIndexZoneClusterForField(field);
        if (cluster == null) return false;

        List<IndexZone> fieldIndexZones = document.getFormType().getIndexZonesForCluster(cluster);
        if (fieldIndexZones.isEmpty()) return false;

        logger.debug(strings[9], field.getName(), fieldIndexZones.size(), cluster.getEvaluationMethod());
        // Any evaluation method other than CONCATENATE or MAX_CONFIDENCE fails the whole field
        // before any value is written.
        Comparator<ExtractionData> comparator = new ExtractionConfidenceComparator(this);
        if (cluster.getEvaluationMethod() != IndexZoneCluster.EvaluationMethod.CONCATENATE
                && cluster.getEvaluationMethod() != IndexZoneCluster.EvaluationMethod.MAX_CONFIDENCE) {
            throw new RuntimeException(strings[27] + cluster.getEvaluationMethod());
        }

        // concatenatedValues keeps non-empty values in cluster zone order, and its size is what
        // the min and max check counts.
        List<String> concatenatedValues = new ArrayList<>();
        boolean clusterHasLowConfidence = false;
        List<ExtractionData> extractedFields = new ArrayList<>();
        // A zone with no result at all still marks the cluster low-confidence, even if the other
        // zones read well.
        for (IndexZone iz : fieldIndexZones) {
            // Only the first result whose zone equals iz is used; later results for the same zone
            // are ignored.
            ExtractionData extrData = results.stream().filter(er -> iz.equals(er.getZone())).findFirst().orElse(null);
            String valueStr = extrData != null ? extrData.getValue() : null;
            if (!StringUtils.nullOrEmpty(valueStr)) concatenatedValues.add(valueStr);
            if (extrData == null || extrData.hasLowConfidence()) {
                logger.debug(strings[46], iz.getName());
                clusterHasLowConfidence = true;
            }
            if (extrData != null) extractedFields.add(extrData);
        }
        ExtractionData bestMatchClusterElement = null;
        // After sorting with the confidence comparator the last element is taken as the best, so
        // the comparator must order the preferred result last.
        if (!extractedFields.isEmpty()) {
            extractedFields.sort(comparator);
            bestMatchClusterElement = extractedFields.get(extractedFields.size() - 1);
        }
        if (bestMatchClusterElement != null) {
            logger.debug(strings[73], bestMatchClusterElement.getZoneName(), bestMatchClusterElement.getConfidence());
        } else {
            logger.debug(strings[76]);
        }

        String fieldValue;
        // CONCATENATE example: values "12" and "34" with delimiter "-" give "12-34".
        // MAX_CONFIDENCE uses the best element's value, or "" when no zone produced data.
        if (cluster.getEvaluationMethod() == IndexZoneCluster.EvaluationMethod.CONCATENATE) {
            fieldValue = StringUtils.listToString(cluster.getDelimeter(), concatenatedValues);
        } else {
            fieldValue = (bestMatchClusterElement != null ? bestMatchClusterElement.getValue() : "");
        }
        sensitiveLogger.debug(strings[74], fieldValue);

        // The count check runs only when both limits are non-negative. For example, min 1, max 2
        // and three non-empty values set the review flag.
        if (cluster.getMinValues() >= 0 && cluster.getMaxValues() >= 0) {
            if (cluster.getMinValues() > concatenatedValues.size() || concatenatedValues.size() > cluster.getMaxValues()) {
                logger.debug(strings[28], cluster.getMinValues(), cluster.getMaxValues(), concatenatedValues.size());
                clusterHasLowConfidence = true;
            }
        }

        // matches() requires the whole value to fit the expression; it is tested against the
        // joined or best value before type conversion.
        if (cluster.getRegularExpression() != null) {
            boolean match = Pattern.compile(cluster.getRegularExpression()).matcher(fieldValue).matches();
            logger.debug(strings[62], cluster.getRegularExpression(), match ? strings[63] : strings[25]);
            if (!match) clusterHasLowConfidence = true;
        }

        ExtractionData bestMatch = null;
        // CLUSTER display stores synthetic data with confidence 1 whose zone is the cluster
        // itself. MAX_CONFIDENCE stores the best element's data. Any other display method stores
        // null extraction data.
        if (cluster.getDisplayMethod() == IndexZoneCluster.DisplayMethod.CLUSTER) {
            bestMatch = new ExtractionData();
            bestMatch.setValue(fieldValue);
            bestMatch.setConfidence(1);
            bestMatch.setZone(cluster);
            logger.debug(strings[75]);
        } else if (cluster.getDisplayMethod() == IndexZoneCluster.DisplayMethod.MAX_CONFIDENCE) {
            bestMatch = bestMatchClusterElement;
            logger.debug(strings[64], (bestMatch != null ? bestMatch.getZoneName() : strings[21]));
        }

        // The field is always written on this path, even when the value is empty, and true tells
        // the caller the field was handled.
        String formatedValue = field.getType().convertStringValue(fieldValue, false, false);
        document.setFieldValue(field, formatedValue);
        document.setFieldReview(field, clusterHasLowConfidence);
        document.setFieldExtractionData(field, bestMatch);
        sensitiveLogger.debug(strings[35], field.getName(), formatedValue, clusterHasLowConfidence);
        return true;
    }

    //performing FormType Extraction is currently not supported
    private boolean shouldProcessFormTypeExtraction() {
        return false;
    }
    /**
     * Returning true keeps workOnDocument on the index-zone path.
     */
    private boolean shouldProcessIndexZones() {
        return true;
    }

    /**
     * Extracts every pending index zone of one document. A document without a form type returns at
     * once and is left unmarked. Otherwise each distinct page is processed in the order its first
     * task appears, and the COMPLETE property is set only after the loop ends without an
     * exception.
     */
    private void workOnDocument(Process process, Document document, final boolean SKIP_FIELDS_WITH_VALUE,
                                ExtractionStepConfiguration.OnExtractionError ON_EXTRACTION_ERROR,
                                ExtractionActor.AbortOnExtractionErrorCallback abortOnExtractionErrorCallback,
                                IndexFieldRecognitionCallback fieldRecognitionCallback,
                                ExtractionStepConfiguration.RegisterPages REGISTER_PAGES) throws Exception {

        if (shouldProcessFormTypeExtraction()) {
            List<ExtractionTask> tasks = getFormTypeExtractionTasksForDocument(document);
            if (logger.isDebugEnabled()) {
                logger.debug(String.format(strings[72], tasks.size(), document.getName()));
            }
            for (int i = 0; i < tasks.size(); i++) {
                ExtractionTask task = tasks.get(i);
                if (logger.isDebugEnabled()) {
                    logger.debug(String.format(strings[48], (i + 1), tasks.size(), document.getName(), task.page.getFileName(), task.profile));
                }
                invokeExtractionEngine(task, null);
            } //for
        }

        if (!shouldProcessIndexZones()) return;

        FormType formType = document.getFormType();
        if (formType == null) {
            logger.debug(strings[38], document.getName());
            return; //no samples for the input form, cannot recognize index zones
        }

        // Both profiled zones and value-copying zones are requested, already sorted so profiled
        // tasks come first.
        List<ExtractionTask> tasks = getIndexZoneTasksForDocument(document, SKIP_FIELDS_WITH_VALUE, true, true);
        logger.debug(strings[3], tasks.size());

        //first group the tasks by page
        Map<Page, List<ExtractionTask>> tasksForPage = new HashMap<>();
        // distinctPages keeps first-seen order, so pages with profiled tasks are visited in the
        // order the sorted task list reaches them.
        List<Page> distinctPages = new ArrayList<>();
        Map<Page, SamplePage> samplePageMap = new HashMap<>();
        for (int i = 0; i < tasks.size(); i++) {
            ExtractionTask task = tasks.get(i);
            IndexZone iz = (IndexZone) task.zone;

            if (logger.isDebugEnabled()) {
                logger.debug(strings[18], (i + 1), tasks.size(), document.getName(), task.page.getFileName(), task.zone.getName(), iz.getField(), task.profile,
                             iz.getUseValueFrom() != null ? iz.getUseValueFrom().getName() : null);
            }

            tasksForPage.computeIfAbsent(task.page, (k) -> new ArrayList<>()).add(task);
            if (!distinctPages.contains(task.page)) distinctPages.add(task.page);

            // The sample page is resolved from the zone because registration needs the single
            // sample that the page will be aligned to.
            SamplePage samplePage = formType.getSamplePageFromIndexZone(iz);
            //check that the same page from document does not link to different samples
            if (!samplePageMap.containsKey(task.page)) {
                // A page maps to exactly one sample page, compared by identity. Zones from two
                // different samples landing on the same document page fail the document.
                samplePageMap.put(task.page, samplePage);
            } else if (samplePage != samplePageMap.get(task.page)) {
                throw new RuntimeException(String.format(strings[32], task.page.getFileName(), document.getIndex(task.page)));
            }
        }
        logger.debug(strings[33], tasks.size());

        // Results and completed fields span the whole document, so a field whose zones sit on
        // several pages completes only when its last page has been processed.
        ExtractionResults results = new ExtractionResults(false);
        Set<Field> fieldExtrDone = new HashSet<>();
        for (int i = 0; i < distinctPages.size(); i++) {
            Page page = distinctPages.get(i);

            //register
            try {
                logger.debug(strings[67], (i + 1), distinctPages.size(), page.getFileName(), document.getIndex(page));
                List<ExtractionTask> tasksWithTemplate = new ArrayList<>();
                List<ExtractionTask> tasksWithoutTemplate = new ArrayList<>();

                // Tasks are split by whether they have a recognition profile. Profiled tasks go to
                // the engine, and the rest copy values from other zones afterwards.
                List<ExtractionTask> pageTasks = tasksForPage.get(page);
                for (ExtractionTask t : pageTasks) {
                    if (t.profile != null) tasksWithTemplate.add(t); else tasksWithoutTemplate.add(t);
                }

                // Registration is deferred into a supplier so it runs only if the engine call is
                // reached and registration is not DISABLED.
                Throwing.Specific.Supplier<Optional<File>, Exception> pageRegisterCallback =
                        () -> register(process, page, samplePageMap.get(page));

                // Checks each task's result against OnExtractionError and returns the error text
                // when extraction must stop. CONTINUE never stops, ABORT stops on the first result
                // with an error, and SCRIPT stops only when the script callback answers true.
                BiFunction<List<ExtractionTask>, List<ExtractionData>, Optional<String>> processingCallback =
                   (tasks1, extractionResults) -> {
                       // Each task checks only the first result bound to its zone, matched by
                       // identity, and then breaks to the next task.
                       if (ON_EXTRACTION_ERROR != ExtractionStepConfiguration.OnExtractionError.CONTINUE) {
                           for (ExtractionTask t : tasks1) {
                               IndexZone iz = (IndexZone) t.zone;
                               Field field = iz.getField();
                               for (ExtractionData er : extractionResults) {
                                   if (t.zone == er.getZone()) {
                                       if (er.hasError()) {
                                           if (ON_EXTRACTION_ERROR == ExtractionStepConfiguration.OnExtractionError.SCRIPT) {
                                               // The script callback can throw the checked
                                               // ScriptingException, which a BiFunction cannot
                                               // declare, so it is called through
                                               // Errors.rethrow().wrap.
                                               if (Errors.rethrow().wrap(() -> abortOnExtractionErrorCallback.call(document, page,
                                                   field, iz, er.getErrorMessage())).get())
                                                   return Optional.of(er.getErrorMessage() + "\n" + er.getStackTrace());
                                           } else if (ON_EXTRACTION_ERROR == ExtractionStepConfiguration.OnExtractionError.ABORT) {
                                               return Optional.of(er.getErrorMessage() + "\n" + er.getStackTrace());
                                           } //else if continue
                                       } //if (er.hasError())
                                       break;
                                   } //if (t.zone == er.getZone())
                               } //for (ExtractionData er : extractionResults) {
                           } //for (ExtractionTask t : tasks1) {
                       }
                       return Optional.empty();
                   };

                logger.debug(strings[14], page.getFileName(), tasksWithTemplate.size(), tasksWithoutTemplate.size() );
                // A true return means this page was abandoned, because tokens ran out or mandatory
                // registration failed. Its value-copying zones and field callbacks are then
                // skipped, and the loop moves on to the next page.
                if (registerImgAndInvokeExtractionEngineOrContinue(tasksWithTemplate, results, REGISTER_PAGES,
                                                                   pageRegisterCallback, processingCallback)) {
                    logger.debug(strings[20], page.getFileName());
                } else {
                    //tasks without a recognition profile take their value from the referenced zone
                    List<ExtractionData> withoutTemplateResults = new ArrayList<>();
                    // Runs after the page's profiled zones are saved, so a source zone on this
                    // page already has its result.
                    for (int z = 0; z < tasksWithoutTemplate.size(); z++) {
                        ExtractionTask taskWithoutTemplate = tasksWithoutTemplate.get(z);
                        IndexZone targetIz = (IndexZone) taskWithoutTemplate.zone;
                        // Zones without a profile are only listed by getIndexZoneTasksForDocument
                        // when they name a source zone, so this skip handles anything else.
                        if (targetIz.getUseValueFrom() == null) continue;

                        try {
                            IndexZone srcIz = targetIz.getUseValueFrom();
                            // The source is looked up with a new task built from the same page and
                            // the source zone, so a source on a different page is not found here.
                            ExtractionData srcData = results.getTaskResult(new ExtractionTask(taskWithoutTemplate.page, srcIz));
                            logger.debug(strings[36], (z+1), tasksWithoutTemplate.size(), targetIz.getName(), (targetIz.getField() != null ? targetIz.getField().getName() : null),
                                                  srcIz.getName(), srcData);
                            ExtractionData ed = new ExtractionData();
                            withoutTemplateResults.add(ed);
                            ed.setPage(taskWithoutTemplate.page);
                            ed.setZone(taskWithoutTemplate.zone);
                            // When the source has no result, the copy gets a null value and
                            // confidence 0, which counts as low confidence.
                            ed.setValue((srcData != null ? srcData.getValue() : null));
                            ed.setRect((srcData != null ? srcData.getRect() : null));
                            ed.setConfidence((srcData != null ? srcData.getConfidence() : 0));
                            //post-process extracted data
                            postProcessExtractionTask(taskWithoutTemplate, ed);
                            // The regex post-processing above runs before the save, so the copied
                            // value gets the target zone's own substitution.
                            results.saveResult(taskWithoutTemplate, null, ed);
                        } catch (Exception ex) {
                            logger.error(strings[23], targetIz.getName(), page.getFileName());
                            // A failed copy saves a null result, so the task still counts as
                            // processed when field completion is checked.
                            results.saveResult(taskWithoutTemplate, null, null);
                        }
                    }

                    // The same OnExtractionError rules apply to copied values, and an abort here
                    // fails the whole document through the outer catch.
                    processingCallback.apply(tasksWithoutTemplate, withoutTemplateResults).ifPresent((err) -> {
                        throw new RuntimeException(err);
                    });

                    //check completed submitted index fields
                    for (ExtractionTask t : pageTasks) {
                        IndexZone iz = (IndexZone) t.zone;
                        Field field = iz.getField();
                        // A field is handed to the callback once: when it is not yet in
                        // fieldExtrDone and ExtractionResults reports all of its zones done. The
                        // best match passed along is the highest-confidence entry of its data.
                        if (fieldRecognitionCallback != null && field != null && !fieldExtrDone.contains(field) &&
                            results.isIndexFieldRecognitionComplete(document, field)) {
                            if (logger.isDebugEnabled()) logger.debug(String.format(strings[45], field.getName()));
                            fieldExtrDone.add(field);
                            List<ExtractionData> extractedData = results.getIndexFieldExtractedData(document, field, false);
                            fieldRecognitionCallback.indexFieldRecognitionCompleted(document, field, extractedData, ExtractionResults.getMaxConfidenceResult(extractedData));
                        }
                    }
                }
            } catch (Exception ex) {
                logger.error(strings[58], page.getFileName(), ex);
                // Script errors that were wrapped in RuntimeException are rethrown as the original
                // ScriptingException, and any other failure is rethrown as is.
                if (ex.getCause() instanceof ScriptingException) throw (ScriptingException) ex.getCause();
                throw ex;
            }
        } //for i

        // The COMPLETE marker is set even if some pages were abandoned for tokens or registration.
        document.setProperty(WNode.ExtrctProp.COMPLETE.propName(), strings[5]);
    }

    /**
     * Sends one page's profiled zones to the dispatcher and saves one result per task. An empty
     * list returns false, so the caller goes straight to the value-copying zones. Every task must
     * have a profile and the same Page instance, or a RuntimeException is thrown.
     */
    private boolean registerImgAndInvokeExtractionEngineOrContinue(List<ExtractionTask> tasks,
                                                                 ExtractionResults results,
                                                                 ExtractionStepConfiguration.RegisterPages registerPages,
                                                                 Throwing.Specific.Supplier<Optional<File>, Exception> pageRegisterCallback,
                                                                 BiFunction<List<ExtractionTask>, List<ExtractionData>, Optional<String>> processingCallback) throws Exception {

        //invoke extraction
        if (tasks.isEmpty()) return false;
        ArrayList<Pair<RecognitionZone, RecognitionProfile>> zonesProfiles = new ArrayList<>();
        Page page = null;
        // page ends up as the shared Page of all tasks, and it is what registration, file lookup
        // and result tagging use.
        for (ExtractionTask t : tasks) {
            RecognitionProfile recognitionProfile = t.profile;
            RecognitionZone recognitionZone = t.zone;
            if (recognitionProfile == null) throw new RuntimeException(strings[54] + recognitionZone.getName());
            if (page == null) page = t.page;
            else if (page != t.page) throw new RuntimeException(strings[34]);
            zonesProfiles.add(new Pair<>(recognitionZone, recognitionProfile));
        }

        // The token check happens before registration, so an exhausted extraction balance skips
        // the registration work as well.
        boolean needsTokens = needsTokensForExtraction(zonesProfiles);
        if (needsTokens && TokenService.get(Licensing.getLicense()).remainingTokens(FeatureType.EXTRACTION) <= 0) {
            logger.info(strings[68], FeatureType.EXTRACTION.name());
            return true; //Abort Extraction
        }

        Optional<File> pageWithRegistrationInformation = Optional.empty();
        List<ExtractionData> extractionResults = null;
        try {
            // DISABLED clears any earlier registration data so old transforms are not applied to
            // rectangles. MANDATORY aborts when registration yields no file. Any other mode falls
            // back to the unregistered page file.
            if (registerPages == ExtractionStepConfiguration.RegisterPages.DISABLED) {
                logger.trace(strings[51]);
                page.clearRegistrationData();
            } else {
                //do the page registration
                pageWithRegistrationInformation = pageRegisterCallback.get();
                if (!pageWithRegistrationInformation.isPresent()) {
                    if (registerPages == ExtractionStepConfiguration.RegisterPages.MANDATORY) {
                        logger.warn(strings[56]);
                        return true; //Abort Extraction
                    } else {
                        logger.debug(strings[52]);
                    }
                }
            }

            logger.debug(strings[30], zonesProfiles.size());
            long t0 = System.currentTimeMillis();
            // Zones are read from the registered image when one exists, otherwise from the stored
            // page file.
            extractionResults = DispatcherDelegate.extractZoneData(pageWithRegistrationInformation.orElse(wfEngine.pageFile(page)),
                    zonesProfiles, needsTokens);
            logger.debug(strings[53], extractionResults.size(), (System.currentTimeMillis() - t0));
        } catch (Exception ex) {
            logger.error(strings[8], ex.getMessage());
            throw ex;
        } finally {
            // The registered image is a temporary file and is deleted after extraction, whether
            // the call succeeded or threw.
            pageWithRegistrationInformation.ifPresent(File::delete);
        }

        // Every result is tagged with the page, because the dispatcher is given only a file.
        if (!extractionResults.isEmpty()) {
            for (int i = 0; i < extractionResults.size(); i++) {
                ExtractionData ed = extractionResults.get(i);
                ed.setPage(page);
                //register zone rectangle position
                if (ed.getRect() != null && page.getRegistrationData() != null) {
                    // With registration data present, a result's rectangle is converted through
                    // the page's registration so it is mapped by the stored transform.
                    ed.setRect(page.getRegisteredZoneRect(ed.getRect()));
                }
                logger.debug(strings[16], (i + 1), extractionResults.size(), ed.getFieldName(), ed.getZoneName(),
                             ed.getConfidence(), ed.getRect());
            }
        }

        //save the extraction results. it may be less extration results than the requested zones
        for (ExtractionTask t : tasks) {
            // The dispatcher may return fewer results than zones, matched by zone identity. A task
            // without a result is saved with null so completion tracking still sees it.
            boolean found = false;
            for (ExtractionData extractionData : extractionResults) {
                if (t.zone == extractionData.getZone()) {
                    //post-process extracted data
                    postProcessExtractionTask(t, extractionData);
                    results.saveResult(t, null, extractionData);
                    found = true;
                    break;
                }
            }
            if (!found) {
                results.saveResult(t, null, null);
            }
        }

        // The error policy runs after every result is saved, so an abort leaves the saved results
        // in place before it throws.
        Optional<String> err = processingCallback.apply(tasks, extractionResults);
        err.ifPresent((err1) -> {
            throw new RuntimeException(err1);
        });
        return false;
    }

    /**
     * Tries the profiles from RecognitionProfile.getProfileList for the task's profile in order
     * and stops at the first one that yields data. It reads the given registered file or else the
     * page file, and returns null when no profile produces a result.
     */
    private ExtractionData invokeExtractionEngine(ExtractionTask task, File registeredFile) {
        ExtractionData extractionData = null;
        RecognitionProfile defaultProfile = task.profile;
        if (defaultProfile == null) throw new RuntimeException(strings[54] + task.zone.getName());
        File fileToExtractFrom = (registeredFile != null ? registeredFile : wfEngine.pageFile(task.page));

        // The task's own profile must be non-null; the list built from it is what the loop walks.
        List<RecognitionProfile> profiles = RecognitionProfile.getProfileList(defaultProfile);
        for (RecognitionProfile profile : profiles) {
            logger.debug(String.format(strings[69], profile.getName(), profile.getEngine()));
            // A barcode profile is used only on its matching platform, Windows or Linux. On the
            // other platform it falls to the last branch and is skipped.
            if (profile.getEngine() == RecognitionEngine.DEFAULT_BARCODE_READER && OsUtils.isPlatform(OsUtils.OperatingSystemType.WINDOWS) ||
                profile.getEngine() == RecognitionEngine.DEFAULT_BARCODE_READER_LINUX && OsUtils.isPlatform(OsUtils.OperatingSystemType.LINUX)) {

                BarcodeRecognitionProfile barcodeProfile = (BarcodeRecognitionProfile) profile;
                List<BarcodeData> results = DispatcherDelegate.recognizeBarcodes(fileToExtractFrom,
                                                        task.zone.getRectD(), barcodeProfile);
                // The first barcode with a non-null value wins with confidence 1. No barcodes, or
                // only null values, moves on to the next profile.
                if (results != null && !results.isEmpty()) {
                    for (BarcodeData br : results) {
                        String value = br.getValue();
                        if (value == null) continue;
                        extractionData = new ExtractionData();
                        extractionData.setValue(value);
                        extractionData.setConfidence(1);
                        extractionData.setZone(task.zone);
                        extractionData.setPage(task.page);
                        extractionData.setRect((Rectangle2D.Double) br.getRect());
                        break;
                    }
                    // Leaves the profile loop only when a barcode produced data.
                    if (extractionData != null) break;
                }
            } else if (profile.getEngine() == RecognitionEngine.OCR_TESSERACT ||
                    profile.getEngine() == RecognitionEngine.OCR_NUANCE ||
                    profile.getEngine() == RecognitionEngine.OCR_MICROSOFT ||
                    profile.getEngine() == RecognitionEngine.OCR_AMAZON ||
                    profile.getEngine() == RecognitionEngine.OCR_GOOGLE ||
                    profile.getEngine() == RecognitionEngine.TEXTRACT_AMAZON ||
                    profile.getEngine() == RecognitionEngine.DOCUMENTAI_GOOGLE) {
                // All listed OCR and document engines go through performOCR, which also receives
                // the zone's OMR data. A null result tries the next profile.
                OCRProfile ocrProfile = (OCRProfile) profile;
                IndexZone irz = (IndexZone) task.zone;
                extractionData = DispatcherDelegate.performOCR(fileToExtractFrom, task.zone.getRectD(), ocrProfile, irz.getOmrZoneData());
                if (extractionData == null) continue;
                extractionData.setZone(task.zone);
                extractionData.setPage(task.page);
                break;
            } else if (profile.getEngine() == RecognitionEngine.DEFAULT_OMR) {
                String omrResult;
                OMRProfile omrProfile = (OMRProfile) profile;
                IndexZone iz = (IndexZone) task.zone;
                // OMR always ends the profile loop with data. Marked gives the marked value and
                // unmarked the unmarked value, both with confidence 1. An undecided result or an
                // exception gives the undefined value with confidence 0.
                extractionData = new ExtractionData();
                try {
                    Boolean result = DispatcherDelegate.performOMR(fileToExtractFrom, task.zone.getRectD(), iz.getOmrZoneData(), omrProfile);
                    // A null Boolean from performOMR means neither state could be decided.
                    if (result != null) {
                        //OMR detected something
                        if (result) {
                            extractionData.setValue(iz.getOmrMarkedValue());
                            extractionData.setConfidence(1);
                            omrResult = strings[60];
                        } else {
                            extractionData.setValue(iz.getOmrUnmarkedValue());
                            extractionData.setConfidence(1);
                            omrResult = strings[19];
                        }
                    } else {
                        extractionData.setValue(iz.getOmrUndefinedValue());
                        extractionData.setConfidence(0); //no confidence
                        omrResult = strings[61];
                    }
                } catch (Exception ex) {
                    // The exception is logged and not rethrown, so an OMR failure becomes an
                    // undefined low-confidence value, not an error.
                    omrResult = strings[78]; //undecided
                    logger.error(strings[15] + ex.getMessage());
                    extractionData.setValue(iz.getOmrUndefinedValue());
                    extractionData.setConfidence(0);
                }
                extractionData.setRect(task.zone.getRectD());
                extractionData.setZone(task.zone);
                extractionData.setPage(task.page);
                logger.debug(strings[70], omrResult, extractionData.getFieldName(), extractionData.getZoneName(),
                            extractionData.getConfidence());
                break;
            } else {
                // Engines not handled here are logged with the platform and skipped.
                logger.debug(String.format(strings[49], profile.getName(), profile.getEngine(), OsUtils.getPlatformStr()));
                continue;
            }
        } //for (RecognitionProfile profile : profiles

        if (extractionData != null && logger.isDebugEnabled()) {
            logger.debug(String.format(strings[24], extractionData.getValue(), extractionData.getConfidence(),
                         extractionData.getRect()));
        }
        // May be null when every profile was skipped or returned nothing.
        return extractionData;
    }

    /**
     * Applies a zone's regex substitution to a value that has been read. Only index zones with a
     * value and a non-empty pattern are affected.
     */
    private void postProcessExtractionTask(ExtractionTask task, ExtractionData extractionData) {
        if (extractionData != null && extractionData.hasValue() && task.zone instanceof IndexZone) {
            IndexZone indexZone = (IndexZone) task.zone;
            // Matching is case-insensitive unless the zone is case-sensitive, and the zone's
            // minimum confidence is passed to regexReplace.
            if (!StringUtils.nullOrEmpty(indexZone.getRegexPattern())) {
                try {
                    String replacedValue = DispatcherDelegate.regexReplace(extractionData.getValue(), indexZone.getRegexPattern(),
                                                                           indexZone.getSubstitutionPattern(),
                                                                           !indexZone.isCaseSensitive(),
                                                                           indexZone.getRegexMinConfidence());
                    logger.debug(strings[65], indexZone.getRegexPattern(), indexZone.getSubstitutionPattern(), indexZone.getRegexMinConfidence(), replacedValue);
                    // A null replacement leaves the recognized value unchanged.
                    if (replacedValue != null) extractionData.setValue(replacedValue);
                } catch (Exception ex) {
                    // A failed substitution is recorded on the data, not thrown, and the data is
                    // then checked by the OnExtractionError processing.
                    extractionData.addError(ex);
                }
            }
        }
    }

    /**
     * Builds one task per non-electronic page when the form type has its own recognition profile.
     * No form type or no profile gives an empty list.
     */
    private List<ExtractionTask> getFormTypeExtractionTasksForDocument(Document document) {
        List<ExtractionTask> tasks = new ArrayList<>();
        FormType formType = document.getFormType();
        if (formType == null) { //cannot recognize form types without a form type
            if (logger.isDebugEnabled()) {
                logger.debug(String.format(strings[50], document.getName()));
            }
            return tasks;
        }

        // formtype recognition
        if (formType.getRecognitionProfile() != null) {
            // Electronic pages are skipped, and each remaining page is paired with the form type's
            // profile.
            for (Page page : document.getPages()) {
                //skip electronic document pages
                if (page.isEDoc()) continue;
                tasks.add(new ExtractionTask(page, formType.getRecognitionProfile()));
            }
        }
        return tasks;
    }

    /**
     * Lists the pending index zones of every sample page, each bound to the document page found
     * for it. After collection the list is sorted so tasks with a profile come first.
     * Boolean.compare orders false before true, and List.sort is stable, so profiled tasks keep
     * their sample-page order. For example, zones A(copy), B(profile), C(profile) become B, C, A.
     */
    private List<ExtractionTask> getIndexZoneTasksForDocument(Document document, final boolean SKIP_FIELDS_WITH_VALUE, boolean processOCR, boolean processValueFrom) {
        ArrayList<ExtractionTask> tasks = new ArrayList<>();
        // Index Zone recognition - for each sample page
        List<SamplePage> samplePages = document.getFormType().getSamplePages();
        for (int i = 0; i < samplePages.size(); i++) {
            SamplePage samplePage = samplePages.get(i);
            for (IndexZone iz : samplePage.getIndexZones()) {
                Field field = iz.getField();
                // A zone is kept when it has a recognition profile and OCR is requested, or when
                // it copies from another zone, has a field and copying is requested.
                if (!(processOCR && iz.getRecognitionProfile() != null) &&
                    !(processValueFrom && iz.getUseValueFrom() != null && field != null)) continue;
                // When skipping is on, a zone is dropped if its field already holds a non-empty
                // value. A zone with no field never has a value and is always kept.
                String fieldValue = (field != null) ? document.getFieldValue(field) : null;
                //skip index zones whose field already has a value
                if (fieldValue != null && !fieldValue.isEmpty() && SKIP_FIELDS_WITH_VALUE) {
                    logger.debug(strings[40], iz.getName(), field.getName());
                    continue;
                }
                // Zones whose sample page has no matching document page are left out.
                Page page = ExtractionUtils.findPageForZone(document, iz, samplePage);
                if (page == null) {
                    logger.debug(strings[79], iz.getName());
                    continue;
                }
                tasks.add(new ExtractionTask(page, iz));
            }
        }
        //sort tasks, put IZs with recognition profile upper of IZs without
        tasks.sort((t1, t2) -> Boolean.compare(t1.profile == null, t2.profile == null));
        logger.debug(strings[29], SKIP_FIELDS_WITH_VALUE, true, false, tasks.size(), document.getName());
        return tasks;
    }

    /**
     * Aligns a page to its sample page. It writes the registered image to a new temporary file and
     * returns it, or returns empty when registration gives no transform. The outcome, even null,
     * replaces the page's registration data.
     */
    private Optional<File> register(Process process, Page page, SamplePage samplePage) throws Exception {
        long startTime = System.currentTimeMillis();
        logger.debug(strings[6], page.getFileName());
        // The trained registration data is cached in the file resources directory under a name
        // derived from the sample file name, so all pages of a sample share it.
        File trainedDate = new File(wfEngine.fileResourcesDir(),
                String.format(strings[4], samplePage.getSampleFileName(), 4));
        // Training runs under a lock on the cache file, so concurrent workers create it only once.
        // sneakyThrow lets checked failures out of the lambda.
        FileLocking.execute(trainedDate, () -> {
            try {
                if (!trainedDate.exists()) {
                    BatchManagerDelegate.trainRegistrationFromSample(samplePage).writeToFile(trainedDate);
                    logger.debug(strings[1], trainedDate.getAbsolutePath());
                }
            } catch (Throwable t) {
                throw sneakyThrow(t);
            }
        });
        // The temporary file is named with the page id and is owned by the caller when returned;
        // registerImgAndInvokeExtractionEngineOrContinue deletes it.
        File out = File.createTempFile(strings[37] + page.getId(), null);
        try {
            PageRegistrationData pageRegistrationData = DispatcherDelegate.register(wfEngine.pageFile(page),
                                                                      null, trainedDate, out);
            // Without a transform the output image is useless, so it is deleted and the method
            // returns empty.
            if (pageRegistrationData == null || pageRegistrationData.getTransform() == null) {
                if (out != null) {
                    out.delete();
                    out = null;
                }
            }
            if (pageRegistrationData != null) {
                pageRegistrationData.setSamplePage(samplePage);
            }
            logger.debug(strings[2], pageRegistrationData, page.getFileName(), (System.currentTimeMillis() - startTime));
            // No registered image file is passed, so only the registration data is stored on the
            // page.
            saveRegistrationResultOnPage(process, page, pageRegistrationData, null);
            return Optional.ofNullable(out);
        } catch (Exception ex) {
            // On failure the temporary output is removed before the exception is rethrown.
            if (out != null) {
                out.delete();
                out = null;
            }
            throw ex;
        }
    }

    /**
     * Returns the cached trained registration file for a sample page and builds it if missing. It
     * holds a lock on a sidecar lock file throughout, and always releases and deletes that lock
     * file.
     */
    private File getTrainDataFileForSamplePage(SamplePage samplePage) throws IOException, InterruptedException {
        String fileNameBase = samplePage.getSampleFileName();
        String pageTrainDataFileName = String.format(strings[11], fileNameBase, 4);

        File trainedDateFile = new File(wfEngine.fileResourcesDir(), pageTrainDataFileName);
        File lockFile = new File(trainedDateFile.getAbsolutePath() + strings[44]);
        Pair fileLock = null;
        try {
            fileLock = FileUtils.lockFile(lockFile);
            logger.debug(strings[26], lockFile.getAbsolutePath());
            // Another worker may have built the file while this one waited for the lock, so
            // existence is checked only once the lock is held.
            if (trainedDateFile.exists()) {
                logger.debug(strings[22], trainedDateFile.getAbsolutePath());
                return trainedDateFile;
            } else {
                logger.debug(strings[12], fileNameBase);
                // The sample image is fetched into a temporary file, trained into the cache file,
                // and the temporary file is deleted even if training fails.
                File samplePageFile = File.createTempFile(strings[57], null);
                try {
                    getSamplePage(fileNameBase, samplePageFile);
                    DispatcherDelegate.trainRegistration(samplePageFile, trainedDateFile);
                } finally {
                    if (samplePageFile != null) {
                        samplePageFile.delete();
                        samplePageFile = null;
                    }
                }
                return trainedDateFile;
            }
        } finally {
            // The lock is released before its file is deleted, and the outcome of the delete is
            // only logged.
            if (fileLock != null) FileUtils.unlockFile(fileLock);
            if (lockFile != null) {
                boolean deleteOk = lockFile.delete();
                logger.debug(strings[42], lockFile.getAbsolutePath(), deleteOk ? strings[47] : strings[55]);
                lockFile = null;
            }
        }
    }

    /**
     * The sample is identified by sampleHash, which getTrainDataFileForSamplePage passes as the
     * sample file name.
     */
    private void getSamplePage(String sampleHash, File outputFile) {
        HibernateUtil.execHbAction(new SampleToFileAction(this, sampleHash, outputFile));
    }

    /**
     * Replaces the page's registration data and always drops any earlier registered-image entry.
     * Only when an image file is given is a new entry stored, with a name from the page file's
     * base name and an MD5 hash.
     */
    private void saveRegistrationResultOnPage(Process process, Page page, PageRegistrationData pageRegistrationData, File registrationImage) throws FileNotFoundException {
        page.setRegistrationData(pageRegistrationData);
        page.removePageData(PageData.Type.REGISTERED_IMAGE);

        if (registrationImage != null) {
            PageImageData pbd = new PageImageData();
            pbd.setType(PageData.Type.REGISTERED_IMAGE);

            String fileName = FileUtils.extractFileBaseName(page.getFileName()) + strings[71];
            pbd.setFileName(fileName);
            // The hash is computed from the file before it is read for upload, and the entry is
            // added only after saveImage returns.
            pbd.setFileMd5Hash(MD5Checksum.getMD5Checksum(registrationImage));

            FileInputStream fis = new FileInputStream(registrationImage);
            try {
                Batch batch = page.getBatch();
                wfEngine.saveImage(process, fileName, fis, batch.getId(), batch.getUuid(), batch.getJobId(), null);
                page.addPageData(pbd);
                logger.debug(strings[39], fileName, page.getFileName());
            } finally {
                SafeMethods.close(fis);
            }
        }
    }

    /**
     * Decides whether this extraction uses licence tokens. Without the legacy Tesseract attribute
     * set to true, tokens are always needed. With it, tokens are needed only if some zone is an
     * OMR zone or some profile names an engine other than Tesseract.
     */
    private boolean needsTokensForExtraction(List<Pair<RecognitionZone, RecognitionProfile>> zonesProfiles) {
        Boolean legacyExtraction = (Boolean) Licensing.getLicense().getAttribute(LicenseAttribute.LEGACY_TESSERACT_EXTRACTION);
        //if true doesn't need tokens, if false does need tokens
        boolean needsTokens;
        // A missing attribute is treated the same as false.
        if (legacyExtraction == null || !legacyExtraction) return true;

        needsTokens = false;
        for (Pair<RecognitionZone, RecognitionProfile> zoneProfileEntry : zonesProfiles) {
            RecognitionZone zone = zoneProfileEntry.getA();
            if (zone instanceof IndexZone && ((IndexZone) zone).isOMRZone()) {
                needsTokens = true;
            }
            RecognitionProfile profile = zoneProfileEntry.getB();
            // A profile with a null engine does not on its own require tokens. For example, two
            // Tesseract zones with no OMR give false.
            if (profile.getEngine() != null && profile.getEngine() != RecognitionEngine.OCR_TESSERACT) {
                needsTokens = true;
            }
            if (needsTokens) break;
        }
        return needsTokens;
    }

    /**
     * Joins a prefixed first error message with every entry's stack trace, one per line. The list
     * must hold at least one entry.
     */
    private String generateExtractionErrorMsg(List<ExtractionData> errors) {
        StringJoiner sj = new StringJoiner ("\n");
        sj.add(strings[66] + errors.get(0).getErrorMessage());
        for (ExtractionData ex : errors) {
            sj.add(ex.getStackTrace());
        }
        return sj.toString();
    }

    /**
     * Script hook for extraction errors when OnExtractionError is SCRIPT. Returning true aborts
     * the document; field may be null.
     */
    @FunctionalInterface
    public interface AbortOnExtractionErrorCallback {
         boolean call(Document document, Page page, Field field, IndexZone zone, String errorMessage) throws ScriptingException;
    }

    //throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Type erasure turns the cast to T into a no-op at run time, so any throwable leaves
        // without a checked declaration. The RuntimeException return type only lets callers write
        // throw sneakyThrow(t).
        throw (T) thrown;
    }

    // <editor-fold defaultstate="collapsed" desc=" Compiled Strings ">
    private static final String[] strings;

    static {
        // Fills the string table of log texts and callback names. The packed text is read as
        // chunks, each preceded by a length character, and each chunk is decoded with the current
        // key. When the first block ends, the loop switches to a second block with its own key and
        // initial chunk length, and stops after that block.
        String[] decoded = new String[82];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0011';
        int pos = -1;
        int key = 230;
        boolean lastPart = false;
        while (true) {
            pos++;
            decoded[count++] = decodeString(key, toChars(packed.substring(pos, pos + chunkLength)));
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            // lastPart is set after the first block, so the second pass ends the loop.
            if (lastPart) break;
            //the second block of packed strings uses another key
            lastPart = true;
            packed = "";
            packedLength = "".length();
            chunkLength = '*';
            pos = -1;
            key = 171;
        }
        // The table is published, and the two callback names read from it, only after both blocks
        // are decoded.
        strings = decoded;
        FIELD_RECOGNITION_CALLBACK_FUNCTION = strings[43];
        ON_EXTRACTION_ERROR_CALLBACK_FUNCTION = strings[0];
    }

    /**
     * Turns a chunk into a mutable char array for decoding in place. A one-char chunk first has
     * that char XORed with an extra mask.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0xed;
        }
        return chars;
    }

    /**
     * Decodes in place by XORing each char with the key combined with a mask chosen by position
     * modulo 7 from a fixed cycle. The result is interned, so equal entries share one String
     * instance.
     */
    private static String decodeString(int key, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 199;
                    break;
                case 1:
                    mask = 237;
                    break;
                case 2:
                    mask = 24;
                    break;
                case 3:
                    mask = 195;
                    break;
                case 4:
                    mask = 7;
                    break;
                case 5:
                    mask = 67;
                    break;
                default:
                    mask = 237;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
    // </editor-fold>
}
