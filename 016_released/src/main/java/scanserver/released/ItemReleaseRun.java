package scanserver.released;

import com.miriria.tc.model.object.INode;
import com.miriria.tc.model.object.IPage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.hibernate.Session;

import scanclient.model.AbstractVersionedEntity;
import scanclient.model.Document;
import scanclient.model.Folder;
import scanclient.model.Page;
import scanclient.model.WNode;
import scanclient.model.index.DynaFieldEvaluator;
import scanclient.model.index.IndexClass;
import scanclient.tc.model.objectimpl.TCContext;
import scanclient.tc.model.objectimpl.TCNode;
import scanclient.tc.model.objectimpl.TCPage;

import daltetec.model.RuntimeEnv;
import daltetec.model.release.ReleaseConfiguration;
import daltetec.model.release.ReleaseParam;
import daltetec.model.release.StatsReleaseItem;
import daltetec.model.workflow.ExportStepConfiguration;
import daltetec.model.workflow.ProcessImpl;
import daltetec.util.SafeMethods;

import scanserver.released.rdpi.ReleaseContext;
import scanserver.released.rdpi.ReleaseException;

/**
 * An UOW for the release of an item.
 */
public class ItemReleaseRun extends AbstractVersionedEntity implements ReleaseContext {
    
    private static final Logger LOG = LogManager.getLogger(ItemReleaseRun.class);
    
    private File pageImageDir;
    
    private Map<Page, File> pageImageFileMap;
    
    /** Current release configuration handled. */
    private ReleaseConfiguration curRelConfig;
    /** The parameters of the current release configuration mapped into a hash map. */
    private Map<String, ReleaseParam> curRelConfigParams;
    /** The parameters of the current release destination mapped into a hash map. */
    private Map<String, ReleaseParam> curRelDestParams;
    /** Index of current release configuration. */
    private int curRelConfigIdx = -1;
    
    /** The Item to be released. */
    private WNode item;
    
    /** TC Context for the RELEASED component. */
    private TCContext ctx = null;
    
    /** The batch executing in this run (cached for better performance). */
    private long batchId;
    
    /** The ID of the node being released. */
    private long releaseNodeId;
    
    /** Statistical records for item.
     * These records should be saved within the same transaction that
     * completes the item's release process.
     */
    private final List<StatsReleaseItem> stats = new ArrayList<StatsReleaseItem>();
    
    /**
     * Hibernate constructor.
     */
    ItemReleaseRun() {
        // Nothing to do
    }
    
    /**
     * Constructor.
     * @param item the Item that is to be released.
     * @param batchRun the corresponding BatchReleaseRun.
     * @param proc the workflow Process for the item.
     */
    ItemReleaseRun(WNode item, NodeReleaseRun batchRun, ProcessImpl proc) {
        // wnodeId, batchId, releaseNodeId and batchReleaseRunId are copied so that the persisted
        // run stays usable without loading the item again.
        this.item = item;
        wnodeId = item.getId();
        batchId = item.getBatch().getId();
        releaseNodeId = batchRun.getNodeId();
        batchReleaseRunId = batchRun.getId();
        
        finConfigs = new ArrayList<ReleaseConfiguration>();
        // Sized so all pages fit under the default 0.75 load factor without rehashing. For
        // example, 30 pages gives a capacity of 41.
        pageImageFileMap = new HashMap<Page, File>((int) (item.getPageCount() / 0.75) + 1);
        
        IndexClass ic = item.getIndexClass();
        ExportStepConfiguration stepConf = (ExportStepConfiguration) proc.getStepCurrent().getConfiguration();
        // The pending list starts with every configuration active for the item's index class and
        // the current export step. Its head becomes current on the first nextReleaseConfiguration
        // call.
        relConfigs = ic.getActiveReleaseConfigurations(stepConf);
    }
    
    /**
     * Property getter.
     * @return the WNode to process.
     */
    WNode getItem() {
        return item;
    }
    
    /**
     * Property setter.
     * @param item new WNode to process. 
     */
    void setItem(WNode item) {
        // Also re-derives batchId and replaces the page image cache. Files already resolved for a
        // previous item are not reused.
        this.item = item;
        batchId = item.getBatch().getId();
        
        pageImageFileMap = new HashMap<Page, File>((int) (item.getPageCount() / 0.75) + 1);
    }
    
    /**
     * Returns a simple name for the item type.
     * @return a text describing this item type.
     */
    String getItemType() {
        // Any WNode that is neither a Document nor a Folder is reported as "Batch".
        return item == null ? "Unknown" :
            item instanceof Document ? "Document" :
            item instanceof Folder ? "Folder" : "Batch";
    }
    
    private long wnodeId;
    
    /**
     * Getter.
     * @return the ID of the WNode.
     */
    long getWnodeId() {
        return wnodeId;
    }
    
    /**
     * Setter.
     * @param wnodeId the ID of the WNode.
     */
    private void setWnodeId(long wnodeId) {
        this.wnodeId = wnodeId;
    }
    /**
     * Releasing node ID accessor.
     * @return The ID of the node being released.
     */
    public long getReleaseNodeId() {
        return releaseNodeId;
    }
    /**
     * Releasing node ID mutator.
     * @param releaseNodeId The ID of the node being released.
     */
    public void setReleaseNodeId(long releaseNodeId) {
        this.releaseNodeId = releaseNodeId;
    }
    
    private List<ReleaseConfiguration> finConfigs;
    
    /**
     * Getter.
     * @return the list of finished configurations.
     */
    private List<ReleaseConfiguration> getFinConfigs() {
        return finConfigs;
    }
    
    /**
     * Setter.
     * @param configs the list of finished configurations.
     */
    private void setFinConfigs(List<ReleaseConfiguration> configs) {
        finConfigs = configs;
    }
    
    private List<ReleaseConfiguration> relConfigs;
    
    /**
     * Getter.
     * @return the list of unfinished configurations.
     */
    private List<ReleaseConfiguration> getRelConfigs() {
        return relConfigs;
    }
    
    /**
     * Setter.
     * @param configs the list of unfinished configurations
     */
    private void setRelConfigs(List<ReleaseConfiguration> configs) {
        // Resetting the cursor means the first nextReleaseConfiguration call after loading starts
        // at the head of the pending list.
        relConfigs = configs;
        curRelConfig = null;
        curRelConfigIdx = -1;
        curRelConfigParams = null;
        curRelDestParams = null;
    }
    
    private Map<String, Serializable> state = new HashMap<String, Serializable>();
    private Map<String, Serializable> getState() {
        return state;
    }
    private void setState(Map<String, Serializable> state) {
        this.state = state;
    }
    
    void setPageImageDir(File pageImageDir) {
        this.pageImageDir = pageImageDir;
    }
    
    ReleaseConfiguration getCurrentReleaseConfiguration() {
        return curRelConfig;
    }
    
    /**
     * Sets the next release configuration as the current one and removes
     * the previous to the finished configuration list.
     * @return the next configuration or <code>null</code> if no configurations
     *         are left.
     */
    ReleaseConfiguration nextReleaseConfiguration() {
        // The head of relConfigs is always the current configuration. Moving it to finConfigs
        // keeps the persisted lists consistent with progress. curRelConfigIdx counts from 0 for
        // the first configuration and returns to -1 when none are left.
        if (curRelConfig != null)
            finConfigs.add(relConfigs.remove(0));
        
        if (relConfigs.isEmpty()) {
            curRelConfig = null;
            curRelConfigIdx = -1;
            curRelConfigParams = null;
            curRelDestParams = null;
        } else {
            curRelConfig = relConfigs.get(0);
            curRelConfigIdx++;
            // Parameters are indexed by name for lookup. If a name repeats, the later one wins.
            List<ReleaseParam> relParams = curRelConfig.getParameters();
            curRelConfigParams = new HashMap<String, ReleaseParam>(relParams.size());
            for (ReleaseParam param : relParams)
                curRelConfigParams.put(param.getName(), param);
            relParams = curRelConfig.getDestination().getParameters();
            curRelDestParams = new HashMap<String, ReleaseParam>(relParams.size());
            for (ReleaseParam param : relParams)
                curRelDestParams.put(param.getName(), param);
        }
        return curRelConfig;
    }
    
    /**
     * Returns the ID of the Batch where the item belongs to.
     * @return the ID of the batch.
     */
    long getBatchId() {
        return batchId;
    }
    
    private long batchReleaseRunId;
    /**
     * Getter.
     * @return the ID of the BatchReleaseRun this item release belongs to.
     */
    long getBatchReleaseRunId() {
        return batchReleaseRunId;
    }
    /**
     * Setter.
     */
    private void setBatchReleaseRunId(long batchReleaseRunId) {
        this.batchReleaseRunId = batchReleaseRunId;
    }

    
////////////////////////////////////////////////////////
// Implement DMS RDPI ReleaseContext                  //
////////////////////////////////////////////////////////
    
    @Override
    public INode getReleaseItem() {
        // The context is created on first use and reused for every later call on this run.
        if (ctx == null) ctx = new TCContext.TCROContext(RuntimeEnv.released);
        return ctx.getTCNode(item);
    }
    
    @Override
    public String getReleaseParameter(String parameter) {
        // Precedence is a destination parameter that is not overridable, then the configuration
        // parameter, then an overridable destination parameter. A name found in neither returns
        // null. Both maps are null until nextReleaseConfiguration has selected a configuration.
        ReleaseParam destParam = curRelDestParams.get(parameter);
        ReleaseParam configParam = curRelConfigParams.get(parameter);
        ReleaseParam param = ((destParam != null && !destParam.isOverridable()) ?
            destParam : (configParam != null ? configParam : destParam));
        if (param == null) return null;
        return param.getClearTextValue();
    }
    
    @Override
    public Map<String, String> getReleaseParameters() {
        Map<String, String> paramValues = new HashMap<String, String>();
        for (ReleaseParam param : curRelConfigParams.values()) {
            String paramValue = param.getClearTextValue();
            paramValues.put(param.getName(), paramValue);
        }
        // Applies the same precedence as getReleaseParameter. Destination values overwrite
        // configuration values unless the destination parameter is overridable.
        for (ReleaseParam param : curRelDestParams.values()) {
            String paramName = param.getName();
            if (paramValues.containsKey(paramName) && param.isOverridable()) continue;
            String paramValue = param.getClearTextValue();
            paramValues.put(paramName, paramValue);
        }
        return paramValues;
    }
    
    @Override
    public Object getSharedObject(String name) {
        // Names are lower-cased on both get and put, so shared object names are case-insensitive.
        return state.get(name.toLowerCase());
    }
    
    @Override
    public void setSharedObject(String name, Serializable object) {
        state.put(name.toLowerCase(), object);
    }
    
    private File getCachePageImageFile(IPage page) {
        File imageFile;
        synchronized (pageImageFileMap) {
            imageFile = pageImageFileMap.get(((TCPage)page).getWrappedObject());
            if (imageFile == null) {
                imageFile = new File(new File(pageImageDir, String.valueOf(batchId)), page.getFileName());
                pageImageFileMap.put(((TCPage)page).getWrappedObject(), imageFile);
            }
        }
        return imageFile;
    }
    
    @Override
    public InputStream getPageImageStream(IPage page) throws ReleaseException {
        try {
            // The caller owns the returned stream and must close it.
            return new FileInputStream(getCachePageImageFile(page));
        } catch (FileNotFoundException ex) {
            throw new ReleaseException(ex);
        }
    }
    
    public File getPageImageFile(IPage page) {
        return getCachePageImageFile(page);
    }
    
    @Override
    public void writePageImageToStream(IPage page, OutputStream stream) throws ReleaseException {
        File imageFile = getCachePageImageFile(page);
        try {
            InputStream in = new FileInputStream(imageFile);
            try {
                byte[] buffer = new byte[4096];
                int count;
                // Copies in 4 KB chunks and flushes, but leaves the caller's stream open.
                while ((count = in.read(buffer)) != -1)
                    stream.write(buffer, 0, count);
                stream.flush();
            } finally {
                SafeMethods.close(in);
            }
        } catch (FileNotFoundException ex) {
            throw new ReleaseException("Cannot access Page image file: " +
                                       imageFile.getAbsolutePath(), ex);
        } catch (IOException ex) {
            throw new ReleaseException("Error while reading Page image file: " +
                                       imageFile.getAbsolutePath(), ex);
        }
    }
    
    @Override
    public Object evaluateExpression(String expression) {
        return evaluateExpressionIntern(expression, item);
    }
    
    @Override
    public Object evaluateExpression(String expression, INode node) {
        return evaluateExpressionIntern(expression, ((TCNode)node).getWNode());
    }
    
    private Object evaluateExpressionIntern(String expression, WNode wNode) {
        DynaFieldEvaluator dfe = new DynaFieldEvaluator();
        DynaFieldEvaluator.IEvalCB evalCB = new DynaFieldEvaluator.IEvalCB() {
            @Override
            public Object eval(WNode wnode, String varname, boolean asString) {
                // Unknown variables are looked up among the shared objects, and an absent one
                // evaluates to null.
                varname = DynaFieldEvaluator.variableName(varname);
                Object value = ItemReleaseRun.this.getSharedObject(varname);
                if (value != null)
                    return asString ? value.toString() : value;
                return null;
            }
        };
        
        Object value = dfe.evalAsObject(wNode, expression, evalCB);
        // A null result, or the expression handed back unchanged, means it did not evaluate as an
        // object. It is then evaluated again as text.
        if (value == null || expression.equals(value)) {
            value = dfe.eval(wNode, expression, evalCB);
        }
        return value;
    }

    /**
     * @see scanserver.released.rdpi.ReleaseContext#addStatisticalRecord(Date, Date, List, List)
     */
    @Override
    public void addStatisticalRecord(Date start, Date end, List<String> strItems, List<Long> intItems) {
        // A configuration must be current here, or the getters below fail. The record is only kept
        // in memory until saveAuditRecords stores it in the transaction that completes the
        // release.
        StatsReleaseItem stat = new StatsReleaseItem();
        stat.setBatchId(getBatchId());
        stat.setNodeId(wnodeId);
        stat.setNodeType(item.getClass().getSimpleName());
        stat.setIndexClassId(item.getIndexClass().getId());
        stat.setReleaseConfigId(getCurrentReleaseConfiguration().getId());
        stat.setReleaseConfigName(getCurrentReleaseConfiguration().getName());
        stat.setReleaseConfigIndex(curRelConfigIdx);
        stat.setReleaseDestId(getCurrentReleaseConfiguration().getDestination().getId());
        stat.setReleaseDestName(getCurrentReleaseConfiguration().getDestination().getName());
        stat.setReleaseDestClassName(getCurrentReleaseConfiguration().getDestination().getReleaseHandlerClass());
        stat.setBatchReleaseRunId(batchReleaseRunId);
        stat.setReleaseInstanceName(ReleaseDaemon.instance().getReleaseInstanceInfo().getName());
        stat.setStartDate(start);
        stat.setEndDate(end);
        stat.setStringItems(strItems);
        stat.setIntegerItems(intItems);
        stats.add(stat);
    }

    /**
     * Saves the currently held in memory StatsReleaseItem Objects.
     * @param session the session to save the records with.
     */
    public void saveAuditRecords(Session session) {
        // The records stay in memory after saving until clearAuditRecords is called.
        if (stats == null || stats.isEmpty()) return;
        for (StatsReleaseItem stat : stats) {
            session.save(stat);            
        }
        if (LOG.isDebugEnabled())
            LOG.debug(String.format("Saved %d audit records", stats.size()));
    }

    /**
     * Clears the currently held in memory StatsReleaseItem Objects.
     */
    public void clearAuditRecords() {
        stats.clear();
    }

}
