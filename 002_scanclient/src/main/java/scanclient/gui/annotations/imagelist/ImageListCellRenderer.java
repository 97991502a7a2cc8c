/*
 * Supplies the thumbnail list's cell renderer by reconfiguring one shared ImageView for each cell.
 * The constructor gives that view a 4-pixel empty border. Each call loads the cell's element, the
 * list's selection background and the selected flag into the view, then returns that same view.
 */
package scanclient.gui.annotations.imagelist;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

/**
 * Renders the cells of the thumbnails list.
 */
public class ImageListCellRenderer implements ListCellRenderer {
    private JPanel renderer;
    private ImageView imageView;

    public ImageListCellRenderer() {
        createRenderer();
    }

    public void setButtonColor(Color c) {
        this.imageView.setButtonColor(c);
    }

    private void createRenderer() {

        imageView = new ImageView();
        imageView.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value,
                                                  int index, boolean isSelected, boolean cellHasFocus) {

        // Any value other than an ImageListElement, null included, yields null instead of a
        // component.
        if (!(value instanceof ImageListElement)) {
            return null;
        }

        ImageListElement elmnt = (ImageListElement) value;
        // The view is overwritten on every call, so it holds only the state of the most recently
        // rendered cell.
        this.imageView.setElement(elmnt);
        this.imageView.setSelectionColor(list.getSelectionBackground());
        this.imageView.setSelected(isSelected);

        return imageView;
    }
}
