/*
 * Supplies drag-and-drop pieces that show a translucent ghost image of the dragged component.
 * DDragSource starts the drag on a gesture, paints the component into an image and installs a
 * GhostGlassPane on its root pane. DDropSource wraps another DropTargetListener, moves the ghost
 * under the pointer during dragOver and swaps out the glass pane on drop before delegating.
 * DTransferable carries whatever DDragSource.dragOver last stored in its static field, so drop
 * depends on that having run. DTransferHandler accepts every import and exports a DTransferable.
 */
package scanclient.gui.dnd;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSourceContext;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTargetContext;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

public class TileImagesPanelDndSupport {

    /**
     * Decorator: each callback ends by forwarding to the wrapped listener; dragOver and drop add
     * glass-pane work first, and dropActionChanged accepts the drag first.
     */
    public static class DDropSource implements DropTargetListener {

        private DropTargetListener delegate;

        public DDropSource(DropTargetListener delegate) {
            this.delegate = delegate;
        }

        public void dragEnter(DropTargetDragEvent dtde) {
            delegate.dragEnter(dtde);
        }

        public void dragExit(DropTargetEvent dte) {
            delegate.dragExit(dte);
        }

        public void dragOver(DropTargetDragEvent dtde) {
            // Converts the pointer from the target component's coordinates to the glass pane's so
            // the ghost is drawn under it; the cast needs DDragSource to have already installed a
            // GhostGlassPane on this root pane, otherwise ClassCastException.
            Point pt = dtde.getLocation();
            DropTargetContext context = dtde.getDropTargetContext();
            JComponent comp = (JComponent) context.getComponent();
            GhostGlassPane glassPane = (GhostGlassPane) comp.getRootPane().getGlassPane();
            glassPane.setPoint(SwingUtilities.convertPoint(comp, pt, glassPane));
            glassPane.repaint();
            delegate.dragOver(dtde);
        }

        public void dropActionChanged(DropTargetDragEvent dtde) {
            // Accepts the drag with the newly chosen action before the delegate sees the change.
            dropTargetDrag(dtde);
            delegate.dropActionChanged(dtde);
        }

        void dropTargetDrag(DropTargetDragEvent e) {
            e.acceptDrag(e.getDropAction());
        }

        public void drop(DropTargetDropEvent dtde) {
            try {
                Transferable tr = dtde.getTransferable();
                // Reads the DragSourceContext that DDragSource.dragOver stored in
                // DTransferable.object; a null or mismatched value fails in the cast or
                // getComponent, is caught and printed, and the delegate still receives the drop.
                DataFlavor df = DTransferable.supportedFlavors[0];
                DragSourceContext d = (DragSourceContext) tr.getTransferData(df);
                Component comp = d.getComponent();
                if (comp != null) {
                    JComponent srccomp = (JComponent) comp;
                    // Hides the ghost, then puts a plain JPanel in as the glass pane so the ghost
                    // no longer covers the source window after the drop.
                    srccomp.getRootPane().getGlassPane().setVisible(false);
                    JPanel panel = new JPanel();
                    srccomp.getRootPane().setGlassPane(panel);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            delegate.drop(dtde);
        }

        private void hideGlassPane() {
        }
    }

    /**
     * Source side of the drag, registered both to recognise the gesture and to receive
     * DragSourceListener callbacks from the drag it starts.
     */
    public static class DDragSource implements DragGestureListener, DragSourceListener {

        private JComponent comp;

        public DDragSource(JComponent comp) {
            this.comp = comp;
        }

        public void dragGestureRecognized(DragGestureEvent ge) {
            Transferable dtrf = new DTransferable();
            // A null cursor makes the drag use the default drag cursor; passing this as listener
            // is what lets dragOver record the context.
            ge.startDrag(null, dtrf, this);
            JComponent comp = (JComponent) ge.getComponent();
            initGlassPane(comp);
        }

        private void initGlassPane(JComponent comp) {
            // Renders the component at its current size into an ARGB image; a zero width or height
            // makes the BufferedImage constructor throw IllegalArgumentException.
            BufferedImage image = new BufferedImage(comp.getWidth(), comp.getHeight(), BufferedImage.TYPE_INT_ARGB);
            Graphics g = image.getGraphics();
            comp.paint(g);
            GhostGlassPane ggp = new GhostGlassPane();
            comp.getRootPane().setGlassPane(ggp);
            ggp.setImage(image);
            // Parks the ghost off screen until the first drop-target dragOver positions it; a
            // 200x50 image would be drawn at (-200,-125).
            ggp.setPoint(new Point(-100, -100));
            ggp.setVisible(true);
        }

        public void dragOver(DragSourceDragEvent dsde) {
            // Stores the event source (the DragSourceContext) in the static field DTransferable
            // hands to the drop target; every dragOver overwrites it.
            DTransferable.object = dsde.getSource();
        }

        public void dragEnter(DragSourceDragEvent dsde) {
        }

        public void dragExit(DragSourceEvent dse) {
        }

        public void dropActionChanged(DragSourceDragEvent dsde) {
        }

        public void dragDropEnd(DragSourceDropEvent dsde) {
        }
    }

    /**
     * Its payload is one static field shared by every instance, so instances carry no per-drag
     * state; the flavor is built from a decoded MIME type.
     */
    public static class DTransferable implements Transferable {

        public static Object object;

        private static final String mimeType = decode("");

        /**
         * Single slot filled by the static initializer; it keeps null if construction fails.
         * getTransferDataFlavors returns this same array.
         */
        static final DataFlavor[] supportedFlavors = { null };

        static {
            try {
                supportedFlavors[0] = new DataFlavor(mimeType);
            } catch (Exception e) {

                e.printStackTrace();
            }
        }

        // Recovers an encoded string literal
        private static String decode(String encoded) {
            // Same scheme as the other decoders: XOR with 154 ^ a key chosen by index mod 7, then
            // interned.
            char[] chars = encoded.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 129;
                        break;
                    case 1:
                        mask = 193;
                        break;
                    case 2:
                        mask = 119;
                        break;
                    case 3:
                        mask = 128;
                        break;
                    case 4:
                        mask = 45;
                        break;
                    case 5:
                        mask = 220;
                        break;
                    default:
                        mask = 71;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (154 ^ mask));
            }
            return new String(chars).intern();
        }

        public DataFlavor[] getTransferDataFlavors() {
            return supportedFlavors;
        }

        public boolean isDataFlavorSupported(DataFlavor flavor) {
            // isMimeTypeEqual compares only the primary and sub type, ignoring MIME parameters, so
            // any flavor with the same base type matches.
            return flavor.isMimeTypeEqual(mimeType);
        }

        public Object getTransferData(DataFlavor flavor)
                throws UnsupportedFlavorException, IOException {
            if (flavor.isMimeTypeEqual(mimeType)) {
                // A matching MIME type yields the shared object; anything else yields null rather
                // than an exception.
                return object;
            }
            return null;
        }
    }

    /**
     * Transparent glass pane that paints the ghost image at 70% opacity centred on pt; it paints
     * nothing until setImage supplies an image.
     */
    static class GhostGlassPane extends JPanel {

        private Point pt = new Point(0, 0);

        private BufferedImage draggingGhost = null;

        private final AlphaComposite composite;

        public GhostGlassPane() {
            setOpaque(false);
            composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.7f);
        }

        public void setImage(BufferedImage draggingGhost) {
            this.draggingGhost = draggingGhost;
        }

        public void setPoint(Point pt) {
            this.pt = pt;
        }

        public void paintComponent(Graphics g) {
            if (draggingGhost == null) {
                return;
            }
            Graphics2D g2 = (Graphics2D) g;
            g2.setComposite(composite);
            // Centres the image on the pointer: for pt (300,200) and a 100x40 image the top-left
            // is (250,180); odd halves are truncated by the int casts.
            double xx = pt.getX() - (draggingGhost.getWidth(this) / 2d);
            double yy = pt.getY() - (draggingGhost.getHeight(this) / 2d);
            g2.drawImage(draggingGhost, (int) xx, (int) yy, null);
        }
    }

    /**
     * Logs the component and drop location in canImport and accepts every import; exports a fresh
     * DTransferable whose payload is whatever DTransferable.object holds.
     */
    public static class DTransferHandler extends TransferHandler {

        /**
         * Two decoded messages, printed by importData and createTransferable; the first segment is
         * 11 chars long.
         */
        private static final String[] messages = unpack("", 11, 2);

        // Splits length-prefixed segments of an encoded literal and decodes each one
        private static String[] unpack(String packed, int firstLength, int count) {
            // The first segment takes firstLength chars; each later segment is preceded by one
            // char whose code is its length. With firstLength 3 and a length char of code 2, the
            // result is decode(chars 0-2) and decode(chars 4-5). More segments than count, or a
            // length past the end, throws.
            String[] result = new String[count];
            int index = 0;
            int length = firstLength;
            int pos = 0;
            while (true) {
                result[index++] = decode(packed.substring(pos, pos + length));
                pos += length;
                if (pos >= packed.length()) {
                    return result;
                }
                length = packed.charAt(pos);
                pos++;
            }
        }

        // Recovers an encoded string literal
        private static String decode(String encoded) {
            // XORs each char with 150 ^ a key chosen by index mod 7, then interns the result.
            char[] chars = encoded.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 170;
                        break;
                    case 1:
                        mask = 59;
                        break;
                    case 2:
                        mask = 214;
                        break;
                    case 3:
                        mask = 225;
                        break;
                    case 4:
                        mask = 20;
                        break;
                    case 5:
                        mask = 92;
                        break;
                    default:
                        mask = 200;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (150 ^ mask));
            }
            return new String(chars).intern();
        }

        @Override
        public boolean canImport(TransferHandler.TransferSupport support) {
            System.out.println(support.getComponent());
            System.out.println(support.getDropLocation());
            return true;
        }

        @Override
        public boolean importData(TransferHandler.TransferSupport support) {
            System.out.println(messages[0]);
            // After logging, the default TransferHandler import does the work.
            return super.importData(support);
        }

        @Override
        protected Transferable createTransferable(JComponent c) {
            System.out.println(messages[1]);
            return new DTransferable();
        }

        @Override
        public int getSourceActions(JComponent c) {
            // Both copy and move are offered, so either drop action can start an export.
            return TransferHandler.COPY_OR_MOVE;
        }

        @Override
        protected void exportDone(JComponent source, Transferable data, int action) {
            super.exportDone(source, data, action);
        }
    }

}
