/*
 * Carries a message, an optional section and format arguments, and turns them into text through a
 * Translator.
 */
package scanclient.util.translate;

public class TrMessage {

    private String msg = null;
    private String section = null;
    private Object[] args;

    TrMessage() {
    }

    public String getMsg() {
        return msg;
    }

    public String getSection() {
        return section;
    }

    public Object getArgs(){
    	return args;
    }
    
    public TrMessage section(String section) {
        this.section = section;
        return this;
    }

    public static TrMessage make(String msg) {
        // The (Object) cast makes args a one-element array holding null, not a null array.
        return make(msg,(Object)null);
    }

    public static TrMessage make(String msg, Object... args) {
        TrMessage t = new TrMessage();
        t.msg = msg;
        t.args = args; 
        return t;
    }

    public String format(Translator tr) {
        if (section == null) {
            // An unsectioned message starting with "__rc" gets this section stored on the object,
            // so it stays set for later calls.
            if (msg.startsWith("__rc"))
                section = "EndUserMessageException";
        }
        // Without a translator or a section, the raw msg is returned and args are ignored.
        if (tr != null && section != null) {
            return tr.getTransMsg(msg, section, args);
        } else {
            return msg;

        }
    }
}
