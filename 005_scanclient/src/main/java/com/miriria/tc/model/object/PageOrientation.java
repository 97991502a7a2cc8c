/*
 * Portrait or landscape; toString returns the static translator's text when one is assigned,
 * otherwise the constant name.
 */
package com.miriria.tc.model.object;

import java.io.Serializable;

import scanclient.util.translate.Translator;

public enum PageOrientation implements Serializable {
    PORTRAIT,
    LANDSCAPE;

    public static Translator translator;

    @Override
    public String toString() {
        return translator == null ? super.toString() : translator.enumToString(this);
    }
}
