/*
 * Serves three HTTP endpoints selected by path info. A POST either streams a process image into
 * the workflow engine or stores the body as a temporary file and returns its generated id. A GET
 * either logs a header and the session id, or streams a file from a batch directory. Uploads are
 * authorized by a parameter hash, a REST request attribute or a valid HTTP session. The workflow
 * engine is looked up lazily over JNDI and cached, the temp directory is cached the same way, and
 * the static initializer decodes the string table that supplies every parameter key, message,
 * REST_USER_SESSION and LOG.
 */
package scanserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.hibernate.Session;

import scanclient.clientcomp.ClientComponentSecurity;
import scanclient.model.UuidUtil;
import scanclient.util.FileUtils;

import daltetec.model.workflow.ProcessImpl;
import daltetec.util.SafeMethods;

import scanserver.util.DisposableFile;
import scanserver.util.hibernate.HibernateUtil;
import scanserver.workflow.WorkflowEngineImpl;

public class ImagesServlet extends HttpServlet {

    /**
     * Authorizes the request, parses its parameters, and loads the process in a short Hibernate
     * transaction. It then hands the raw request body to the engine's saveImage. Exactly one of
     * the three authorization paths is tried, chosen in order: hash parameter present, REST
     * attribute present, otherwise HTTP session.
     */
    private void handleImageUpload(final HttpServletRequest req, final HttpServletResponse resp) throws ServletException,
            IOException {
    	if (LOG.isTraceEnabled()) {
    		LOG.trace(stringTable[65] + req.getRemoteAddr());
        }

        // First, check if we have a hash of parameters; otherwise fall back
        // to the REST session marker or a valid HTTP session.
        boolean permitted = false;
        // A non-empty hash parameter takes precedence. If it is present and does not match, the
        // request is refused even when a valid session or REST attribute also exists.
        String hash = req.getParameter(stringTable[17]);
        if ((hash != null) && (!hash.isEmpty())) {
            if (LOG.isDebugEnabled()) {
                LOG.debug(stringTable[63] + req.getRemoteAddr()
                        + stringTable[18]);
            }
            // The hashed text joins the raw values of the keys later parsed as pid, processId and
            // type, so the hash covers those three values. Java string concatenation turns a
            // missing parameter into the text null. For example, pid 12, processId 345 and type X
            // give 12345X.
            final String preHash = req.getParameter(stringTable[32])
                    + req.getParameter(stringTable[40])
                    + req.getParameter(stringTable[24]);
            final String hashedPreHash = ClientComponentSecurity
                    .generateHash(preHash);
            if (hashedPreHash.equals(hash)) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug(stringTable[63] + req.getRemoteAddr()
                            + stringTable[16]);
                }
                permitted = true;
            }
        } else if (req.getAttribute(REST_USER_SESSION) != null) {
            if (LOG.isDebugEnabled()) {
                LOG.debug(stringTable[59] + req.getRemoteAddr() + stringTable[53]);
            }
            permitted = true;
        } else {
            if (LOG.isDebugEnabled()) {
                LOG.debug(stringTable[20] + req.getRemoteAddr());
            }
            if (StringTable.isSessionValid(req)) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug(stringTable[22]
                            + req.getRemoteAddr() + stringTable[16]);
                }
                permitted = true;
            }
        }
        
        // If the request is not authorized, just send a forbidden.
        if (!permitted) {
            LOG.warn(stringTable[64]
                    + req.getRemoteAddr() + stringTable[46]);
            resp.sendError(HttpServletResponse.SC_FORBIDDEN);
            return;
        }
        
        // Parse required parameters...
        final long pid;
        final long processId;
        final String type;
        final String filename;
        try {
            // A missing, empty or non-numeric pid or processId throws and ends in 400. type and
            // filename come from parseStringParameter, which never throws, so either can be null
            // here and is passed on as null.
            pid = parseLongParameter(req, stringTable[32]);
            processId = parseLongParameter(req, stringTable[40]);
            type = parseStringParameter(req, stringTable[24]);
            filename = parseStringParameter(req, stringTable[28]);
        } catch (final Exception e) {
            LOG.error(stringTable[49] + e.getMessage());
            resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
            return;
        }
        
        // And optional parameters...
        long batch = -1;
        String beamline = null;
        long presetCount = -1;
        try {
            // Each optional value keeps its default of -1 or null when absent or unparsable,
            // because the exception is swallowed.
            batch = parseLongParameter(req, stringTable[6]);
        } catch (final Exception e) {
            // Ignore this... assume optional.
        }
        try {
            beamline = parseStringParameter(req, stringTable[23]);
        } catch (final Exception e) {
            // Ignore this... assume optional.
        }
        try {
            presetCount = parseLongParameter(req, stringTable[4]);
        } catch (final Exception e) {
            // Ignore this... assume optional.
        }

        if (LOG.isTraceEnabled()) {
            final String msg = String
                    .format(stringTable[56],
                            processId, type, batch, beamline, presetCount, filename);
            LOG.trace(msg);
        }
    	
        // Load the relevant process...
        final Session session = HibernateUtil.openThreadSession();
        final ProcessImpl process;
        try {
            session.beginTransaction();
            process = WorkflowDelegate.loadProcessInTransaction(pid, processId);
            if (process == null) {
                throw new ServletException(
                        String.format(stringTable[31], pid, processId));
            }
            session.getTransaction().commit();
        } catch (final Exception e) {
            SafeMethods.rollback(session.getTransaction());
            // A ServletException, such as the one for a missing process, is rethrown as is so its
            // message is kept. Any other failure is wrapped after the rollback.
            if (e instanceof ServletException) {
                throw (ServletException) e;
            }
            throw new ServletException(stringTable[52], e);
        } finally {
            HibernateUtil.closeThreadSession();
        }
        
        //Start the streaming...
        final ServletInputStream is = req.getInputStream();
        try {
            // Any failure while the engine consumes the body becomes a 500 carrying the exception
            // message. The input stream is closed in every case.
            getWflowEngineImpl().saveImage(process, type, is,
                    batch, beamline, presetCount, filename);
            LOG.trace(stringTable[55]);
        } catch (final Exception e) {
            LOG.error(String.format(stringTable[33],
                    req.getRemoteAddr(), processId, type), e);
            resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
            return;
        } finally {
            SafeMethods.close(is);
        }
    }
    
    /**
     * Constant defining the name of the request attribute used to store
     * a tag indicating the request is made using a user's REST Session 
     */
    public static final String REST_USER_SESSION;
    
    private static final Logger LOG;

    private static final long serialVersionUID = 1L;
    
    /**
     * Cached engine instance, filled on first use by getWflowEngineImpl.
     */
    private WorkflowEngineImpl wFlowEngine = null;

    @Override
    protected void doGet(final HttpServletRequest req, final HttpServletResponse resp) throws ServletException,
            IOException {

        // A null path info gets 400. The first branch matches its path ignoring case and only logs
        // a header and the session id without creating a session. The second branch needs an exact
        // match and serves a download. Other paths send no explicit response.
        final String pathInfo = req.getPathInfo();

       if (pathInfo == null) {
            resp.sendError(HttpServletResponse.SC_BAD_REQUEST);

        } else if (pathInfo.equalsIgnoreCase(stringTable[8])) {
            String batchMenu = req.getHeader(stringTable[1]);
            if (batchMenu != null) {
                LOG.trace(stringTable[11] + batchMenu);
            }
            HttpSession session = req.getSession(false);
            if (session == null) {
                LOG.trace(stringTable[14]);
            } else {
                LOG.trace(stringTable[29] + session.getId());
            }

        } else if (pathInfo.equals(stringTable[61])) {
            handleFileDownload(req, resp);
        }
    }

    @Override
    protected void doPost(final HttpServletRequest req, final HttpServletResponse resp) throws ServletException,
            IOException {

        // For now we are going to assume that whenever we see a POST, it is always a file upload.
        final String pathInfo = req.getPathInfo();
        
        if (pathInfo == null) {
            LOG.warn(stringTable[39]
                    + req.getRemoteAddr() + stringTable[46]);
            resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
        } else if (pathInfo.equals(stringTable[21])) {
            handleImageUpload(req, resp);
        } else if (pathInfo.equals(stringTable[43])) {
            handleTempFileUpload(req, resp);
        } else {
            LOG.warn(stringTable[44]
                    + pathInfo + stringTable[15]
                    + req.getRemoteAddr()
                    + stringTable[46]);
            resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
        }
    }

    /**
     * Unlike the image upload, this handler accepts only the REST attribute or a valid session; a
     * hash parameter does not grant access. On success the response body is the generated file id,
     * and with a session present the file is also registered under that id.
     */
    private void handleTempFileUpload(final HttpServletRequest req, final HttpServletResponse resp)
            throws ServletException, IOException {
        if (LOG.isTraceEnabled()) {
            LOG.trace(stringTable[35] + req.getRemoteAddr());
        }
        
        // Check that the session is valid...
        if (req.getAttribute(REST_USER_SESSION) != null) {
            if (LOG.isDebugEnabled()) {
                LOG.debug(stringTable[59] + req.getRemoteAddr() + stringTable[53]);
            }
        } else {
            if (!StringTable.isSessionValid(req)) {
                LOG.warn(stringTable[64]
                        + req.getRemoteAddr() + stringTable[46]);
                resp.sendError(HttpServletResponse.SC_FORBIDDEN);
                return;
            }
        }
        
        // Parse required parameters...
        final String ext = parseStringParameter(req, stringTable[24]);
        if (LOG.isTraceEnabled()) {
            LOG.trace(stringTable[26] + ext);
        }

        // And the optional ones...
        final String deleteParam = parseStringParameter(req, stringTable[5]);
        
        // Check the parameters...
        final String fileExtension = (ext == null) ? "" : "" + ext;
        // Boolean.parseBoolean returns false for null and for anything but a case-insensitive
        // true, so an absent parameter means the file is kept and registered.
        final boolean deleteAfterUse = Boolean.parseBoolean(deleteParam);
        
        // Create an unique ID for the new file...
        final String name = UuidUtil.generateUuid();

        // Finally, get the destination file for the request...
        final File dir = getTempFileStoreDir();
        final File file = new File(dir, name + fileExtension);
        // Only create files that lie directly inside the temp store directory
        if (!dir.getCanonicalFile().equals(file.getCanonicalFile().getParentFile())) {
            resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
            return;
        }
        // createNewFile returns false when the path already exists, which is reported as 500
        // without touching that file.
        if (!file.createNewFile()) {
            LOG.error(stringTable[0]
                    + file.getAbsolutePath());
            resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            return;
        }
        
        // Now we just grab the file from the stream and save it...
        final ServletInputStream inputStream = req.getInputStream();
        try {
            FileUtils.toFile(inputStream, file);
        } catch (final IOException e) {
            LOG.error(String.format(stringTable[9],
                    req.getRemoteAddr(), fileExtension), e);
            resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
            // On a failed copy the partially written file is removed so no half-filled entry
            // remains under that id.
            if (!file.delete()) {
                LOG.warn(stringTable[50] + file.getAbsolutePath());
            }
            return;
        } finally {
            SafeMethods.close(inputStream);
        }
        
        // Cool... now we register the file for clean-up, and with the session if there is one
        if (!deleteAfterUse) {
            // The DisposableFile is bound to the HTTP session under the returned id, so a later
            // request in that session can find it by id. Without a session, as with REST-only
            // access, nothing is bound.
            final DisposableFile disposableFile = new DisposableFile(file);
            final HttpSession httpSession = req.getSession(false);
            if (httpSession != null) {
                httpSession.setAttribute(name, disposableFile);
            }
        } else {
            LOG.info(stringTable[7] + file.getAbsolutePath());
        }
        
        // Return the ID of the file to the caller...
        byte[] nameBytes = null;
        try {
            // The id is encoded with the same charset that is declared on the response, and the
            // content length is the encoded byte count so the client reads exactly the id.
            nameBytes = name.getBytes(stringTable[60]);
        } catch (final UnsupportedEncodingException e) {
            // Will not happen...
        }
        resp.setContentType(stringTable[12]);
        resp.setCharacterEncoding(stringTable[60]);
        resp.setContentLength(nameBytes.length);
        final OutputStream out = resp.getOutputStream();
        try {
            out.write(nameBytes);
            out.flush();
        } catch (final IOException e) {
            LOG.error(stringTable[38], e);
            throw new ServletException(stringTable[38], e);
        } finally {
            SafeMethods.close(out);
        }
    }
    
    /**
     * Builds the path of a fixed subdirectory of the engine store directory on first call and
     * creates it if absent. Concurrent first calls each compute the same path, and the volatile
     * field publishes it to other threads.
     */
    private File getTempFileStoreDir() {
        if (storeDir == null) {
            storeDir = new File(getWflowEngineImpl()
                    .getStoreDir(), stringTable[34]);
            if (!storeDir.exists()) {
                storeDir.mkdirs();
            }
        }
        return storeDir;
    }
    
    /**
     * Cached store directory for temporary files 
     */
    private volatile File storeDir = null;
    
    /**
     * Requires a valid HTTP session. It resolves a name, or an optional fallback name, inside the
     * batch directory and writes a one-byte marker followed by the file content.
     */
    private void handleFileDownload(final HttpServletRequest req, final HttpServletResponse resp)
            throws IOException, ServletException {
        if (LOG.isTraceEnabled()) {
            LOG.trace(stringTable[42]
                    + req.getRemoteAddr());
        }
        
        // Check that the session is valid...
        if (!StringTable.isSessionValid(req)) {
            LOG.warn(stringTable[64]
                    + req.getRemoteAddr() + stringTable[46]);
            resp.sendError(HttpServletResponse.SC_FORBIDDEN);
            return;
        }
        
        // Parse required parameters...
        long batchId = -1;
        String name = null;
        String fallback = null;
        
        // Parse errors are only logged. The check below decides the outcome: an unparsable batch
        // id leaves batchId at -1, and an empty name leaves name null, so both end in 400.
        try {
            batchId = parseLongParameter(req, stringTable[6]);
            name = parseStringParameter(req, stringTable[24]);
            if ((name == null) || (name.isEmpty())) {
                throw new Exception(stringTable[62]);
            }
            fallback = parseStringParameter(req, stringTable[36]);
        } catch (final Exception e) {
            LOG.error(stringTable[25] + e.getMessage());
        }

        // Check the required values are present...
        if (batchId <= 0 || name == null) {
            resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
            return;
        }
        if (LOG.isTraceEnabled()) {
            LOG.trace(String.format(stringTable[45], batchId, name, fallback));
        }
        
        // Look for the file...
        final File batchDir = getWflowEngineImpl().batchDir(batchId);
        if (!batchDir.exists()) {
            LOG.error(stringTable[13] + batchId);
            resp.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        File downloadFile = new File(batchDir, name);
        // The marker tells the client which file was sent: 1 for the requested name, 2 for the
        // fallback. The fallback is tried only when the requested file is missing and a fallback
        // was given.
        int type = 1;
        if (!downloadFile.exists() && (fallback != null)) {
            if (LOG.isTraceEnabled()) {
                LOG.trace(stringTable[19]
                        + name + stringTable[30]
                        + fallback);
            }
            downloadFile = new File(batchDir, fallback);
            type = 2;
        }
        // Only serve files that lie inside the batch directory
        if (!downloadFile.getCanonicalPath().startsWith(batchDir.getCanonicalPath() + File.separator)) {
            resp.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        if (!downloadFile.exists()) {
            resp.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        
        // Stream it...
        resp.setContentType(stringTable[51]);
        FileInputStream fis = null;
        OutputStream os = null;
        int wholeStream = 0;
        long startTime = System.currentTimeMillis();
        try {
            fis = new FileInputStream(downloadFile);
            os = resp.getOutputStream();
            // The declared length counts the marker byte. For example, a 1000-byte file is sent as
            // 1001 bytes, the first being 1 or 2.
            resp.setContentLength((int) downloadFile.length() + 1);
            os.write(type);
            wholeStream++;
            wholeStream += transferBytes(fis, os);
        } catch (final IOException e) {
            // wholeStream includes the marker byte, so the log shows how far the transfer got
            // before the IOException, which is then rethrown.
            LOG.debug(String.format(stringTable[54],
                    downloadFile.getAbsolutePath(), wholeStream, e));
            throw e;
        } finally {
            SafeMethods.close(fis);
            SafeMethods.close(os);
        }
        
        // Done...
        if (LOG.isTraceEnabled()) {
            long elapsed = System.currentTimeMillis() - startTime;
            LOG.trace(stringTable[48]
                    + wholeStream + stringTable[3]
                    + elapsed + stringTable[41]);
        }
    }

    /**
     * Copies in 8192-byte chunks until read returns -1 and returns the byte count as an int.
     * Neither stream is closed here; the caller closes both.
     */
    private int transferBytes(final InputStream in, final OutputStream os) throws IOException {
        int totalBytes = 0;
        byte[] buffer = new byte[8192];
        int bytesRead = 0;
        while ((bytesRead = in.read(buffer)) != -1) { 
            os.write(buffer, 0, bytesRead);
            totalBytes += bytesRead;
        }
        return totalBytes;
    }

    // -----------------------------------------------------------------------
    // Static methods
    
    private static long parseLongParameter(final HttpServletRequest request, final String key)
            throws Exception {
        // Missing and empty values are treated alike and raise an exception naming the key. A
        // non-numeric value raises one naming both key and value, and callers log that message.
        final String value = request.getParameter(key);
        if ((value == null) || (value.equals(""))) {
            throw new Exception(
                    stringTable[37] + key);

        } else {
            try {
                return Long.parseLong(value);
            } catch (final NumberFormatException e) {
                throw new Exception(stringTable[2]
                                                   + key + stringTable[57]
                                                           + value);
            }
        }
    }

    private static String parseStringParameter(final HttpServletRequest request, final String key) {
        // Empty values are mapped to null so callers treat an empty parameter exactly like an
        // absent one.
        final String value = request.getParameter(key);
        if ((value == null) || (value.equals(""))) {
            return null;
        } else {
            return value;
        }
    }
    
    private WorkflowEngineImpl getWflowEngineImpl() {
        // The engine is fetched from a subcontext obtained with InitialContext.doLookup. A
        // NamingException is wrapped in a RuntimeException and leaves the field null, so the next
        // call retries the lookup.
        if (wFlowEngine == null) {
            try {
                Context subcontext = (Context) InitialContext
                        .doLookup(stringTable[10]);
                wFlowEngine = (WorkflowEngineImpl) subcontext
                        .lookup(stringTable[27]);
            } catch (final NamingException e) {
                throw new RuntimeException(
                        stringTable[58], e);
            }
        }
        return wFlowEngine;
    }
    
    // -----------------------------------------------------------------------
    // Static initialisation
    
    private static final String[] stringTable;
    
    /**
     * Copies the chunk into a char array. A chunk shorter than two chars also gets its first char
     * XORed with 163 before the general decoding step; longer chunks are returned unchanged.
     */
    private static char[] toCharArrayKeyed(String keyed) {
        char[] keyedArray = keyed.toCharArray();
        int arrayLength = keyedArray.length;
        if (arrayLength < 2) {
            keyedArray[0] = (char) ((int) keyedArray[0] ^ (int) 163);
        }
        return keyedArray;
    }

    /**
     * Replaces each char in place with its XOR against initKey XOR a position value that cycles
     * every 7 chars. For example, position 8 uses the case for 8 % 7 = 1, namely 43. The result is
     * interned.
     */
    private static String decryptString(final int initKey, final char[] keyedArray) {
        int i = 0;
        int arrayLength = keyedArray.length;
        while (arrayLength > i) {
            final char c = keyedArray[i];
            int xorKey;
            switch (i % 7) {
            case 0:
                xorKey = 233;
                break;
            case 1:
                xorKey = 43;
                break;
            case 2:
                xorKey = 118;
                break;
            case 3:
                xorKey = 40;
                break;
            case 4:
                xorKey = 10;
                break;
            case 5:
                xorKey = 141;
                break;
            default:
                xorKey = 163;
            }
            keyedArray[i] = (char) ((int) c ^ (initKey ^ xorKey));
            i++;
        }
        
        return new String(keyedArray).intern();
    }
    
    // Decodes the string table from two packed, length-prefixed segments.
    static {
        // Walks two packed segments of length-prefixed chunks; each chunk's length is the char
        // just before it. The first segment is decoded with key 65 and the second with key 9.
        // Decoded strings fill the 66 slots in order, and stringTable, REST_USER_SESSION and LOG
        // are assigned only after the last chunk of the second segment.
        String[] strings = new String[66];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = ' ';
        int strIndex = -1;
        outer: while (true) {
            int keyVal = 65;
            strIndex++;
            String chunk = packed.substring(strIndex, strIndex + chunkLength);
            int stage = -1;
            while (true) {
                final String val = decryptString(keyVal, toCharArrayKeyed(chunk));
                switch (stage) {
                case 0:
                    strings[count++] = val;
                    if ((strIndex += chunkLength) < packedLength) {
                        chunkLength = packed.charAt(strIndex);
                        break;
                    }
                    stringTable = strings;
                    REST_USER_SESSION = stringTable[47];
                    LOG = Logger.getLogger(ImagesServlet.class);
                    break outer;
                default:
                    // While in the first segment, each chunk jumps back to the outer loop, which
                    // resets the key to 65. When the segment ends, the state is switched to the
                    // second segment and the inner loop continues with stage 0.
                    strings[count++] = val;
                    if ((strIndex += chunkLength) < packedLength) {
                        chunkLength = packed.charAt(strIndex);
                        continue outer;
                    }
                    packed = "";
                    packedLength = packed.length();
                    chunkLength = '\u001a';
                    strIndex = -1;
                    break;
                }
                // From here on every chunk of the second segment is decoded with key 9 and handled
                // by case 0.
                keyVal = 9;
                strIndex++;
                chunk = packed.substring(strIndex, strIndex + chunkLength);
                stage = 0;
            }
        }
    }
}
