package scanclient.gui.annotations;

import edu.umd.cs.piccolo.PCamera;

import scanclient.model.Page;

/**
 * An editor that hosts the AnnotationNodes of a page.
 */
public interface IAnnotationEditor {
  /**
   * Lets a node report its own change back to the editor that hosts it.
   */
  void nodeModified(AnnotationNode n);
  PCamera getCamera();
  void stopTextEditing();

  boolean isEditMode();
  void setEditMode(boolean mode);
  Page getPage();

  AnnotationNode getSelected();
}
