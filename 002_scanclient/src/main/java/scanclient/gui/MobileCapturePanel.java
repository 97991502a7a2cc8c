package scanclient.gui;

import com.sun.security.auth.NTDomainPrincipal;
import com.sun.security.auth.NTUserPrincipal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;
import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import scanclient.AppConfig;
import scanclient.mobile.AugmentedServiceInfo;
import scanclient.mobile.IClientListener;
import scanclient.mobile.MobileClientMode;
import scanclient.mobile.MobilePairingDialog;
import scanclient.mobile.MobilePairingRecord;
import scanclient.mobile.MobileScannerClient;
import scanclient.mobile.SessionState;
import scanclient.model.ScanProfile;
import scanclient.util.GUtil;

/**
 * Panel to pair a scan profile with a mobile phone. This uses Bonjour (mDNS)
 * to discover a device and to connect to it.
 */
public class MobileCapturePanel extends ScanProfileConfigPnl implements
    IClientListener {

  private static Logger logger;

  // our base client
  private MobileScannerClient m_client;

  private ActivityIndicator activityIndicator;
  private JButton cmdPair;
  private JPanel jPanel1;
  private JLabel lblDeviceName;
  private JLabel lblScanner;

  // decoded strings used by this panel
  private final static String[] texts;

  static {
    String[] decoded = new String[20];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char partLength = '\t';
    int pos = -1;
    outer:
    while (true) {
      int seed = 67;
      pos++;
      String part = packed.substring(pos, pos + partLength);
      boolean secondBlock = false;
      while (true) {
        char[] chars = part.toCharArray();
        for (int k = 0; k < chars.length; k++) {
          int mask;
          switch (k % 7) {
            case 0:
              mask = 72;
              break;
            case 1:
              mask = 232;
              break;
            case 2:
              mask = 220;
              break;
            case 3:
              mask = 255;
              break;
            case 4:
              mask = 251;
              break;
            case 5:
              mask = 115;
              break;
            default:
              mask = 33;
              break;
          }
          chars[k] = (char) (chars[k] ^ (seed ^ mask));
        }
        decoded[count++] = new String(chars).intern();
        pos += partLength;
        if (pos < packedLength) {
          partLength = packed.charAt(pos);
          if (!secondBlock) {
            continue outer;
          }
        } else if (secondBlock) {
          break outer;
        } else {
          // switch to the second packed block
          packed = "";
          packedLength = "".length();
          partLength = '\u0007';
          pos = -1;
        }
        seed = 128;
        pos++;
        part = packed.substring(pos, pos + partLength);
        secondBlock = true;
      }
    }
    texts = decoded;
    logger = Logger.getLogger(texts[1]);
  }

  public MobileCapturePanel(ScanProfileEditorDialog parent) {
    super(parent);
  
    initComponents();

    translate();
    
    lblDeviceName.setText(getTransMsg(texts[7]));
  }

  /**
   * Not used.
   * @return true
   */
  @Override
  public boolean isInitialized() {
    return true;
  }

  /**
   * Not used.
   */
  @Override
  public void initialize() {
  }

  @Override
  public void setProfile(ScanProfile pro) {
    String scanner = getWorkingProfile().getScanner();
    if (scanner == null ||
        scanner.isEmpty()) {
      // clear 
      lblDeviceName.setText(getTransMsg(texts[14]));
    } else {
      lblDeviceName.setText(scanner);
    }
  }
  
  private void clearPairing() {
    // they asked to unpair
    getWorkingProfile().setCustomData(null);
    getWorkingProfile().setScanner(null);
    setConnectionStatusMessage(getTransMsg(texts[14]));
    cmdPair.setText(getTransMsg(texts[11]));
  }

  private void newPairing() {
        // get a token
        MobilePairingDialog dlg = new MobilePairingDialog(
                (java.awt.Window) getTopLevelAncestor(), true);
        dlg.setLocationRelativeTo((java.awt.Window) getTopLevelAncestor());
        dlg.setVisible(true);

        final String token = dlg.getToken();
        if (token == null) {
          return;
        }

        // make some obnoxious status
        activityIndicator.start();
        activityIndicator.setVisible(true);
        // we'll do this in a background thread. may take some time
        new Thread(new Runnable() {
          private static final String statusKey;

          static {
            char[] chars = "".toCharArray();
            for (int k = 0; k < chars.length; k++) {
              int mask;
              switch (k % 7) {
                case 0:
                  mask = 232;
                  break;
                case 1:
                  mask = 63;
                  break;
                case 2:
                  mask = 166;
                  break;
                case 3:
                  mask = 152;
                  break;
                case 4:
                  mask = 237;
                  break;
                case 5:
                  mask = 109;
                  break;
                default:
                  mask = 247;
                  break;
              }
              chars[k] = (char) (chars[k] ^ (94 ^ mask));
            }
            statusKey = new String(chars).intern();
          }

          @Override
          public void run() {
            // go get the service
            ServiceFinder finder = new ServiceFinder(token);
            ServiceInfo si = finder.find();

            if (si == null) {
              // fail, for now
              activityIndicator.stop();
              activityIndicator.setVisible(false);
              return;
            }

            // we found it.
            AugmentedServiceInfo asi = new AugmentedServiceInfo(si);

            // insert that token.
            m_client = new MobileScannerClient();
            m_client.setMode(MobileClientMode.PAIRING);
        
            // optional, but we set it anyway
            m_client.setClientID(UUID.randomUUID().toString());
        
            // the pairing code
            m_client.setPairingCode(token);
        
            // call the method below when something happens
            m_client.addClientListener(MobileCapturePanel.this);
        
            // connection will be done asynchronously

      setConnectionStatusMessage(MobileCapturePanel.this.getTransMsg(statusKey));

            m_client.connect(asi.getHostAddress(), asi.getPort());
            finder.close();
          }
        }).start();
  }
  /**
   * This method is called from within the constructor to initialize the form.
   * WARNING: Do NOT modify this code. The content of this method is always
   * regenerated by the Form Editor.
   */
  @SuppressWarnings("unchecked")
  // <editor-fold defaultstate="collapsed"
  // desc="Generated Code">//GEN-BEGIN:initComponents
  private void initComponents() {

        cmdPair = new javax.swing.JButton();
        lblScanner = new javax.swing.JLabel();
        jPanel1 = new javax.swing.JPanel();
        lblDeviceName = new javax.swing.JLabel();
        activityIndicator = new scanclient.gui.ActivityIndicator();

        cmdPair.setText(texts[9]);
        cmdPair.setActionCommand(texts[2]);
        cmdPair.setName(texts[18]); // NOI18N // NOI18N
        cmdPair.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdPairActionPerformed(evt);
            }
        });

        lblScanner.setText(texts[6]);
        lblScanner.setName(texts[19]); // NOI18N

        jPanel1.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        jPanel1.setName(texts[10]); // NOI18N

        lblDeviceName.setFont(lblDeviceName.getFont().deriveFont(lblDeviceName.getFont().getSize()+4f));
        lblDeviceName.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lblDeviceName.setText(texts[16]);
        lblDeviceName.setName(texts[8]); // NOI18N

        activityIndicator.setName(texts[12]); // NOI18N

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addComponent(activityIndicator, javax.swing.GroupLayout.PREFERRED_SIZE, 28, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(lblDeviceName, javax.swing.GroupLayout.DEFAULT_SIZE, 206, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(activityIndicator, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(lblDeviceName))
                .addGap(0, 0, 0))
        );

        jPanel1Layout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {activityIndicator, lblDeviceName});

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(lblScanner)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGap(5, 5, 5)
                .addComponent(cmdPair)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(cmdPair)
                        .addComponent(lblScanner)))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }// </editor-fold>//GEN-END:initComponents

  private void cmdPairActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_cmdPairActionPerformed
    // if the pairing data is set, then we'll clear it. otherwise, set it
    if (getWorkingProfile().getCustomData() != null) {
      clearPairing();
    } else {
      newPairing();
    }
  }// GEN-LAST:event_cmdPairActionPerformed

  private void pairingEstablished() {
    // they are both paired now.
    
    // stop the connection indicators
    activityIndicator.stop();
    activityIndicator.setVisible(false);
    
    // update the UI
    String deviceName = m_client.getDeviceName();
    setConnectionStatusMessage(deviceName);
    
    // this saves the client data into our profile
    MobilePairingRecord rec = new MobilePairingRecord(m_client.getClientID(),
        m_client.getServiceID(), m_client.getPairingSecret());

    // store that data as a serializable object.
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try {
      ObjectOutputStream objectOut = new ObjectOutputStream(out);
      objectOut.writeObject(rec);
      objectOut.flush();
      out.flush();
    
      byte[] customData = out.toByteArray();
      getWorkingProfile().setCustomData(customData);
      getWorkingProfile().setScanner(deviceName);
    
      // and we're done.
      cmdPair.setText(getTransMsg(texts[7]));
    } catch (IOException ex) {
      logger.warn(texts[3], ex);
    }
  }

  /**
   * Shows the message on the AWT thread.
   * 
   * @param msg the message
   */
  private void setConnectionStatusMessage(final String msg) {
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        lblDeviceName.setText(msg);
      }
    });
  }

  /**
   * This finds a specific service using its token.
   */
  public class ServiceFinder implements ServiceListener, Runnable {

    private String SERVICE_TYPE = ServiceFinder.finderTexts[2];

    private JmDNS mDNS;

    private String token;

    /** The service found for the token */
    private ServiceInfo resolvedService;

    private java.util.concurrent.CountDownLatch lock;

    // decoded strings used by the finder
    private static final String[] finderTexts;

    static {
      String[] decoded = new String[14];
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      char partLength = '\u0011';
      int pos = -1;
      outer:
      while (true) {
        int seed = 230;
        pos++;
        String part = packed.substring(pos, pos + partLength);
        boolean secondBlock = false;
        while (true) {
          char[] chars = part.toCharArray();
          for (int k = 0; k < chars.length; k++) {
            int mask;
            switch (k % 7) {
              case 0:
                mask = 171;
                break;
              case 1:
                mask = 241;
                break;
              case 2:
                mask = 53;
                break;
              case 3:
                mask = 196;
                break;
              case 4:
                mask = 25;
                break;
              case 5:
                mask = 239;
                break;
              default:
                mask = 96;
                break;
            }
            chars[k] = (char) (chars[k] ^ (seed ^ mask));
          }
          decoded[count++] = new String(chars).intern();
          pos += partLength;
          if (pos < packedLength) {
            partLength = packed.charAt(pos);
            if (!secondBlock) {
              continue outer;
            }
          } else if (secondBlock) {
            break outer;
          } else {
            // switch to the second packed block
            packed = "";
            packedLength = "".length();
            partLength = '\u0012';
            pos = -1;
          }
          seed = 184;
          pos++;
          part = packed.substring(pos, pos + partLength);
          secondBlock = true;
        }
      }
      finderTexts = decoded;
    }

    public ServiceFinder(String token) {
      this.token = token;
    }

    public ServiceInfo find() {
      // sync
      lock = new CountDownLatch(1);

      setConnectionStatusMessage(getTransMsg(finderTexts[0]));
      // we have to run this in the bkg cuz find may sometimes block
      new Thread(this).start();

      // wait for signal or timeout
      try {
        lock.await(30, TimeUnit.SECONDS);
      } catch (InterruptedException ex) {
        logger.debug(finderTexts[9], ex);
      }

      if (mDNS != null) {
        try {
          mDNS.close();
        } catch (IOException ex) {
          logger.debug(finderTexts[8]);
        }
      }
      return resolvedService;
    }

    public void close() {
      mDNS.removeServiceListener(SERVICE_TYPE, this);
      try {
        mDNS.close();
      } catch (IOException ex) {
        logger.warn(finderTexts[3], ex);
      }
    }

    /**
     * 
     * {@inheritDoc}
     */
    @Override
    public void serviceAdded(ServiceEvent event) {
      ServiceInfo info = event.getInfo();
      logger.debug(finderTexts[12] + info);
      if (info.getName().equals(token)) {
        setConnectionStatusMessage(MobileCapturePanel.this.getTransMsg(finderTexts[13]));
        logger.debug(finderTexts[1]);
        event.getDNS().requestServiceInfo(SERVICE_TYPE, token);
      }
    }

    /**
     * 
     * {@inheritDoc}
     */
    @Override
    public void serviceRemoved(ServiceEvent event) {
      logger.debug(finderTexts[4]
          + event.getInfo().getNiceTextString() + finderTexts[6]);
    }

    /**
     * 
     * {@inheritDoc}
     */
    @Override
    public void serviceResolved(ServiceEvent event) {
      ServiceInfo svc = event.getDNS().getServiceInfo(
          event.getInfo().getType(), event.getInfo().getName(), true);
      if (svc.getName().equals(token)) {
        logger.debug(finderTexts[10] + event.getInfo());
        this.resolvedService = svc;
        lock.countDown();
      }
    }

    @Override
    public void run() {
      try {
        InetAddress address = getLocalAddress();
        if (address == null) {
          logger.error(finderTexts[11]);
          return;
        }

        logger.info(finderTexts[5] + address);
        mDNS = JmDNS.create(address);
        mDNS.addServiceListener(SERVICE_TYPE, this);
      } catch (UnknownHostException ex) {
        logger.warn(finderTexts[7], ex);
      } catch (SocketException ex) {
        logger.warn(finderTexts[7], ex);
      } catch (IOException ex) {
        logger.warn(finderTexts[7], ex);
      }
    }
  }

  /**
   * @return The local address for Bonjour to listen to
   * @throws UnknownHostException
   */
  private InetAddress getLocalAddress() throws UnknownHostException,
      SocketException {
    return GUtil.getNetworkInterface().getInetAddresses().nextElement();
  }

  // mobile capture client callbacks========================

  public void clientConnected(MobileScannerClient client) {
    new AugmentedServiceInfo(client.getServiceInfo());
    client.getPairingID();

    try {
      // This gives us their local username for certain nickname.
      LoginContext lc = new LoginContext(texts[5]);
      lc.login();

      Subject subject = lc.getSubject();
      NTUserPrincipal user = subject.getPrincipals(
          NTUserPrincipal.class).iterator().next();
      String username = user.getName();
      NTDomainPrincipal domain = subject.getPrincipals(
          NTDomainPrincipal.class).iterator().next();
      String domainName = domain.getName();
      m_client.info(username, domainName);
    } catch (LoginException ex) {
      // getting detail about the logged in user (as opposed to the app running)
      // is secondary. just wanted to know the named user.
      logger.warn(texts[4]);
      m_client.info(AppConfig.getUser().getUserName(), texts[0]);
    }

    // repaint. always on the awt thread.
    SwingUtilities.invokeLater(new Runnable() {
      private static final String statusKey;

      static {
        char[] chars = "".toCharArray();
        for (int k = 0; k < chars.length; k++) {
          int mask;
          switch (k % 7) {
            case 0:
              mask = 143;
              break;
            case 1:
              mask = 249;
              break;
            case 2:
              mask = 175;
              break;
            case 3:
              mask = 248;
              break;
            case 4:
              mask = 37;
              break;
            case 5:
              mask = 166;
              break;
            default:
              mask = 2;
              break;
          }
          chars[k] = (char) (chars[k] ^ (26 ^ mask));
        }
        statusKey = new String(chars).intern();
      }

      @Override
      public void run() {
        // stop whatever is going on.
        activityIndicator.stop();
        activityIndicator.setVisible(false);

        setConnectionStatusMessage(MobileCapturePanel.this.getTransMsg(statusKey));
      }
    });
  }

  public void clientConnecting(MobileScannerClient client) {
  }

  public void clientDisconnected(MobileScannerClient client) {
    new AugmentedServiceInfo(client.getServiceInfo());
    
    // just in case
    if (m_client == client) {
      m_client = null;
      setConnectionStatusMessage(getTransMsg(texts[13]));
    }
  }

  @Override
  public void clientStateChanged(MobileScannerClient client,
      SessionState sessionState, SessionState oldState) {
    logger.debug(texts[17] + sessionState
        + texts[15] + oldState);
    setConnectionStatusMessage(oldState.toString());
    
    if (oldState == SessionState.PAIRING_ESTABLISHED) {
      pairingEstablished();
    }
  }

  @Override
  public void imageScanned(MobileScannerClient client, byte[] scannerData) {
  // this doesn't happen during pairing
  }

}
