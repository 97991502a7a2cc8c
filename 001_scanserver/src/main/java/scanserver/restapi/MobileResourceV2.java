package scanserver.restapi;

import com.miriria.workflow.InvokingActor;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.servlet.ServletInputStream;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;

import org.apache.log4j.Logger;
import org.hibernate.Hibernate;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

import scanclient.model.Batch;
import scanclient.model.Page;
import scanclient.model.ScanProfile;
import scanclient.model.UuidUtil;
import scanclient.model.index.Field;
import scanclient.model.index.IndexClass;
import scanclient.model.index.RecognitionProfile;
import scanclient.tc.model.ConversionCustomization;
import scanclient.tc.model.InternalToJaxbModelConverter;
import scanclient.util.FileUtils;
import scanclient.util.ImageUtils;

import daltetec.util.SafeMethods;

import scanserver.BatchManagerDelegate;
import scanserver.clientapi.RestCallContext;
import scanserver.model.ScanServerException;
import scanserver.util.hibernate.HibernateUtil;
import scanserver.util.hibernate.Interceptors;

@Path("mobile")
public class MobileResourceV2 extends MobileResourceV1 {

    private static final Logger LOG = Logger.getLogger(MobileResourceV2.class);

    @Override
    protected InvokingActor initWorkflowActor() {
        return new MobileResourceV2$MiriRiaRestActor(this);
    }

    @Path("image")
    @GET
    public void getImage(final RestCallContext call) throws scanserver.model.ScanServerException {
        checkAuthorization(call);
        long batchId = 0;
        if (call.hasParameter(strings[20])) {
            batchId = call.getParameterAsLong(strings[20]);
        } else {
            String parameterValue = call.getParameterNotNull(strings[4]);
            Session session = HibernateUtil.getSession();
            try {
                session.beginTransaction();
                Query query = session.createSQLQuery(strings[16]).addScalar(strings[6], Hibernate.LONG)
                        .setString(strings[4], parameterValue);
                batchId = ((Number) query.uniqueResult()).longValue();
                session.getTransaction().commit();
            } catch (Exception ex) {
                SafeMethods.rollback(session.getTransaction());
                throw ex instanceof ScanServerException ? (ScanServerException) ex : new ScanServerException(ex);
            } finally {
                SafeMethods.close(session);
            }
        }
        if (batchId == 0) {
            throw new ScanServerException(strings[2]);
        }
        Session visibleSession = HibernateUtil.getSession();
        try {
            visibleSession.beginTransaction();
            BatchManagerDelegate.checkBatchVisible(visibleSession, curUser.get(), batchId);
        } catch (Exception ex) {
            throw ex instanceof ScanServerException ? (ScanServerException) ex : new ScanServerException(ex);
        } finally {
            SafeMethods.rollback(visibleSession.getTransaction());
            SafeMethods.close(visibleSession);
        }
        // required parameter, its value is not used
        call.getParameterNotNull(strings[12]);
        File batchDir = wFlowEngine.batchDir(batchId);
        File tnDir = new File(batchDir, strings[21]);
        tnDir.mkdir();

        File fullImg = trxImageFile(batchDir, call.getParameterNotNull(strings[14]));
        String fallbackName = call.getParameter(strings[9]);
        File fallbackImg = fallbackName != null ? trxImageFile(batchDir, fallbackName) : null;
        File srcImg = fallbackImg != null && !fullImg.exists() ? fallbackImg : fullImg;

        File tnImg = new File(tnDir, strings[5] + fullImg.getName() + strings[15]);

        if (!srcImg.exists()) {
            throw new scanserver.model.ScanServerException(strings[10]);
        }
        try {
            if (!tnImg.exists()) {
                LOG.debug(new StringBuilder().append(strings[18]).append(srcImg.getAbsolutePath()).toString());
                ImageIO.write(ImageUtils.createThumbnail(ImageIO.read(srcImg), 400f), strings[1], tnImg);
            }
            FileInputStream is = new FileInputStream(tnImg);
            call.setReturnObject(new MobileResourceV2$StreamDataSource(this, is, srcImg));
        } catch (Exception ioe) {
            throw new scanserver.model.ScanServerException(ioe);
        }
    }

    @Path("batch")
    @GET
    public void getBatch(RestCallContext call) throws scanserver.model.ScanServerException {
        checkAuthorization(call);
        Session session = HibernateUtil.getSession(Interceptors.get(Interceptors.Kind.LoadBatch));
        Transaction tx = null;
        long batchId = call.getParameterAsLong(strings[6]);
        Batch model = null;
        try {
            tx = session.beginTransaction();
            BatchManagerDelegate.checkBatchVisible(session, curUser.get(), batchId);
            model = BatchManagerDelegate.loadBatchWithJob(session, batchId);
            tx.rollback();
        } catch (Exception e) {
            LOG.error(String.format(strings[7], batchId), e);
            if (tx != null)
                tx.rollback();
            throw e instanceof ScanServerException ? (ScanServerException) e : new ScanServerException(e);
        } finally {
            session.close();
        }
        File batchDir = wFlowEngine.batchDir(model.getId());
        if (!batchDir.exists()) {
            LOG.error(strings[8] + model.getId());
        }
        for (Page p : (ArrayList<Page>) (ArrayList) model.getPages()) {
            if (!new File(batchDir, p.getFileName()).exists()) {
                LOG.error(strings[19] + p.getFileName() + strings[11]);
                p.setFullImageMissing(true);
            }
        }
        ConversionCustomization cc = new ConversionCustomization() {
            @Override
            public boolean shouldConvert(Object m) {
                if (m instanceof IndexClass || m instanceof Field || m instanceof RecognitionProfile
                        || m instanceof ScanProfile) {
                    return false;
                }
                return true;
            }
        };
        try {
            call.setReturnObject(InternalToJaxbModelConverter.convertModel(null, Arrays.asList(model), null, null, cc));
        } catch (Exception e) {
            LOG.error(strings[0], e);
            throw new RuntimeException(e);
        }
    }

    private volatile File tmpDir = null;

    private File getTmpDir() {
        if (tmpDir == null) {
            tmpDir = new File(wFlowEngine.getStoreDir(), strings[13]);
            if (!tmpDir.exists()) {
                tmpDir.mkdirs();
            }
        }
        return tmpDir;
    }

    @Path("tupload")
    @POST
    public void upload(RestCallContext call) throws ScanServerException {
        String filename = call.getParameterNotNull("");
        String uuid = UuidUtil.generateUuid();
        filename = String.format(strings[3], uuid, filename);
        File tmpFile = trxImageFile(getTmpDir(), filename);
        ServletInputStream is = null;
        try {
            is = call.getRequest().getInputStream();
            FileUtils.toFile(is, tmpFile);
        } catch (Exception ioe) {
            LOG.error(String.format(strings[17]), ioe);
        } finally {
            SafeMethods.close(is);
        }

        call.setReturnObject(new MobileResourceV2$UploadResult(filename));
    }

    @Path("log")
    @POST
    public void log(RestCallContext call) throws ScanServerException {
        ServletInputStream is = null;
        try {
            is = call.getRequest().getInputStream();
            List<LogMsg> msgs = (List<LogMsg>) (List) call.getGenson().deserialize(is, LogMsg.GENSON_GEN_TYPE);
            for (LogMsg logMsg : msgs) {
                System.out.println(logMsg);
            }
        } catch (Exception e) {
            throw new ScanServerException(e);
        } finally {
            SafeMethods.close(is);
        }
    }

    private final static String[] strings;

    // Decodes the string table: two encoded blocks, each split into length-prefixed chunks.
    static {
        String[] decoded = new String[22];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0019';
        int pos = -1;
        boolean secondBlock = false;
        while (true) {
            int key = secondBlock ? 116 : 134;
            pos++;
            String chunk = data.substring(pos, pos + chunkLength);
            decoded[count++] = decodeString(key, toChars(chunk));
            if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
            } else if (!secondBlock) {
                data = "";
                dataLength = "".length();
                chunkLength = '\u0003';
                pos = -1;
                secondBlock = true;
            } else {
                break;
            }
        }
        strings = decoded;
    }

    private static char[] toChars(String foo) {
        char chars[] = foo.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x9c;
        }
        return chars;
    }

    private static String decodeString(int key, char[] chars) {
        for (int i = chars.length, c = key, i0 = 0; i > i0; i0++) {
            chars[i0] ^= c ^ ((i0 % 7 == 0) ? 193 : ((i0 % 7 == 1) ? 135 : ((i0 % 7 == 2) ? '5' : (
                    (i0 % 7 == 3) ? 'B' : ((i0 % 7 == 4) ? '9' : ((i0 % 7 == 5) ? 180 : 156))))));
        }
        return new String(chars).intern();
    }

}
