package scanclient.mobile;

import com.sun.security.auth.NTDomainPrincipal;
import com.sun.security.auth.NTUserPrincipal;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.LinearGradientPaint;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Point2D;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;
import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

import scanclient.AppConfig;
import scanclient.gui.ActivityIndicator;
import scanclient.gui.theme.ThemeManager;
import scanclient.gui.utils.CurvesPanel;
import scanclient.gui.utils.CustomViewport;
import scanclient.gui.utils.painters.MattePainter;
import scanclient.util.ColorUtils;
import scanclient.util.GUtil;

import daltetec.gui.components.BasePanel;
import daltetec.gui.components.DialogEx;
import daltetec.gui.components.ITComboBox;

public class MobileCaptureDialog extends DialogEx implements IClientListener {
    private static Logger logger;
    private static final String[] messages;

    // Decodes the string table in two parts, each made of length-prefixed chunks
    static {
        String[] decoded = new String[69];
        int arrayOffset = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0006';
        int offset = -1;
        int startPos = 65;
        boolean lastPart = false;
        for (;;) {
            offset++;
            char[] dataChars = data.substring(offset, offset + chunkLength).toCharArray();
            for (int i = 0; i < dataChars.length; i++)
                dataChars[i] ^= startPos ^ (switch (i % 7) { case 0 -> 0xE3; case 1 -> 2; case 2 -> 0x9D; case 3 -> 0x6F; case 4 -> 0x5D; case 5 -> 0x1F; default -> 0x34; });
            decoded[arrayOffset++] = new String(dataChars).intern();
            if ((offset += chunkLength) < dataLength) {
                chunkLength = data.charAt(offset);
                continue;
            }
            if (lastPart)
                break;
            data = "";
            dataLength = "".length();
            chunkLength = '\u0002';
            offset = -1;
            startPos = 70;
            lastPart = true;
        }
        messages = decoded;
        logger = Logger.getLogger(messages[17]);
    }

    // Classes accepted when reading a pairing record from the profile's custom data
    private static final ObjectInputFilter PAIRING_RECORD_FILTER =
            ObjectInputFilter.Config.createFilter(MobilePairingRecord.class.getPackageName() + ".*;java.lang.*;java.util.*;!*");

    private int m_numberOfPagesToAcquire;
    private MobileScannerPageProducer m_pageProducer;
    private MobilePairingRecord m_pairingRecord;
    private DefaultComboBoxModel m_frameSizesModel;
    private MobileScannerClient m_client;
    private ServiceFinder m_serviceFinder;
    boolean serviceDiscoveryCancelled;

    private ImageView m_previewer;
    private JScrollPane m_previewScroller;
    private DefaultComboBoxModel networkInterfacesModel;

    /**
     * Creates new form
     */
    public MobileCaptureDialog(Window parent, MobileScannerPageProducer pageProducer, int numberOfPagesToAcquire) throws IOException {
        super(parent, true);

        m_pageProducer = pageProducer;
        m_numberOfPagesToAcquire = numberOfPagesToAcquire;

        // Build the dialog components
        initComponents();
    
        // Translate the dialog texts
        translate();

        // Hide the torch controls
        torchCaption.setVisible(false);
        cmdTorchAuto.setVisible(false);
        cmdTorchOff.setVisible(false);
        cmdTorchOn.setVisible(false);

        // Set the caption background
        LinearGradientPaint captionBackground = new LinearGradientPaint(new Point2D.Double(0,0),
                                                                        new Point2D.Double(0,1),
                                                                        new float[] { 0.0f, 0.4f, 1.0f },
                                                                        new Color[] { Color.WHITE,
                                                                                      Color.WHITE,
                                                                                      ColorUtils.setLuma(ThemeManager.getInstance().
                                                                                                                getCurrentTheme().
                                                                                                                    getBaseColor(),
                                                                                                         190) });
        MattePainter mp = new MattePainter(captionBackground);
        mp.setPaintStretched(true);
        mp.setCacheable(true);
        ((BasePanel) captureHeader).setBackgroundPainter(mp);
        ((CurvesPanel) captureHeader).setFixedCurves(true);

        // The custom data for this scanning utility is a serialized pairing record. If so, load it up
        byte[] customData = m_pageProducer.getScanProfile().getCustomData();
        if (customData != null) {
            try {
                ByteArrayInputStream bais = new ByteArrayInputStream(customData);
                ObjectInputStream ois = new ObjectInputStream(bais);
                ois.setObjectInputFilter(PAIRING_RECORD_FILTER);
                m_pairingRecord = (MobilePairingRecord) ois.readObject();

                // Pairing is not offered for profiles with a stored pairing record
                cmdPair.setVisible(false);
            }
            catch (Exception e) {
                logger.warn(messages[40], e);
            }
        }
        else {
            // Fetch the pairing record from the local cache. This may or may not be available
            m_pairingRecord = MobilePairingsManager.instance().getRecordForProfile(m_pageProducer.getScanProfile().getName());
        }

        // Update the client device caption
        updateDeviceName();

        // Disable all of the control elements
        setControlState(false);

        // Enable the connect button where possible
        setConnectState(true);

        //
        // Add listener to window
        //
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                doClose();
            }
        });
    }

    //
    // UI helper methods
    //

    private void setConnectionStatusMessage(final String msg) {
        SwingUtilities.invokeLater(new Runnable() {
           public void run() {
                connectionStatusLabel.setText(msg);
           }
        });
    }

    private void setControlState(boolean state) {
        sizeCaption.setEnabled(state);
        previewFrameSizes.setEnabled(state);
        previewQualityCaption.setEnabled(state);
        previewQuality.setEnabled(state);
        flashCaption.setEnabled(state);
        flashOn.setEnabled(state);
        flashOff.setEnabled(state);
        flashAuto.setEnabled(state);
        torchCaption.setEnabled(state);
        orientationCaption.setEnabled(state);
        scan.setEnabled(state);
        rotateLeft.setEnabled(state);
        rotateRight.setEnabled(state);
    }

    //
    // Public methods
    //

    /**
     * Trigger a scan on the connected client device
     */
    public void scan() {
        m_client.scan();
    }

    /**
     * Set the preview frame size for the connected client device
     */
    public void setFrameSize(String size) {
        m_client.setFrameSize(size);
    }

    /**
     * Set the preview JPEG quality for the connected client device
     */
    public void setJPEGQuality(float value) {
        m_client.setJPEGQuality(value);
    }

    /**
     * Set the torch mode for the connected client device.
     */
    public void setTorchMode(String mode) {
        if (m_client != null)
            m_client.setTorchMode(mode);
    }

    //
    // Implementation
    //
    private void doClose() {
        if (m_client != null)
            m_client.close();

        if (m_serviceFinder != null)
            m_serviceFinder.cancel();

        setVisible(false);
        dispose();
    }

    private void connectUsingPairingRecord() {
        // Start the activity indicator
        activityIndicator.start();
        activityIndicator.setVisible(true);

        m_serviceFinder = new ServiceFinder(m_pairingRecord.getServiceID());
        serviceDiscoveryCancelled = false;

        new Thread(new Runnable() {
            private static final String[] messages;
            static {
                String[] decoded = new String[2];
                int arrayOffset = 0;
                String data = "";
                int dataLength = "".length();
                char chunkLength = '\u000f';
                int offset = -1;
                for (;;) {
                    offset++;
                    char[] dataChars = data.substring(offset, offset + chunkLength).toCharArray();
                    for (int i = 0; i < dataChars.length; i++)
                        dataChars[i] ^= 220 ^ (switch (i % 7) { case 0 -> 0xB4; case 1 -> 0x7A; case 2 -> 0xCE; case 3 -> 0x37; case 4 -> 0x4C; case 5 -> 0x40; default -> 0x36; });
                    decoded[arrayOffset++] = new String(dataChars).intern();
                    if ((offset += chunkLength) < dataLength) {
                        chunkLength = data.charAt(offset);
                        continue;
                    }
                    break;
                }
                messages = decoded;
            }
            public void run() {
                // Discover the client device using the pairing record
                ServiceInfo si = m_serviceFinder.find();

                // The ServiceFinder returns when either the service has been found, when it is cancelled
                // or after a timeout of 30 seconds. Check to see whether the service was discovered. If not, reset
                // the UI to show that a connection is now possible again.
                if (si == null) {
                    // Hide the activity indicator
                    activityIndicator.stop();
                    activityIndicator.setVisible(false);

                    // Display the failure message
                    setConnectionStatusMessage(getTransMsg(messages[1], new Object[0]));

                    // Enable the connect button again
                    connectButton.setEnabled(true);
                    return;
                }

                // If discovery was cancelled, ignore the service discovered
                if (serviceDiscoveryCancelled)
                    return;

                // Augment the service info
                AugmentedServiceInfo info = new AugmentedServiceInfo(si);

                // Connect to the client using the pairing record
                m_client = new MobileScannerClient();
                m_client.setMode(MobileClientMode.SCANNING);
                m_client.setClientID(m_pairingRecord.getClientID());
                m_client.setPairingSecret(m_pairingRecord.getPairingSecret());
                m_client.setImageView(getPreviewer());
                m_client.setServiceInfo(si);
                m_client.addClientListener(MobileCaptureDialog.this);
                setConnectionStatusMessage(getTransMsg(messages[0], new Object[0]));
                m_client.connect(info.getHostAddress(), info.getPort());
            }
        }).start();
    }

    private void doConnect() {
        setConnectState(false);

        // Connect using the stored pairing record, if any
        if (m_pairingRecord != null)
            connectUsingPairingRecord();
    }

    private void pairAndScan() {
        // Show dialog to pair with client
        MobilePairingDialog dialog = new MobilePairingDialog(this, true);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        String pairingToken = dialog.getToken();
        if (pairingToken == null) {
            connectButton.setEnabled(true);
            return;
        }

        // Start the activity indicator
        activityIndicator.start();
        activityIndicator.setVisible(true);

        m_serviceFinder = new ServiceFinder(pairingToken);
        serviceDiscoveryCancelled = false;

        new Thread(new Runnable() {
            private static final String[] messages;

            static {
                String[] decoded = new String[2];
                int arrayOffset = 0;
                String data = "";
                int dataLength = "".length();
                char chunkLength = '\u0011';
                int offset = -1;
                for (;;) {
                    offset++;
                    char[] dataChars = data.substring(offset, offset + chunkLength).toCharArray();
                    for (int i = 0; i < dataChars.length; i++)
                        dataChars[i] ^= 95 ^ (switch (i % 7) { case 0 -> 0x0A; case 1 -> 0x81; case 2 -> 0xD2; case 3 -> 0xFF; case 4 -> 0x5C; case 5 -> 0x22; default -> 0x85; });
                    decoded[arrayOffset++] = new String(dataChars).intern();
                    if ((offset += chunkLength) < dataLength) {
                        chunkLength = data.charAt(offset);
                        continue;
                    }
                    break;
                }
                messages = decoded;
            }
            public void run() {
                // Discover the client device using the pairing token
                ServiceInfo si = m_serviceFinder.find();

                // The ServiceFinder returns when either the service has been found, when it is cancelled
                // or after a timeout of 30 seconds. Check to see whether the service was discovered. If not, reset
                // the UI to show that a connection is now possible again.
                if (si == null) {
                    // Hide the activity indicator
                    activityIndicator.stop();
                    activityIndicator.setVisible(false);

                    // Display the failure message
                    setConnectionStatusMessage(getTransMsg(messages[0], new Object[0]));

                    // Enable the connect button again
                    connectButton.setEnabled(true);
                    return;
                }

                // If discovery was cancelled, ignore the service discovered
                if (serviceDiscoveryCancelled)
                    return;

                // Augment the service info
                AugmentedServiceInfo info = new AugmentedServiceInfo(si);

                // Connect to the client using the pairing token
                m_client = new MobileScannerClient();
                if (m_pairingRecord != null)
                    m_client.setClientID(m_pairingRecord.getClientID());
                else
                    m_client.setClientID(UUID.randomUUID().toString());
                m_client.setMode(MobileClientMode.EPHEMERAL_SCANNING);
                m_client.setPairingCode(pairingToken);
                m_client.setImageView(getPreviewer());
                m_client.setServiceInfo(si);
                m_client.addClientListener(MobileCaptureDialog.this);
                setConnectionStatusMessage(getTransMsg(messages[1], new Object[0]));
                m_client.connect(info.getHostAddress(), info.getPort());
            }
        }).start();
    }

    private DefaultComboBoxModel getFrameSizesModel() {
        if (m_frameSizesModel != null)
            return m_frameSizesModel;

        m_frameSizesModel = new DefaultComboBoxModel();
        m_frameSizesModel.addElement(messages[54]);
        m_frameSizesModel.addElement(messages[30]);
        m_frameSizesModel.addElement(messages[53]);
        m_frameSizesModel.addElement(messages[62]);
        return m_frameSizesModel;
    }

    private ImageView getPreviewer() {
        if (m_previewer != null)
            return m_previewer;

        m_previewer = new ImageView();
        m_previewer.setHorizontalAlignment(SwingConstants.CENTER);
        m_previewer.setVerticalAlignment(SwingConstants.CENTER);

        return m_previewer;
    }

    private JScrollPane getPreviewScroller() {
        if (m_previewScroller != null)
            return m_previewScroller;

        m_previewScroller = new JScrollPane();
        m_previewScroller.setPreferredSize(new Dimension(480, 640));
        CustomViewport viewport = new CustomViewport();
        m_previewScroller.setViewport(viewport);
        m_previewScroller.setViewportView(getPreviewer());
        return m_previewScroller;
    }

    private DefaultComboBoxModel getNetworkInterfacesModel() {
        if (networkInterfacesModel != null)
            return networkInterfacesModel;

        Vector interfaces = new Vector();
        try {
            Enumeration network = NetworkInterface.getNetworkInterfaces();
            while (network.hasMoreElements())
                interfaces.add(network.nextElement());
        } catch (SocketException e) {
            java.util.logging.Logger.getLogger(MobileCaptureDialog.class.getName()).log(Level.SEVERE, null, e);
        }
        networkInterfacesModel = new DefaultComboBoxModel(interfaces);
        return networkInterfacesModel;
    }

    //
    // Client listener methods
    //
    public void clientConnected(MobileScannerClient client) {
        // Save a new pairing record for ephemeral profiles without one
        if (isEphemeralScanningProfile() && m_pairingRecord == null) {
            final String deviceName = m_client.getDeviceName();
            setConnectionStatusMessage(deviceName);
            
            // Save the pairing record
            MobilePairingRecord record = new MobilePairingRecord(m_client.getClientID(), m_client.getServiceID(), m_client.getPairingSecret());
            record.setDeviceName(deviceName);
            m_pairingRecord = record;
            MobilePairingsManager.instance().addRecordForProfile(m_pageProducer.getScanProfile().getName(), m_pairingRecord);
        }

        // Attempt to log the user in. If this is a Windows user, send the user and domain names to the client
        try {
            LoginContext ctx = new LoginContext(messages[1]);
            ctx.login();
            Subject subject = ctx.getSubject();
            Set g = subject.getPrincipals(NTUserPrincipal.class);
            NTUserPrincipal up = (NTUserPrincipal) g.iterator().next();
            String userName = up.getName();

            g = subject.getPrincipals(NTDomainPrincipal.class);
            NTDomainPrincipal dm = (NTDomainPrincipal) g.iterator().next();
            String domain = dm.getName();

            m_client.info(userName, domain);
        }
        catch (LoginException e) {
            logger.warn(messages[37]);
            m_client.info(AppConfig.getUser().getUserName(), messages[7]);
        }

        // Activate the controls
        setControlState(true);
        SwingUtilities.invokeLater(new Runnable() {
            private static final String message;
            static {
                char[] dataChars = "".toCharArray();
                for (int i = 0; i < dataChars.length; i++)
                    dataChars[i] ^= 123 ^ (switch (i % 7) { case 0 -> 0x9E; case 1 -> 0x4E; case 2 -> 0x9A; case 3 -> 0x1D; case 4 -> 0x26; case 5 -> 0xAF; default -> 0x17; });
                message = new String(dataChars).intern();
            }
           public void run() {
                activityIndicator.stop();
                activityIndicator.setVisible(false);
                setConnectionStatusMessage(getTransMsg(message, new Object[0]));
           }
        });
    }

    @Override
    public void clientStateChanged(MobileScannerClient client, SessionState oldState, SessionState newState) {
        logger.debug(messages[61] + oldState + messages[6] + newState);
        switch (newState) {
            case CONNECTION_TERMINATED:
                clientDisconnected(client);
                break;

            case SCANNING_SESSION_ESTABLISHED:
                clientConnected(client);
                break;
        }
    }

    private boolean isEphemeralScanningProfile() {
        return m_pageProducer.getScanProfile().getCustomData() == null;
    }

    public void clientDisconnected(MobileScannerClient client) {
        if (m_client == client) {
            m_client = null;
            updateDeviceName();
            setConnectState(true);
            setControlState(false);
        }
    }

    @Override
    public void imageScanned(MobileScannerClient client, byte[] bytes) {
        m_pageProducer.imageScanned(bytes);
    }

    private void updateDeviceName() {
        String deviceName = getTransMsg(messages[56], new Object[0]);

        if (!isEphemeralScanningProfile()) {
            deviceName = m_pageProducer.getScanProfile().getName();
        }
        else if (m_pairingRecord != null) {
            deviceName = m_pairingRecord.getDeviceName();
        }

        setConnectionStatusMessage(deviceName);
    }

    private void setConnectState(boolean state) {
        // For ephemeral profiles, only offer a "connect" option if a pairing record
        // has been saved locally
        boolean showConnectButton = true;

        if (isEphemeralScanningProfile())
            showConnectButton = m_pairingRecord != null;

        connectButton.setEnabled(state && showConnectButton);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        group = new ButtonGroup();
        torchGroup = new ButtonGroup();
        printControls = new JPanel();
        captureHeader = new CurvesPanel();
        close = new JButton();
        dialogTitle = new JLabel();
        totalCaption = new JLabel();
        totalPageCount = new JLabel();
        controlsHost = new JPanel();
        previewControls = new JPanel();
        orientationCaption = new JLabel();
        flashCaption = new JLabel();
        jSeparator3 = new JSeparator();
        jSeparator5 = new JSeparator();
        jSeparator4 = new JSeparator();
        jSeparator6 = new JSeparator();
        scan = new JButton();
        sizeCaption = new JLabel();
        previewFrameSizes = new ITComboBox();
        devicesCaption = new JLabel();
        flashOn = new JRadioButton();
        flashOff = new JRadioButton();
        flashAuto = new JRadioButton();
        previewQualityCaption = new JLabel();
        previewQuality = new JSlider();
        jSeparator7 = new JSeparator();
        rotateLeft = new JButton();
        rotateRight = new JButton();
        torchCaption = new JLabel();
        connectButton = new JButton();
        connectionStatusLabel = new JLabel();
        activityIndicator = new ActivityIndicator();
        cmdPair = new JButton();
        cmdTorchOn = new JRadioButton();
        cmdTorchOff = new JRadioButton();
        cmdTorchAuto = new JRadioButton();
        previewHost = new JPanel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(messages[9]);
        getContentPane().setLayout(new GridBagLayout());

        printControls.setBackground(new Color(255, 255, 255));
        printControls.setName(messages[25]); // NOI18N

        captureHeader.setBackground(new Color(255, 255, 255));
        captureHeader.setName(messages[24]); // NOI18N

        close.setText(messages[57]);
        close.setName(messages[16]); // NOI18N
        close.setOpaque(false);
        close.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                closeActionPerformed(evt);
            }
        });

        dialogTitle.setFont(dialogTitle.getFont().deriveFont(dialogTitle.getFont().getSize()+22f));
        dialogTitle.setText(messages[9]);
        dialogTitle.setBorder(BorderFactory.createEmptyBorder(1, 8, 1, 1));
        dialogTitle.setName(messages[28]); // NOI18N

        totalCaption.setFont(totalCaption.getFont().deriveFont(totalCaption.getFont().getSize()+2f));
        totalCaption.setText(messages[0]);
        totalCaption.setBorder(BorderFactory.createEmptyBorder(1, 8, 1, 1));
        totalCaption.setName(messages[29]); // NOI18N

        totalPageCount.setFont(totalPageCount.getFont().deriveFont(totalPageCount.getFont().getStyle() | Font.BOLD, totalPageCount.getFont().getSize()+2));
        totalPageCount.setText(" ");
        totalPageCount.setName(messages[59]); // NOI18N

        GroupLayout captureHeaderLayout = new GroupLayout(captureHeader);
        captureHeader.setLayout(captureHeaderLayout);
        captureHeaderLayout.setHorizontalGroup(
            captureHeaderLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(captureHeaderLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(captureHeaderLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(dialogTitle, GroupLayout.DEFAULT_SIZE, 267, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.TRAILING, captureHeaderLayout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(close))
                    .addGroup(captureHeaderLayout.createSequentialGroup()
                        .addComponent(totalCaption)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(totalPageCount, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .addContainerGap())
        );
        captureHeaderLayout.setVerticalGroup(
            captureHeaderLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, captureHeaderLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(dialogTitle, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addGroup(captureHeaderLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(totalCaption)
                    .addComponent(totalPageCount))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 25, Short.MAX_VALUE)
                .addComponent(close)
                .addContainerGap())
        );
        ((GroupLayout) captureHeader.getLayout()).setHonorsVisibility(false);

        controlsHost.setName(messages[27]); // NOI18N
        controlsHost.setLayout(new BorderLayout());

        previewControls.setBackground(new Color(255, 255, 255));
        previewControls.setName(messages[43]); // NOI18N

        orientationCaption.setText(messages[63]);
        orientationCaption.setName(messages[35]); // NOI18N

        flashCaption.setText(messages[31]);
        flashCaption.setName(messages[47]); // NOI18N

        jSeparator3.setName(messages[49]); // NOI18N

        jSeparator5.setName(messages[42]); // NOI18N

        jSeparator4.setName(messages[12]); // NOI18N

        jSeparator6.setName(messages[68]); // NOI18N

        scan.setFont(scan.getFont().deriveFont(scan.getFont().getStyle() | Font.BOLD, scan.getFont().getSize()+1));
        scan.setText(messages[26]);
        scan.setName(messages[4]); // NOI18N
        scan.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                scanActionPerformed(evt);
            }
        });

        sizeCaption.setText(messages[36]);
        sizeCaption.setName(messages[19]); // NOI18N

        previewFrameSizes.setModel(getFrameSizesModel());
        previewFrameSizes.setName(messages[50]); // NOI18N
        previewFrameSizes.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                previewFrameSizeChanged(evt);
            }
        });

        devicesCaption.setText(messages[58]);
        devicesCaption.setName(messages[55]); // NOI18N

        flashOn.setBackground(new Color(255, 255, 255));
        group.add(flashOn);
        flashOn.setText(messages[67]);
        flashOn.setName(messages[46]); // NOI18N
        flashOn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                flashOnActionPerformed(evt);
            }
        });

        flashOff.setBackground(new Color(255, 255, 255));
        group.add(flashOff);
        flashOff.setText(messages[39]);
        flashOff.setName(messages[32]); // NOI18N
        flashOff.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                flashOffActionPerformed(evt);
            }
        });

        flashAuto.setBackground(new Color(255, 255, 255));
        group.add(flashAuto);
        flashAuto.setText(messages[14]);
        flashAuto.setName(messages[3]); // NOI18N
        flashAuto.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                flashAutoActionPerformed(evt);
            }
        });

        previewQualityCaption.setText(messages[18]);
        previewQualityCaption.setName(messages[34]); // NOI18N

        previewQuality.setBackground(new Color(255, 255, 255));
        previewQuality.setName(messages[52]); // NOI18N
        previewQuality.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                previewQualityChanged(evt);
            }
        });

        jSeparator7.setName(messages[21]); // NOI18N

        rotateLeft.setIcon(new ImageIcon(getClass().getResource(messages[38])));
        rotateLeft.setName(messages[64]); // NOI18N
        rotateLeft.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                rotateLeftActionPerformed(evt);
            }
        });

        rotateRight.setIcon(new ImageIcon(getClass().getResource(messages[23])));
        rotateRight.setName(messages[66]); // NOI18N
        rotateRight.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                rotateRightActionPerformed(evt);
            }
        });

        torchCaption.setText(messages[8]);
        torchCaption.setName(messages[44]); // NOI18N

        connectButton.setText(messages[60]);
        connectButton.setName(messages[13]); // NOI18N
        connectButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                connectActionPerformed(evt);
            }
        });

        connectionStatusLabel.setText(messages[11]);
        connectionStatusLabel.setName(messages[65]); // NOI18N

        activityIndicator.setName(messages[51]); // NOI18N

        GroupLayout activityIndicatorLayout = new GroupLayout(activityIndicator);
        activityIndicator.setLayout(activityIndicatorLayout);
        activityIndicatorLayout.setHorizontalGroup(
            activityIndicatorLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 34, Short.MAX_VALUE)
        );
        activityIndicatorLayout.setVerticalGroup(
            activityIndicatorLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 27, Short.MAX_VALUE)
        );

        cmdPair.setText(messages[41]);
        cmdPair.setName(messages[22]); // NOI18N
        cmdPair.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cmdPairActionPerformed(evt);
            }
        });

        cmdTorchOn.setBackground(new Color(255, 255, 255));
        torchGroup.add(cmdTorchOn);
        cmdTorchOn.setText(messages[67]);
        cmdTorchOn.setName(messages[45]); // NOI18N
        cmdTorchOn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cmdTorchOnActionPerformed(evt);
            }
        });

        cmdTorchOff.setBackground(new Color(255, 255, 255));
        torchGroup.add(cmdTorchOff);
        cmdTorchOff.setSelected(true);
        cmdTorchOff.setText(messages[39]);
        cmdTorchOff.setName(messages[10]); // NOI18N
        cmdTorchOff.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cmdTorchOffActionPerformed(evt);
            }
        });

        cmdTorchAuto.setBackground(new Color(255, 255, 255));
        torchGroup.add(cmdTorchAuto);
        cmdTorchAuto.setText(messages[14]);
        cmdTorchAuto.setName(messages[2]); // NOI18N
        cmdTorchAuto.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cmdTorchAutoActionPerformed(evt);
            }
        });

        GroupLayout previewControlsLayout = new GroupLayout(previewControls);
        previewControls.setLayout(previewControlsLayout);
        previewControlsLayout.setHorizontalGroup(
            previewControlsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jSeparator3, GroupLayout.Alignment.TRAILING)
            .addComponent(jSeparator4, GroupLayout.Alignment.TRAILING)
            .addComponent(jSeparator5)
            .addComponent(jSeparator6, GroupLayout.Alignment.TRAILING)
            .addComponent(jSeparator7)
            .addGroup(previewControlsLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(previewControlsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(previewControlsLayout.createSequentialGroup()
                        .addComponent(sizeCaption, GroupLayout.PREFERRED_SIZE, 46, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 39, Short.MAX_VALUE)
                        .addComponent(previewFrameSizes, GroupLayout.PREFERRED_SIZE, 174, GroupLayout.PREFERRED_SIZE))
                    .addGroup(previewControlsLayout.createSequentialGroup()
                        .addComponent(previewQualityCaption)
                        .addGap(18, 18, 18)
                        .addComponent(previewQuality, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
                    .addGroup(previewControlsLayout.createSequentialGroup()
                        .addComponent(orientationCaption)
                        .addGap(41, 41, 41)
                        .addComponent(rotateLeft)
                        .addGap(18, 18, 18)
                        .addComponent(rotateRight))
                    .addGroup(previewControlsLayout.createSequentialGroup()
                        .addGroup(previewControlsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(flashCaption)
                            .addComponent(torchCaption))
                        .addGap(20, 20, 20)
                        .addGroup(previewControlsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(previewControlsLayout.createSequentialGroup()
                                .addComponent(flashOn)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(flashOff)
                                .addGap(18, 18, 18)
                                .addComponent(flashAuto))
                            .addGroup(previewControlsLayout.createSequentialGroup()
                                .addComponent(cmdTorchOn)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(cmdTorchOff)
                                .addGap(18, 18, 18)
                                .addComponent(cmdTorchAuto))))
                    .addGroup(GroupLayout.Alignment.TRAILING, previewControlsLayout.createSequentialGroup()
                        .addComponent(devicesCaption)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(activityIndicator, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(connectionStatusLabel, GroupLayout.PREFERRED_SIZE, 115, GroupLayout.PREFERRED_SIZE))
                    .addGroup(GroupLayout.Alignment.TRAILING, previewControlsLayout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addGroup(previewControlsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(scan, GroupLayout.Alignment.TRAILING)
                            .addComponent(connectButton, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 154, GroupLayout.PREFERRED_SIZE)
                            .addComponent(cmdPair, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 154, GroupLayout.PREFERRED_SIZE))))
                .addContainerGap())
        );
        previewControlsLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {devicesCaption, flashCaption, orientationCaption, previewQualityCaption, sizeCaption});

        previewControlsLayout.setVerticalGroup(
            previewControlsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(previewControlsLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(previewControlsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(previewControlsLayout.createSequentialGroup()
                        .addGap(4, 4, 4)
                        .addGroup(previewControlsLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(activityIndicator, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(devicesCaption)))
                    .addComponent(connectionStatusLabel, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(connectButton)
                .addGap(25, 25, 25)
                .addComponent(cmdPair)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jSeparator4, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(previewControlsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(sizeCaption)
                    .addComponent(previewFrameSizes, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addComponent(jSeparator3, GroupLayout.PREFERRED_SIZE, 9, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(previewControlsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(previewQualityCaption)
                    .addComponent(previewQuality, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addComponent(jSeparator7, GroupLayout.PREFERRED_SIZE, 11, GroupLayout.PREFERRED_SIZE)
                .addGroup(previewControlsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(previewControlsLayout.createSequentialGroup()
                        .addGap(9, 9, 9)
                        .addGroup(previewControlsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(rotateLeft, GroupLayout.Alignment.TRAILING)
                            .addComponent(rotateRight, GroupLayout.Alignment.TRAILING)))
                    .addGroup(previewControlsLayout.createSequentialGroup()
                        .addGap(18, 18, 18)
                        .addComponent(orientationCaption)))
                .addGap(18, 18, 18)
                .addComponent(jSeparator5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addGroup(previewControlsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(flashCaption)
                    .addComponent(flashOn)
                    .addComponent(flashOff)
                    .addComponent(flashAuto))
                .addGap(15, 15, 15)
                .addGroup(previewControlsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(torchCaption)
                    .addComponent(cmdTorchOn)
                    .addComponent(cmdTorchOff)
                    .addComponent(cmdTorchAuto))
                .addGap(13, 13, 13)
                .addComponent(jSeparator6, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(scan)
                .addContainerGap())
        );
        previewControlsLayout.linkSize(SwingConstants.VERTICAL, new Component[] {activityIndicator, connectionStatusLabel, devicesCaption});
        controlsHost.add(previewControls, messages[48]); // NOI18N

        GroupLayout printControlsLayout = new GroupLayout(printControls);
        printControls.setLayout(printControlsLayout);
        printControlsLayout.setHorizontalGroup(
            printControlsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(captureHeader, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(printControlsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(controlsHost, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        printControlsLayout.setVerticalGroup(
            printControlsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(printControlsLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(captureHeader, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(482, Short.MAX_VALUE))
            .addGroup(printControlsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(printControlsLayout.createSequentialGroup()
                    .addGap(173, 173, 173)
                    .addComponent(controlsHost, GroupLayout.DEFAULT_SIZE, 476, Short.MAX_VALUE)))
        );

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.weighty = 1.0;
        getContentPane().add(printControls, gridBagConstraints);

        previewHost.setBackground(new Color(255, 255, 255));
        previewHost.setName(messages[15]); // NOI18N
        previewHost.setLayout(new BorderLayout());

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        getContentPane().add(previewHost, gridBagConstraints);
        previewHost.add(getPreviewScroller(), messages[48]);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void previewFrameSizeChanged(ItemEvent evt) {//GEN-FIRST:event_previewFrameSizeChanged
        if (evt.getStateChange() != ItemEvent.SELECTED)
            return;

        setFrameSize((String)evt.getItem());
    }//GEN-LAST:event_previewFrameSizeChanged

    private void previewQualityChanged(ChangeEvent evt) {//GEN-FIRST:event_previewQualityChanged
        setJPEGQuality(previewQuality.getValue() / 100.0f);
    }//GEN-LAST:event_previewQualityChanged

    private void scanActionPerformed(ActionEvent evt) {//GEN-FIRST:event_scanActionPerformed
        scan();
    }//GEN-LAST:event_scanActionPerformed

    private void rotateLeftActionPerformed(ActionEvent evt) {//GEN-FIRST:event_rotateLeftActionPerformed
        m_client.rotate(true);
    }//GEN-LAST:event_rotateLeftActionPerformed

    private void rotateRightActionPerformed(ActionEvent evt) {//GEN-FIRST:event_rotateRightActionPerformed
        m_client.rotate(false);
    }//GEN-LAST:event_rotateRightActionPerformed

    private void closeActionPerformed(ActionEvent evt) {//GEN-FIRST:event_closeActionPerformed
        doClose();
    }//GEN-LAST:event_closeActionPerformed

    private void flashOnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_flashOnActionPerformed
        m_client.setFlashMode(messages[20]);
    }//GEN-LAST:event_flashOnActionPerformed

    private void flashOffActionPerformed(ActionEvent evt) {//GEN-FIRST:event_flashOffActionPerformed
        m_client.setFlashMode(messages[33]);
    }//GEN-LAST:event_flashOffActionPerformed

    private void flashAutoActionPerformed(ActionEvent evt) {//GEN-FIRST:event_flashAutoActionPerformed
        m_client.setFlashMode(messages[5]);
    }//GEN-LAST:event_flashAutoActionPerformed

    private void connectActionPerformed(ActionEvent evt) {//GEN-FIRST:event_connectActionPerformed
        doConnect();        
    }//GEN-LAST:event_connectActionPerformed

    private void cmdPairActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cmdPairActionPerformed
        pairAndScan();
    }//GEN-LAST:event_cmdPairActionPerformed

    private void cmdTorchOnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cmdTorchOnActionPerformed
        setTorchMode(messages[20]);
    }//GEN-LAST:event_cmdTorchOnActionPerformed

    private void cmdTorchOffActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cmdTorchOffActionPerformed
        setTorchMode(messages[33]);
    }//GEN-LAST:event_cmdTorchOffActionPerformed

    private void cmdTorchAutoActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cmdTorchAutoActionPerformed
        setTorchMode(messages[5]);
    }//GEN-LAST:event_cmdTorchAutoActionPerformed

    private static InetAddress getLocalAddress() throws UnknownHostException, SocketException {
        NetworkInterface iface = GUtil.getNetworkInterface();
        Enumeration<InetAddress> addresses = iface.getInetAddresses();
        return addresses.nextElement();
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private ActivityIndicator activityIndicator;
    private JPanel captureHeader;
    private JButton close;
    private JButton cmdPair;
    private JRadioButton cmdTorchAuto;
    private JRadioButton cmdTorchOff;
    private JRadioButton cmdTorchOn;
    private JButton connectButton;
    private JLabel connectionStatusLabel;
    private JPanel controlsHost;
    private JLabel devicesCaption;
    private JLabel dialogTitle;
    private JRadioButton flashAuto;
    private JLabel flashCaption;
    private JRadioButton flashOff;
    private JRadioButton flashOn;
    private ButtonGroup group;
    private JSeparator jSeparator3;
    private JSeparator jSeparator4;
    private JSeparator jSeparator5;
    private JSeparator jSeparator6;
    private JSeparator jSeparator7;
    private JLabel orientationCaption;
    private JPanel previewControls;
    private ITComboBox previewFrameSizes;
    private JPanel previewHost;
    private JSlider previewQuality;
    private JLabel previewQualityCaption;
    private JPanel printControls;
    private JButton rotateLeft;
    private JButton rotateRight;
    private JButton scan;
    private JLabel sizeCaption;
    private JLabel torchCaption;
    private ButtonGroup torchGroup;
    private JLabel totalCaption;
    private JLabel totalPageCount;
    // End of variables declaration//GEN-END:variables

    public class ServiceFinder implements ServiceListener, Runnable {
        private static final String[] logMessages;

        // Decodes the string table in two parts, each made of length-prefixed chunks
        static {
            String[] decoded = new String[13];
            int arrayOffset = 0;
            String data = "";
            int dataLength = "".length();
            char chunkLength = '\u0019';
            int offset = -1;
            int startPos = 227;
            boolean lastPart = false;
            for (;;) {
                offset++;
                char[] dataChars = data.substring(offset, offset + chunkLength).toCharArray();
                for (int i = 0; i < dataChars.length; i++)
                    dataChars[i] ^= startPos ^ (switch (i % 7) { case 0 -> 0x82; case 1 -> 0x50; case 2 -> 0x11; case 3 -> 0x0B; case 4 -> 0xE3; case 5 -> 0xAB; default -> 0xF0; });
                decoded[arrayOffset++] = new String(dataChars).intern();
                if ((offset += chunkLength) < dataLength) {
                    chunkLength = data.charAt(offset);
                    continue;
                }
                if (lastPart)
                    break;
                data = "";
                dataLength = "".length();
                chunkLength = '\u0015';
                offset = -1;
                startPos = 199;
                lastPart = true;
            }
            logMessages = decoded;
        }

        private String SERVICE_TYPE;
        private JmDNS mDNS;
        private String token;
        private ServiceInfo resolvedService;
        private CountDownLatch lock;
        private boolean cancelling;

        public ServiceFinder(String token) {
            SERVICE_TYPE = logMessages[8];
            this.token = token;
        }

        public ServiceInfo find() {
            cancelling = false;
            lock = new CountDownLatch(1);

            setConnectionStatusMessage(getTransMsg(logMessages[10], new Object[0]));
            new Thread(this).start();

            try {
                lock.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException ex) {
                logger.debug(logMessages[0], ex);
            }

            close();
            return resolvedService;
        }

        public void cancel() {
            if (lock != null) {
                cancelling = true;
                lock.countDown();
            }
        }

        public void close() {
            // mDNS stays unset when it could not be created
            if (mDNS == null)
                return;

            mDNS.removeServiceListener(SERVICE_TYPE, this);

            try {
                mDNS.close();
            } catch (IOException ex) {
                logger.warn(logMessages[9], ex);
            }
        }
        
        public void serviceAdded(ServiceEvent event) {
            ServiceInfo info = event.getInfo();
            logger.debug(logMessages[7] + info);

            // Locate the service by name
            if (info.getName().equals(token)) {
                setConnectionStatusMessage(getTransMsg(logMessages[11], new Object[0]));
                logger.debug(logMessages[4]);
                event.getDNS().requestServiceInfo(SERVICE_TYPE, token);
            }
        }

        public void serviceRemoved(ServiceEvent event) {
            logger.debug(logMessages[6] + event.getInfo().getNiceTextString() + logMessages[2]);
        }

        public void serviceResolved(ServiceEvent event) {
            ServiceInfo resolved = event.getDNS().getServiceInfo(event.getInfo().getType(), event.getInfo().getName(), true);
            if (resolved.getName().equals(token)) {
                logger.debug(logMessages[1] + event.getInfo());
                resolvedService = resolved;
                lock.countDown();
            }
        }

        @Override
        public void run() {
            try {
                InetAddress address = getLocalAddress();
                if (address == null) {
                    logger.error(logMessages[3]);
                    return;
                }

                logger.info(logMessages[12] + address);
                mDNS = JmDNS.create(address);
                mDNS.addServiceListener(SERVICE_TYPE, ServiceFinder.this);

            } catch (UnknownHostException ex) {
                logger.warn(logMessages[5], ex);
            } catch (SocketException ex) {
                logger.warn(logMessages[5], ex);
            } catch (IOException ex) {
                logger.warn(logMessages[5], ex);
            }
        }

    }
}
