/*
 * Names a scan profile with its ScanSource and custom data bytes.
 */
package com.miriria.tc.model.object;

public interface IScanProfile {

    String getName();

    ScanSource getSource();

    byte[] getCustomData();
}
