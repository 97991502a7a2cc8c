/*
 * Hibernate action that writes the named sample to the given file through BatchManagerDelegate,
 * inside the session the helper supplies. It produces no value, so doAction returns null.
 */
package scanserver.workflow.actor;

import java.io.File;

import org.hibernate.Session;

import scanserver.BatchManagerDelegate;
import scanserver.util.hibernate.HibernateUtil;

class SampleToFileAction implements HibernateUtil.HbAction<Void> {
	
	SampleToFileAction(ExtractionActor outer, String  filename, File out) {
		this.extractionActor = outer;
		this.filename = filename;
		this.out = out;
	}

	private final String filename;
	private final File out;
	final ExtractionActor extractionActor;

	@Override
	public Void doAction(Session session) throws Exception {
		BatchManagerDelegate.writeSampleToFile(session, filename, out);
		return null;
	}
}
