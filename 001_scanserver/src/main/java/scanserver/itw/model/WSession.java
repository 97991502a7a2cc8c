package scanserver.itw.model;

import java.util.Date;

import scanclient.model.AbstractUuidEntity;
import scanclient.util.StringUtils;

public class WSession extends AbstractUuidEntity {

    private static final long serialVersionUID = -7117905562526084853L;
    private String coreSessionId;
    private String ucid;
    private String mcid;
    private Date lastContact;

    private String sequenceName;
    private String loginPayload;
    private String coreUserSessionId;
    private Token sessionToken;

    public WSession() {
        lastContact = new Date();
    }

    public WSession(String coreSessionId, Date lastContact) {
        this.coreSessionId = coreSessionId;
        this.lastContact = new Date(lastContact.getTime());
    }

    public String getSessionId() {
        return getUuid();
    }

    public String getCoreSessionId() {
        return coreSessionId;
    }

    public WSession setCoreSessionId(String coreSessionId) {
        this.coreSessionId = coreSessionId;
        return this;
    }

    public String getUcid() {
        return ucid;
    }

    public WSession setUcid(String ucid) {
        this.ucid = ucid;
        return this;
    }

    public boolean hasUserContext() {
        return !StringUtils.nullOrEmpty(ucid);
    }

    public String getMcid() {
        return mcid;
    }

    public WSession setMcid(String mcid) {
        this.mcid = mcid;
        return this;
    }

    public WSession setSequenceName(String sequenceName) {
        this.sequenceName = sequenceName;
        return this;
    }

    public String getSequenceName() {
        return sequenceName == null ? (this.sequenceName = STRINGS[0] + getSessionId().replace("", "")) : sequenceName;
    }

    public Date getLastContact() {
        return new Date(lastContact.getTime());
    }

    public WSession setLastContact(Date lastContact) {
        this.lastContact = new Date(lastContact.getTime());
        return this;
    }

    public String getLoginPayload() {
        return loginPayload;
    }

    public WSession setLoginPayload(String loginPayload) {
        this.loginPayload = loginPayload;
        return this;
    }

    public WSession setSessionToken(Token sessionToken) {
        this.sessionToken = sessionToken;
        return this;
    }

    public String getCoreUserSessionId() {
        return coreUserSessionId;
    }

    public void setCoreUserSessionId(String coreUserSessionId) {
        this.coreUserSessionId = coreUserSessionId;
    }

    @Override
    public String toString() {
        return String.format(STRINGS[1], getUuid(), ucid);
    }

    private static final String[] STRINGS;

    // Decodes the packed string table: chunks are XOR-ed with a seed and a 7-step key.
    static {
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0004';
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int seed = 58;
            for (int k = 0; k < chars.length; k++) {
                int key;
                switch (k % 7) {
                    case 0:
                        key = 125;
                        break;
                    case 1:
                        key = 117;
                        break;
                    case 2:
                        key = 115;
                        break;
                    case 3:
                        key = 122;
                        break;
                    case 4:
                        key = 112;
                        break;
                    case 5:
                        key = 108;
                        break;
                    default:
                        key = 32;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (seed ^ key));
            }
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            break;
        }
        STRINGS = decoded;
    }

}//WSession
