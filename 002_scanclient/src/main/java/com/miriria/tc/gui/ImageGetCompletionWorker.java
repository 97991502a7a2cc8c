/*
 * An ImageGetWorker that tells the caller's IResult, when one is given, with two nulls after the
 * base done has hidden the dialog and reported any error.
 */
package com.miriria.tc.gui;

import com.miriria.tc.model.ITTCImagesGetIntf;
import com.miriria.tc.model.object.IResult;

import java.util.List;

class ImageGetCompletionWorker extends ITTCImageIODialog.ImageGetWorker {
	final IResult finished;
	final ITTCImageIODialog owner;

	ImageGetCompletionWorker(ITTCImageIODialog dialog,
			List list, String target, ITTCImagesGetIntf imagesGetIntf,
			IResult finished) {
		// ImageGetWorker is an inner class, so its constructor needs the enclosing dialog, given
		// by dialog.super.
		dialog.super(list, target, imagesGetIntf);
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
