/*
 * Docking manager that remembers whether the last layout load from a stream succeeded, so
 * loadLayoutData2 can return a success flag after loadLayoutData.
 */
package scanclient;

import com.jidesoft.docking.DefaultDockingManager;

import java.awt.Container;
import java.io.InputStream;

import javax.swing.RootPaneContainer;

class LayoutTrackingDockingManager extends DefaultDockingManager {

        boolean lldSuccess;
        final ScanClientView view;

        LayoutTrackingDockingManager(ScanClientView view, RootPaneContainer container, Container dockingArea) {
            super(container, dockingArea);
            this.view = view;
        }

        public boolean loadLayoutData2() {
            // The flag is refreshed only if this load goes through loadLayoutFrom; otherwise the
            // previous value is returned.
            loadLayoutData();
            return lldSuccess;
        }

        public boolean loadLayoutFrom(InputStream inputStream) {
            lldSuccess = super.loadLayoutFrom(inputStream);
            return lldSuccess;
        }
    }
