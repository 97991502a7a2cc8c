package scanclient.admintool.gui;

import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import scanclient.admintool.LicensingMgmt;
import scanclient.admintool.Main;
import scanclient.admintool.Mode;
import scanclient.admintool.ServiceMgmt;

public class ServicesPanel extends javax.swing.JPanel {

	private final ServicePopupMenu srvPopup = new ServicePopupMenu();

	class ServicePopupMenu extends JPopupMenu {
		final JMenuItem mnuInstall, mnuUninstall, mnuStart, mnuStop;
		ServiceMgmt.Service service;

		private final static char[] STR_XOR_KEY = new char[]{(char) 62, (char) 75, (char) 105, (char) 96, (char) 190, (char) 240, (char) 25};
		private static final String[] strings;
		static {
			// two encoded blocks, each a sequence of segments; every further segment is prefixed by its length
			String obfuscated = "";
			int length = obfuscated.length();

			String[] tmpStrings = new String[4];
			int cnt = 0;
			char segLength = '\r';
			boolean lastBlock = false;
			int i = -1;
			while (true) {
				i++;
				char[] chars = obfuscated.substring(i, i + segLength).toCharArray();
				if (chars.length < 2) {
					chars[0] ^= 0x19;
				}
				int charsLen = chars.length;
				for (int j = 0; j < charsLen; j++) {
					chars[j] ^= STR_XOR_KEY[j % STR_XOR_KEY.length];
				}
				tmpStrings[cnt++] = new String(chars).intern();

				if ((i += segLength) < length) {
					segLength = obfuscated.charAt(i);
				} else if (!lastBlock) {
					lastBlock = true;
					obfuscated = "";
					length = obfuscated.length();
					segLength = '\u0011';
					i = -1;
				} else {
					break;
				}
			}
			strings = tmpStrings;
		}
		public ServicePopupMenu() {
			mnuInstall = new JMenuItem(strings[1]);
			mnuUninstall = new JMenuItem(strings[2]);
			mnuStart = new JMenuItem(strings[0]);
			mnuStop = new JMenuItem(strings[3]);

			add(mnuInstall);
			add(mnuUninstall);
			addSeparator();
			add(mnuStart);
			add(mnuStop);

			mnuInstall.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					doInstall(service);
				}
			});
			mnuUninstall.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					doUninstall(service);
				}
			});
			mnuStart.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					doStart(service);
				}
			});
			mnuStop.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					doStop(service);
				}
			});
		}
		void show(ServiceMgmt.Service service, boolean installed, boolean started, JLabel lbl) {
			this.service = service;
			mnuInstall.setEnabled(!installed);
			mnuUninstall.setEnabled(installed && !started);
			mnuStart.setEnabled(installed && !started);
			mnuStop.setEnabled(started);
			show(lbl, lbl.getWidth(), 0);
		}
	}

	public ServicesPanel() {
		initComponents();
		Mode mode = Main.getMode();

		boolean visbl = mode == Mode.Full || mode == Mode.ImportD;
		lblImport.setVisible(visbl);
		if (visbl) {
			lblImport.setText(getLabelText(ServiceMgmt.Service.ImportDaemon));
		}
		pnlInstImport.setVisible(visbl);
		pnlStartedImport.setVisible(visbl);

		visbl = Main.isIttcLsMode();
		lblLicServer.setVisible(visbl);
		if (visbl) {
			lblLicServer.setText(getLabelText(ServiceMgmt.Service.IttcLicServer));
		}
		pnlInstLicServer.setVisible(visbl);
		pnlStartedLicServer.setVisible(visbl);

		visbl = mode == Mode.Full || mode == Mode.ReleaseD;
		lblRelease.setVisible(visbl);
		if (visbl) {
			lblRelease.setText(getLabelText(ServiceMgmt.Service.ReleaseDaemon));
		}
		pnlInstRelease.setVisible(visbl);
		pnlStartedRelease.setVisible(visbl);

		visbl = mode == Mode.Full || mode == Mode.Html;
		lblServer.setVisible(visbl);
		if (visbl) {
			lblServer.setText(getLabelText(ServiceMgmt.Service.WebServer));
		}
		pnlInstServer.setVisible(visbl);
		pnlStartedServer.setVisible(visbl);

		visbl = mode == Mode.TrxHtml;
		lblITHServer.setVisible(visbl);
		if (visbl) {
			lblITHServer.setText(getLabelText(ServiceMgmt.Service.ITHServer));
		}
		pnlInstITHServer.setVisible(visbl);
		pnlStartedITHServer.setVisible(visbl);

		refresh();
	}

	private static String getLabelText(ServiceMgmt.Service service) {
		return String.format(strings[25], ServiceMgmt.getServiceDisplayName(service));
	}

	private void refresh() {
		boolean b, started;
		Mode mode = Main.getMode();
		switch (mode) {
		case Full:
			b = ServiceMgmt.getInstance().serviceExists(ServiceMgmt.Service.WebServer);
			started = b && ServiceMgmt.getInstance().serviceRunning(ServiceMgmt.Service.WebServer);
			System.out.println(String.format(strings[23], ServiceMgmt.Service.WebServer, b, started));
			setServiceStatus(ServiceMgmt.Service.WebServer, b, started);
		//fall through
		case ImportD:
			b = ServiceMgmt.getInstance().serviceExists(ServiceMgmt.Service.ImportDaemon);
			started = b && ServiceMgmt.getInstance().serviceRunning(ServiceMgmt.Service.ImportDaemon);
			System.out.println(String.format(strings[23], ServiceMgmt.Service.ImportDaemon, b, started));
			setServiceStatus(ServiceMgmt.Service.ImportDaemon, b, started);
			if (mode == Mode.ImportD) {
				break;
			}
		//fall through
		case ReleaseD:
			b = ServiceMgmt.getInstance().serviceExists(ServiceMgmt.Service.ReleaseDaemon);
			started = b && ServiceMgmt.getInstance().serviceRunning(ServiceMgmt.Service.ReleaseDaemon);
			System.out.println(String.format(strings[23], ServiceMgmt.Service.ReleaseDaemon, b, started));
			setServiceStatus(ServiceMgmt.Service.ReleaseDaemon, b, started);
			break;

		case Html:
			b = ServiceMgmt.getInstance().serviceExists(ServiceMgmt.Service.WebServer);
			started = b && ServiceMgmt.getInstance().serviceRunning(ServiceMgmt.Service.WebServer);
			System.out.println(String.format(strings[23], ServiceMgmt.Service.WebServer, b, started));
			setServiceStatus(ServiceMgmt.Service.WebServer, b, started);
		//fall through
		case TrxHtml:
			b = ServiceMgmt.getInstance().serviceExists(ServiceMgmt.Service.ITHServer);
			started = b && ServiceMgmt.getInstance().serviceRunning(ServiceMgmt.Service.ITHServer);
			System.out.println(String.format(strings[23], ServiceMgmt.Service.ITHServer, b, started));
			setServiceStatus(ServiceMgmt.Service.ITHServer, b, started);
			if (!Main.hasLicensingConfiguration()) {
				break;
			}
		//fall through
		case IttcLs:
			b = ServiceMgmt.getInstance().serviceExists(ServiceMgmt.Service.IttcLicServer);
			started = b && ServiceMgmt.getInstance().serviceRunning(ServiceMgmt.Service.IttcLicServer);
			System.out.println(String.format(strings[23], ServiceMgmt.Service.IttcLicServer, b, started));
			setServiceStatus(ServiceMgmt.Service.IttcLicServer, b, started);
		}
	}
	private void setServiceStatus(ServiceMgmt.Service service, boolean installed, boolean started) {
		JLabel lblInst, lblUninst, lblStarted, lblStopped;
		switch (service) {
		case ImportDaemon:
			lblInst = iconInstImport;
			lblUninst = iconUninstImport;
			lblStarted = iconStartedImport;
			lblStopped = iconStoppedImport;
			break;
		case ReleaseDaemon:
			lblInst = iconInstRelease;
			lblUninst = iconUninstRelease;
			lblStarted = iconStartedRelease;
			lblStopped = iconStoppedRelease;
			break;
		case WebServer:
			lblInst = iconInstServer;
			lblUninst = iconUninstServer;
			lblStarted = iconStartedServer;
			lblStopped = iconStoppedServer;
			break;
		case IttcLicServer:
			lblInst = iconInstLicServer;
			lblUninst = iconUninstLicServer;
			lblStarted = iconStartedLicServer;
			lblStopped = iconStoppedLicServer;
			break;
		case ITHServer:
			lblInst = iconInstITHServer;
			lblUninst = iconUninstITHServer;
			lblStarted = iconStartedITHServer;
			lblStopped = iconStoppedITHServer;
			break;
		default:
			throw new RuntimeException(strings[22] + service.name());
		}
		lblInst.setVisible(installed);
		lblUninst.setVisible(!installed);
		lblStarted.setVisible(started);
		lblStopped.setVisible(!started);
	}
	private void doInstall(final ServiceMgmt.Service service) {
		LongOperationWaitDialog dlg = new LongOperationWaitDialog(MainWindow.instance, true);

		dlg.setTitle(strings[13]);
		dlg.setHeading(strings[1] + ServiceMgmt.getServiceDisplayName(service));
		dlg.setDescription(strings[18]);
		dlg.setLocationRelativeTo(MainWindow.instance);
		dlg.setLongOperation(new ServiceInstallTask(this, service));

		dlg.setVisible(true);
		refresh();
	}
	private void doUninstall(final ServiceMgmt.Service service) {
		LongOperationWaitDialog dlg = new LongOperationWaitDialog(MainWindow.instance, true);

		dlg.setTitle(strings[14]);
		dlg.setHeading(strings[6] + ServiceMgmt.getServiceDisplayName(service));
		dlg.setDescription(strings[19]);
		dlg.setLocationRelativeTo(MainWindow.instance);
		dlg.setLongOperation(new ServiceUninstallTask(this, service));

		dlg.setVisible(true);
		refresh();
	}
	private void doStart(final ServiceMgmt.Service service) {
		if (service == ServiceMgmt.Service.IttcLicServer) {
			LicensingMgmt.LicensingConfiguration lc = LicensingMgmt.getLicensingConfiguration();
			if (lc == null || lc.status != LicensingMgmt.LicensingStatus.Valid) {
				JOptionPane.showMessageDialog(
						this,
						strings[15] + Main.getProductName() + strings[27],
						strings[26],
						JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		LongOperationWaitDialog dlg = new LongOperationWaitDialog(MainWindow.instance, true);

		dlg.setTitle(strings[12]);
		dlg.setHeading(strings[8] + ServiceMgmt.getServiceDisplayName(service));
		dlg.setDescription(strings[21]);
		dlg.setLocationRelativeTo(MainWindow.instance);
		dlg.setLongOperation(new Runnable() {
			@Override
			public void run() {
				ServiceMgmt.getInstance().startService(service);
			}
		});

		dlg.setVisible(true);
		refresh();
	}
	private void doStop(final ServiceMgmt.Service service) {
		LongOperationWaitDialog dlg = new LongOperationWaitDialog(MainWindow.instance, true);

		dlg.setTitle(strings[16]);
		dlg.setHeading(strings[11] + ServiceMgmt.getServiceDisplayName(service));
		dlg.setDescription(strings[3]);
		dlg.setLocationRelativeTo(MainWindow.instance);
		dlg.setLongOperation(new Runnable() {
			@Override
			public void run() {
				ServiceMgmt.getInstance().stopService(service);
			}
		});

		dlg.setVisible(true);
		refresh();
	}

	private void initComponents() {
		jLabel1 = new JLabel();
		jLabel2 = new JLabel();
		jLabel3 = new JLabel();
		lblServer = new JLabel();
		lblRelease = new JLabel();
		lblLicServer = new JLabel();
		jPanel1 = new JPanel();
		jPanel2 = new JPanel();
		pnlInstServer = new JPanel();
		iconInstServer = new JLabel();
		iconUninstServer = new JLabel();
		pnlInstRelease = new JPanel();
		iconInstRelease = new JLabel();
		iconUninstRelease = new JLabel();
		pnlInstLicServer = new JPanel();
		iconInstLicServer = new JLabel();
		iconUninstLicServer = new JLabel();
		pnlStartedServer = new JPanel();
		iconStartedServer = new JLabel();
		iconStoppedServer = new JLabel();
		pnlStartedRelease = new JPanel();
		iconStartedRelease = new JLabel();
		iconStoppedRelease = new JLabel();
		pnlStartedLicServer = new JPanel();
		iconStartedLicServer = new JLabel();
		iconStoppedLicServer = new JLabel();
		lblImport = new JLabel();
		pnlInstImport = new JPanel();
		iconInstImport = new JLabel();
		iconUninstImport = new JLabel();
		pnlStartedImport = new JPanel();
		iconStartedImport = new JLabel();
		iconStoppedImport = new JLabel();
		lblITHServer = new JLabel();
		pnlInstITHServer = new JPanel();
		iconInstITHServer = new JLabel();
		iconUninstITHServer = new JLabel();
		pnlStartedITHServer = new JPanel();
		iconStartedITHServer = new JLabel();
		iconStoppedITHServer = new JLabel();

		setLayout(new GridBagLayout());

		jLabel1.setFont(jLabel1.getFont().deriveFont(jLabel1.getFont().getStyle() | Font.BOLD));
		jLabel1.setText(strings[5]);
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(12, 12, 0, 0);
		add(jLabel1, gridBagConstraints);

		jLabel2.setFont(jLabel2.getFont().deriveFont(jLabel2.getFont().getStyle() | Font.BOLD));
		jLabel2.setText(strings[20]);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(12, 24, 0, 0);
		add(jLabel2, gridBagConstraints);

		jLabel3.setFont(jLabel3.getFont().deriveFont(jLabel3.getFont().getStyle() | Font.BOLD));
		jLabel3.setText(strings[7]);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(12, 24, 0, 12);
		add(jLabel3, gridBagConstraints);

		lblServer.setText(strings[9]);
		lblServer.setCursor(new Cursor(Cursor.HAND_CURSOR));
		lblServer.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evt) {
				lblServerMouseClicked(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(12, 12, 0, 0);
		add(lblServer, gridBagConstraints);

		lblRelease.setText(strings[4]);
		lblRelease.setCursor(new Cursor(Cursor.HAND_CURSOR));
		lblRelease.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evt) {
				lblReleaseMouseClicked(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(6, 12, 0, 0);
		add(lblRelease, gridBagConstraints);

		lblLicServer.setText(strings[17]);
		lblLicServer.setCursor(new Cursor(Cursor.HAND_CURSOR));
		lblLicServer.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evt) {
				lblLicServerMouseClicked(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(6, 12, 0, 0);
		add(lblLicServer, gridBagConstraints);

		jPanel1.setLayout(null);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.weighty = 1.0;
		add(jPanel1, gridBagConstraints);

		jPanel2.setLayout(null);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridheight = 5;
		gridBagConstraints.weightx = 1.0;
		add(jPanel2, gridBagConstraints);

		iconInstServer.setIcon(new ImageIcon(getClass().getResource(strings[0])));
		pnlInstServer.add(iconInstServer);
		iconUninstServer.setIcon(new ImageIcon(getClass().getResource(strings[24])));
		pnlInstServer.add(iconUninstServer);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets = new Insets(12, 24, 0, 0);
		add(pnlInstServer, gridBagConstraints);

		iconInstRelease.setIcon(new ImageIcon(getClass().getResource(strings[0])));
		pnlInstRelease.add(iconInstRelease);
		iconUninstRelease.setIcon(new ImageIcon(getClass().getResource(strings[24])));
		pnlInstRelease.add(iconUninstRelease);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.insets = new Insets(6, 24, 0, 0);
		add(pnlInstRelease, gridBagConstraints);

		iconInstLicServer.setIcon(new ImageIcon(getClass().getResource(strings[0])));
		pnlInstLicServer.add(iconInstLicServer);
		iconUninstLicServer.setIcon(new ImageIcon(getClass().getResource(strings[24])));
		pnlInstLicServer.add(iconUninstLicServer);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.insets = new Insets(6, 24, 0, 0);
		add(pnlInstLicServer, gridBagConstraints);

		iconStartedServer.setIcon(new ImageIcon(getClass().getResource(strings[0])));
		pnlStartedServer.add(iconStartedServer);
		iconStoppedServer.setIcon(new ImageIcon(getClass().getResource(strings[24])));
		pnlStartedServer.add(iconStoppedServer);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets = new Insets(12, 24, 0, 12);
		add(pnlStartedServer, gridBagConstraints);

		iconStartedRelease.setIcon(new ImageIcon(getClass().getResource(strings[0])));
		pnlStartedRelease.add(iconStartedRelease);
		iconStoppedRelease.setIcon(new ImageIcon(getClass().getResource(strings[24])));
		pnlStartedRelease.add(iconStoppedRelease);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.insets = new Insets(6, 24, 0, 12);
		add(pnlStartedRelease, gridBagConstraints);

		iconStartedLicServer.setIcon(new ImageIcon(getClass().getResource(strings[0])));
		pnlStartedLicServer.add(iconStartedLicServer);
		iconStoppedLicServer.setIcon(new ImageIcon(getClass().getResource(strings[24])));
		pnlStartedLicServer.add(iconStoppedLicServer);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.insets = new Insets(6, 24, 0, 12);
		add(pnlStartedLicServer, gridBagConstraints);

		lblImport.setText(strings[10]);
		lblImport.setCursor(new Cursor(Cursor.HAND_CURSOR));
		lblImport.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evt) {
				lblImportMouseClicked(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(6, 12, 0, 0);
		add(lblImport, gridBagConstraints);

		iconInstImport.setIcon(new ImageIcon(getClass().getResource(strings[0])));
		pnlInstImport.add(iconInstImport);
		iconUninstImport.setIcon(new ImageIcon(getClass().getResource(strings[24])));
		pnlInstImport.add(iconUninstImport);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.insets = new Insets(6, 24, 0, 0);
		add(pnlInstImport, gridBagConstraints);

		iconStartedImport.setIcon(new ImageIcon(getClass().getResource(strings[0])));
		pnlStartedImport.add(iconStartedImport);
		iconStoppedImport.setIcon(new ImageIcon(getClass().getResource(strings[24])));
		pnlStartedImport.add(iconStoppedImport);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.insets = new Insets(6, 24, 0, 12);
		add(pnlStartedImport, gridBagConstraints);

		lblITHServer.setText(strings[2]);
		lblITHServer.setCursor(new Cursor(Cursor.HAND_CURSOR));
		lblITHServer.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evt) {
				lblITHServerMouseClicked(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(6, 12, 0, 0);
		add(lblITHServer, gridBagConstraints);

		iconInstITHServer.setIcon(new ImageIcon(getClass().getResource(strings[0])));
		pnlInstITHServer.add(iconInstITHServer);
		iconUninstITHServer.setIcon(new ImageIcon(getClass().getResource(strings[24])));
		pnlInstITHServer.add(iconUninstITHServer);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.insets = new Insets(6, 24, 0, 0);
		add(pnlInstITHServer, gridBagConstraints);

		iconStartedITHServer.setIcon(new ImageIcon(getClass().getResource(strings[0])));
		pnlStartedITHServer.add(iconStartedITHServer);
		iconStoppedITHServer.setIcon(new ImageIcon(getClass().getResource(strings[24])));
		pnlStartedITHServer.add(iconStoppedITHServer);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.insets = new Insets(6, 24, 0, 12);
		add(pnlStartedITHServer, gridBagConstraints);
	}

	private void lblServerMouseClicked(MouseEvent evt) {
		srvPopup.show(ServiceMgmt.Service.WebServer, iconInstServer.isVisible(), iconStartedServer.isVisible(), lblServer);
	}

	private void lblReleaseMouseClicked(MouseEvent evt) {
		srvPopup.show(ServiceMgmt.Service.ReleaseDaemon, iconInstRelease.isVisible(), iconStartedRelease.isVisible(), lblRelease);
	}

	private void lblLicServerMouseClicked(MouseEvent evt) {
		srvPopup.show(ServiceMgmt.Service.IttcLicServer, iconInstLicServer.isVisible(), iconStartedLicServer.isVisible(), lblLicServer);
	}

	private void lblImportMouseClicked(MouseEvent evt) {
		srvPopup.show(ServiceMgmt.Service.ImportDaemon, iconInstImport.isVisible(), iconStartedImport.isVisible(), lblImport);
	}

	private void lblITHServerMouseClicked(MouseEvent evt) {
		srvPopup.show(ServiceMgmt.Service.ITHServer, iconInstITHServer.isVisible(), iconStartedITHServer.isVisible(), lblITHServer);
	}

	private JLabel jLabel1, jLabel2, jLabel3, lblServer, lblRelease, lblLicServer, iconInstServer, iconUninstServer, iconStartedServer, iconStoppedServer;
	private JLabel iconInstRelease, iconUninstRelease, iconStartedRelease, iconStoppedRelease, iconInstLicServer, iconUninstLicServer, iconStartedLicServer, iconStoppedLicServer;
	private JLabel lblImport, iconInstImport, iconUninstImport, iconStartedImport, iconStoppedImport, lblITHServer, iconInstITHServer, iconUninstITHServer, iconStartedITHServer, iconStoppedITHServer;
	private JPanel jPanel1, jPanel2, pnlInstServer, pnlInstRelease, pnlInstLicServer, pnlStartedServer, pnlStartedRelease, pnlStartedLicServer, pnlInstImport, pnlStartedImport, pnlInstITHServer, pnlStartedITHServer;

	private final static char[] STR_XOR_KEY = new char[]{(char) 160, (char) 18, (char) 162, (char) 249, (char) 90, (char) 224, (char) 91};
	private static final String[] strings;
	static {
		// two encoded blocks, each a sequence of segments; every further segment is prefixed by its length
		String obfuscated = "";
		int length = obfuscated.length();

		String[] tmpStrings = new String[28];
		int cnt = 0;
		char segLength = ':';
		boolean lastBlock = false;
		int i = -1;
		while (true) {
			i++;
			char[] chars = obfuscated.substring(i, i + segLength).toCharArray();
			if (chars.length < 2) {
				chars[0] ^= 0x5b;
			}
			int charsLen = chars.length;
			for (int j = 0; j < charsLen; j++) {
				chars[j] ^= STR_XOR_KEY[j % STR_XOR_KEY.length];
			}
			tmpStrings[cnt++] = new String(chars).intern();

			if ((i += segLength) < length) {
				segLength = obfuscated.charAt(i);
			} else if (!lastBlock) {
				lastBlock = true;
				obfuscated = "";
				length = obfuscated.length();
				segLength = '\u0005';
				i = -1;
			} else {
				break;
			}
		}
		strings = tmpStrings;
	}
}
