package scanclient.script;

import java.util.Map;
import java.util.WeakHashMap;

import scanclient.AppConfig;
import scanclient.model.Job;
import scanclient.model.WNode;
import scanclient.script.run.IndexingScriptingRuntime;
import scanclient.script.run.JobScriptingRuntime;

/**
 * Hands out the script runtimes of the client: one for each job that has a script (run over the
 * global script), and one for the indexing of a node.
 */
public class ScriptManager {
    private static final Map<Job, JobScriptingRuntime> jobRuntimes = new WeakHashMap<>();

    /** The runtime of the job's script, null when the job has none. */
    public static synchronized JobScriptingRuntime getJobScriptImpl(Job job) {
        if (job == null || job.getScript() == null || job.getScript().trim().isEmpty()) {
            return null;
        }
        JobScriptingRuntime runtime = jobRuntimes.get(job);
        if (runtime == null) {
            runtime = new JobScriptingRuntime(null, AppConfig.getGlobalScript(), job.getScript());
            jobRuntimes.put(job, runtime);
        }
        return runtime;
    }

    /** Forgets the jobs' runtimes, so that the next ones run the scripts as they stand now. */
    public static synchronized void clearJobRuntimes() {
        jobRuntimes.clear();
    }

    /** A new runtime for indexing the node, over the global script and its job's script. */
    public static IndexingScriptingRuntime createIndexScriptImpl(WNode node) {
        Job job = node.getJob();
        return new IndexingScriptingRuntime(node, null, AppConfig.getGlobalScript(), job != null ? job.getScript() : null);
    }
}
