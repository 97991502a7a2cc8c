package scanclient.gui.annotations;

/**
 * A hook for a client to respond to changes in the annotation subsystem.
 */
public interface IAnnotationEditorListener {
  /**
   * The state of the editor has changed.
   * @param editor the source view that has changed.
   */
  void editorStateChanged(IAnnotationEditor editor);

  /**
   * The contents of the editor's annotations have changed.
   * @param editor the source view that has changed.
   */
  void contentChanged(IAnnotationEditor editor);

  /**
   * The selected annotations have changed.
   * @param editor the source view that has changed.
   */
  void selectionChanged(IAnnotationEditor editor);  
}
