package scanserver;

import com.miriria.scanserver.clientapi.ScanClientApi;
import com.owlike.genson.Genson;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import javax.activation.DataHandler;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.ThreadContext;

import persistence.HbUtil;

import scanclient.util.InputStreamDataSource;
import scanclient.util.StringUtils;

import daltetec.util.SafeMethods;

import scanserver.clientapi.RestCallContext;
import scanserver.delegates.SessionDelegate;
import scanserver.functions.CryptoHelper;
import scanserver.functions.RequestHeaders;
import scanserver.itw.model.Token;
import scanserver.itw.model.WSession;
import scanserver.restapi.itw.WebApi;

public class ItwRestCallContext extends RestCallContext {

    private static final String CSRF_HEADER_NAME;
    private static final String CLIENT_INSTANCE_ID_HEADER_NAME;
    public static final String X_FORWARDED_FOR_HEADER;
    public static final String X_FORWARDED_HOST_HEADER;
    protected static final Logger logger;
    private static final ThreadLocal<String> sessionId;

    private Set<Runnable> cleanups = new HashSet<>();
    private File sessDir;
    private String sessId;
    private WSession session;
    private String clientIp;
    private String clientInstanceId;
    private Token clientToken;
    private ScanClientApi scanClientApi;
    boolean signResponse, hashResponse;

    private static final String[] lookupStrings;

    static {
        // decodes the string table from two encoded blocks of length-prefixed chunks
        String[] decoded = new String[40];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0003';
        int offset = -1;
        int key = 103;
        boolean secondBlock = false;
        while (true) {
            offset++;
            char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 84;
                        break;
                    case 1:
                        mask = 118;
                        break;
                    case 2:
                        mask = 112;
                        break;
                    case 3:
                        mask = 85;
                        break;
                    case 4:
                        mask = 23;
                        break;
                    case 5:
                        mask = 80;
                        break;
                    default:
                        mask = 54;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset < dataLength) {
                chunkLength = data.charAt(offset);
                continue;
            }
            if (secondBlock) {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = '\u0003';
            offset = -1;
            key = 54;
            secondBlock = true;
        }
        lookupStrings = decoded;
        X_FORWARDED_FOR_HEADER = lookupStrings[32];
        CLIENT_INSTANCE_ID_HEADER_NAME = lookupStrings[29];
        X_FORWARDED_HOST_HEADER = lookupStrings[11];
        CSRF_HEADER_NAME = lookupStrings[25];
        logger = LogManager.getLogger(ItwRestCallContext.class);
        sessionId = new ThreadLocal<>();
    }

    public ItwRestCallContext(HttpServletRequest request, HttpServletResponse response, Genson genson) {
        super(request, response, genson);
        if (isNonClientRequest()) {
            return;
        }
        try {
            clientIp = retrieveClientIP();
            clientInstanceId = retrieveClientInstanceId();
            getUserContext();
            updateTokenTimestamp();
        } catch (ScanAppRTException e) {
            if (e.getErrorCode() == ScanAppErrorCode.NO_SESSION && !SessionDelegate.get().sessionIsMandatory(request.getRequestURI())) {
                return;
            }
            if (e.getErrorCode() == ScanAppErrorCode.INVALID_SESSION) {
                if (clientToken != null) {
                    HbUtil.doWork(
                            session -> { session.delete(clientToken); }
                    );
                }
                getTokenCookie(clientInstanceId).ifPresent(cookie -> response.addCookie(RequestHeaders.cookie(request.getContextPath(), getClientInstanceId())));
            }
            throw e;
        }
        if (session.hasUserContext()) {
            ThreadContext.put(lookupStrings[0], session.getUcid()); // used to identity user in log files
            return;
        }
        ThreadContext.put(lookupStrings[16], session.getMcid());
    }

    public File getSessDir() {
        return sessDir;
    }

    public String getSessId() {
        return sessId;
    }

    public WSession getSession() {
        return session;
    }

    public File getSamplePagesDir() {
        File dir = new File(sessDir, lookupStrings[5]);
        if (!dir.exists()) {
            dir.mkdir();
        }
        return dir;
    }

    @Override
    public void verifyResponse() {
        throw new UnsupportedOperationException(lookupStrings[14]);
    }

    public void signResponse() {
        signResponse = true;
        super.verifyResponse();
    }

    public void hashResponse() {
        hashResponse = true;
        super.verifyResponse();
    }

    public void registerForCleanup(Runnable runnable) {
        cleanups.add(runnable);
    }

    public void cleanup() {
        ThreadContext.clearMap();
        cleanups.forEach(c -> SafeMethods.invoke(c::run));
        getResponse().setHeader(lookupStrings[38], lookupStrings[24]);
    }

    public String getClientIp() {
        return clientIp;
    }

    public String getClientInstanceId() {
        return clientInstanceId;
    }

    public ScanClientApi getScanClientApi() {
        if (scanClientApi == null) {
            scanClientApi = AppScope.getScanClientApi(getSession().getCoreSessionId());
        }
        return scanClientApi;
    }

    public boolean clientAcceptsGZip() {
        String acceptedEncodings = getRequest().getHeader(lookupStrings[23]);
        if (acceptedEncodings != null) {
            for (String acceptedEncoding : acceptedEncodings.split("")) {
                if (acceptedEncoding.trim().equals(lookupStrings[17])) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setGZipRespone() {
        getResponse().addHeader(lookupStrings[33], lookupStrings[21]);
    }

    public void setGZipDataHandlerAsReturnObject(DataHandler dataHandler) throws IOException {
        if (clientAcceptsGZip()) {
            setGZipRespone();
            setReturnObject(dataHandler.getDataSource());
        } else {
            GZIPInputStream gzIn = new GZIPInputStream(dataHandler.getInputStream());
            setReturnObject(new InputStreamDataSource(gzIn, lookupStrings[36]));
        }
    }

    public Cookie[] getRequestSessionCookies() {
        Cookie[] cookies = getRequest().getCookies();
        if (cookies == null) {
            return new Cookie[0];
        }
        return Arrays.stream(cookies)
                .filter(cookie -> cookie.getName().startsWith(lookupStrings[10]))
                .toArray(Cookie[]::new);
    }

    public void createGZipDataSourceFromString(String inputString) {
        throw new UnsupportedOperationException(lookupStrings[22]);
    }

    public boolean validateRequestIntegrity(String clientValue) {
        if (clientToken == null) {
            return false;
        }
        if (!validateTokenIntegrity(clientToken.getValue(), clientValue)) {
            return false;
        }
        return true;
    }

    private String retrieveClientInstanceId() {
        String headerValue = getRequest().getHeader(lookupStrings[27]);
        if (headerValue == null) {
            headerValue = WebApi.Params.instanceId.read(this);
        }
        if (StringUtils.nullOrEmpty(headerValue)) {
            throw new ExceptionBuilder().errorCode(ScanAppErrorCode.HTTP_ERROR).message(lookupStrings[12]).buildRuntime();
        }
        return headerValue;
    }

    private String retrieveClientIP() {
        String headerValue = getRequest().getHeader(lookupStrings[2]);

        if (headerValue != null && !headerValue.isEmpty()) {
            logger.debug(lookupStrings[8] + headerValue);
        } else {
            headerValue = getRequest().getRemoteAddr();
        }
        return headerValue;
    }

    private void getUserContext() throws ScanAppRTException {
        logger.trace(lookupStrings[3]);
        ExceptionBuilder builder = new ExceptionBuilder().errorCode(ScanAppErrorCode.NO_SESSION).logStackTrace(false);
        Cookie tokenCookie = getTokenCookie(clientInstanceId).orElseThrow(() -> builder.message(lookupStrings[9]).buildRuntime());

        logger.trace(lookupStrings[19]);
        Token token = RequestHeaders.parseToken(tokenCookie.getValue())
                .orElseThrow(() -> builder.message(lookupStrings[31]).buildRuntime());

        logger.trace(lookupStrings[15]);
        if (SessionDelegate.get().csrfMandatory(getRequest().getRequestURI())
                && !validateRequestIntegrity(token)) {
            logger.error(lookupStrings[6]);
            throw builder.errorCode(ScanAppErrorCode.HTTP_ERROR).message(lookupStrings[4]).buildRuntime();
        }
        clientToken = token;

        if (logger.isTraceEnabled()) {
            logger.trace(lookupStrings[13], "***");
        }
        WSession session = Optional.ofNullable(token.getwSession())
                .orElseThrow(() -> builder.errorCode(ScanAppErrorCode.INVALID_SESSION).message(String.format(lookupStrings[20], token)).buildRuntime());
        if (logger.isTraceEnabled()) {
            logger.trace(lookupStrings[28],
                    session.hasUserContext() ? lookupStrings[7] : lookupStrings[1],
                    session.hasUserContext() ? session.getMcid() : session.getUcid());
        }
        setupWorkSession(session);
        SessionDelegate.get().updateSessionContact(session);
    }

    private void updateTokenTimestamp() {
        getResponse().addCookie(RequestHeaders.tokenCookie(clientToken, getRequest().getContextPath(), clientInstanceId));
    }

    private void setupWorkSession(WSession session) {
        this.session = session;
        sessId = session.getSessionId();
        sessionId.set(sessId);
        sessDir = SessionDelegate.get().getSessionDir(getSessId());
        if (!sessDir.exists() && !sessDir.mkdir()) {
            logger.error(lookupStrings[18] + sessDir.getAbsolutePath());
            throw new RuntimeHttpException(lookupStrings[37] + sessDir.getAbsolutePath(), HttpStatusCode.ServiceDenied);
        }
    }

    private boolean validateRequestIntegrity(Token token) {
        String clientToken = token.getValue();
        {
            String clientValue = getRequest().getHeader(lookupStrings[39]);
            if (clientValue == null) { // csrf might send be sent in request body for some endpoints
                clientValue = WebApi.Params.csrf.read(this);
            }
            if (StringUtils.nullOrEmpty(clientValue)) {
                logger.warn(lookupStrings[35] + "***");
                return false;
            }

            boolean valid = validateTokenIntegrity(clientToken, clientValue);
            if (!valid) {
                logger.warn(String.format(lookupStrings[26], clientValue, "***"));
            }
            return valid;
        }
    }

    public static String getSessionId() {
        return sessionId.get();
    }

    private boolean validateTokenIntegrity(String clientToken, String clientValue) {
        String calculatedToken = CryptoHelper.hashValue(clientToken);
        return clientValue.equals(calculatedToken);
    }

    private Optional<Cookie> getTokenCookie(String instanceId) {
        Cookie[] cookies;
        if (getRequest().getCookies() != null) {
            cookies = getRequest().getCookies();
        } else {
            cookies = new Cookie[0];
        }
        return Arrays.stream(cookies)
                .filter(cookie -> RequestHeaders.cookieName(instanceId).equalsIgnoreCase(cookie.getName()))
                .findFirst();
    }

    private boolean isNonClientRequest() {
        String path = getRequest().getPathInfo();
        return path.contains(lookupStrings[34]) || path.contains(lookupStrings[30]);
    }
}
