/*
 * Pairs each default script role with the JavaScript file name it uses, kept in the
 * package-visible filename field.
 */
package daltetec.scripting;

public enum DefaultScript {
	IndexClassConf("indexclassconf.script.js"),
	Server("server.script.js"),
	Branch("workflow.branch.script.js"),
	Global("global.script.js"),
	Job("job.script.js"),
	Indexing("indexing.script.js"),
	ExportInit("export.init.script.js"),
	ExportRelease("export.release.script.js"),
	Extraction("extraction.script.js"),
	WorkflowSkipIndex("workflow.skip.index.script.js");
	
	String filename;
	DefaultScript(String fname) {
		this.filename = fname;
	}
}
