/*
 * Saves copies of page images in a folder. init gathers the pages that have a full image and are
 * not e-docs, and proposes the first node's name as the file name. updateControls enables the
 * single-file box and name field only for TIFF and PDF. export checks the folder and pages, gets
 * the target files from outputFiles, pairs each page with a single-file or file-per-page info
 * object, and hands everything to ImageOutputUtils.saveImageFiles, telling the listener of each
 * page written. The dialog closes only when saving returns without an IOException.
 */
package scanclient.gui;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import com.miriria.tc.model.object.ImagePaintSource;

import scanclient.gui.utils.ErrorHandler;
import scanclient.model.Page;
import scanclient.model.WNode;

import daltetec.model.release.ImageOutputUtils;
import daltetec.model.release.ImageOutputUtils.AnnotationsOutput;
import daltetec.model.release.ImageOutputUtils.ImageFormat;
import daltetec.model.release.ImageOutputUtils.TifCompression;

/**
 * Saves a copy of the page images of the selected nodes in a folder, in an image format: a file
 * a page, or one file for them all where the format holds several pages (TIFF, PDF), with or
 * without the annotations burnt in.
 */
public class ExportImagesDialog extends daltetec.gui.components.DialogEx {
    /**
     * The combo keeps this order, so TIFF, a multi-page format, is selected first.
     */
    private static final ImageFormat[] FORMATS = { ImageFormat.TIFF, ImageFormat.PDF, ImageFormat.JPEG, ImageFormat.PNG,
            ImageFormat.GIF, ImageFormat.BMP };

    private final JTextField txtFolder = new JTextField(30);
    private final JComboBox<ImageFormat> cmbFormat = new JComboBox<ImageFormat>(FORMATS);
    private final JCheckBox chkSingleFile = new JCheckBox();
    private final JCheckBox chkAnnotations = new JCheckBox();
    private final JTextField txtName = new JTextField(20);
    /**
     * Filled only by init; while it is empty, export refuses to run.
     */
    private final List<Page> pages = new ArrayList<Page>();
    /**
     * May be null; export checks it before each call.
     */
    private ImagesDisplayCallback imageDisplayListener;

    public ExportImagesDialog(Window owner, boolean modal) {
        super(owner, modal);
        setTitle(getTransMsg("title"));
        JPanel form = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(4, 6, 4, 6);
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        JButton cmdBrowse = new JButton("...");
        cmdBrowse.addActionListener(e -> browse());
        JPanel folder = new JPanel(new BorderLayout(4, 0));
        folder.add(txtFolder, BorderLayout.CENTER);
        folder.add(cmdBrowse, BorderLayout.EAST);
        addRow(form, c, 0, getTransMsg("folder"), folder);
        addRow(form, c, 1, getTransMsg("format"), cmbFormat);
        chkSingleFile.setText(getTransMsg("singleFile"));
        addRow(form, c, 2, "", chkSingleFile);
        addRow(form, c, 3, getTransMsg("fileName"), txtName);
        chkAnnotations.setText(getTransMsg("burnAnnotations"));
        chkAnnotations.setSelected(true);
        addRow(form, c, 4, "", chkAnnotations);
        cmbFormat.addActionListener(e -> updateControls());
        chkSingleFile.addActionListener(e -> updateControls());

        JButton cmdOk = new JButton(getTransMsg("export"));
        // Closes only on success; after a validation message or a write error the dialog stays
        // open for another try.
        cmdOk.addActionListener(e -> {
            if (export())
                dispose();
        });
        JButton cmdCancel = new JButton(getTransMsg("cancel"));
        cmdCancel.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        buttons.add(cmdOk);
        buttons.add(cmdCancel);
        getContentPane().add(form, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(cmdOk);
        txtFolder.setText(System.getProperty("user.home"));
        // Runs before any pages are set, so the controls start in the right state for the first
        // format, TIFF.
        updateControls();
        pack();
    }

    /**
     * The constraints object is shared between rows, so gridx, gridy and weightx are reset on each
     * call while insets, anchor and fill carry over. The label gets no spare width and the
     * component gets all of it.
     */
    private static void addRow(JPanel form, GridBagConstraints c, int row, String label, java.awt.Component comp) {
        c.gridy = row;
        c.gridx = 0;
        c.weightx = 0;
        form.add(new JLabel(label), c);
        c.gridx = 1;
        c.weightx = 1;
        form.add(comp, c);
    }

    /** The pages with images among the nodes and below them; the listener hears of each page saved. */
    public void init(List<WNode> nodes, ImagesDisplayCallback imageDisplayListener) {
        this.imageDisplayListener = imageDisplayListener;
        pages.clear();
        for (Page p : WNode.getNodesListOfClass(nodes, Page.class)) {
            // E-doc pages and pages without a full image file are skipped.
            if (!p.isEDoc() && p.getFullImageExists())
                pages.add(p);
        }
        // With no nodes the proposed name is "export".
        txtName.setText(nodes.isEmpty() ? "export" : nodes.get(0).getName());
        updateControls();
    }

    /** Whether the format holds several pages in one file. */
    static boolean isMultiPage(ImageFormat format) {
        return format == ImageFormat.TIFF || format == ImageFormat.PDF;
    }

    private void updateControls() {
        boolean multi = isMultiPage((ImageFormat) cmbFormat.getSelectedItem());
        chkSingleFile.setEnabled(multi);
        // The name is only used for a single file, so the field is off unless the format allows it
        // and the box is ticked.
        txtName.setEnabled(multi && chkSingleFile.isSelected());
    }

    private void browse() {
        JFileChooser chooser = new JFileChooser(txtFolder.getText());
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
            txtFolder.setText(chooser.getSelectedFile().getAbsolutePath());
    }

    /**
     * The files the pages are written to in the folder: one named after the selection when the
     * pages go into a single file, else one a page, numbered in their order.
     */
    static File[] outputFiles(File folder, List<Page> pages, ImageFormat format, boolean singleFile, String name) {
        // The single-file flag counts only for TIFF or PDF; for PNG, say, one file per page is
        // written even if the box is ticked.
        if (singleFile && isMultiPage(format))
            return new File[] { new File(folder, name + "." + format.ext(null)) };
        File[] files = new File[pages.size()];
        for (int i = 0; i < files.length; i++)
            files[i] = new File(folder, String.format("page%04d", i + 1) + "." + format.ext(null));
        return files;
    }

    private boolean export() {
        // Trimmed, so stray spaces around the path do not make isDirectory fail.
        File folder = new File(txtFolder.getText().trim());
        if (pages.isEmpty() || !folder.isDirectory()) {
            // If both checks fail, the no-pages message is the one shown.
            JOptionPane.showMessageDialog(this, getTransMsg(pages.isEmpty() ? "noPages" : "noFolder"));
            return false;
        }
        ImageFormat format = (ImageFormat) cmbFormat.getSelectedItem();
        // Same rule as in outputFiles, so the page-info type matches the files built.
        boolean single = chkSingleFile.isSelected() && isMultiPage(format);
        File[] outputs = outputFiles(folder, pages, format, single, txtName.getText().trim());
        // inputs and infos run parallel to pages by index, which lets the per-page callback map
        // its index back to a Page.
        File[] inputs = new File[pages.size()];
        ImageOutputUtils.PageInfoEx[] infos = new ImageOutputUtils.PageInfoEx[pages.size()];
        for (int i = 0; i < inputs.length; i++) {
            inputs[i] = new File(pages.get(i).getFullPath());
            infos[i] = single ? new SingleFileExportPageInfo(this, pages.get(i)) : new FilePerPageExportPageInfo(this, pages.get(i));
        }
        // The save runs on the calling thread, so a wait cursor shows until the finally block
        // resets it, even on errors.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            ImageOutputUtils.saveImageFiles(inputs, outputs, infos, format, TifCompression.CCITT_T_6, TifCompression.LZW,
                    chkAnnotations.isSelected() ? AnnotationsOutput.BURN : AnnotationsOutput.NOBURN, 0.85f, false, false, false,
                    null, i -> {
                        // Called with the index of each page saved; does nothing if no listener
                        // was given to init.
                        if (imageDisplayListener != null)
                            imageDisplayListener.imageDisplay(pages.get(i), ImagePaintSource.SAVE_A_COPY_DIALOG, true);
                    }, null, getClass().getSimpleName());
            return true;
        } catch (IOException e) {
            // Only IOException is caught here; other exceptions leave export, with the cursor
            // still reset.
            ErrorHandler.handleError(this, getTransMsg("exportFailed"), e);
            return false;
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }
}
