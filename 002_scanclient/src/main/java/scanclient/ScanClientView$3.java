package scanclient;

import com.jidesoft.docking.DefaultDockingManager;

import java.awt.Container;
import java.io.InputStream;

import javax.swing.RootPaneContainer;

class ScanClientView$3 extends DefaultDockingManager {

        boolean lldSuccess;
        final ScanClientView this$0;

        ScanClientView$3(ScanClientView view, RootPaneContainer container, Container dockingArea) {
            super(container, dockingArea);
            this$0 = view;
        }

        public boolean loadLayoutData2() {
            loadLayoutData();
            return lldSuccess;
        }

        public boolean loadLayoutFrom(InputStream inputStream) {
            lldSuccess = super.loadLayoutFrom(inputStream);
            return lldSuccess;
        }
    }
