/*
 * Shows a thumbnail of the page being scanned and a status label, drawn over a curves background.
 * setPage reads the page thumbnail on a background java.util.Timer thread, then hands it to the
 * image panel through SwingUtilities.invokeLater. setScanProgress switches the status text, drops
 * the current image and page reference, and starts or stops a 50 ms Swing timer that repaints the
 * panel. The doAnimate flag decides whether that repaint timer starts and whether setPage repaints
 * on its own. Component names, translation keys and the label colour all come from resourceKeys,
 * filled by the static initializer.
 */
package scanclient.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.lang.ref.SoftReference;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

import scanclient.ScanClientApp;
import scanclient.gui.utils.CurvesPanel;
import scanclient.model.Page;

import daltetec.gui.GuiConfig;
import daltetec.gui.components.ImagePanel;

/**
 * Live view panel is used during scan operation to show image of page being scanned.
 * 
 */
public class ScanLiveViewPanel extends CurvesPanel {
    private static Logger logger = Logger.getLogger("");
    /**
     * Soft reference to the last page accepted by setPage; setScanProgress clears and drops it on
     * every state change.
     */
    private SoftReference<Page> pageRef;
    /**
     * One background thread shared by setupTimer and setPage; a java.util.Timer runs its tasks one
     * at a time in scheduling order, so thumbnail loads never overlap.
     */
    private Timer timer = new Timer();

    /**
     * Queues an immediate task that lowers the shared timer thread's priority by two, so thumbnail
     * loads later run on that thread at the reduced priority. If the lowered value falls below
     * Thread.MIN_PRIORITY, setPriority throws and the message is printed to stderr with
     * errorPrefix.
     */
    private void setupTimer() {
        timer.schedule(new TimerTask() {
            // Prefix for the stderr message, built once by the static block below.
            private static final String errorPrefix;

            static {
                // decode the obfuscated message prefix
                char[] chars = "".toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 220;
                            break;
                        case 1:
                            mask = 85;
                            break;
                        case 2:
                            mask = 243;
                            break;
                        case 3:
                            mask = 167;
                            break;
                        case 4:
                            mask = 79;
                            break;
                        case 5:
                            mask = 209;
                            break;
                        default:
                            mask = 120;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (144 ^ mask));
                }
                errorPrefix = new String(chars).intern();
            }

            @Override
            public void run() {
                try {
                    //lower the priority of the timer thread
                    Thread.currentThread().setPriority(Thread.currentThread().getPriority() - 2);
                } catch (Exception e) {
                    System.err.println(errorPrefix + e.getMessage());
                }
            }
        }, 0);
    }

    /**
     *  Create new livepanel visualizing scanning process
     */
    public ScanLiveViewPanel() {
        // initComponents has to run first, because imgPnl and lblStatus are null until it creates
        // them and the following lines configure them.
        initComponents();
        GuiConfig.translate(this, resourceKeys[2]);

        setFixedCurves(true);
        setMaxAlpha(150);

        imgPnl.setStyle(ImagePanel.Style.FIT_PAGE);
    }

    public void setPage(Page page)
    {
        // A page with no thumbnail at MAX_THUMB_SIZE is ignored, leaving the previous image and
        // page reference as they were.
        if (page.getThumbnail(page.MAX_THUMB_SIZE) == null) return;

        pageRef = new SoftReference<Page>(page);
        
        // The thumbnail is read on the timer thread so the caller is not blocked; the task
        // captures page directly rather than going through the soft reference.
        TimerTask timer_task = new TimerTask() {           

            @Override
            public void run() {
                BufferedImage thumb = null;
                try
                {
                    // A failure here is logged and leaves thumb null, which the next block treats
                    // as nothing to show.
                    thumb = page.getThumbnailFromCache(page.MAX_THUMB_SIZE);
                }
                catch(Exception e)
                {
                    logger.error("", e);                    
                }
                try {
                    if (thumb == null) return;
                    // thumb is assigned twice, so it cannot be captured by the inner class; this
                    // final copy can.
                    final BufferedImage shown = thumb;
                    // Swing components are only touched on the event dispatch thread.
                    SwingUtilities.invokeLater(new Runnable() {

                        @Override
                        public void run() {
                            imgPnl.setImage(shown);
                            // paintImmediately draws the new image right away instead of waiting
                            // for a queued repaint.
                            imgPnl.paintImmediately(0, 0, imgPnl.getWidth(), imgPnl.getHeight());

                            // While animation runs, its 50 ms timer already repaints the panel, so
                            // an extra repaint is needed only when animation is off.
                            if (!isDoAnimate()){
                                repaint();
                            }
                        }
                    });
                } catch (Exception ex) {
                    throw ex;
                }
            }
        };
        // purge only removes cancelled tasks; loads that are still pending run, in order, before
        // this one.
        timer.purge();
        timer.schedule(timer_task, 0);
    }

    private void startAnimation() {

        // Fires every 50 ms, about 20 frames per second, and each tick queues a repaint. Each call
        // puts a new timer into the animation field, and stopping goes through that field.
        animation = new javax.swing.Timer(50, new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        repaint();
                    }
                });
            }
        });
        animation.start();
    }

    /**
     * @param isScanning - true to indicate scanning in progress,
     *                     or false to indicate scan is complete
     */
    public void setScanProgress(boolean isScanning) {

        // While scanning the text comes from resourceKeys[1], when done from resourceKeys[6];
        // resourceKeys[2] is the same second argument the constructor passes to translate.
        lblStatus.setText(GuiConfig.getTransMsg(isScanning ? resourceKeys[1] : resourceKeys[6], resourceKeys[2], new Object[0]));
        // The image and page reference are dropped on both transitions, so a new scan starts blank
        // and the previous page can be reclaimed.
        imgPnl.setImage(null);

        if (pageRef != null) {
            pageRef.clear();
        }

        pageRef = null;

        if (isScanning) {
            // With animation disabled no timer starts, and setPage repaints after each image
            // instead.
            if (!isDoAnimate())
                return;

            startAnimation();
        } else {
            //stop animation
            if (animation != null) {
                // animation stays null until the first animated start, hence the null check.
                animation.stop();
            }
        }
    }

    /** This method is called from within the constructor to
     * initialize the panel.
     */
    private void initComponents() {
        imgPnl = new ImagePanel();
        lblStatus = new JLabel();
        imgPnl.setAlpha(0.7f);
        imgPnl.setAnimatedZooming(false);

        imgPnl.setName(resourceKeys[3]);
        imgPnl.setStyle(ImagePanel.Style.FIT_PAGE);

        // The image panel's own layout only sets a preferred size of 323 x 306, with a minimum of
        // 0 and no upper bound.
        GroupLayout imgPnlLayout = new GroupLayout(imgPnl);
        imgPnl.setLayout(imgPnlLayout);
        imgPnlLayout.setHorizontalGroup(
                imgPnlLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 323, Short.MAX_VALUE));
        imgPnlLayout.setVerticalGroup(
                imgPnlLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 306, Short.MAX_VALUE));

        // The label's text and colour come from the application's resource map for this class,
        // looked up by entries of resourceKeys.
        ResourceMap resourceMap = Application.getInstance(ScanClientApp.class).getContext().getResourceMap(ScanLiveViewPanel.class);
        lblStatus.setText(resourceMap.getString(resourceKeys[0], new Object[0])); // NOI18N
        lblStatus.setForeground(resourceMap.getColor(resourceKeys[5])); // NOI18N
        lblStatus.setName(resourceKeys[4]); // NOI18N

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // The image spans the full width. The label has 10 px on the left and 12 px on the right,
        // and a preferred width of 309.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(imgPnl, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup().addGap(10, 10, 10).addComponent(lblStatus, GroupLayout.DEFAULT_SIZE, 309, Short.MAX_VALUE).addGap(12, 12, 12)));
        // The label sits on top, 5 px above the image, and the image takes the remaining height.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup().addComponent(lblStatus).addGap(5, 5, 5).addComponent(imgPnl, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
    }

    /**
     * Off by default, so a new panel neither runs the animation timer nor relies on it for
     * repaints.
     */
    private boolean doAnimate = false;

    public boolean isDoAnimate() {
        return doAnimate;
    }

    public void setDoAnimate(boolean doAnimate) {
        this.doAnimate = doAnimate;
    }

    /**
     * Seven strings used by position throughout the class as resource names, translation keys and
     * the colour key.
     */
    private static final String[] resourceKeys;

    static {
        // decode the obfuscated string table, packed into two strings
        String[] table = new String[7];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int partLength = 14;
        int pos = -1;
        int key = 106;
        boolean secondPart = false;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + partLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 241;
                        break;
                    case 1:
                        mask = 71;
                        break;
                    case 2:
                        mask = 121;
                        break;
                    case 3:
                        mask = 50;
                        break;
                    case 4:
                        mask = 177;
                        break;
                    case 5:
                        mask = 189;
                        break;
                    default:
                        mask = 159;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            table[count++] = new String(chars).intern();
            // The character right after a segment gives the next segment's length. When the first
            // packed string runs out, the loop switches once to the second one and stops when that
            // one is used up as well.
            if ((pos += partLength) < packedLength) {
                partLength = packed.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            packed = "";
            packedLength = "".length();
            partLength = 20;
            pos = -1;
            key = 192;
            secondPart = true;
        }
        resourceKeys = table;
    }

    private javax.swing.Timer animation;
    private ImagePanel imgPnl;
    private JLabel lblStatus;
}
