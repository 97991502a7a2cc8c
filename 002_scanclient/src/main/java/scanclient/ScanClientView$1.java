package scanclient;

import scanclient.gui.annotations.AnnotationImageManager;
import scanclient.gui.annotations.ImageNode;
import scanclient.gui.annotations.RubberStampUtil;

class ScanClientView$1 implements Runnable {

    final ScanClientView view;

    ScanClientView$1(ScanClientView view) {
        this.view = view;
    }

    @Override
    public void run() {
        RubberStampUtil.init();
        ImageNode.setImageResolver(AnnotationImageManager.getInstance());
    }

}
