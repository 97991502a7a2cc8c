package scanserver.restapi.itw;

import com.miriria.scanserver.clientapi.ScanServerException_Exception;

import javax.activation.DataHandler;
import javax.ws.rs.GET;
import javax.ws.rs.Path;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanserver.ItwRestCallContext;
import scanserver.model.ScanServerException;

public class JobResource extends WebClientResource {

    private static final String[] jobMessages = new String[2];

    static {
        // Messages are XOR-encoded and packed; after each chunk comes the length of the next one.
        int[] mask = {68, 107, 4, 119, 7, 2, 85};
        int msgIndex = 0;
        String packed = "";
        int packedLength = "".length();
        int chunkLength = '\u0003';
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                chars[j] = (char) (chars[j] ^ (65 ^ mask[j % 7]));
            }
            jobMessages[msgIndex++] = new String(chars).intern();
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
            } else {
                break;
            }
        }
    }

    private static Logger logger = LogManager.getLogger(JobResource.class);

    /**
     * Returns jobs.
     *
     * Method: GET
     *
     * If an error occurs a ScanServerException will be thrown.
     *
     * @param restCall Rest Call.
     * @throws ScanServerException when an error occurs.
     */
    @GET
    @Path("srv/jobs")
    public void getJobs(ItwRestCallContext restCall) throws ScanServerException {
        try {
            int parameter = restCall.getParameterAsInt(jobMessages[0]);
            DataHandler data = restCall.getScanClientApi().getJobs(parameter);
            restCall.setGZipDataHandlerAsReturnObject(data);
        } catch(Exception e) {
            throw new ScanServerException(e);
        }
    }


    /**
     * Returns the details for a given job.
     *
     * Method: GET
     *
     * If an error occurs a ScanServerException will be thrown.
     *
     * Path Parameters:
     *  id (Long) - ID of the job to return
     *
     * @param restCall Rest Call.
     * @throws ScanServerException when an error occurs.
     */
    @GET
    @Path("srv/jobs/{id}")
    public void getJob(ItwRestCallContext restCall) throws ScanServerException {
        long id = WebApi.Params.id.readLongNotNull(restCall);
        try {
            Object data = restCall.getScanClientApi().loadJob(id);
            restCall.setReturnObject(data);
        } catch (ScanServerException_Exception e) {
            throw new ScanServerException(e);
        }
    }

    @GET @Path("srv/jobs/info")
    public void getJobInfos(ItwRestCallContext restCall) throws ScanServerException {
        int parameter = restCall.getParameterAsInt(jobMessages[1]);
        try {
            Object data = restCall.getScanClientApi().getJobInfos(parameter);
            restCall.setReturnObject(data);
        } catch (ScanServerException_Exception e) {
            throw new ScanServerException(e);
        }

    }
}
