/*
 * Lists where scanned input comes from; toString uses the shared static translator once set,
 * otherwise the constant name.
 */
package com.miriria.tc.model.object;

import scanclient.util.translate.Translator;

public enum ScanSource {
    SCANNER,
    FOLDER,
    WEBCAPTURE,
    CHECK,
    NETWORKSCANNER,
    MOBILE,
    SANE,
    SYSTEMCLIPBOARD;

    public static Translator translator = null;

    @Override
    public String toString() {
        return translator == null ? super.toString() : translator.enumToString(this);
    }
}
