/*
 * A Swing window shows an OpenCV image with a typed 2x3 affine or 3x3 perspective matrix applied,
 * drawn over the untouched original. The constructor converts the source Mat to a BufferedImage
 * once and fills the text area from the transform it is given. Each edit of that text calls
 * update(), which parses the rows, picks affine or perspective by row count, warps the source Mat
 * with OpenCV and passes the result to ImagePanel. ImagePanel recolours the result, paints the
 * original opaque and the result at 40% opacity, and can scale both to the panel. The checkboxes
 * clear the cached text so that update() redraws.
 */
package daltetec.graphics;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.LookupOp;
import java.awt.image.ShortLookupTable;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

import scanclient.util.ImageUtils;
import scanclient.util.ImageUtils_OpenCV;

import daltetec.geom.PerspectiveTransform;

// shows an image with an editable image transformation applied
public class TransformImageViewer extends javax.swing.JFrame {
    
    /**
     * Scrollable view that receives every rendered pair of images from update().
     */
    ImagePanel imgPnl; 
    /**
     * When update() parses the text without error, it leaves at most one of pt and at set; on a
     * parse error both keep their previous values.
     */
    PerspectiveTransform pt;
    AffineTransform at;
    /**
     * Source image; every warp reads it and none writes to it, so each edit starts again from the
     * original pixels.
     */
    Mat mat;
    /**
     * Converted copy of mat, made once and reused as the opaque underlay on every redraw.
     */
    BufferedImage bi;
    
    /**
     * Builds the viewer, sets a 900x1500 size, shows it and returns the frame so the caller can
     * keep using it.
     */
    public static TransformImageViewer display (Mat mat, AffineTransform at, String title) {
        TransformImageViewer viewer = new TransformImageViewer(mat, null, at);
        viewer.setTitle(title);
        viewer.setSize(900,1500);
        viewer.setVisible(true);
        return viewer;
    }    
    
    
    /**
     * Same as the affine variant, but starts the text area from a perspective matrix.
     */
    public static TransformImageViewer display (Mat mat, PerspectiveTransform pt, String title) {
        TransformImageViewer viewer = new TransformImageViewer(mat, pt, null);
        viewer.setTitle(title);
        viewer.setSize(900,1500);
        viewer.setVisible(true);
        return viewer;
    }
    
    
    public TransformImageViewer(Mat mat, PerspectiveTransform pt, AffineTransform at) {
        initComponents();
        this.imgPnl = new ImagePanel();
        this.mat = mat;
        this.pt = pt;
        this.at = at;
        // Converting here, once, means later edits never re-encode the source image.
        bi = toBufferedImage(mat);
        JScrollPane sp = new JScrollPane(imgPnl);
        pnlViewer.add(sp, BorderLayout.CENTER);        
        
        // All three document events rerun update(). A setText call fires a removal and then an
        // insertion, so the text briefly passes through an empty state that fails to parse and is
        // caught.
        this.txtTr.getDocument().addDocumentListener(new DocumentListener() {            
            public void insertUpdate(DocumentEvent e) {
                update();
            }
            public void removeUpdate(DocumentEvent e) {
                update();
            }
            public void changedUpdate(DocumentEvent e) {
                update();
            }
        });
        
        // Runs on the form's default text, before the constructor's transform has been written
        // into the text area.
        update();
        
        // Shows only the untransformed image. The setText calls below trigger update() again
        // through the listener.
        imgPnl.setImage(toBufferedImage(mat),null);
        
        // pt and at here are the constructor parameters, not the fields, which update() has
        // already overwritten.
        if (pt != null)
            txtTr.setText(pt.toString().replaceAll("^.*?\n",""));
        else if(at != null) {
            // getMatrix fills the array as {m00, m10, m01, m11, m02, m12}, so the first typed row
            // takes even indexes and the second takes odd ones.
            double[] tr = new double[6];
            at.getMatrix(tr);
            StringBuffer sb = new StringBuffer();
            sb.append(tr[0]).append("\t").append(tr[2]).append("\t").append(tr[4]).append("\t").append(tr[4]).append("\r\n");
            sb.append(tr[1]).append("\t").append(tr[3]).append("\t").append(tr[5]).append("\t");
            txtTr.setText(sb.toString());
        }
        else
            txtTr.setText("1 0 0\n0 1 0\n0 0 1");
    }
    
    /**
     * Trimmed text from the last parse attempt; it is set before parsing, so a failing text is
     * also not parsed again.
     */
    String prevTr = null;
    private void update() {
        try {
            // Skips the warp when only whitespace at the ends changed. The checkbox handlers reset
            // prevTr to null to get past this check.
            if (prevTr != null && prevTr.equals(txtTr.getText().trim()))
                return; // no change
            prevTr = txtTr.getText().trim();
            // fit starts true in ImagePanel, and this line is the first to replace it with the
            // checkbox state, which is unselected by default.
            imgPnl.fit = this.chkFit.isSelected();
            // Blank lines are dropped, so only the number of non-empty rows decides the kind of
            // transform: 2 for affine, 3 for perspective, anything else for none.
            List<String> filtered = Arrays.stream(txtTr.getText().split("\n")).filter(s->s.trim().length()>0).collect(Collectors.toList());
            // Numbers must be split by exactly one space, tab or comma. An input like "1, 0, 0"
            // yields empty tokens, Double.parseDouble throws, and the catch below handles it.
            double[] r0 = Arrays.stream(filtered.get(0).split("\\s|,")).mapToDouble(s->Double.parseDouble(s)).toArray();
            double[] r1 = Arrays.stream(filtered.get(1).split("\\s|,")).mapToDouble(s->Double.parseDouble(s)).toArray();
            // Holds three values per row; only the perspective branch reads all of them.
            double[] tr = new double[filtered.size()*3];
            
            // Each row needs at least three numbers, or arraycopy throws; any extra numbers are
            // ignored.
            System.arraycopy(r0, 0, tr, 0, 3);
            System.arraycopy(r1, 0, tr, 3, 3);
            if (filtered.size()==2) {
                // Maps the typed rows onto the constructor order m00, m10, m01, m11, m02, m12. For
                // example, "1 0 10" over "0 1 20" gives a shift of 10 in x and 20 in y.
                at = new AffineTransform(r0[0], r1[0], r0[1], r1[1], r0[2], r1[2]);
                pt = null;
                lblTr.setText("AFFINE");
            }
            else if(filtered.size()==3) {
                double[] r2 = Arrays.stream(filtered.get(2).split("\\s|,")).mapToDouble(s->Double.parseDouble(s)).toArray();                
                System.arraycopy(r2, 0, tr, 6, 3);
                // Passes the nine values in the order they were typed, row by row.
                pt = new PerspectiveTransform(tr);
                at = null;
                lblTr.setText("PERSPECTIVE");
            }
            else {
                // Four or more rows clear both transforms, so nothing is warped and the panel
                // keeps its last images.
                pt = null;
                at = null;
                lblTr.setText("NO TRANSFORM");
            }
        }
        catch(Exception e) {
            // Shows the exception message. pt and at keep their earlier values, so the block below
            // redraws the last transform that parsed.
            lblTr.setText("NO TRANSFORM (" + e.getMessage() + ")");
        }
        
        if (pt != null) { 
            Mat OpenCv_transformMat = CVUtils.getPerspectiveTransform(pt);
            Mat _mat = new Mat();
            // The output has the source's size; pixels mapped from outside the source get the
            // constant 255, which is white on a single-channel image.
            Imgproc.warpPerspective(this.mat, _mat, OpenCv_transformMat, new Size(this.mat.width(), this.mat.height()), Imgproc.INTER_LINEAR, Core.BORDER_CONSTANT, new Scalar(255));
            // The original goes underneath only while "show original" is ticked.
            imgPnl.setImage(chkOrig.isSelected()?bi:null, toBufferedImage(_mat));
            // The native Mats can be released at once because toBufferedImage has already copied
            // their pixels into Java memory.
            _mat.release();
            OpenCv_transformMat.release();
        }
        else if (at != null) { 
            Mat OpenCv_transformMat = CVUtils.getAffineTransform(at);
            Mat _mat = new Mat();
            // Same output size, interpolation and white fill as the perspective branch, but with a
            // 2x3 matrix.
            Imgproc.warpAffine(this.mat, _mat, OpenCv_transformMat, new Size(this.mat.width(), this.mat.height()), Imgproc.INTER_LINEAR, Core.BORDER_CONSTANT, new Scalar(255));
            imgPnl.setImage(chkOrig.isSelected()?bi:null, toBufferedImage(_mat));
            _mat.release();
            OpenCv_transformMat.release();
        }
    }
    
    /**
     * Copies a Mat into a BufferedImage by encoding it as TIFF in memory and reading it back with
     * ImageIO. It then passes the image to ImageUtils.toCompatibleImage.
     */
    public static BufferedImage toBufferedImage(Mat mat) {
        MatOfByte buf = new MatOfByte();
        Imgcodecs.imencode(".tif", mat, buf);
        try (InputStream fis = new ByteArrayInputStream(buf.toArray())) {
            BufferedImage image = ImageIO.read(fis);
            BufferedImage result = ImageUtils.toCompatibleImage(image);
            fis.close();
            return result;
        }
        catch(Exception e) {
            // Any encode or decode failure is rethrown unchecked, so callers need no throws
            // clause.
            throw new RuntimeException(e);
        }
    }    
        
    class ImagePanel extends JPanel {
        BufferedImage bi1; // original image, drawn opaque
        BufferedImage bi2; // transformed image, drawn translucent with black shown as red
        double ratio;
        boolean fit = true;
       
        ImagePanel() {
            setBorder(null);
        }
        
        /**
         * Revalidating lets the scroll pane pick up a new preferred size when fit is off.
         */
        void setImage(BufferedImage bi1, BufferedImage bi2) {
            this.bi1 = bi1;
            // Only the overlay is recoloured, so the original keeps its true colours underneath.
            this.bi2 = bi2==null?null:replaceColor(bi2, Color.black, Color.red);
            this.revalidate();
            this.repaint();
        }        
        
        public Dimension getPreferredSize() {
            var image = bi1!=null?bi1:bi2;
            // With fit off, the panel asks for the full image size, so the scroll pane scrolls
            // over it at 1:1.
            if (!fit) return new Dimension(image.getWidth(), image.getHeight());
            return super.getPreferredSize();
        }
            
        /**
         * Builds identity lookup tables for each channel and remaps only the replaced value.
         * Channels are mapped independently, so for black to red any pixel with red 0 gets red
         * 255: (0,128,200) becomes (255,128,200).
         */
        public BufferedImage replaceColor(BufferedImage image, Color replaceThis, Color withThis) {
            short[] red   = new short[256];
            short[] green = new short[256];
            short[] blue  = new short[256];

            for (int i = 0; i < 256; i++) {
                red[i] = (short) i;
                green[i] = (short) i;
                blue[i] = (short) i;
            }

            // Each channel value must be in 0..255 to index these 256-entry tables.
            red[replaceThis.getRed()] = (short) withThis.getRed();
            green[replaceThis.getGreen()] = (short) withThis.getGreen();
            blue[replaceThis.getBlue()] = (short) withThis.getBlue();

            BufferedImageOp op = 
                new LookupOp(new ShortLookupTable(0, new short[][]{red, green, blue}), null);
            return op.filter(image, null);
        }        
        
        protected void paintComponent(Graphics g0) {
            super.paintComponent(g0);
            var g2 = (Graphics2D)g0;
            g2.setColor(Color.white);
            // The opaque white fill makes the whole destination opaque, so the SRC_ATOP composites
            // below blend like ordinary source-over with extra alpha.
            g2.fillRect(0,0, getWidth(), getHeight());
            
            // Keeps the component's own transform so each image is scaled from it.
            var base = g2.getTransform();
            Consumer<BufferedImage> papr = image -> {
                if (fit) {
                    var sz = this.getSize();
                    // Uses the smaller ratio to keep the aspect ratio. Example: a 2400x3000 image
                    // in an 800x1200 panel gives min(0.333, 0.4) = 0.333. The scale is applied to
                    // the component's base transform each time, so it does not compound.
                    double ratio = Math.min(sz.getWidth() / image.getWidth(), sz.getHeight() / image.getHeight());
                    var t = new AffineTransform(base);
                    t.scale(ratio, ratio);
                    g2.setTransform(t);
                    g2.setRenderingHint(java.awt.RenderingHints.KEY_ANTIALIASING, java.awt.RenderingHints.VALUE_ANTIALIAS_OFF);
                    g2.setRenderingHint(java.awt.RenderingHints.KEY_DITHERING, java.awt.RenderingHints.VALUE_DITHER_DISABLE);
                }
                
                g2.drawImage(image, 0, 0, null);                
            };
            if (this.bi1!=null) {
                // The original is drawn at full opacity and the overlay later at 0.4, so both show
                // where they differ.
                g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP, (float)1.0));
                papr.accept(bi1);
            }
            if (this.bi2!=null) {
                g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP, (float)0.4));
                papr.accept(bi2);
            }
        }
    }    
    
    /**
     * Demo entry point: it applies the system look and feel, initialises OpenCV, reads a sample
     * image and opens it with a 0.9 uniform scale.
     */
    public static void main(String[] args) throws Exception {
        javax.swing.UIManager.setLookAndFeel(javax.swing.UIManager.getSystemLookAndFeelClassName());
        ImageUtils_OpenCV.init();
        var _mat = CVUtils.readFileUsingFreeImageAsMaxGray(new File("C:\\sample-images\\registration-test\\test-image-croppedA-300dpi.tif"), true);
        
        var tr = AffineTransform.getScaleInstance(0.9,0.9); 
        var tr2 = new PerspectiveTransform(new double[] {1,0,0, 0,1,0, 0,0,1});
        
        TransformImageViewer.display(_mat.mat(), tr, "");
    }
    
    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        txtTr = new javax.swing.JTextArea();
        lblTr = new javax.swing.JLabel();
        chkOrig = new javax.swing.JCheckBox();
        chkFit = new javax.swing.JCheckBox();
        pnlViewer = new javax.swing.JPanel();

        // Closing this window ends the whole JVM, not just the viewer.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);

        jPanel1.setBackground(new java.awt.Color(255, 255, 255));

        jLabel1.setText("Transofmr: 2x3 for Affine, 3x3 for Perspective");

        jScrollPane1.setFont(new java.awt.Font("Consolas", 0, 14)); // NOI18N

        txtTr.setColumns(20);
        txtTr.setRows(5);
        // Default three-row text, so the first update() call in the constructor parses it as a
        // perspective matrix.
        txtTr.setText("1 0 0\n0 1 0\n0 0 0");
        jScrollPane1.setViewportView(txtTr);

        lblTr.setText("(no transform)");

        // Ticked at start, so the original is drawn under the overlay from the first warp.
        chkOrig.setSelected(true);
        chkOrig.setText("show original");
        chkOrig.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                chkOrigStateChanged(evt);
            }
        });
        chkOrig.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chkOrigActionPerformed(evt);
            }
        });

        chkFit.setText("fit");
        chkFit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chkFitActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(chkOrig)
                        .addGap(18, 18, 18)
                        .addComponent(chkFit)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addComponent(jScrollPane1)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 229, Short.MAX_VALUE)
                        .addComponent(lblTr)))
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(lblTr)
                    .addComponent(jLabel1))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 75, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(chkOrig)
                    .addComponent(chkFit)))
        );

        // Puts the controls at the top and the image view below, filling the rest of the window.
        getContentPane().add(jPanel1, java.awt.BorderLayout.NORTH);

        pnlViewer.setLayout(new java.awt.BorderLayout());
        getContentPane().add(pnlViewer, java.awt.BorderLayout.CENTER);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Clears the cached text so that update() does not return early, then warps and draws again
     * with the new checkbox state.
     */
    private void chkOrigActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_chkOrigActionPerformed
        prevTr = null;
        update();
    }//GEN-LAST:event_chkOrigActionPerformed

    /**
     * The change listener is wired but does nothing; redraws come only from the action handler
     * above.
     */
    private void chkOrigStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_chkOrigStateChanged
    }//GEN-LAST:event_chkOrigStateChanged

    /**
     * Reruns update() because that is where fit is copied from the checkbox to the panel.
     */
    private void chkFitActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_chkFitActionPerformed
        prevTr = null;
        update();
    }//GEN-LAST:event_chkFitActionPerformed
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JCheckBox chkFit;
    private javax.swing.JCheckBox chkOrig;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JLabel lblTr;
    private javax.swing.JPanel pnlViewer;
    private javax.swing.JTextArea txtTr;
    // End of variables declaration//GEN-END:variables
}
