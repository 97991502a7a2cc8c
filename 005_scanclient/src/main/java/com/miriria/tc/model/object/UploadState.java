package com.miriria.tc.model.object;

import scanclient.util.translate.Translator;

public enum UploadState {
    /**
     * waiting in queue
     */
    PENDING,

    /**
     * uploading in progress
     */
    UPLOADING,

    /**
     * upload successful
     */
    COMPLETED,

    /**
     * some error occurred while uploading
     */
    ERROR,

    /**
     * not successful and can't be uploaded
     */
    PERMANENT_FAILURE;

    /**
     * Shared by all constants; while it is null, toString falls back to the plain constant name.
     */
    public static Translator translator = null;

    @Override
    public String toString() {
        return translator == null ? super.toString() : translator.enumToString(this);
    }
}
