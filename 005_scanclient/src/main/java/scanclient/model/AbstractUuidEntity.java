/*
 * Adds a lazily generated uuid string that drives equality and hashing: getUuid() creates it on
 * first call, clone() clears it so the copy gets a fresh one, and backup() carries the current
 * uuid across.
 */
package scanclient.model;

public abstract class AbstractUuidEntity extends AbstractUniqueEntity implements UuidEntity {
	private String uuid;
	
	protected AbstractUuidEntity() {
		uuid = null;
	}

	public String getUuid() {
		try {
			if(uuid == null) {
				uuid = UuidUtil.generateUuid();
			}
		} catch(RuntimeException re) {
			throw re;
		}
		return uuid;
	}

	private void setUuid(String uuid) {
		this.uuid = uuid;
	}

	@Override
	public AbstractUuidEntity clone() {
		AbstractUuidEntity c = (AbstractUuidEntity)super.clone();
		c.setUuid(null);
		return c;
	}

	@Override
	public final boolean equals(Object o) {
		return UuidUtil.uuidEntitiesEqual(this, o);
	}

	@Override
	public final int hashCode() {
		// Calls getUuid() rather than reading the field, so the hash never sees a null uuid.
		return getUuid().hashCode();
	}

	@Override
	public AbstractUuidEntity backup() {
		AbstractUuidEntity b = (AbstractUuidEntity)super.backup();
		b.setUuid(getUuid());
		return b;
	}
}
