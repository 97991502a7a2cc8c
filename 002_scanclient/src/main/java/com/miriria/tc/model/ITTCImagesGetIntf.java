package com.miriria.tc.model;

import com.miriria.tc.model.object.IPage;

/** An integration that gives the client page images: it writes the image of a page into a folder. */
public interface ITTCImagesGetIntf
{
    /** Writes the image of the page into the folder; the path of the file written, or null when it has none. */
    String getImage(IPage page, String targetFolder) throws Exception;
}
