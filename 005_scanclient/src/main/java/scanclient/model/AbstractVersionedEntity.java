/*
 * Adds an int version counter, starting at 0, that follows the same copy rules as the id: clone()
 * resets it to 0 and backup() keeps the current value.
 */
package scanclient.model;

public abstract class AbstractVersionedEntity extends AbstractUuidEntity implements VersionedEntity {

	private int version;

	protected AbstractVersionedEntity() {
		version = 0;
	}

	public int getVersion() {
		return version;
	}

	private void setVersion(int version) {
		this.version = version;
	}

	@Override
	public AbstractVersionedEntity clone() {
		AbstractVersionedEntity c = (AbstractVersionedEntity)super.clone();
		c.setVersion(0);
		return c;
	}	

	@Override
	public AbstractVersionedEntity backup() {
		AbstractVersionedEntity b = (AbstractVersionedEntity)super.backup();
		b.setVersion(getVersion());
		return b;
	}
}
