/*
 * Shows two grayscale page images side by side in a split Swing window and, as the mouse moves
 * over either page, checks where a small patch under the cursor is found on the other page. Each
 * page is held twice: as an OpenCV Mat for cropping and matching, and as a BufferedImage,
 * converted through FreeImage, that an ImagePanel paints at a fixed scale. On each mouse move the
 * listener maps a 100 by 50 panel box to a submat of the source page and a box twice that size at
 * the same panel position to a submat of the other page. It then runs
 * BinaryImageComparison.locatePatchInImage and draws the boxes, the best match and its confidence
 * on both pages and on the crop previews. Load buttons swap either page through a file chooser
 * that remembers the last folder, and main prepares OpenCV and the look and feel before opening
 * the window on two fixed sample pages.
 */
package daltetec.cognition.display;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.imgcodecs.Imgcodecs;

import scanclient.util.ImageUtils_OpenCV;

import daltetec.cognition.util.BinaryImageComparison;
import daltetec.freeimage.FreeImageHelper;
import daltetec.graphics.CVUtils;
import daltetec.graphics.Freeable;
import daltetec.graphics.NImage;
import daltetec.model.cognition.Match;

@SuppressWarnings({"Duplicates", "unchecked"})
public class AnchorMatchingViewer extends JFrame {

    // The full-page panels receive the mouse motion, and the patch panels preview the crops.
    // leftMat and rightMat are the full-resolution pages that crops are cut from, so they must
    // stay in step with what the page panels show.
    ImagePanel leftImage = new ImagePanel();
    ImagePanel rightImage = new ImagePanel();
    ImagePanel leftPatch = new ImagePanel();
    ImagePanel rightPatch = new ImagePanel();
    Mat leftMat, rightMat;

    // The Mat goes to a FreeImage bitmap via CVUtils, is wrapped as an NImage, copied out to a
    // BufferedImage, and then the NImage is freed. The returned image is used after free(), so it
    // does not depend on the NImage.
    BufferedImage toBufferedImage(Mat mat) {
        NImage freeImage = FreeImageHelper.toNImage(CVUtils.matToFreeImage(mat));
        BufferedImage bufferedImage = freeImage.toBufferedImage();
        freeImage.free();
        return bufferedImage;
    }

    // Opens two fixed sample pages from disk as single-channel grayscale and hands them to the
    // two-Mat constructor.
    public AnchorMatchingViewer() throws Exception {

        this(Imgcodecs.imread("C:\\Users\\jdoe\\Documents\\TestDocs\\sample-forms\\sample-job-appication/e1.tif", Imgcodecs.IMREAD_GRAYSCALE),
             Imgcodecs.imread("C:\\Users\\jdoe\\Documents\\TestDocs\\sample-forms\\sample-job-appication/f1.tif", Imgcodecs.IMREAD_GRAYSCALE)
        );

    }

    public AnchorMatchingViewer(Mat leftMat, Mat rightMat) throws Exception {

        final int width = 1420, height = 918;

        // initComponents must run first, since it creates the panels and split pane that the next
        // lines add to and resize.
        initComponents();

        leftPanel.add(leftImage, BorderLayout.CENTER);
        rightPanel.add(rightImage, BorderLayout.CENTER);

        // Each patch preview shares its page's bottom bar with the Load button, after it in the
        // bar's flow.
        leftControlPanel.add(leftPatch);
        rightControlPanel.add(rightPatch);

        this.leftMat = leftMat;
        this.rightMat = rightMat;

        leftImage.image = toBufferedImage(this.leftMat);
        rightImage.image = toBufferedImage(this.rightMat);

        invalidate();
        // The divider is placed after setSize so that half of the new width is used. This
        // overrides the 250 set in initComponents.
        setSize(width, height);
        splitPane.setDividerLocation(getSize().width / 2);

        // Runs on every mouse move, so each move crops both pages, matches and repaints four
        // panels.
        MouseMotionAdapter mouseListener = new MouseMotionAdapter() {
            @Override
            public void mouseMoved(MouseEvent mouseEvent) {
                // Every submat taken during this event is registered with the guard and released
                // in the finally block, even when matching throws.
                Freeable.Guard guard = Freeable.Guard.get();
                try {
                    ImagePanel sourceImagePanel, sourcePatchImagePanel;
                    ImagePanel targetImagePanel, targetPatchImagePanel;
                    Mat sourceMat, targetMat;

                    // Sizes are in panel pixels. The region searched on the other page is twice as
                    // wide and twice as tall, 200 by 100.
                    int patchWidth = 100, patchHeight = 50, multiplier = 2;
                    int expandedPatchWidth = multiplier * patchWidth,
                        expandedPatchHeight = multiplier * patchHeight;

                    // One listener serves both page panels, and the event source decides which
                    // page supplies the patch and which page is searched.
                    if (mouseEvent.getSource() == leftImage) {
                        sourceImagePanel = leftImage;
                        sourcePatchImagePanel = leftPatch;
                        sourceMat = AnchorMatchingViewer.this.leftMat;
                        targetImagePanel = rightImage;
                        targetPatchImagePanel = rightPatch;
                        targetMat = AnchorMatchingViewer.this.rightMat;
                    } else {
                        sourceImagePanel = rightImage;
                        sourcePatchImagePanel = rightPatch;
                        sourceMat = AnchorMatchingViewer.this.rightMat;
                        targetImagePanel = leftImage;
                        targetPatchImagePanel = leftPatch;
                        targetMat = AnchorMatchingViewer.this.leftMat;
                    }

                    // The box is centred on the cursor: at (300, 200) it starts at (250, 175) and
                    // spans 100 by 50.
                    Rectangle sourcePatchRegion = new Rectangle(mouseEvent.getX() - patchWidth / 2, mouseEvent.getY() - patchHeight / 2, patchWidth, patchHeight);
                    // All four edges are clamped. Near an edge the box shifts and
                    // stops being centred on the cursor.
                    if (sourcePatchRegion.x + sourcePatchRegion.width > sourceImagePanel.getWidth()) sourcePatchRegion.x = sourceImagePanel.getWidth() - sourcePatchRegion.width;
                    if (sourcePatchRegion.y + sourcePatchRegion.height > sourceImagePanel.getHeight()) sourcePatchRegion.y = sourceImagePanel.getHeight() - sourcePatchRegion.height;
                    if (sourcePatchRegion.x < 0) sourcePatchRegion.x = 0;
                    if (sourcePatchRegion.y < 0) sourcePatchRegion.y = 0;
                    // The panel rectangle is passed with the panel's full width and height to
                    // CVUtils.toRelative, then with sourceMat to CVUtils.toAbsolute, giving a Rect
                    // in Mat pixels. The submat is released by the guard.
                    Mat sourcePatchMat = guard.add(sourceMat.submat(CVUtils.toAbsolute(sourceMat, CVUtils.toRelative(sourceImagePanel.getWidth(), sourceImagePanel.getHeight(), sourcePatchRegion))));
                    sourcePatchImagePanel.setImage(toBufferedImage(sourcePatchMat));

                    // The same cursor position is used on the other page, so the search region
                    // sits at the same panel place. It is clamped by the same four rules as the
                    // source patch.
                    Rectangle targetPatchRegion = new Rectangle(mouseEvent.getX() - expandedPatchWidth / 2,
                                                                mouseEvent.getY() - expandedPatchHeight / 2,
                                                                expandedPatchWidth, expandedPatchHeight);
                    if (targetPatchRegion.x + targetPatchRegion.width > targetImagePanel.getWidth()) targetPatchRegion.x = targetImagePanel.getWidth() - targetPatchRegion.width;
                    if (targetPatchRegion.y + targetPatchRegion.height > targetImagePanel.getHeight()) targetPatchRegion.y = targetImagePanel.getHeight() - targetPatchRegion.height;
                    if (targetPatchRegion.x < 0) targetPatchRegion.x = 0;
                    if (targetPatchRegion.y < 0) targetPatchRegion.y = 0;
                    // The absolute Rect is kept because its size in Mat pixels is needed below to
                    // map the match position back into panel pixels.
                    Rect targetPatchAbsoluteRegion = CVUtils.toAbsolute(targetMat, CVUtils.toRelative(targetImagePanel.getWidth(), targetImagePanel.getHeight(), targetPatchRegion));
                    Mat targetPatchMat = guard.add(targetMat.submat(targetPatchAbsoluteRegion));
                    targetPatchImagePanel.setImage(toBufferedImage(targetPatchMat));

                    // Candidates are sorted by conf from highest to lowest and the first is taken.
                    // With no candidates, get() throws and the catch below prints it, so the page
                    // highlights keep their previous state.
                    Match match = BinaryImageComparison.locatePatchInImage(targetPatchMat, sourcePatchMat, 10, null).stream().sorted((o1, o2) -> {
                        if (o1.conf - o2.conf > 0.0) return -1;
                        else if (o1.conf - o2.conf == 0) return 0;
                        else return 1;
                    }).findFirst().get();
                    System.out.println("TOP CONF: " + match.conf);

                    // Normalize match to the size of the patch
                    int matchX = (int) ((float) match.toRect().x / targetPatchAbsoluteRegion.width * targetPatchRegion.width);
                    // Both offsets go from target Mat pixels to panel pixels by the ratio of the
                    // region's panel size to its Mat size. With a 480-pixel-wide absolute region
                    // shown as 200 panel pixels, a match at x 120 lands 120 / 480 * 200 = 50
                    // pixels into the region.
                    int matchY = (int) ((float) match.toRect().y / targetPatchAbsoluteRegion.height * targetPatchRegion.height);
                    // The box is placed relative to the clamped search region and reuses the
                    // source patch's panel size.
                    Rectangle matchRectangle = new Rectangle(targetPatchRegion.x + matchX, targetPatchRegion.y + matchY,
                                                             sourcePatchRegion.width, sourcePatchRegion.height);

                    // The "%,3f" pattern prints six decimal places, so a conf of 0.87 shows as
                    // 0.870000.
                    String confString = String.format("%,3f", match.conf);
                    // The first rectangle gets the red box and the label. The source page shows
                    // the patch with the score, and the target page shows the search region in red
                    // with the label and the match in blue.
                    sourceImagePanel.setHighlights(confString, sourcePatchRegion);
                    targetImagePanel.setHighlights(confString, targetPatchRegion, matchRectangle);
                    // This uses the match offset scaled by the patch panel's scale, because the
                    // patch panel shows the cropped Mat itself rather than the full page.
                    float patchScale = targetPatchImagePanel.scale;
                    // With margin 0 and scale 0.417, a match at x 60 in the crop is drawn at 60 *
                    // 0.417 = 25.02, truncated to 25. The box size is the source patch's Mat size
                    // times the same scale.
                    targetPatchImagePanel.setHighlights(confString, new Rectangle(targetPatchImagePanel.margin + (int) (match.toRect().x * patchScale),
                                                                                  targetPatchImagePanel.margin + (int) (match.toRect().y * patchScale),
                                                                                  (int) (sourcePatchMat.cols() * patchScale), (int) (sourcePatchMat.rows() * patchScale)));

                } catch (Exception e) {
                    // Failures in cropping or matching are only printed, so the listener still
                    // runs on the next move.
                    e.printStackTrace();
                } finally {
                    guard.free();
                }
            }
        };
        leftImage.addMouseMotionListener(mouseListener);
        rightImage.addMouseMotionListener(mouseListener);
    }

    // Paints an image scaled by scale at offset margin, with labelled outline rectangles on top.
    // Its preferred size follows the scaled image, so layouts size the patch previews to their
    // crops.
    static class ImagePanel extends JComponent {
        BufferedImage image;
        /**
         * One scale serves painting, the preferred size and the listener's patch-highlight math.
         * At 0.417 a 2480 by 3508 image becomes 1034 by 1462.
         */
        float scale = 0.417f;
        int margin = 0;

        /**
         * Colours are chosen by position: red, blue, green, then repeating. Only the first
         * rectangle gets the label.
         */
        Rectangle[] highlights;
        String label = "";

        ImagePanel() {
            setDoubleBuffered(true);
        }

        /**
         * Replaces rather than adds, so each call shows only the rectangles passed in.
         */
        void setHighlights(String label, Rectangle... highlights) {
            this.highlights = highlights;
            this.label = label;
            this.repaint();
        }

        /**
         * revalidate is needed as well as repaint because the preferred size depends on the image.
         * Passing null clears the preview and shrinks its preferred size to 0 by 0.
         */
        void setImage(BufferedImage image) {
            this.image = image;
            this.repaint();
            this.revalidate();
        }

        @Override
        public void paint(Graphics g) {

            // The whole area is filled with light gray before the image is drawn, so any part not
            // covered by the scaled image stays gray.
            Graphics2D g2d = (Graphics2D)g;
            Dimension size = getSize();

            // background for rest of form
            g2d.setColor(Color.lightGray);
            g2d.fillRect(0, 0, size.width, size.height);

            // anti-aliased scaling
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2d.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_DISABLE);

            if (image != null) {
                int scaledWidth = (int)(image.getWidth() * scale);
                int scaledHeight = (int)(image.getHeight() * scale);
                g2d.drawImage(image, margin, margin, scaledWidth, scaledHeight, null);
            }

            // The font is 5 points larger than the Graphics object's current font, which makes the
            // score label easier to read over the page.
            g2d.setFont(g2d.getFont().deriveFont(5f + g2d.getFont().getSize()));
            if (highlights != null) {
                Color[] highlightColors = {Color.red, Color.blue, Color.green};
                g2d.setStroke(new BasicStroke(2f));
                for (int i = 0; i < highlights.length; i++) {
                    Rectangle tooltipRegion = highlights[i];
                    g2d.setColor(highlightColors[i % highlightColors.length]);
                    g2d.drawRect(tooltipRegion.x, tooltipRegion.y, tooltipRegion.width, tooltipRegion.height);
                    if (i == 0) {
                        Rectangle stringBounds = g2d.getFontMetrics().getStringBounds(label, g2d).getBounds();
                        g2d.setColor(Color.red);
                        // The red background rises by the text height from 5 pixels above the
                        // rectangle, and the white text's baseline sits 5 pixels above the
                        // rectangle's top edge.
                        g2d.fillRect(tooltipRegion.x, tooltipRegion.y - stringBounds.height - 5,
                                     stringBounds.width, stringBounds.height);
                        g2d.setColor(Color.white);
                        g2d.drawString(label, tooltipRegion.x, tooltipRegion.y - 5);
                    }
                }
            }
        }

        @Override
        public Dimension getPreferredSize() {
            if (image != null) {
                // The margin is added on both sides of each dimension.
                return new Dimension((int)(image.getWidth() * scale) + 2 * margin, (int)(image.getHeight() * scale) + 2 * margin);
            } else {
                return new Dimension(0, 0);
            }
        }
    }

    // CHECKSTYLE:OFF
    private void initComponents() {
        splitPane = new JSplitPane();
        leftPanel = new JPanel();
        leftControlPanel = new JPanel();
        leftLoadButton = new JButton();
        rightPanel = new JPanel();
        rightControlPanel = new JPanel();
        rightLoadButton = new JButton();

        //======== this ========
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        var contentPane = getContentPane();

        //======== splitPane ========
        {
            // A resize weight of 0.5 shares extra space evenly between the pages when the window
            // is resized.
            splitPane.setDividerLocation(250);
            splitPane.setResizeWeight(0.5);

            //======== leftPanel ========
            {
                leftPanel.setLayout(new BorderLayout());

                //======== leftControlPanel ========
                {
                    leftControlPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

                    //---- leftLoadButton ----
                    leftLoadButton.setText("Load...");
                    leftLoadButton.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            loadLeft(e);
                        }
                    });
                    leftControlPanel.add(leftLoadButton);
                }
                leftPanel.add(leftControlPanel, BorderLayout.PAGE_END);
            }
            splitPane.setLeftComponent(leftPanel);

            //======== rightPanel ========
            {
                rightPanel.setLayout(new BorderLayout());

                //======== rightControlPanel ========
                {
                    rightControlPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

                    //---- rightLoadButton ----
                    rightLoadButton.setText("Load...");
                    rightLoadButton.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            loadRight(e);
                        }
                    });
                    rightControlPanel.add(rightLoadButton);
                }
                rightPanel.add(rightControlPanel, BorderLayout.PAGE_END);
            }
            splitPane.setRightComponent(rightPanel);
        }

        // The split pane fills the content pane in both directions with zero gaps.
        var contentPaneLayout = new GroupLayout(contentPane);
        contentPane.setLayout(contentPaneLayout);
        contentPaneLayout.setHorizontalGroup(
            contentPaneLayout.createParallelGroup()
                .addGroup(contentPaneLayout.createSequentialGroup()
                    .addComponent(splitPane)
                    .addGap(0, 0, 0))
        );
        contentPaneLayout.setVerticalGroup(
            contentPaneLayout.createParallelGroup()
                .addGroup(contentPaneLayout.createSequentialGroup()
                    .addComponent(splitPane)
                    .addGap(0, 0, 0))
        );
        // pack sizes the frame to preferred sizes, and the constructor then sets a fixed size.
        pack();
    }

    // A cancelled dialog yields null, and then nothing changes. The preview is cleared because it
    // was cut from the old page, and highlights stay until the next mouse move.
    private void loadLeft(ActionEvent e) {
        Mat selectedMat = chooseMat();
        if (selectedMat != null) {
            leftMat = selectedMat;
            leftImage.setImage(toBufferedImage(leftMat));
            leftPatch.setImage(null);
        }
    }

    // Mirrors loadLeft for the right page.
    private void loadRight(ActionEvent e) {
        Mat selectedMat = chooseMat();
        if (selectedMat != null) {
            rightMat = selectedMat;
            rightImage.setImage(toBufferedImage(rightMat));
            rightPatch.setImage(null);
        }
    }

    // Keeps the folder of the last chosen file between runs in a properties file in the system
    // temp directory, under the key last.dir.
    private Mat chooseMat() {
        // File-based caching of last-used directory
        File tempDir = new File(System.getProperty("java.io.tmpdir"));
        File settingsFile = new File(tempDir, "anchormatchingviewer.properties");
        Properties props = new Properties();
        File dir = null;
        // Any failure while reading leaves dir null, including a missing or empty entry or a
        // folder that no longer exists, so the chooser opens at its default folder.
        try {
            if (settingsFile.exists()) {
                try (FileInputStream is = new FileInputStream(settingsFile)) {
                    props.load(is);
                    String dirString = props.getProperty("last.dir");
                    dir = (dirString == null || dirString.length() <= 0) ? null : new File(dirString);
                    if (!dir.exists()) dir = null;
                }
            }
        } catch (Exception e) {
        }

        JFileChooser fc = new JFileChooser();
        if (dir != null) fc.setCurrentDirectory(dir);

        Mat result = null;

        if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            File f = fc.getSelectedFile();
            // The setting is written only after a file is approved. The old file is deleted first
            // and write errors are ignored, so loading still goes ahead.
            props.setProperty("last.dir", f.getParentFile().getAbsolutePath());
            settingsFile.delete();
            try (OutputStream os = new FileOutputStream(settingsFile)) {
                props.store(os, "");
            } catch (Exception e) {
            }
            // The file is read as grayscale, like the default pages.
            result = Imgcodecs.imread(f.getAbsolutePath(), Imgcodecs.IMREAD_GRAYSCALE);
        }
        return result;
    }

    public static void main(String[] args) throws Exception {

        // Runs before the event thread builds the window, so it comes before the first Imgcodecs
        // call.
        ImageUtils_OpenCV.init();

        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

        // The window is built and shown on the Swing event thread.
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                try {
                    // Exceptions from the constructor are printed and the process exits, since
                    // the window is then never shown.
                    new AnchorMatchingViewer().setVisible(true);
                } catch (Exception e) {
                    e.printStackTrace();
                    System.exit(1);
                }
            }
        });
    }

    private JSplitPane splitPane;
    private JPanel leftPanel;
    private JPanel leftControlPanel;
    private JButton leftLoadButton;
    private JPanel rightPanel;
    private JPanel rightControlPanel;
    private JButton rightLoadButton;
    // CHECKSTYLE:ON
}
