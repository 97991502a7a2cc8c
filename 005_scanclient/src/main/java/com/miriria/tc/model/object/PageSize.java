/*
 * Four paper sizes; toString defers to the static translator once it is assigned, and otherwise
 * returns the plain constant name.
 */
package com.miriria.tc.model.object;

import java.io.Serializable;

import scanclient.util.translate.Translator;

public enum PageSize implements Serializable {
    LETTER,
    LEGAL,
    A4,
    LEDGER;

    public static Translator translator;

    @Override
    public String toString() {
        return translator == null ? super.toString() : translator.enumToString(this);
    }
}
