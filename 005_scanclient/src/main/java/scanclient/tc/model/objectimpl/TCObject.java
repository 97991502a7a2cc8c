/*
 * Base for wrappers that pair a model object with a TCContext. Subclasses supply the model through
 * getWrappedObject, and equals, hashCode and toString all defer to it.
 */
package scanclient.tc.model.objectimpl;

public abstract class TCObject<E> {

	protected final TCContext ctx;

	public TCObject(TCContext ctx) {
		this.ctx = ctx;
	}

	public TCContext getContext() {
		return ctx;
	}

	abstract public E getWrappedObject(); // overriden by subclasses

	@Override
	public int hashCode() {
		// Example: a model whose hash is 10 gives 97 * 5 + 10 = 495, and a null model gives 485.
		int hash = 5;
		E model = getWrappedObject(); // we hash only the wrapped model
		hash = 97 * hash + (model != null ? model.hashCode() : 0);
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		// Requires the exact same runtime class, so a TCNodeComment and a TCNodeReviewComment over
		// the same model are never equal.
		if (getClass() != obj.getClass()) {
			return false;
		}
		final TCObject<?> other = (TCObject<?>) obj;
		if (getWrappedObject() == other.getWrappedObject()) {
			return true;
		}
		if (getWrappedObject() == null) {
			return false;
		}
		if (!getWrappedObject().equals(other.getWrappedObject())) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		Object wrappedObj = getWrappedObject();
		if (wrappedObj != null) {
			return wrappedObj.toString();
		}
		return super.toString();
	}
}
