/*
 * Pairs each server image format, TIF and PDF, with its matching FileType.
 */
package com.miriria.itw.server;

import scanclient.util.FileType;

public enum ImgFmt {
    TIF(FileType.TIF), PDF(FileType.PDF);

    public FileType fileType;
    ImgFmt(FileType ft) {
        this.fileType = ft;
    }
}
