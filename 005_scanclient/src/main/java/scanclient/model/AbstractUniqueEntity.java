/*
 * Base entity carrying a numeric id that is 0 until set; clone() and backup() both make shallow
 * copies through Object.clone, differing only in whether the id is kept.
 */
package scanclient.model;

import java.io.Serializable;

public abstract class AbstractUniqueEntity implements Unique, Cloneable, Serializable {
	private long id;

	protected AbstractUniqueEntity() {
		id = 0;
	}

	public long getId() {
		return id;
	}

	private void setId(long id) {
		this.id = id;
	}

	@Override
	public AbstractUniqueEntity clone() {
		try {
			AbstractUniqueEntity c = (AbstractUniqueEntity) super.clone();
			// Reset to the constructor's default of 0, so the copy never shares the source's id.
			c.setId(0);
			return c;
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}

	protected AbstractUniqueEntity backup() {
		try {
			AbstractUniqueEntity b = (AbstractUniqueEntity) super.clone();
			b.setId(id);
			return b;
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}
}
