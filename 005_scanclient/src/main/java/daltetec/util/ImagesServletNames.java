package daltetec.util;

import java.net.URLEncoder;

public class ImagesServletNames {
	public static final String SERVLET_PATH = "/images";

	public static final String FILE_RESOURCE_PATH = "/rest/fres";

	public static final String OP_UPLOAD_IMAGE = "/UploadImage";
    public static final String OP_UPLOAD_TEMP_FILE = "/UploadTempFile";
	public static final String OP_DOWNLOAD_FILE = "/DownloadFile";

	public static final String PARAM_BATCH_ID = "batchId";
	public static final String PARAM_PROC_ID = "procId";
	public static final String PARAM_DTXN_ID = "dTxnId";

	/**
	 * Relevant file name on server for accessing the file locally.
	 */
	public static final String PARAM_FILE_NAME = "fileName";

	/**
	 * Original name declared by the browser for the file upload.
	 */
	public static final String PARAM_ORIG_FILE_NAME = "origFileName";

	public static final String PARAM_MD5_HASH = "md5Hash";

	/**
	 * Relevant file name on client for offering the user for saving.
	 */
	public static final String PARAM_ALT_FILE_NAME = "altFileName";

	/**
	 * Hash of the data received by the browser for offering to client to store
	 * to a local file.
	 */
	public static final String PARAM_CLIENT_COMP_HASH = "clientCompHash";

	public static final String PARAM_BATCH_UUID = "batchUuid";
	public static final String PARAM_JOB_ID = "jobId";

	/**
	 * Keep the image file for later retrieval ? - true or false.
	 */
	public static final String PARAM_KEEPFILE = "keepFile";

	/**
	 * Holds constants and a helper only, so it is never instantiated.
	 */
	private ImagesServletNames() {
	}

	/**
	 * Builds a path under SERVLET_PATH with no context path. For batch 42 and "a b.tif" it gives
	 * /images/DownloadFile?batchId=42&fileName=a+b.tif. Null names are left out.
	 */
	public static String getImageDownloadUri(long batchId, String fileName, String altFileName) {
		try {
			StringBuilder sb = new StringBuilder();
			sb.append(SERVLET_PATH).append(OP_DOWNLOAD_FILE);
			sb.append("?").append(PARAM_BATCH_ID).append("=").append(batchId);
			if (fileName != null)
				sb.append("&").append(PARAM_FILE_NAME).append("=").
						append(URLEncoder.encode(fileName, "UTF-8"));
			if (altFileName != null)
				sb.append("&").append(PARAM_ALT_FILE_NAME).append("=").
						append(URLEncoder.encode(altFileName, "UTF-8"));
			return sb.toString();
		} catch (Exception ex) {
			// UTF-8 is always supported, so the checked exception only gets wrapped here to keep
			// the signature unchecked.
			throw new RuntimeException(ex);
		}
	}

}
