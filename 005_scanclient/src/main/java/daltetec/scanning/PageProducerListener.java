/*
 * Receives BasePageProducer callbacks for appended pages, batch switches and node deletions.
 */
package daltetec.scanning;

import java.util.EventListener;

public interface PageProducerListener extends EventListener {
	public void imageAppended(PageProducerEvent e) throws Exception;

	public void closeAndSwitchBatch(PageProducerEvent e);

	public void nodesDeleted(PageProducerEvent e);
}
