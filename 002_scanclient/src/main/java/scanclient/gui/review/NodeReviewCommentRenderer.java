/*
 * Lets a JList show review comments by picking one of two reusable views for each cell. Comments
 * with both a subject and content get the full view, and all others get the simplified one. Each
 * call refills the chosen view, sizes it to the list and matches its orientation; theme and
 * translation calls go to both views.
 */
package scanclient.gui.review;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import scanclient.gui.theme.GuiTheme;
import scanclient.model.NodeReviewComment;

/**
 * Renderer for node review comment.
 */
public class NodeReviewCommentRenderer implements ListCellRenderer {

    /**
     * One instance of each view serves every cell, so a returned component holds its content only
     * until the next call.
     */
    private FullNodeReviewCommentView fullView = new FullNodeReviewCommentView();
    private SimplifiedNodeReviewCommentView simplifiedView = new SimplifiedNodeReviewCommentView();
    
	public Component getListCellRendererComponent(
			JList list, 
			Object value,
			int index, 
			boolean isSelected, 
			boolean cellHasFocus) {

	    if (!(value instanceof NodeReviewComment)) {
	        return null;
	    }
	    NodeReviewComment comment = (NodeReviewComment) value;
	    JComponent renderer = null;
	    
        if (comment.getSubject() != null && comment.getContent() != null) {
            renderer = fullView;
            fullView.setComment(comment);
        } else {
            renderer = simplifiedView;
            simplifiedView.setComment(comment);
        }                
        int width = list.getWidth();
        if (width > 0) {
            // Sizing the view to the list's width before it is measured lets its wrapped text lay
            // out at that width; while the list is still 0 wide, the size is left unchanged.
            renderer.setSize(width, Short.MAX_VALUE);
        }
        if (renderer.getComponentOrientation() != list.getComponentOrientation()) {
            renderer.applyComponentOrientation(list.getComponentOrientation());
        }
        
        return renderer;
	}
	
	public void applyTheme(GuiTheme theme) {
	    fullView.applyTheme(theme);
	    simplifiedView.applyTheme(theme);
	}
	
	public void translate() {
	    fullView.translate();
	    simplifiedView.translate();
	}
}
