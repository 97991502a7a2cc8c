/*
 * Serializable carrier for a single sign-on request. It holds a timestamp, a header map, a login
 * helper class name, a show-login-on-error flag and a replay check period, all set by the
 * constructor and exposed through getters.
 */
package scanclient.login.siteminder;

import java.io.Serializable;
import java.util.Map;

public class SSOPayload implements Serializable {
    private static final long serialVersionUID = 1L;
    Long timestamp;
    Long replayAttackCheckPeriod;

    /**
     * A raw Map, so its keys and values must themselves be serializable for the payload to
     * serialize.
     */
    Map headers;
    String loginHelperClass;
    Boolean showLoginOnError;

    /**
     * The constructor never applies this default, so passing a null period leaves the field null.
     */
    public static final long REPLAY_ATTACK_DEFAULT_CHECK_PERIOD = 180;

    public SSOPayload(Long timestamp,
            Map headers,
            String loginHelperClass,
            Boolean showLoginOnError,
            Long replayAttackCheckPeriod) {

        this.timestamp = timestamp;
        this.headers = headers;
        this.loginHelperClass = loginHelperClass;
        this.showLoginOnError = showLoginOnError;

        this.replayAttackCheckPeriod = replayAttackCheckPeriod;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public Map getHeaders() {
        return headers;
    }

    public String getLoginHelperClass() {
        return loginHelperClass;
    }

    public Boolean getShowLoginOnError() {
        return showLoginOnError;
    }

    public Long getReplayAttackCheckPeriod() {
        return replayAttackCheckPeriod;
    }
}
