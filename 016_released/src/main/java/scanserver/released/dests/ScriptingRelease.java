/*
 * Hands every lifecycle step to script functions of the same name. configure builds one
 * ScriptEnvironment, stored in senv, that exposes the log and the DbClientScript class. It runs
 * the ScriptInit source in that environment and calls its configure function. Every later call
 * creates a fresh ScriptExecutor over the same senv, calls one function and disposes the executor
 * in a finally block. configure must therefore run before getMaxConcurrentThreads, start, release
 * or stop.
 */
package scanserver.released.dests;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import daltetec.model.RuntimeEnv;
import daltetec.scripting.DbClientScript;
import daltetec.scripting.ScriptEnvironment;
import daltetec.scripting.ScriptEnvironmentFactory;
import daltetec.scripting.ScriptExecutor;
import daltetec.scripting.ScriptObject;
import daltetec.scripting.ScriptingException;

import scanserver.released.rdpi.ConfigurationException;
import scanserver.released.rdpi.LifecycleException;
import scanserver.released.rdpi.ReleaseContext;
import scanserver.released.rdpi.ReleaseDestination;
import scanserver.released.rdpi.ReleaseDestinationConfiguration;
import scanserver.released.rdpi.ReleaseException;
import scanserver.released.rdpi.ReleaseLog;

/**
 * This release destination delegates the release to scripting.
 */
public class ScriptingRelease implements ReleaseDestination {

	private ReleaseLog log;
	
	private String script;
	
	private ScriptEnvironment senv;


	@Override
	public void configure(ReleaseDestinationConfiguration configuration, ReleaseLog log) throws ConfigurationException {
		
		// The log has to be assigned first because it is put into the script objects map just
		// below.
		this.log = log;//always set it!
		
		Set<Class> classes = new HashSet<Class>();
		classes.add(DbClientScript.class);
		Map<String, Object> objs = new HashMap<String, Object>();
		objs.put("log", this.log);
		ScriptEnvironmentFactory senvFactory = new ScriptEnvironmentFactory(RuntimeEnv.released, objs, classes);
		
		script = configuration.getParameter("ScriptInit");
		if (script == null || script.isEmpty()) {
			throw new ConfigurationException("Invalid value for parameter ScriptInit: " + script);
		}
		
		// The environment is created only after ScriptInit is validated, so a missing script
		// leaves senv null.
		senv = senvFactory.newScriptEnvironment();
		ScriptExecutor sexec = new ScriptExecutor(senv, Arrays.asList(script));
		try {
			sexec.callFunction("configure", new Object[] {configuration, log});
		} catch (ScriptingException ex) {
			log.error(ex.getMessage());
			throw new ConfigurationException(ex.getMessage());
		} finally {
			sexec.dispose();
		}
	}
	
	
	@Override
	public int getMaxConcurrentThreads() {
		// The source ";" adds no code of its own, so the call resolves against what senv already
		// holds from earlier scripts.
		ScriptExecutor sexec = new ScriptExecutor(senv, Arrays.asList(";"));
		try {
			ScriptObject so = sexec.callFunction("getMaxConcurrentThreads", new Object[] {});
			return so.asInt();
		} catch (ScriptingException ex) {
			log.error(ex.getMessage());
			return 1;
		} finally {
			sexec.dispose();
		}
	}

	
	@Override
	public void start() throws LifecycleException {
		ScriptExecutor sexec = new ScriptExecutor(senv, Arrays.asList(";"));
		try {
			sexec.callFunction("start", new Object[] {});
		} catch (Throwable t) {
			log.error(t.getMessage());
			throw new LifecycleException("Error while executing method 'start' of release.", t);
		} finally {
			sexec.dispose();
		}
	}


	@Override
	public void release(ReleaseContext context) throws ReleaseException {
		
		//delegate to script
		String scriptRelease = context.getReleaseParameters().get("ScriptRelease");
		if (scriptRelease == null || scriptRelease.isEmpty()) {
			throw new ReleaseException("Invalid value for parameter ScriptRelease: " + scriptRelease);
		}
		ScriptExecutor sexec = new ScriptExecutor(senv, Arrays.asList(scriptRelease));
		try {
			sexec.callFunction("release", new Object[] {context});
		} catch (Throwable t) {
			log.error(t.getMessage());
			throw new ReleaseException("Error while executing method 'release' of release.", t);
		} finally {
			sexec.dispose();
		}
	}


	@Override
	public void stop() throws LifecycleException {
		ScriptExecutor sexec = new ScriptExecutor(senv, Arrays.asList(";"));
		try {
			// Like start, this needs a stop function in senv; an error is logged and rethrown as
			// LifecycleException after the executor is disposed.
			sexec.callFunction("stop", new Object[] {});
		} catch (Throwable t) {
			log.error(t.getMessage());
			throw new LifecycleException("Error while executing method 'stop' of release.", t);
		} finally {
			sexec.dispose();
		}
	}
	

}
