/*
 * Describes a job node: its scan limits (profiles, color modes, page sides, resolutions), its
 * batch, folder and document classes, its workflow, e-document and PDF options, decryption
 * permission, and a batch factory via createBatch.
 */
package com.miriria.tc.model.object;

import com.miriria.workflow.Workflow;

import java.awt.image.BufferedImage;
import java.util.List;

public interface IJob extends INode {

    String getDescription();

    List<String> getStatuses();

    IBatch createBatch();

    boolean isSupportEDocs();

    boolean isPdfsAsImages();

    List<IScanProfile> getAllowedScanProfiles();

    List<ImageColorMode> getAllowedImageModes();

    PageSideMode getAllowedPageSideMode();

    List<Integer> getAllowedResolutions();

    IBatchClass getBatchClass();

    List<IFolderClass> getFolderClasses();

    List<IDocumentClass> getDocumentClasses();

    Workflow getWorkflow();

    boolean isDecryptionAllowed();

    BufferedImage getJobImage();

    void setInPlaceFileTypes(final String[] fileTypes);

}
