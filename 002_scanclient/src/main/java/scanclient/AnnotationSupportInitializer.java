/*
 * Prepares annotation support when run: it initialises RubberStampUtil and gives ImageNode the
 * shared AnnotationImageManager as the resolver of its images.
 */
package scanclient;

import scanclient.gui.annotations.AnnotationImageManager;
import scanclient.gui.annotations.ImageNode;
import scanclient.gui.annotations.RubberStampUtil;

class AnnotationSupportInitializer implements Runnable {

    final ScanClientView view;

    AnnotationSupportInitializer(ScanClientView view) {
        this.view = view;
    }

    @Override
    public void run() {
        RubberStampUtil.init();
        ImageNode.setImageResolver(AnnotationImageManager.getInstance());
    }

}
