/*
 * Exposes REST endpoints under serverops that run server-side operations. One endpoint forwards a
 * class name, an operation name and JSON parameters to the scan client API's synchronous RPC. The
 * other dispatches by operation name to an RpcExecutor. Executors are discovered on a background
 * thread at construction and held in a shared synchronized map. For dispatched operations, the
 * request's job model is resolved to a batch, and each page is paired with its rendered blob page.
 * An RpcContextImpl then hands the executor request data, image handles and document streams, and
 * the streams it opens are closed through the call context's cleanup.
 */
package scanserver.restapi.itw;

import com.miriria.itw.server.Format;
import com.miriria.itw.server.ImageHandle;
import com.miriria.itw.server.RpcContext;
import com.miriria.itw.server.RpcExecutor;
import com.miriria.itw.server.ServerException;
import com.miriria.scanserver.clientapi.ScanClientApi;
import com.miriria.tc.model.object.IBatch;
import com.miriria.tc.model.object.INode;
import com.miriria.tc.model.object.IPage;
import com.miriria.tc.model.object.IPageAnnotation;
import com.miriria.tc.model.object.TextPdfOcrConfig;
import com.owlike.genson.Genson;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.xml.XMLConstants;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import persistence.HbUtil;

import scanclient.model.BlobRes;
import scanclient.model.Job;
import scanclient.model.Page;
import scanclient.tc.model.objectimpl.TCContext;
import scanclient.tc.model.objectimpl.TCPage;
import scanclient.util.FileType;
import scanclient.util.ObjUtils;
import scanclient.util.StringUtils;

import daltetec.model.RuntimeEnv;
import daltetec.util.SafeMethods;

import scanserver.AppScope;
import scanserver.ExceptionBuilder;
import scanserver.ItwRestCallContext;
import scanserver.ScanAppErrorCode;
import scanserver.delegates.BatchDelegate;
import scanserver.delegates.LicensingDelegate;
import scanserver.dispatcher.OperationPriority;
import scanserver.functions.HelperScanner;
import scanserver.graphics.GraphicsProcessor;
import scanserver.graphics.ocr.OcrUtil;
import scanserver.graphics.processing.ProcessingOptions;
import scanserver.graphics.processing.ProcessingParamsMapper;
import scanserver.itw.model.OCRData;
import scanserver.itw.model.WPageBlob;
import scanserver.itw.model.WRendBlob;
import scanserver.itw.model.WRendBlobPage;
import scanserver.model.ScanServerException;
import scanserver.util.hibernate.HbHelpers;

@Path("serverops")
public class ServerOperationsResource extends WebClientResource{
    private static final Logger LOG = LogManager.getLogger(ServerOperationsResource.class);
    /**
     * Maps an operation name to its executor. findExecutors fills it on its own thread while
     * requests read it, hence the synchronized wrapper. One executor instance may be stored under
     * several names.
     */
    private final Map<String,RpcExecutor> executors= Collections.synchronizedMap(new HashMap<>());
    /**
     * When true, executeOperation skips the per-session licensing check.
     */
    private boolean allowInUnlicensedMode=false;
    /**
     * Log and error texts, decoded once by the static block below and read by index.
     */
    private static final String[] messages;

    // decodes the length-prefixed encrypted string table
    static {
        // Holds 17 entries across both chunks, and count runs on from one chunk into the next.
        String[] decoded = new String[17];
        int count = 0;
        String[] chunks = {"", ""};
        char[] firstLengths = {'<', '*'};
        int[] keys = {10, 58};
        for (int chunk = 0; chunk < chunks.length; chunk++) {
            String data = chunks[chunk];
            int segmentLength = firstLengths[chunk];
            int pos = -1;
            while (true) {
                pos++;
                // pos starts one before the segment, so pos++ lands on its first char, which is
                // past the length char for every segment but the first. For example, a length of 3
                // from pos -1 reads chars 0 to 2 and leaves pos at 3, and the char at 3 gives the
                // next length.
                decoded[count++] = decrypt(data.substring(pos, pos + segmentLength), keys[chunk]);
                pos += segmentLength;
                if (pos >= data.length()) {
                    break;
                }
                // Each later segment length is stored as the numeric value of a single char.
                segmentLength = data.charAt(pos);
            }
        }
        messages = decoded;
    }

    private static String decrypt(String segment, int key) {
        int[] masks = {11, 38, 105, 81, 1, 111, 64};
        char[] chars = segment.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // XOR with key^mask undoes itself, so the same routine both encodes and decodes; the
            // mask cycles every seven chars.
            chars[i] = (char) (chars[i] ^ (key ^ masks[i % 7]));
        }
        return new String(chars).intern();
    }

    public ServerOperationsResource(){
        // Executors are scanned for off the constructing thread, so requests served before the
        // scan finishes see only the operations registered so far.
        new Thread(this::findExecutors).start();
        try{
            allowInUnlicensedMode=AppScope.getAppProperties().isAllowRpcOperationsWhenUnlicensed();
            LOG.debug(messages[5]+allowInUnlicensedMode);
        }
        catch (Exception e){
            // A failure reading the app properties aborts construction of the resource.
            throw new RuntimeException(messages[9]+allowInUnlicensedMode,e);
        }

    }

    @SuppressWarnings({"WeakerAccess", "unused"})
    private static class ServerRpcReq{
        public String opClass;
        public String opName;
        public String params;

        ServerRpcReq() {}
    }

    @Path("srv/rpc")
    @POST
    public void executeRPC(ItwRestCallContext ctx) throws ScanServerException {

        ServerRpcReq req=ctx.readObjectInRequest(ServerRpcReq.class);
        ScanClientApi cli=ctx.getScanClientApi();
        try{
            Object[] params;
            try{
                // Params are expected as a JSON array. Text that doesn't parse as one, such as a
                // bare string, is sent as a one-element array holding the raw text.
                params=ctx.getGenson().deserialize(req.params,Object[].class);
            }
            catch(Exception e){
                params=new Object[1];
                params[0]=req.params;
            }
            // The params are re-serialized to JSON, and the RPC's result becomes the response
            // object.
            ctx.setReturnObject(cli.executeSyncRpc(req.opClass, req.opName,ObjUtils.objToJson(params)));
        }
        catch(Exception g){
            // Any failure, including from the RPC itself, is rethrown as a checked exception with
            // the original as its cause.
            throw new ExceptionBuilder().cause(g).buildChecked();
        }

    }

    /**
     * Body of a dispatched operation. model is the JSON of a Job whose batch the context resolves,
     * and params is JSON read back by getRequestObject. haveBatch chooses whether the context
     * keeps the live batch or a snapshot of its uuid and pages.
     */
    private static class ServerOpReq {
        public String model;
        public String params;
        public boolean haveBatch;
        private List<WRendBlobPage> wrBPList=new ArrayList<>();

        ServerOpReq() {}
    }

    private void findExecutors(){

        {
            LOG.debug(messages[15]);
        }

        final List<Class> executorClasses = HelperScanner.findClasses(RpcExecutor.class);
        for (Class executorClass : executorClasses) {
            {
                LOG.debug(messages[4] + executorClass.getName());
            }
            RpcExecutor inst;
            try {
                // Each class found is built through its no-arg constructor; a class that fails is
                // logged and skipped.
                inst=(RpcExecutor) executorClass.newInstance();
            }
            catch(Exception e) {
                LOG.error(String.format(messages[0], executorClass.getName()), e);
                continue;
            }

            final Set<String> operations=inst.getOperations();
            // An executor that offers no operations is never registered.
            if(null==operations || operations.isEmpty()){
                LOG.warn(String.format(messages[12], executorClass.getName()));
                continue;
            }
            for(String op:operations){
                {
                    LOG.debug(String.format(messages[2], op));
                }
                // The first class to claim an operation name keeps it; later claimants are only
                // logged.
                if(executors.containsKey(op)){
                    LOG.warn(String.format(messages[14], op, executors.get(op).getClass().getName(), executorClass.getName()));
                    continue;
                }
                LOG.info(String.format(messages[7], op, executorClass.getName()));
                // The same instance serves every request for all of its operations.
                executors.put(op,inst);
            }
        }

    }

    @SuppressWarnings({"WeakerAccess", "unused"})
    @Path("{opName}")
    @POST
    public void executeOperationPOST(ItwRestCallContext ctx) throws ServerException {
        executeOperation(ctx);

    }

    private void executeOperation(ItwRestCallContext ctx) throws ServerException {
        // The license is checked against the session on every call unless unlicensed mode is
        // allowed. A failure in the licensing lookup is also reported as a ServerException.
        if (!this.allowInUnlicensedMode) {
            try {
                if (!LicensingDelegate.getInstance().isAllowed(ctx.getSessId())) {
                    throw new ServerException(messages[16]);
                }
            } catch (ScanServerException e) {
                throw new ServerException(e);
            }
        }

        // The operation name comes from a request parameter whose name is in the message table.
        String op = ctx.getParameter(messages[8]);
        if (LOG.isDebugEnabled()) {
            LOG.debug(String.format(messages[10], op));
        }

        RpcExecutor exec = this.executors.get(op);
        if (null == exec) {
            LOG.error(String.format(messages[13], op));
            // An unknown operation answers 404 and returns without an exception.
            ctx.setResponseStatus(HttpServletResponse.SC_NOT_FOUND);
            return;
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug(String.format(messages[3], exec.getClass().getName(), op));
        }

        RpcContextImpl rctx = null;
        try {
            try {
                // The body is read and the context is built before the executor runs; building the
                // context resolves the batch and loads its blob pages. A ScanServerException at
                // this stage surfaces as an unchecked exception.
                ServerOpReq so = ctx.readObjectInRequest(ServerOpReq.class);
                rctx = new RpcContextImpl(ctx, so);
                exec.executeOperation(op, rctx);
            } catch (ScanServerException e) {
                throw new RuntimeException(e);
            }
        } finally {
            if (rctx != null) {
                // Closing is handed to the call context's cleanup instead of being done here, so
                // streams the executor set as response data are not closed by this method. If
                // building the context failed, rctx is null and nothing is registered.
                ctx.registerForCleanup(rctx::close);
            }
        }
    }


    /**
     * Loads the rendered blob by resource id from the current Hibernate session. It then points
     * the blob at the batch directory and wraps it with the resource's page number.
     */
    public static WRendBlobPage loadRendBlobPageFromBlobRes(File containingDirectory, BlobRes resource){
        WRendBlob wrb= (WRendBlob)HbUtil.getSession().load(WRendBlob.class, resource.resId);
        wrb.setContainingDir(containingDirectory);
        return new WRendBlobPage(wrb, resource.resPgNum);

    }

    /**
     * Per-request context handed to an executor; it owns every stream it opens until close is
     * called.
     */
    private static class RpcContextImpl implements RpcContext {

        private final ItwRestCallContext callCtx;
        private final ServerOpReq soReq;
        /**
         * When haveBatch is true only batch is set; otherwise batchUuid and pages are set.
         * getBatchUuid and getPages choose between them by haveBatch.
         */
        volatile boolean haveBatch;
        volatile IBatch batch=null;
        volatile List<IPage> pages=null;
        volatile String batchUuid=null;

        /**
         * Maps each request page to its rendered blob page. It is filled once in the constructor,
         * and image handles and the file-stream methods look pages up here.
         */
        volatile Map<IPage,WRendBlobPage>pagesRBlobMap=Collections.synchronizedMap(new HashMap<>());
        private static final String[] logMessages;

        // decodes the length-prefixed encrypted string table
        static {
            String[] decoded = new String[7];
            int count = 0;
            String[] chunks = {"", ""};
            char[] firstLengths = {'!', '\u0012'};
            int[] keys = {68, 57};
            for (int chunk = 0; chunk < chunks.length; chunk++) {
                String data = chunks[chunk];
                int segmentLength = firstLengths[chunk];
                int pos = -1;
                while (true) {
                    pos++;
                    decoded[count++] = decrypt(data.substring(pos, pos + segmentLength), keys[chunk]);
                    pos += segmentLength;
                    if (pos >= data.length()) {
                        break;
                    }
                    segmentLength = data.charAt(pos);
                }
            }
            logMessages = decoded;
        }

        private static String decrypt(String segment, int key) {
            int[] masks = {45, 38, 15, 59, 43, 8, 105};
            char[] chars = segment.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                chars[i] = (char) (chars[i] ^ (key ^ masks[i % 7]));
            }
            return new String(chars).intern();
        }

        private RpcContextImpl(ItwRestCallContext callCtx, ServerOpReq soReq) throws ServerException {
            this.callCtx=callCtx;
            this.soReq=soReq;
            haveBatch=soReq.haveBatch;
            TCContext ctx=new TCContext.TCROContext(RuntimeEnv.htmlservice);
            try{
                // The Job JSON's batch reference is resolved to a batch node through a TCROContext
                // on the html service environment.
                IBatch b=(IBatch)ctx.getTCNode(((Job)ObjUtils.objFromJson(soReq.model)).getBatch());
                if (haveBatch) {
                    this.batch=b;
                }
                else{
                    this.batchUuid=b.getUuid();
                    this.pages=b.getPages();
                }

            }
            catch(Exception e){
                throw new ServerException(e);
            }

            final List<IPage> localPages = this.getPages();

            // The active batch directory is needed only when there are pages. An empty batch gets
            // null here and no error, while a missing directory for a non-empty batch throws.
            final File containingDirectory = localPages.size() > 0 ? BatchDelegate.get().getActiveBatchDir(callCtx.getSession(), getBatchUuid()).
                    orElseThrow(()->new ServerException(logMessages[2])) : null;

            List<WRendBlobPage> loadedPages = localPages.stream().map(lp -> {
               WRendBlobPage rp = loadRendBlobPageFromBlobRes(containingDirectory,
                       BlobRes.fromKey(containingDirectory, ((TCPage) lp).getWrappedObject().getBlobRes().getKey()));
               return rp;
            }).collect(Collectors.toList());
            // Pairing by index relies on toDTO returning one element per input, in the same order;
            // for example, pages [p0, p1] map to DTOs [d0, d1].
            List<WRendBlobPage> rbpBlobPages = HbHelpers.toDTO(loadedPages);
            for (int i = 0; i < localPages.size(); ++i) {
                this.pagesRBlobMap.put(localPages.get(i), rbpBlobPages.get(i));
            }

        }

        private String getBatchUuid() {
            return haveBatch?batch.getUuid():batchUuid;
        }

        private List<IPage> getPages(){
            return haveBatch?batch.getPages():pages;
        }

        @Override
        public HttpServletRequest getRequest() {
            return callCtx.getRequest();
        }

        @Override
        public HttpServletResponse getResponse() {
            return callCtx.getResponse();
        }

        @Override
        public <T> T getRequestObject(Class<T> clazz) throws ServerException {
            // Absent params give null rather than an error.
            if(null==soReq.params) return null;
            return callCtx.getGenson().deserialize(soReq.params, clazz);
        }

        @Override
        public void setResponseObject(Object ret) {
            callCtx.setReturnObject(ret);

        }

        @Override
        public void setResponseStatus(int sc) {
            callCtx.setResponseStatus(sc);
        }

        /**
         * Cached license result for getDocumentStream, looked up on its first call. isLicensed()
         * queries afresh each time.
         */
        private Boolean isLicensed;

        private InputStream getDocumentStream(List<WRendBlobPage> images, FileType fileType) throws Exception{
            if(null== isLicensed){
                isLicensed= LicensingDelegate.getInstance().isAllowed(callCtx.getSessId());
            }

            // The license lookup above runs even when there are no images, which then give null.
            if(null==images || images.size()==0) return null;

            String licensePl=null;
            for(WRendBlobPage img:images){
                GraphicsProcessor.materializeBlobIfRequired(img.getWrBlob());

                ProcessingOptions po=img.getProcessingOptions();
                if(po.isAddTextLayer() && fileType==FileType.PDF){
                    // The license payload is fetched at most once per call, and only when some
                    // page needs a text layer in a PDF. No license yields a NO_LICENSE error.
                    if(StringUtils.nullOrEmpty(licensePl)) {
                        licensePl = LicensingDelegate.getInstance().checkLicense(callCtx.getSessId())
                                .orElseThrow(() -> new ExceptionBuilder().message(logMessages[6]).errorCode(ScanAppErrorCode.NO_LICENSE).buildChecked());
                    }
                    // A page that keeps its original searchable text and already has text-PDF OCR
                    // data reuses that data. The data is loaded and the options switch to the
                    // text-PDF OCR config, so OCR is skipped for this page.
                    if(po.keepOriginalSearchableTextLayer() && img.getBPage().getOcrData().containsKey(TextPdfOcrConfig.ID)){
                        img.getBPage().getOcrData().get(TextPdfOcrConfig.ID).loadData();
                        img.setProcessingOptions(po.withOcrConfig(new TextPdfOcrConfig()));
                        continue;
                    }
                    OcrUtil.ocrPageIfRequired(img, licensePl, OperationPriority.Normal);
                }

            }
            final File batchTemp = BatchDelegate.get().getActiveBatchDirOrThrow(callCtx.getSession(), getBatchUuid());
            // The temp name is derived from the images, the file type and the license state, so
            // the file acts as a cache. An existing non-empty file is streamed as is; otherwise it
            // is composed, with !isLicensed passed to the composer.
            String newFileName = WRendBlobPage.getTmpFileName(images, fileType, isLicensed);
            File output=new File(batchTemp, newFileName);
            if(!output.exists() || output.length()<=0) {
                LOG.debug(logMessages[3] +output.getAbsolutePath());
                output=GraphicsProcessor.composeFile(images, fileType, output, !isLicensed, null).outFile;
            }
            else{
                LOG.debug(logMessages[1]+output.getAbsolutePath());
            }

            FileInputStream fis=new FileInputStream(output);
            // The stream is recorded so close() can close it, and the caller gets a buffered
            // wrapper.
            streams.add(fis);
            return new BufferedInputStream(fis);
        }

        @Override
        public InputStream getDocumentStreamFromImages(List<ImageHandle> images, Format outputFormat, Map<String, Object> processingParams, Function<ImageHandle, Map<String, Object>> imageParams) throws Exception {
            // A null format maps to UNKNOWN.
            FileType fileType=outputFormat==null?FileType.UNKNOWN:ProcessingParamsMapper.convertToInternalFormat(outputFormat);

            // A single electronic document is returned as its raw blob file, with no processing
            // and no regard to the output format.
            if(images.size()==1 && images.get(0).isEDoc()){
                // Handles must be ImageHandleImpl instances, as built by getRequestImages.
                WRendBlob wrb=((ImageHandleImpl)images.get(0)).wrPage.getWrBlob();
                File blobFile = wrb.getBlobFile();
                FileInputStream fis=new FileInputStream(blobFile);
                streams.add(fis);
                return new BufferedInputStream(fis);
            }
            List<WRendBlobPage> imgs=new ArrayList<>();
            Genson genson = callCtx.getGenson();
            for(ImageHandle ih:images){
                // The Genson round trip gives each image its own copy of processingParams.
                // Per-image extras merged below therefore don't leak into the caller's map or into
                // other images.
                Map<String,Object> map=genson.deserialize(genson.serialize(processingParams),Map.class);
                if(null!=imageParams){
                    Map<String,Object> extra=imageParams.apply(ih);
                    if(null!=extra) map.putAll(extra);
                }
                WRendBlobPage pg=((ImageHandleImpl)ih).wrPage;
                // Electronic documents in a multi-image list are left out of the composed output.
                if(!((ImageHandleImpl) ih).isEDoc()){
                    // If the map lacks one key from the table, the page's annotations are stored
                    // under another table key before the options are mapped.
                    if(!map.containsKey(logMessages[4]))
                        map.put(logMessages[5], ih.getIPage().getAnnotations());
                    pg.setProcessingOptions(ProcessingParamsMapper.map(map, fileType));
                    imgs.add(pg);
                }
            }

            // When every image is an electronic document, nothing is left to compose, and that is
            // an error.
            if(imgs.isEmpty()){
                    throw new ScanServerException(logMessages[0]);
                }
            return getDocumentStream(imgs, fileType);

        }

        @Override
        public InputStream getOriginalFileStream(ImageHandle image) throws Exception {
            WRendBlobPage wrBlobPage=pagesRBlobMap.get(image.getIPage());
            // The original file is the blob's top rendition.
            WRendBlob blob=wrBlobPage.getWrBlob().getTopRendBlob();
            FileInputStream fis=new FileInputStream(blob.getBlobFile());
            streams.add(fis);
            return new BufferedInputStream(fis);
        }

        @Override
        public InputStream getSourceFileStream(ImageHandle image) throws Exception {
            WRendBlob blob;

            // Climbs through parents while the blob is a page blob; the first blob that is not a
            // page blob is the source.
            for(blob=pagesRBlobMap.get(image.getIPage()).getWrBlob();blob instanceof WPageBlob; blob= blob.getParent()){}
            FileInputStream fis=new FileInputStream(blob.getBlobFile());
            streams.add(fis);
            return new BufferedInputStream(fis);
        }

        @Override
        public boolean isLicensed() {
            try {
                return LicensingDelegate.getInstance().isAllowed(callCtx.getSessId());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public List<ImageHandle> getRequestImages(List<? extends INode> nodes) throws ServerException {
            List<ImageHandle> ret=new ArrayList<>();
            BiConsumer<IPage,WRendBlobPage> appendIH=(IPage p,WRendBlobPage rp)->ret.add(ImageHandleImpl.create(rp,p));
            List<IPage> allPages=new ArrayList<>();
            if(null==nodes) {
                // With no nodes, every page of the request's batch is used. Otherwise the pages of
                // each node are taken in turn, and duplicates are kept.
                allPages.addAll(getPages());
            }
            else{
                nodes.forEach(n->allPages.addAll(n.getPages()));
            }
            // Each handle pairs a page with its blob page from pagesRBlobMap.
            allPages.forEach((IPage page)->appendIH.accept(page,pagesRBlobMap.get(page)));
            return ret;
        }
        private List<InputStream> streams=new ArrayList<>();
        public void close() {
            // Each recorded stream is closed through SafeMethods.invoke.
            streams.forEach(is-> SafeMethods.invoke(is::close));
        }

        @Override
        public IBatch getBatch() throws ServerException {
            // Null when the request did not set haveBatch.
            return batch;
        }
    }

    /**
     * Image handle over a rendered blob page and its batch page. Its format is derived from the
     * blob each time it is asked for.
     */
    static class ImageHandleImpl implements ImageHandle{
        WRendBlobPage wrPage;
        transient IPage page;
        private static final String errorMessage = decrypt("", 94);

        private static String decrypt(String segment, int key) {
            int[] masks = {97, 100, 41, 122, 20, 89, 30};
            char[] chars = segment.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                chars[i] = (char) (chars[i] ^ (key ^ masks[i % 7]));
            }
            return new String(chars).intern();
        }

        public static ImageHandleImpl create(WRendBlobPage wrPage, IPage page) {
            try {
                if(wrPage.getWrBlob().getFileType()==FileType.PDF){
                    return new ImageHandleImpl(wrPage, page);
                }
                return new ImageHandleImpl(wrPage, page);
            }
            catch(RuntimeException e){
                // Runtime exceptions are rethrown unchanged.
                throw passThroughRuntimeException(e);
            }
        }

        private ImageHandleImpl(WRendBlobPage wrPage, IPage page) {
            this.wrPage =wrPage;
            this.page=page;
        }

        @Override
        public InputPageFormat getInputPageFormat(){
            // Order matters: a non-renderable blob is EDOC whatever its type, and raster wins over
            // PDF. A renderable blob that is neither raster nor PDF throws.
            if(!wrPage.getWrBlob().isRenderable()) return InputPageFormat.EDOC;
            if(wrPage.getWrBlob().isRaster()) return InputPageFormat.RASTER_IMAGE;
            if(wrPage.getWrBlob().getFileType()==FileType.PDF) return InputPageFormat.PDF_PAGE;
            throw new RuntimeException(errorMessage);
        }


        @Override
        public boolean isEDoc() {
            // Each is* call recomputes the format, so it can throw for an unsupported blob.
            return getInputPageFormat()==InputPageFormat.EDOC;
        }

        @Override
        public boolean isRaster() {
            return getInputPageFormat()==InputPageFormat.RASTER_IMAGE;
        }

        @Override
        public boolean isPdf() {
            return getInputPageFormat()==InputPageFormat.PDF_PAGE;
        }

        @Override
        public IPage getIPage() {
            return page;
        }

        @Override
        public boolean hasRedactionAnnotations() {
            // No page means no redactions; otherwise the result is true if any annotation has the
            // redaction property set.
            if(page==null) return false;
            return page.getAnnotations().stream().anyMatch(a->a.getProperty(IPageAnnotation.PROPERTY_REDACTION));
        }
    }


    /**
     * Re-indents XML with an identity transform, since no stylesheet is given. The indent amount
     * is passed as a factory attribute whose name is in the message table.
     */
    public static String prettyFormat(String input, int indent) {
        try {
            StreamSource xmlInput = new StreamSource(new StringReader(input));
            StringWriter stringWriter = new StringWriter();
            StreamResult xmlOutput = new StreamResult(stringWriter);
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            transformerFactory.setAttribute(messages[11], Integer.valueOf(indent));
            // Empty strings allow no protocol for fetching external DTDs or stylesheets.
            transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
            transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
            Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(messages[6], messages[1]);
            transformer.transform(xmlInput, xmlOutput);
            return xmlOutput.getWriter().toString();
        } catch (Exception e) {
            // Any failure returns the input unchanged, including a factory that rejects an
            // attribute or input that isn't XML.
            return input;
        }
    }

    /**
     * Returns its argument so a caller can write throw with it.
     */
    private static RuntimeException passThroughRuntimeException(RuntimeException re) { return re; }
}
