/*
 * Four position values; toString uses the static translator if set, else the constant name.
 */
package com.miriria.tc.model.object;

import scanclient.util.translate.Translator;

public enum PagePosition {
    First,
    Middle,
    Any,
    Last;

    public static Translator translator;

    @Override
    public String toString() {
        return translator == null ? super.toString() : translator.enumToString(this);
    }
}
