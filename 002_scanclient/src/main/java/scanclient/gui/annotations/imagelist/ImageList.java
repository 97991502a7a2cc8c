package scanclient.gui.annotations.imagelist;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;

/**
 * A list of images (the rubber stamps) drawn by the image list renderer. With a custom image
 * provider its last element is the button that adds an image of the user's: clicking it asks the
 * provider for the image, which then stands before the button and is selected.
 */
public class ImageList extends JList<ImageListElement> {
    private final DefaultListModel<ImageListElement> model = new DefaultListModel<ImageListElement>();
    private final ImageListCellRenderer renderer = new ImageListCellRenderer();
    private CustomImageProvider customImageProvider;
    private ImageListElement addButton;

    public ImageList() {
        setModel(model);
        setCellRenderer(renderer);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                int i = locationToIndex(e.getPoint());
                if (i >= 0 && model.get(i) == addButton) {
                    addCustomImage();
                }
            }
        });
    }

    /** Shows the images (and the add button when there is a custom image provider). */
    public void setData(List<ImageListElement> images) {
        model.clear();
        for (ImageListElement e : images) {
            model.addElement(e);
        }
        if (addButton != null) {
            model.addElement(addButton);
        }
    }

    public void setCustomImageProvider(CustomImageProvider provider) {
        this.customImageProvider = provider;
        if (addButton == null && provider != null) {
            addButton = new ImageListElement();
            model.addElement(addButton);
        }
    }

    public void setButtonColor(java.awt.Color c) {
        renderer.setButtonColor(c);
        repaint();
    }

    private void addCustomImage() {
        ImageListElement image = customImageProvider.getCustomImage();
        if (image == null) {
            clearSelection();
            return;
        }
        int at = model.indexOf(addButton);
        model.add(at, image);
        setSelectedIndex(at);
    }
}
