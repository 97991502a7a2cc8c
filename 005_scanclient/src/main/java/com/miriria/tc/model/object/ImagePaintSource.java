/*
 * Plain enum of seven constants that tag where an image is painted.
 */
package com.miriria.tc.model.object;

public enum ImagePaintSource {
    BATCH_TREE,
    BATCH_OVERVIEW,
    FULL_PAGE,
    FLOATING_POPUP, SAVE_A_COPY_DIALOG, PRINT_DIALOG, INDEX_ZONE_RECOGNITION;
}
