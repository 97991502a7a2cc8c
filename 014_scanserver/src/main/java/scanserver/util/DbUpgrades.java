/*
 * Plans and runs database schema upgrades from Ant. A built-in table of Hibernate upgrade jobs,
 * combined with SQL scripts found under db-scripts/upgrades for the configured database type, maps
 * each resulting version to the source versions it can be reached from. findUpgradePath chains
 * these steps backward from the required version until it reaches the current one. UpgradeDbTask
 * executes that chain in order, running scripts through the paes macro and jobs through a
 * HibernateJobExecutor, while GetDbUpgradePathDescTask only describes it and
 * GetRequiredDbVersionTask reads the version the client code expects. Scanned scripts are added
 * into the shared static table entries, so they stay there for later calls.
 */
package scanserver.util;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.taskdefs.MacroInstance;

import scanserver.util.hibernate.DummyUpgradeJob;
import scanserver.util.hibernate.HibernateJobExecutor;

public class DbUpgrades {

	/**
	 * Holds only static members and nested tasks, so it is never instantiated.
	 */
	private DbUpgrades() {}
	
	/**
	 * Each entry is keyed by the version it produces and lists the source versions it upgrades
	 * from, each with a Hibernate job class name and no script. Array order does not matter
	 * because lookups go through the map built below; a repeated version would let the later entry
	 * replace the earlier one.
	 */
	private static final Upgrade[] HB_UPGRADES_ARRAY = {
		new Upgrade("1.5", new UpgradePath[] {
			new UpgradePath("1.4", null, "scanserver.util.hibernate.dbupgradejobs.UpgradeJob1_4To1_5")
		}),
		new Upgrade("2.6.2", new UpgradePath[] {
			new UpgradePath("2.6.1", null, "scanserver.util.hibernate.dbupgradejobs.UpgradeJob2_6_1To2_6_2")
		}),
		new Upgrade("2.11", new UpgradePath[] {
			new UpgradePath("2.10.1", null, "scanserver.util.hibernate.dbupgradejobs.UpgradeJob2_10_1To2_11")
		}),
		new Upgrade("2.12", new UpgradePath[] {
			new UpgradePath("2.11", null, "scanserver.util.hibernate.dbupgradejobs.UpgradeJob2_11To2_12")
		}),
		new Upgrade("2.19", new UpgradePath[] {
			new UpgradePath("2.18.1", null, "scanserver.util.hibernate.dbupgradejobs.UpgradeJob2_18_1To2_19")
		}),
		new Upgrade("2.31", new UpgradePath[] {
			new UpgradePath("2.30", null, "scanserver.util.hibernate.dbupgradejobs.UpgradeJob2_30To2_31")
		}),
		new Upgrade("2.33", new UpgradePath[] {
			new UpgradePath("2.32", null, "scanserver.util.hibernate.dbupgradejobs.UpgradeJob2_32To2_33")
		}),
		new Upgrade("2.51", new UpgradePath[] {
			new UpgradePath("2.50", null, "scanserver.util.hibernate.dbupgradejobs.UpgradeJob2_50To2_51")
		}),
		new Upgrade("2.58", new UpgradePath[] {
			new UpgradePath("2.57", null, "scanserver.util.hibernate.dbupgradejobs.UpgradeJob2_57To2_58")
		}),
		new Upgrade("2.69", new UpgradePath[] {
			new UpgradePath("2.68", null, "scanserver.util.hibernate.dbupgradejobs.UpgradeJob2_68To2_69")
		}),
		new Upgrade("2.74", new UpgradePath[] {
			new UpgradePath("2.73", null, "scanserver.util.hibernate.dbupgradejobs.UpgradeJob2_73To2_74")
		}),
		new Upgrade("2.79", new UpgradePath[] {
			new UpgradePath("2.78.1", null, "scanserver.util.hibernate.dbupgradejobs.UpgradeJob2_78_1To2_79")
		}),
		new Upgrade("2.81", new UpgradePath[] {
			new UpgradePath("2.80", null, "scanserver.util.hibernate.dbupgradejobs.UpgradeJob2_80To2_81")
		}),
		new Upgrade("2.86", new UpgradePath[] {
			new UpgradePath("2.85", null, "scanserver.util.hibernate.dbupgradejobs.UpgradeJob2_85To2_86")
		}),
		new Upgrade("2.87", new UpgradePath[] {
			new UpgradePath("2.86", null, "scanserver.util.hibernate.dbupgradejobs.UpgradeJob2_86To2_87")
		}),
		new Upgrade("2.89", new UpgradePath[] {
			new UpgradePath("2.88", null, "scanserver.util.hibernate.dbupgradejobs.UpgradeJob2_88To2_89")
		}),
		new Upgrade("2.95", new UpgradePath[] {
			new UpgradePath("2.96", null, DummyUpgradeJob.CLASS_NAME),
			new UpgradePath("2.96.1", null, DummyUpgradeJob.CLASS_NAME),
			new UpgradePath("2.96.2", null, DummyUpgradeJob.CLASS_NAME),
			new UpgradePath("2.96.3", null, DummyUpgradeJob.CLASS_NAME),
			new UpgradePath("2.96.4", null, DummyUpgradeJob.CLASS_NAME),
			new UpgradePath("2.96.5", null, DummyUpgradeJob.CLASS_NAME),
			new UpgradePath("2.96.6", null, DummyUpgradeJob.CLASS_NAME)
		}),
		new Upgrade("3.0", new UpgradePath[] {
			new UpgradePath("2.99", null, "scanserver.util.hibernate.dbupgradejobs.UpgradeJob2_99To3_0")
		}),
		new Upgrade("3.3", new UpgradePath[] {
			new UpgradePath("3.2", null, "scanserver.util.hibernate.dbupgradejobs.UpgradeJob3_2To3_3")
		}),
		new Upgrade("3.14", new UpgradePath[] {
			new UpgradePath("3.13", null, "scanserver.util.hibernate.dbupgradejobs.UpgradeJob3_13To3_14")
		}),
		new Upgrade("3.16", new UpgradePath[] {
			new UpgradePath("3.15", null, "scanserver.util.hibernate.dbupgradejobs.UpgradeJob3_15To3_16")
		}),
		new Upgrade("3.18", new UpgradePath[] {
			new UpgradePath("3.17", null, "scanserver.util.hibernate.dbupgradejobs.UpgradeJob3_17To3_18")
		}),
		new Upgrade("3.19", new UpgradePath[] {
			new UpgradePath("3.18", null, "scanserver.util.hibernate.dbupgradejobs.UpgradeJob3_18To3_19")
		}),
		new Upgrade("3.26", new UpgradePath[] {
			new UpgradePath("3.25", null, "scanserver.util.hibernate.dbupgradejobs.UpgradeJob3_25To3_26")
		}),
		new Upgrade("3.27", new UpgradePath[] {
			new UpgradePath("3.26", null, "scanserver.util.hibernate.dbupgradejobs.UpgradeJob3_26To3_27")
		}),
		new Upgrade("3.31", new UpgradePath[] {
			new UpgradePath("3.30", null, "scanserver.util.hibernate.dbupgradejobs.UpgradeJob3_30To3_31")
		}),
		new Upgrade("3.37", new UpgradePath[] {
			new UpgradePath("3.36", null, "scanserver.util.hibernate.dbupgradejobs.UpgradeJob3_36To3_37")
		}),
		new Upgrade("3.28", new UpgradePath[] {
			new UpgradePath("3.28.1", null, DummyUpgradeJob.CLASS_NAME),
			new UpgradePath("3.28.2", null, DummyUpgradeJob.CLASS_NAME)
		}),
		new Upgrade("3.41", new UpgradePath[] {
			new UpgradePath("3.40", null, "scanserver.util.hibernate.dbupgradejobs.UpgradeJob3_40To3_41")
		}),
		new Upgrade("3.40", new UpgradePath[] {
			new UpgradePath("3.40.1", null, DummyUpgradeJob.CLASS_NAME)
		})
	};

	private static final Map<String, Upgrade> HB_UPGRADES;

	static {
		// Capacity is the entry count divided by the default 0.75 load factor, so every entry fits
		// without a rehash: the 30 entries give a capacity of 40.
		HB_UPGRADES = new HashMap<String, Upgrade>((int)Math.ceil(HB_UPGRADES_ARRAY.length/0.75));
		for (Upgrade upgrade : HB_UPGRADES_ARRAY)
			HB_UPGRADES.put(upgrade.version, upgrade);
	}

	/**
	 * Returns the steps that produce version: the table entry, if one exists, with matching
	 * scripts added to it, or else a new entry holding only the scripts. Both branches return
	 * non-null, and with no table entry and no scripts the result has an empty path map, which
	 * findUpgradePath treats as a dead end.
	 */
	private static Upgrade findUpgrade(String version, final String dbType, File baseDir) {
		// first, check if we know this version from the hb-based repository
		final Upgrade upgrade = HB_UPGRADES.get(version);
		
		// now scan the known scripts
		final Matcher fm = Pattern.compile(dbType+"-([0-9.]+)-"+version+".sql").matcher("");
		final List<UpgradePath> upPaths = new ArrayList<UpgradePath>();
		// Script names have the form dbType-from-to.sql, so for version 2.12 a file
		// dbType-2.11-2.12.sql yields a step from 2.11 with that file name and no Hibernate job.
		// The filter is used only to collect matches and rejects every file; if the directory is
		// missing, no scripts are found.
		new File(baseDir, "db-scripts/upgrades").listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				if (fm.reset(file.getName()).matches())
					upPaths.add(new UpgradePath(fm.group(1), file.getName(), null));
				return false; // in the end we never need to actually populate the List with FILEs
			}
		});
		UpgradePath[] paths = upPaths.toArray(new UpgradePath[upPaths.size()]);
		// Adding to the table entry changes the shared static Upgrade, and a script starting from
		// the same source version replaces the Hibernate step for it, because paths are keyed by
		// source version.
		if (upgrade != null) {
			upgrade.addUpgradePaths(paths);
		} else {
			return new Upgrade(version, paths);
		}
		return upgrade;
	}
	
	/**
	 * Returns the steps from target, the current version, to toVersion in execution order, or null
	 * when no chain exists. A direct step is used when toVersion lists target as a source;
	 * otherwise each source of toVersion is tried as an intermediate goal, lowest first, and the
	 * first one reachable from target wins. E.g. from 2.10.1 to 2.12: 2.12 lists only 2.11, so the
	 * recursion finds the step 2.10.1 to 2.11 and then appends 2.11 to 2.12.
	 */
	static UpgradePath[] findUpgradePath(String dbType, String toVersion, String target, File baseDir) {
		Upgrade upgrade = findUpgrade(toVersion, dbType, baseDir);
		// be recursive with the findUpgradePath(fromVersion) while fromVersion is not present in the upgrade's paths
		if (upgrade == null)
			return null;
		UpgradePath path = upgrade.paths.get(target);
		if (path != null)
			return new UpgradePath[]{path};
		// Sorting by numeric version elements makes the search order fixed instead of depending on
		// HashMap iteration order.
		List<UpgradePath> otherPaths = new ArrayList<UpgradePath>(upgrade.paths.values());
		if (otherPaths.size() > 1)
			Collections.sort(otherPaths);
		for (UpgradePath otherPath : otherPaths) {
			UpgradePath[] subPaths = findUpgradePath(dbType, otherPath.target, target, baseDir);
			if (subPaths != null) {
				// Sub-steps come first and the step into toVersion goes last, so the array runs
				// from oldest to newest.
				UpgradePath[] allPaths = new UpgradePath[subPaths.length+1];
				System.arraycopy(subPaths, 0, allPaths, 0, subPaths.length);
				allPaths[allPaths.length - 1] = otherPath;
				return allPaths;
			}
		}
		return null;
	}

	/**
	 * One produced version and its incoming steps keyed by source version; building or extending
	 * it stamps each step's version with that produced version, which toString and the upgrade
	 * tasks read as the step's destination.
	 */
	public static class Upgrade {
		public final String version;
		public final Map<String, UpgradePath> paths;
		
		private Upgrade(String version, UpgradePath[] paths) {
			this.version = version;
			this.paths = new HashMap<String, UpgradePath>((int)Math.ceil(paths.length/0.75));
			for (UpgradePath path : paths) {
				// A later step with the same source version replaces an earlier one.
				this.paths.put(path.target, path);
				path.version = version;
			}
		}
		
		private void addUpgradePaths(UpgradePath[] paths) {
			for (UpgradePath path : paths) {
				this.paths.put(path.target, path);
				path.version = version;
			}
		}
	}

	/**
	 * One step starting at target and ending at version, carried out by a SQL script file name or
	 * a Hibernate job class name; every construction shown leaves the other one null.
	 */
	public static class UpgradePath implements Comparable<UpgradePath> {
		public final String target;
		public final int[] targetElements;
		public final String script;
		public final String hbjob;
		public String version; // this is set in paths returned through methods of this class
		
		private UpgradePath(String target, String script, String hbjob) {
			this.target = target;
			this.script = script;
			this.hbjob = hbjob;
			// Splits target on dots into integers, e.g. 2.78.1 becomes [2, 78, 1]; an empty or
			// non-numeric segment, as in 2..1, makes Integer.parseInt throw NumberFormatException,
			// and a trailing dot adds no element.
			int start = 0;
			List<Integer> tgtElems = new ArrayList<Integer>();
			while (start < target.length()) {
				int end = target.indexOf('.', start);
				if (end == -1)
					end = target.length();
				tgtElems.add(Integer.parseInt(target.substring(start, end)));
				start = end + 1;
			}
			this.targetElements = new int[tgtElems.size()];
			for (int i = 0; i < targetElements.length; i++)
				targetElements[i] = tgtElems.get(i);
		}
		
		/**
		 * Compares numerically element by element, then puts the shorter first when one is a
		 * prefix of the other: 3.2 sorts before 3.13 (2 - 13 < 0), and 2.96 before 2.96.1.
		 */
		public int compareTo(UpgradePath that) {
			int elemCount = Math.min(this.targetElements.length, that.targetElements.length);
			for (int i = 0; i < elemCount; i++)
			{
				if (this.targetElements[i] != that.targetElements[i])
					return this.targetElements[i] - that.targetElements[i];
			}
			return this.targetElements.length - that.targetElements.length;
		}

		@Override
		public String toString() {
			return target + " --> " + version + " (" + (script != null ? script : hbjob) + ")";
		}
	}

	/**
	 * Sets the Ant property named by property to the public static DBVERSION field of
	 * scanclient.comm.ConfigConst, read by reflection.
	 */
	public static class GetRequiredDbVersionTask extends Task {
		private String property;

		public void setProperty(String property) {
			this.property = property;
		}

		@Override
		public void execute() throws BuildException {
			if (property == null)
				throw new BuildException("no property specified");
			// Any failure, including the BuildExceptions thrown inside this block, is wrapped in
			// one BuildException with the original as its cause.
			try {
				Class<?> appConfigClass = Class.forName("scanclient.comm.ConfigConst");
				Field dbversionField = appConfigClass.getField("DBVERSION");
				if (dbversionField == null)
					throw new BuildException("Cannot access DBVERSION field");
				Object versionObject = dbversionField.get(null);
				if (versionObject == null)
					throw new BuildException("null DBVERSION");
				getProject().setProperty(property, versionObject.toString());
			}
			catch (Throwable t) {
				throw new BuildException("Error while retrieving required Database version", t);
			}
		}
	}
	
	/**
	 * Upgrades the database from currentDbVersion to requiredDbVersion, both required and
	 * non-empty, by running each planned step in order; the first failing step aborts the task and
	 * no later steps run.
	 */
	public static class UpgradeDbTask extends Task {
		private String currentDbVersion;
		private String requiredDbVersion;
		
		public UpgradeDbTask() {}
		
		public void setCurrentDbVersion(String currentDbVersion) {
			this.currentDbVersion = currentDbVersion;
		}
		
		public void setRequiredDbVersion(String requiredDbVersion) {
			this.requiredDbVersion = requiredDbVersion;
		}
		
		@Override
		public void execute() throws BuildException {
			if (currentDbVersion == null || currentDbVersion.equals(""))
				throw new BuildException("Invalid currentDbVersion: "+currentDbVersion);
			if (requiredDbVersion == null || requiredDbVersion.equals(""))
				throw new BuildException("Invalid requiredDbVersion: "+requiredDbVersion);
			// The database type is the file-name prefix that decides which upgrade scripts match.
			String dbType = getProject().getProperty("scanapp.db.type");
			UpgradePath[] path = findUpgradePath(dbType, requiredDbVersion, currentDbVersion, getProject().getBaseDir());
			if (path == null)
				throw new BuildException("No path exists to upgrade version "+currentDbVersion+" to "+requiredDbVersion+". Please contact customer support.");
			File scriptsDir = new File(getProject().getBaseDir(), "db-scripts/upgrades");
			try {
				for (UpgradePath pelem : path) {
					log("Upgrading "+pelem);
					if (pelem.script != null) {
						File origScriptFile = new File(scriptsDir, pelem.script);
						if (!origScriptFile.exists())
							throw new BuildException("Cannot locate script "+pelem.script);
						// The temp file's path goes to the paes macro as parsedfile, together with
						// the script, the step's source and destination versions and onerror
						// abort; the finally block deletes it whether or not the macro succeeds.
						File parsedScriptFile = File.createTempFile(pelem.script, ".tmp");
						try {
							log("Executing script "+origScriptFile.getName());
							MacroInstance paes = (MacroInstance)getProject().createTask("paes");
							paes.setDynamicAttribute("scriptfile", origScriptFile.getAbsolutePath());
							paes.setDynamicAttribute("parsedfile", parsedScriptFile.getAbsolutePath());
							paes.setDynamicAttribute("dbupgradefromversion", pelem.target);
							paes.setDynamicAttribute("dbupgradetoversion", pelem.version);
							paes.setDynamicAttribute("onerror", "abort");
							paes.execute();
						}
						finally {
							parsedScriptFile.delete();
						}
					}
					if (pelem.hbjob != null) {
						List<HibernateJobExecutor.Job> jobs = new ArrayList<HibernateJobExecutor.Job>();
						jobs.add(newHbJob(pelem));
						log("Executing HB job "+pelem.hbjob);
						ClassLoader oldTccl = Thread.currentThread().getContextClassLoader();
						try {
							// A fresh executor is built for each step, using the step's
							// destination version.
							HibernateJobExecutor jobExec = newHbJobExecutor(pelem.version);
							jobExec.setJobs(jobs);
							jobExec.executeJobs();
						}
						finally {
							// restore the context class loader replaced by newHbJobExecutor
							Thread.currentThread().setContextClassLoader(oldTccl);
						}
					}
				}
			} catch (Exception ex) {
				// Every failure, BuildExceptions included, is wrapped, and the original stays in
				// the cause chain.
				throw new BuildException(ex);
			}
		}
		
		/**
		 * The dummy job receives the step's source and destination versions as arguments; no
		 * arguments are set here for other jobs.
		 */
		private HibernateJobExecutor.Job newHbJob(UpgradePath path) {
			HibernateJobExecutor.Job job = new HibernateJobExecutor.Job(path.hbjob);
			if (DummyUpgradeJob.CLASS_NAME.equals(path.hbjob))
				job.setJobArguments(new Object[]{path.target, path.version});
			return job;
		}
		
		/**
		 * Uses version-specific classes from db-classes/<dbVersion> when that directory exists and
		 * this task's own loader otherwise. The chosen loader also becomes the thread context
		 * loader, which the caller must restore. The executor stops on the first job error,
		 * registers the listed mapping files, takes the Ant project properties as configuration
		 * with the second-level cache turned off, and has auto-close set.
		 */
		private HibernateJobExecutor newHbJobExecutor(String dbVersion) throws IOException {
			ClassLoader cl = getClass().getClassLoader();
			File dbVersionJarsDir = new File(getProject().getBaseDir(), "db-classes/"+dbVersion);
			if (dbVersionJarsDir.exists())
			cl = new DbUpgradeClassLoader(dbVersion, dbVersionJarsDir, cl);
			Thread.currentThread().setContextClassLoader(cl);
			HibernateJobExecutor jobExec = new HibernateJobExecutor(cl);
			jobExec.setStopOnError(true);
			jobExec.addMapping(new HibernateJobExecutor.Mapping("event.hbm.xml"));
			jobExec.addMapping(new HibernateJobExecutor.Mapping("event-server.hbm.xml"));
			jobExec.addMapping(new HibernateJobExecutor.Mapping("release-released.hbm.xml"));
			jobExec.addMapping(new HibernateJobExecutor.Mapping("stats.hbm.xml"));
			jobExec.addMapping(new HibernateJobExecutor.Mapping("auth.hbm.xml"));
			jobExec.addMapping(new HibernateJobExecutor.Mapping("auth-server.hbm.xml"));
			jobExec.addMapping(new HibernateJobExecutor.Mapping("index.hbm.xml"));
			jobExec.addMapping(new HibernateJobExecutor.Mapping("model.hbm.xml"));
			jobExec.addMapping(new HibernateJobExecutor.Mapping("release.hbm.xml"));
			jobExec.addMapping(new HibernateJobExecutor.Mapping("workflow.hbm.xml"));
			jobExec.addMapping(new HibernateJobExecutor.Mapping("classification.hbm.xml"));
			Hashtable prjProps = getProject().getProperties();
			prjProps.put("hibernate.cache.use_second_level_cache", "false");
			jobExec.configure(prjProps);
			jobExec.setAutoClose(true);
			return jobExec;
		}
	}
	
	/**
	 * Plans the same chain as UpgradeDbTask without running it and stores a description, one line
	 * per step, in the Ant property named by property.
	 */
	public static class GetDbUpgradePathDescTask extends Task {
		private String property;
		private String currentDbVersion;
		private String requiredDbVersion;
		
		public GetDbUpgradePathDescTask() {}
		
		public void setProperty(String property) {
			this.property = property;
		}
		
		public void setCurrentDbVersion(String currentDbVersion) {
			this.currentDbVersion = currentDbVersion;
		}
		
		public void setRequiredDbVersion(String requiredDbVersion) {
			this.requiredDbVersion = requiredDbVersion;
		}
		
		@Override
		public void execute() throws BuildException {
			if (property == null)
				throw new BuildException("no property specified");
			if (currentDbVersion == null || currentDbVersion.equals(""))
				throw new BuildException("Invalid currentDbVersion: "+currentDbVersion);
			if (requiredDbVersion == null || requiredDbVersion.equals(""))
				throw new BuildException("Invalid requiredDbVersion: "+requiredDbVersion);
			String dbType = getProject().getProperty("scanapp.db.type");
			UpgradePath[] path = findUpgradePath(dbType, requiredDbVersion, currentDbVersion, getProject().getBaseDir());
			if (path == null)
				throw new BuildException("No path exists to upgrade version "+currentDbVersion+" to "+requiredDbVersion);
			StringBuilder sb = new StringBuilder();
			String lineSep = System.getProperty("line.separator");
			for (UpgradePath p : path)
				sb.append(p.toString()).append(lineSep);
			// Removes the trailing separator; a non-null path always holds at least one step, so
			// there is one to remove.
			sb.delete(sb.length() - lineSep.length(), sb.length());
			getProject().setProperty(property, sb.toString());
		}
	}
}
