/*
 * Names each GUI action that can be granted: page and image edits, document, folder and batch
 * operations, theme change, job scan overrides, profile switching and node search.
 * valueOfIgnoreCase turns a configured name into a constant whatever its letter case.
 */
package com.miriria.gui;

import java.util.Objects;

public enum GuiPermission {

    NEW_PAGE,
    DELETE_PAGE,
    DUPLICATE_PAGE,
    ROTATE_IMAGE,
    MOVE_PAGE,
    INVERT_IMAGE,
    ANNOTATE_IMAGE,
    DECRYPT_PAGE,
    CROP,
    ADJUST_BRIGHTNESS_CONTRAST,
    DESKEW_IMAGE,
    FILL_BLACK_BORDER,
    CROP_BLACK_BORDER,
	
	NEW_DOC,
	DELETE_DOC,
	DUPLICATE_DOC,
	MERGE_DOCS,
	
	NEW_FOLDER,
	DELETE_FOLDER,
	DUPLICATE_FOLDER,
	
	NEW_BATCH,
	DELETE_BATCH,
	EXPORT_BATCH,
	SEND_BATCH,
	SPLIT_BATCH,
	
	CHANGE_THEME,
	
	// Overrides
	OVERRIDE_JOB_SCAN_PROFILE,
	OVERRIDE_JOB_SCAN_IMAGE_MODE,
	OVERRIDE_JOB_SCAN_PAGE_MODE,
	OVERRIDE_JOB_SCAN_RESOLUTION,

	CHANGE_ACTIVE_SCAN_PROFILE,

	FIND_NODES,
	
	MERGE_FOLDERS;

    /**
     * Searches every constant in turn, so "delete_page" yields DELETE_PAGE. A null name fails at
     * once with NullPointerException, and an unknown name throws IllegalArgumentException instead
     * of returning null.
     */
    public static GuiPermission valueOfIgnoreCase(String name) {
    	Objects.requireNonNull(name, "Name is null");
        for (GuiPermission permission : GuiPermission.values()) {
            if (permission.name().equalsIgnoreCase(name)) {
                return permission;
            }
        }
        throw new IllegalArgumentException("No enum const " + name);       
    }		

}
