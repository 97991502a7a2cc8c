/*
 * Callback that receives each SeparationEvent through separate.
 */
package scanclient.model;

import java.util.EventListener;

public interface SeparationListener extends EventListener {

	void separate(SeparationEvent event);

}
