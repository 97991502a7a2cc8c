package scanclient.script.run;

import com.miriria.tc.model.object.IJob;
import com.miriria.tc.model.object.INode;
import com.miriria.tc.model.object.IScanProfile;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.mozilla.javascript.Scriptable;

import scanclient.model.Batch;
import scanclient.model.Job;
import scanclient.model.ScanProfile;
import scanclient.tc.model.objectimpl.TCBatch;
import scanclient.tc.model.objectimpl.TCContext;

import daltetec.model.RuntimeEnv;
import daltetec.scripting.ScriptUtils;
import daltetec.scripting.ScriptingException;

public class GlobalScriptingRuntime extends ScriptingRuntime {
    protected TCContext tcCtx;
    private static final String[] STRINGS;

    // Builds the string table from the encoded source.
    static {
        String[] decoded = new String[18];
        int index = 0;
        String source = "";
        int sourceLength = ""
                .length();
        char chunkLength = '\u0007';
        int position = -1;
        outer: while (true) {
            int key = 138;
            position++;
            String chunk = source.substring(position, position + chunkLength);
            int pass = -1;
            while (true) {
                int passSwitch = pass;
                int passCopy = pass;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                char[] buffer = chars;
                int keyCopy = key;
                int charIndex = 0;
                while (true) {
                    int remaining = charCount;
                    char[] bufferCopy = buffer;
                    int keyAlias = keyCopy;
                    charCount = remaining;
                    if (remaining <= charIndex) {
                        String decodedString = new String(buffer).intern();
                        int countCopy = charCount;
                        switch (passSwitch) {
                            case 0:
                                decoded[index++] = decodedString;
                                if ((position += chunkLength) < sourceLength) {
                                    chunkLength = source.charAt(position);
                                    break;
                                }
                                STRINGS = decoded;
                                break outer;
                            default:
                                decoded[index++] = decodedString;
                                if ((position += chunkLength) < sourceLength) {
                                    chunkLength = source.charAt(position);
                                    continue outer;
                                }
                                source = "";
                                sourceLength = ""
                                        .length();
                                chunkLength = '\r';
                                position = -1;
                                break;
                        }
                        key = 171;
                        position++;
                        chunk = source.substring(position, position + chunkLength);
                        pass = 0;
                        break;
                    }
                    char[] target = buffer;
                    int currentKey = keyCopy;
                    int targetIndex = charIndex;
                    char original = target[targetIndex];
                    int mask;
                    switch (charIndex % 7) {
                        case 0:
                            mask = 191;
                            break;
                        case 1:
                            mask = 37;
                            break;
                        case 2:
                            mask = 29;
                            break;
                        case 3:
                            mask = 40;
                            break;
                        case 4:
                            mask = 203;
                            break;
                        case 5:
                            mask = 152;
                            break;
                        default:
                            mask = 128;
                            break;
                    }
                    target[targetIndex] = (char) (original ^ (currentKey ^ mask));
                    charIndex++;
                }
            }
        }
    }

    public GlobalScriptingRuntime(Scriptable scope, String globalCode) {
        super(scope, globalCode);
        this.tcCtx = new TCContext.TCRWContext(null, RuntimeEnv.client);

        eval();
    }

    public Batch filesDroppedWithNoBatch(File[] files, List<Job> jobs) throws ScriptingException {
        INode[] iNodes = new INode[jobs.size()];
        try {
            for (int i = 0; i < jobs.size(); i++) {
                iNodes[i] = tcCtx.getTCNode(jobs.get(i));
            }
        }
        catch (ScriptingException e) {
            throw passThrough(e);
        }

        Object rawBatch = call(STRINGS[6], files, iNodes);

        if (rawBatch != null) {
            Object parsedBatch = unwrap(rawBatch);
            try {
                return parsedBatch instanceof TCBatch ? ((TCBatch)parsedBatch).getWrappedObject() : null;
            }
            catch (ScriptingException e) {
                throw passThrough(e);
            }
        }
        else {
            return null;
        }
    }

    public Object initNewBatchDialogForJob(Object... args) throws ScriptingException {
        return call(STRINGS[14], args);
    }

    public boolean isPasswordValid(String password) throws ScriptingException {
        Object js = call(STRINGS[8], password);
        return ScriptUtils.jsToJavaBoolean(js, true);
    }

    public boolean batchWillOpen(boolean inGroup, long groupID, String jobContainedForms, String jobProfileName, String jobName,
                                         Date uploadTime, int uploaderUserID, boolean openedBatchOnThisClient,
                                         String subject, String jobOutline, String uploaderFullName, String uploaderAcct) throws ScriptingException {
        Map<String,Object> m = new HashMap<String,Object>();
        m.put(STRINGS[15], inGroup);
        m.put(STRINGS[0], groupID);
        m.put(STRINGS[7], jobContainedForms);
        m.put(STRINGS[17], jobProfileName);
        m.put(STRINGS[5], jobName);
        m.put(STRINGS[3], uploadTime);
        m.put(STRINGS[16], uploaderUserID);
        m.put(STRINGS[2], openedBatchOnThisClient);
        m.put(STRINGS[11], subject);
        m.put(STRINGS[13], jobOutline);
        m.put(STRINGS[12], uploaderFullName);
        m.put(STRINGS[4], uploaderAcct);

        Object js = call(STRINGS[1], m);
        return ScriptUtils.jsToJavaBoolean(js, true);
    }

    public Map<String,Object> newBatch(List<Job> jobs, List<ScanProfile> scanProfiles) throws ScriptingException {
        IJob[] iJobs = new IJob[jobs.size()];
        try {
            for (int i = 0; i < jobs.size(); i++) {
                iJobs[i] = (IJob)tcCtx.getTCNode(jobs.get(i));
            }
        }
        catch (ScriptingException e) {
            throw passThrough(e);
        }

        IScanProfile[] iProfiles;
        try {
            iProfiles = new IScanProfile[scanProfiles != null ? scanProfiles.size() : 0];
        }
        catch (ScriptingException e) {
            throw passThrough(e);
        }

        if (scanProfiles != null) {
            try {
                for (int i = 0; i < scanProfiles.size(); i++) {
                    iProfiles[i] = tcCtx.newTCScanProfile(scanProfiles.get(i));
                }
            }
            catch (ScriptingException e) {
                throw passThrough(e);
            }
        }

        Object rawBatches = call(STRINGS[10], iJobs, iProfiles);

        if (rawBatches != null) {
            Object parsedBatches = unwrap(rawBatches);
            try {
                return parsedBatches instanceof Map ? (Map<String,Object>)parsedBatches : null;
            }
            catch (ScriptingException e) {
                throw passThrough(e);
            }
        }
        else {
            return null;
        }
    }

    public void ready(Batch batch) throws ScriptingException {
        call(STRINGS[9], tcCtx.getTCNode(batch));
    }

    @Override
    public TCContext getContext() {
        return tcCtx;
    }

    private static ScriptingException passThrough(ScriptingException e) {
        return e;
    }
}
