package scanclient.model.index;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import scanclient.model.Batch;
import scanclient.model.BarcodeData;
import scanclient.model.Document;
import scanclient.model.Folder;
import scanclient.model.Page;
import scanclient.model.auth.User;
import scanclient.model.WNode;
import scanclient.util.GUtil;

/**
 * Evaluates texts with variables: "${Name}" or "$Name", where Name is one of VAR, an index field
 * of the node (or of a node above it) or a property of the node; "${Name:args}" hands args to
 * the variable (the counter's domain, the barcode's index). Unknown names stay as written.
 */
public class DynaFieldEvaluator {

    public enum VAR {
        BatchName, BatchID, BatchDescription, BatchCreationDate, BatchCreationTime, CurrentDate, CurrentTime,
        UTCOffset, GUID, Counter, BarCode, DocumentClassName, DocumentFormName, FolderClassName, DocumentCount,
        DocumentID, ID, PageAbsoluteIndex
    }

    /**
     * Gives the value of a variable for a node, or null when it doesn't handle it. The variable is
     * as written between the braces, with its arguments ("Counter:domain"); asString asks for text.
     */
    public interface IEvalCB {
        Object eval(WNode node, String varname, boolean asString);
    }

    /** Gives the next number of a counter domain. */
    public interface ICounterVarCB {
        long getNextId(String domain);
    }

    private static final Pattern VAR_PATTERN = Pattern.compile("\\$\\{([^}:]+)(?::([^}]*))?\\}|\\$([A-Za-z_][A-Za-z0-9_]*)");

    private static final List<IEvalCB> defaultCallbacks = new ArrayList<IEvalCB>();

    private static User currentUser;

    /** The user this program runs as. */
    public static synchronized void registerCurrentUser(User user) {
        currentUser = user;
    }

    /** The variable's name without its arguments. */
    public static String variableName(String varname) {
        int i = varname.indexOf(':');
        return (i < 0 ? varname : varname.substring(0, i)).trim();
    }

    private static String variableArgs(String varname) {
        int i = varname.indexOf(':');
        return i < 0 ? null : varname.substring(i + 1);
    }

    /** Adds a callback that every evaluator asks for the variables it can't resolve itself (the Counter). */
    public static synchronized void registerDefaultEvalCallback(IEvalCB cb) {
        defaultCallbacks.add(cb);
    }

    /** A callback that gives the Counter variable from the counter of its domain (args). */
    public static IEvalCB createEvalCBForCounterVAR(final ICounterVarCB counter) {
        return new IEvalCB() {
            @Override
            public Object eval(WNode node, String varname, boolean asString) {
                if (toVar(variableName(varname)) != VAR.Counter) {
                    return null;
                }
                String args = variableArgs(varname);
                long id = counter.getNextId(args == null ? "" : args);
                return asString ? String.valueOf(id) : (Object) id;
            }
        };
    }

    /** How a variable is written in an expression. */
    public static String getFriendlyStringForVar(VAR var, IndexClass indexClass) {
        return "${" + var.name() + "}";
    }

    public String eval(WNode node, String text) {
        return eval(node, text, null);
    }

    /**
     * The text with its variables replaced; what the evaluator can't resolve, the callback (if any) is asked for.
     */
    public String eval(WNode node, String text, IEvalCB cb) {
        if (text == null) {
            return null;
        }
        Matcher m = VAR_PATTERN.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String name = m.group(1) != null ? m.group(1) : m.group(3);
            String value = resolve(node, name, m.group(2), cb);
            m.appendReplacement(sb, Matcher.quoteReplacement(value != null ? value : m.group()));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * A text that is one variable gives its value as an object (a Date for the date variables);
     * any other text is evaluated as a string.
     */
    public Object evalAsObject(WNode node, String text) {
        return evalAsObject(node, text, null);
    }

    /** As evalAsObject; an unknown variable gives what the callback (if any) gives as an object. */
    public Object evalAsObject(WNode node, String text, IEvalCB cb) {
        if (text == null) {
            return null;
        }
        Matcher m = VAR_PATTERN.matcher(text.trim());
        if (m.matches()) {
            String name = m.group(1) != null ? m.group(1) : m.group(3);
            VAR var = toVar(name);
            Batch batch = node == null ? null : node.getBatch();
            if (var == VAR.CurrentDate || var == VAR.CurrentTime) {
                return new Date();
            }
            if ((var == VAR.BatchCreationDate || var == VAR.BatchCreationTime) && batch != null) {
                return batch.getCreateDate();
            }
            if (var == null && cb != null && fieldOrProperty(node, name) == null) {
                Object v = cb.eval(node, m.group(2) != null ? name + ":" + m.group(2) : name, false);
                if (v != null) {
                    return v;
                }
            }
        }
        return eval(node, text, cb);
    }

    private static VAR toVar(String name) {
        for (VAR v : VAR.values()) {
            if (v.name().equalsIgnoreCase(name)) {
                return v;
            }
        }
        return null;
    }

    /**
     * A variable's value: a built-in variable, an index field of the node (or of a node above it)
     * or a property of the node; else the callback (if any) and then the default callbacks are asked.
     */
    private String resolve(WNode node, String name, String args, IEvalCB cb) {
        VAR var = toVar(name);
        String value = var != null ? evalVar(node, var, args) : fieldOrProperty(node, name);
        if (value != null) {
            return value;
        }
        String varname = args != null ? name + ":" + args : name;
        if (cb != null) {
            Object v = cb.eval(node, varname, true);
            if (v != null) {
                return v.toString();
            }
        }
        synchronized (DynaFieldEvaluator.class) {
            for (IEvalCB c : defaultCallbacks) {
                Object v = c.eval(node, varname, true);
                if (v != null) {
                    return v.toString();
                }
            }
        }
        return null;
    }

    private static String fieldOrProperty(WNode node, String name) {
        for (WNode n = node; n != null; n = n.getParent() instanceof WNode ? (WNode) n.getParent() : null) {
            IndexClass ic = n.getIndexClass();
            if (ic != null) {
                for (Field f : ic.getNonDeletedFields()) {
                    if (f.getName().equalsIgnoreCase(name)) {
                        return n.getFieldValue(f);
                    }
                }
            }
            if (n.getProperty(name) != null) {
                return n.getProperty(name);
            }
        }
        return null;
    }

    private static String evalVar(WNode node, VAR var, String args) {
        Batch batch = node == null ? null : node.getBatch();
        Document doc = node == null ? null : node.getParentOfClass(Document.class);
        Folder folder = node == null ? null : node.getParentOfClass(Folder.class);
        DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, GUtil.getDefaultFormatLocale());
        DateFormat tf = DateFormat.getTimeInstance(DateFormat.MEDIUM, GUtil.getDefaultFormatLocale());
        switch (var) {
            case BatchName: return batch == null ? null : batch.getName();
            case BatchID: return batch == null ? null : String.valueOf(batch.getId());
            case BatchDescription: return batch == null ? null : batch.getProperty("description") == null ? "" : batch.getProperty("description");
            case BatchCreationDate: return batch == null ? null : df.format(batch.getCreateDate());
            case BatchCreationTime: return batch == null ? null : tf.format(batch.getCreateDate());
            case CurrentDate: return df.format(new Date());
            case CurrentTime: return tf.format(new Date());
            case UTCOffset: {
                int minutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
                return String.format("%s%02d:%02d", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60);
            }
            case GUID: return UUID.randomUUID().toString();
            case DocumentClassName: return doc == null || doc.getIndexClass() == null ? null : doc.getIndexClass().getName();
            case DocumentFormName: return doc == null || doc.getFormType() == null ? null : doc.getFormType().getName();
            case FolderClassName: return folder == null || folder.getIndexClass() == null ? null : folder.getIndexClass().getName();
            case DocumentCount: return batch == null ? null : String.valueOf(batch.getDocumentCount());
            case DocumentID: return doc == null ? null : String.valueOf(doc.getId());
            case ID: return node == null ? null : String.valueOf(node.getId());
            case PageAbsoluteIndex: {
                if (!(node instanceof Page) || batch == null) {
                    return null;
                }
                return String.valueOf(batch.getPages().indexOf(node) + 1);
            }
            case BarCode: {
                if (node == null) {
                    return null;
                }
                int index = 0;
                try {
                    index = args == null || args.isEmpty() ? 0 : Integer.parseInt(args.trim());
                } catch (NumberFormatException e) {
                    return null;
                }
                int i = 0;
                for (Page p : node.getPages()) {
                    for (BarcodeData b : p.getBarcodeDataSorted()) {
                        if (i++ == index) {
                            return b.getValue();
                        }
                    }
                }
                return "";
            }
            default: return null;
        }
    }
}
