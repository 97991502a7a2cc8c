package scanclient.gui.annotations;

public interface INewNodeProvider {

	/**
	 * Ustawic w tym polu nowy node, który ma zostać doklejony.
	 */
	AnnotationNode getNewNode();
	
}
