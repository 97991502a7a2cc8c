/*
 * A SendBatchWorker that calls the caller's IResult, when one is given, with two nulls after the
 * base done has hidden the dialog. The finally block makes that call even if done throws.
 */
package com.miriria.tc.gui;

import com.miriria.tc.model.ITTCSendIntf;
import com.miriria.tc.model.object.IResult;

import java.util.List;

class SendBatchCompletionWorker extends ITTCImageIODialog.SendBatchWorker {
	final IResult finished;
	final ITTCImageIODialog owner;

	SendBatchCompletionWorker(ITTCImageIODialog dialog,
			List list, ITTCSendIntf sendIntf,
			IResult finished) {
		dialog.super(list, sendIntf);
		this.owner = dialog;
		this.finished = finished;
	}

	@Override
	protected void done() {
		try {
			super.done();
		} finally {
			if (this.finished != null)
				this.finished.done(null, null);
		}
	}
}
