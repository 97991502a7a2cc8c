/*
 * Presents a BatchClass through IBatchClass by reusing TCIndexClass, and narrows getWrappedObject
 * to return the BatchClass given to the constructor.
 */
package scanclient.tc.model.objectimpl;

import com.miriria.tc.model.object.IBatchClass;

import scanclient.model.index.BatchClass;

public class TCBatchClass extends TCIndexClass implements IBatchClass {

	public TCBatchClass(BatchClass object, TCContext ctx) {
		super(object, ctx);
	}

	@Override
	public BatchClass getWrappedObject() {
		return (BatchClass) super.getWrappedObject();
	}

}
