package scanserver.workflow.actor;

import scanclient.model.Document;
import scanclient.model.Page;
import scanclient.model.index.Field;
import scanclient.model.index.IndexZone;

import daltetec.scripting.ScriptingException;

@FunctionalInterface
interface ExtractionActor$AbortOnExtractionErrorCallback {
	boolean call(Document document, Page page, Field field, IndexZone zone, String errorMessage) throws ScriptingException;
}
