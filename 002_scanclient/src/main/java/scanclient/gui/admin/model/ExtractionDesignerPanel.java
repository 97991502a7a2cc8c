/*
 * Extends the form-type designer so that index zone clusters are shown, drawn, edited and deleted
 * on the sample page next to the index zones. ZoneView records which zone is selected on the page,
 * either a cluster or an index zone. The popup menus, properties dialog and delete action all use
 * that selection together with currentSamplePage. Drawing a cluster is a callback chain:
 * newIndexZoneCluster puts the viewer into new-zone mode, the callback turns the drawn rectangle
 * into a cluster on the page, and then the properties dialog opens. The static helpers choose
 * which fields a cluster may gather and cut zone images out of a sample page file.
 */
package scanclient.gui.admin.model;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataListener;

import scanclient.gui.designer.DesignerUtils;
import scanclient.model.index.DocumentClass;
import scanclient.model.index.Field;
import scanclient.model.index.FormType;
import scanclient.model.index.IndexZone;
import scanclient.model.index.IndexZoneCluster;
import scanclient.model.index.SamplePage;
import scanclient.model.index.Zone;
import scanclient.util.ImageUtils;

import daltetec.graphics.Freeable;
import daltetec.util.ObservableList;

/**
 * The form types tab of the document class dialog: the form types, sample pages and index zones
 * of DocumentClassFormTypesPanel, with the index zone clusters (the zones of one field on a
 * sample page, read as one value) on the page beside the zones.
 */
public class ExtractionDesignerPanel extends DocumentClassFormTypesPanel {
    /** A cluster is shown as a group of zones. */
    static Icon izcIcon = izsIcon;

    /** The zone on the page that the popups and the properties act on. */
    final ZoneView state = new ZoneView();
    /**
     * Shown for a cluster on the page; the image panel popup below it offers a new zone or a new
     * cluster.
     */
    final JPopupMenu popupIndexZoneCluster = new JPopupMenu();
    final JPopupMenu popupImagePanel = new JPopupMenu();
    private final JMenuItem mnuClusterProperties = new JMenuItem();
    private final JMenuItem mnuDeleteCluster = new JMenuItem();
    private final JMenuItem mnuNewZone = new JMenuItem();
    private final JMenuItem mnuNewCluster = new JMenuItem();
    /**
     * Set by ZoneView, by a new drawn cluster and by delete; the properties and delete actions do
     * nothing while it is null.
     */
    private IndexZoneCluster selectedCluster;

    /** Keeps the zone chosen on the page: an index zone or a cluster. */
    class ZoneView {
        void setZoneView(Zone zone) {
            // A cluster only replaces the selected cluster, and any other zone is cast to
            // IndexZone; either way the viewer then highlights the zone.
            if (zone instanceof IndexZoneCluster) {
                selectedCluster = (IndexZoneCluster) zone;
            } else {
                selectedIndexZone = (IndexZone) zone;
            }
            imgViewer.setSelectedZone(zone);
        }
    }

    /**
     * Replaces the tree renderer and the image popup callback, so that clusters are drawn and
     * offered in the menus along with zones.
     */
    public ExtractionDesignerPanel() {
        tree.setCellRenderer(new ExtractionTreeCellRenderer(this));
        imgViewer.setPopupCallback(new ImagePopupCallback(this));
        mnuClusterProperties.addActionListener(e -> indexZoneClusterProperties());
        mnuDeleteCluster.addActionListener(e -> deleteIndexZoneCluster());
        mnuNewZone.addActionListener(e -> newIndexZone());
        mnuNewCluster.addActionListener(e -> newIndexZoneCluster());
        popupIndexZoneCluster.add(mnuClusterProperties);
        popupIndexZoneCluster.add(mnuDeleteCluster);
        popupImagePanel.add(mnuNewZone);
        popupImagePanel.add(mnuNewCluster);
    }

    @Override
    void installZoneMouseListener() {
        imgViewer.addZoneMouseListener(new ZoneMouseHandler(this));
    }

    @Override
    public void translate() {
        super.translate();
        mnuClusterProperties.setText(getTransMsg("mnuIndexZoneClusterProperties"));
        mnuDeleteCluster.setText(getTransMsg("mnuDeleteIndexZoneCluster"));
        mnuNewZone.setText(getTransMsg("mnuNewIndexZone"));
        mnuNewCluster.setText(getTransMsg("mnuNewIndexZoneCluster"));
    }

    @Override
    void displayLocalSamplePage(SamplePage sp, File localImage, IndexZone selectedZone) {
        super.displayLocalSamplePage(sp, localImage, selectedZone);
        // Clusters are added after super has shown the page and its index zones, so both kinds
        // appear on the page together.
        imgViewer.addZones(sp.getIndexZoneClusters());
    }

    /** Shows the fields' current names on the zones. */
    public void fieldsMayHaveChanged() {
        // Repainting is enough because names are read again when the zones are drawn.
        tree.repaint();
        imgViewer.repaint();
    }

    /**
     * Assumes the working copy's form-type list is an ObservableList.
     */
    @SuppressWarnings("unchecked")
    public void addFormTypeChangeListener(ListDataListener l) {
        ((ObservableList<FormType>) workingCopy.getFormTypes()).addListDataListener(l);
    }

    public void saveSamplePagesToServer(DocumentClass dc) throws Exception {
        saveSamplePagesToServer(Collections.singletonList(dc));
    }

    /**
     * Returns the first form type whose sample pages include the current page, or null if none
     * does.
     */
    private FormType getCurrentFormType() {
        for (FormType ft : workingCopy.getFormTypes()) {
            if (ft.getSamplePages().contains(currentSamplePage)) {
                return ft;
            }
        }
        return null;
    }

    /** Draws a new cluster on the page and opens its properties. */
    public void newIndexZoneCluster() {
        if (currentSamplePage == null) {
            return;
        }
        // Does not start drawing when no field is free for a new cluster (null means no existing
        // cluster is excluded).
        if (getFieldsEligibleForCluster(getCurrentFormType(), currentSamplePage, null).isEmpty()) {
            JOptionPane.showMessageDialog(this, getTransMsg("noFieldsForCluster"));
            return;
        }
        imgViewer.setNewZoneMode(true);
        // The rectangle drawn in new-zone mode becomes the cluster's bounds. The cluster is added
        // to the page and selected, and it is returned so the viewer can show it.
        imgViewer.setZoneAddedCallback(zone -> {
            IndexZoneCluster cluster = new IndexZoneCluster();
            cluster.setRectD(zone.getRectD());
            currentSamplePage.getIndexZoneClusters().add(cluster);
            selectedCluster = cluster;
            // Deferred so the properties dialog opens only after the viewer has finished handling
            // the newly drawn zone.
            SwingUtilities.invokeLater(this::indexZoneClusterProperties);
            return cluster;
        });
    }

    public void indexZoneClusterProperties() {
        if (selectedCluster == null) {
            return;
        }
        IndexZoneClusterPropertiesDialog dlg = new IndexZoneClusterPropertiesDialog(SwingUtilities.getWindowAncestor(this),
                true, false, parent.isAllowModifications(), parent.getNotificationString());
        dlg.setIndexZoneCluster(selectedCluster, getCurrentFormType(), currentSamplePage);
        dlg.pack();
        dlg.setLocationRelativeTo(this);
        dlg.setVisible(true);
        // Repaints only when the user confirmed, since a cancelled dialog leaves the cluster
        // unchanged.
        if (dlg.OK) {
            tree.repaint();
            imgViewer.repaint();
        }
    }

    private void deleteIndexZoneCluster() {
        if (selectedCluster == null || JOptionPane.showConfirmDialog(this, getTransMsg("deleteIndexZoneCluster"),
                getTransMsg("deleteIndexZoneClusterTitle"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return;
        }
        currentSamplePage.getIndexZoneClusters().remove(selectedCluster);
        selectedCluster = null;
        // The viewer is cleared and refilled with the page's zones and its remaining clusters, so
        // the deleted cluster no longer appears.
        imgViewer.clearZones();
        imgViewer.addZones(currentSamplePage.getIndexZones());
        imgViewer.addZones(currentSamplePage.getIndexZoneClusters());
        tree.repaint();
    }

    /**
     * The fields a cluster on the sample page may gather: those of the page's index zones that no
     * other cluster of the form type gathers.
     */
    public static List<Field> getFieldsEligibleForCluster(FormType form, SamplePage page, IndexZoneCluster cluster) {
        List<Field> fields = new ArrayList<>();
        for (IndexZone zone : page.getIndexZones()) {
            Field f = zone.getField();
            // Skips zones with no field and fields already collected, so each field appears once.
            if (f == null || fields.contains(f)) {
                continue;
            }
            // Clusters are looked up across the whole form type, or only on this page when no form
            // type is given. Passing the cluster being edited keeps its own fields eligible.
            // Example: zones with fields A, A and B, where B belongs to another cluster and A to
            // the edited one or to none, give [A].
            IndexZoneCluster other = form == null ? page.getIndexZoneClusterForField(f) : form.getIndexZoneClusterForField(f);
            if (other == null || other == cluster) {
                fields.add(f);
            }
        }
        return fields;
    }

    /** The name followed by the next number that none of the names carries. */
    public static String generateNextName(String name, List<String> names) {
        // The false flag is passed to DesignerUtils unchanged.
        return DesignerUtils.generateNextName(name, names, false);
    }

    /** The part of the sample page under each zone, as TIFF data. */
    public static List<Freeable<ByteBuffer>> getIndexZonesCompressedImageData(List<IndexZone> zones, File samplePageFile) {
        List<Freeable<ByteBuffer>> data = new ArrayList<>();
        try {
            BufferedImage page = ImageIO.read(samplePageFile);
            for (IndexZone zone : zones) {
                // The zone is scaled to the page's pixel size and clipped to the page. Example: on
                // a 1000×800 page, a zone of 900,700 with size 200×200 becomes 900,700 with size
                // 100×100, so getSubimage stays inside the image.
                Rectangle r = zone.getRect(page.getWidth(), page.getHeight())
                        .intersection(new Rectangle(page.getWidth(), page.getHeight()));
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // Each clip is written as TIFF into memory and wrapped as a Freeable buffer, one
                // per zone, in the same order as the zones.
                ImageUtils.saveTiff(bos, page.getSubimage(r.x, r.y, r.width, r.height), null);
                data.add(new Freeable<ByteBuffer>(ByteBuffer.wrap(bos.toByteArray())));
            }
        } catch (IOException e) {
            // A failure to read or write an image turns into an unchecked exception, and no
            // partial list is returned.
            throw new RuntimeException(e);
        }
        return data;
    }
}
