/*
 * Single-side or duplex; toString gives translated text when the static translator is set, else
 * the name.
 */
package com.miriria.tc.model.object;

import scanclient.util.translate.Translator;

public enum PageSideMode {
    SINGLE_SIDE,
    DUPLEX;

    public static Translator translator;

    @Override
    public String toString() {
        return translator == null ? super.toString() : translator.enumToString(this);
    }
}
