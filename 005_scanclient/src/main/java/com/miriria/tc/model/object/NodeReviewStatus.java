/*
 * Three review states; toString uses the shared static translator when set, else the constant
 * name.
 */
package com.miriria.tc.model.object;

import scanclient.util.translate.Translator;

public enum NodeReviewStatus {
    CLEAR,
    REJECTED,
    ACCEPTED;

    public static Translator translator;

    @Override
    public String toString() {
        return translator == null ? super.toString() : translator.enumToString(this);
    }
}
