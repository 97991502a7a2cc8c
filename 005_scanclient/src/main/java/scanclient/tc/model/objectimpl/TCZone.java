/*
 * Exposes a recognition zone's name and its rectangle in double precision through IZone, reading
 * both from the wrapped Zone on each call.
 */
package scanclient.tc.model.objectimpl;

import com.miriria.tc.model.object.IZone;

import java.awt.geom.Rectangle2D;

import scanclient.model.index.Zone;

public class TCZone extends TCObject<Zone> implements IZone {
	private final Zone zone;

	public TCZone(Zone pZone, TCContext pCtx) {
		super(pCtx);
		this.zone = pZone;
	}

	public Zone getWrappedObject() {
		return this.zone;
	}

	public String getName() {
		return this.zone.getName();
	}

	public Rectangle2D.Double getRect() {
		return this.zone.getRectD();
	}
}
