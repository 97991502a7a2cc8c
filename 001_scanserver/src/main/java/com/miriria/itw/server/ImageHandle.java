package com.miriria.itw.server;

import com.miriria.tc.model.object.IPage;

/** A page image that a server operation works on. */
public interface ImageHandle {
    /** The kind of file that a page comes from. */
    enum InputPageFormat { RASTER_IMAGE, PDF_PAGE, EDOC }

    InputPageFormat getInputPageFormat();

    boolean isEDoc();

    boolean isRaster();

    boolean isPdf();

    IPage getIPage();

    boolean hasRedactionAnnotations();
}
