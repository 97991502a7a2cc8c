package scanclient.admintool.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

import scanclient.admintool.LicensingMgmt;
import scanclient.admintool.Main;
import scanclient.admintool.Mode;
import scanclient.admintool.ServiceMgmt;
import scanclient.admintool.gui.database.MainDatabasePanel;
import scanclient.admintool.gui.licensing.LicensingStatusPanel;

/**
 * Main windows (frame) for the tool
 *
 */
public class MainWindow extends JFrame
{
	// Main image (application systems icon) 
	public static BufferedImage IMGAPPSYSTEM; 
	// The instance:
	static MainWindow instance;

	// Encoded strings of this class, decoded once at class load
	private static final String[] strings;

	static
	{
		String[] decoded = new String[16];
		int count = unpack("", 'S', decoded, 0);
		unpack("", '\u0012', decoded, count);
		strings = decoded;

		IMGAPPSYSTEM = null;
		try {
			IMGAPPSYSTEM = ImageIO.read(MainWindow.class.getResource(strings[3]));
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		instance = null;
	}

	private final MainDatabasePanel dbPanel;
	private final LicensingStatusPanel licPanel;
	private final ServicesPanel srvPanel;
	
    public MainWindow(LicensingMgmt.LicensingConfiguration configuration)
    {
    	super(Main.getProductName() + strings[15]);
        initComponents();
        instance = this;
        instance.setIconImage(IMGAPPSYSTEM);

        Mode mode = Main.getMode();
        if (mode == Mode.Full || mode == Mode.ReleaseD)
        {
            dbPanel = new MainDatabasePanel(this);
            mainPane.addTab(strings[6], dbPanel);
        }
        else
            dbPanel = null;

    	if (Main.hasLicensingConfiguration())
    	{
    		licPanel = new LicensingStatusPanel(this);
    		mainPane.addTab(strings[12], licPanel);
    		
    		if (configuration != null)
    			licPanel.setLicensingConfig(configuration);
    	}
    	else
    		licPanel = null;

    	if (mode != Mode.Standalone && ServiceMgmt.getInstance() != null)
    	{
            srvPanel = new ServicesPanel();
            mainPane.addTab(strings[10], srvPanel);
    	}
    	else
            srvPanel = null;
        
        pack();
    }

    private void initComponents()
    {
        mainPane = new JTabbedPane();

        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        setMinimumSize(new Dimension(400, 300));
        getContentPane().setLayout(new GridBagLayout());

        final GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        getContentPane().add(mainPane, gridBagConstraints);

        pack();
    }

    /**
     * Shared method for showing the restart information message
     */
    public static void showRestartMessage(Component parent)
    {
        JOptionPane.showMessageDialog(parent, strings[9] + Main.getProductName() + strings[2], strings[8], JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Common method to confirm service restart
     *
     * @param parent    The parent container of the confirmation dialog
     *
     * @return  True if the user answered Yes, false otherwise
     */
    public static boolean confirmServiceRestart(Component parent)
    {
        String question;

        if (Main.isIttcLsMode())
        {
            // ITTC mode:
            question = strings[5] + Main.getProductName() + strings[13];
        }
        else
        {
            // Normal mode:
            question = strings[5] + Main.getProductName() + strings[0];
        }

        return JOptionPane.showConfirmDialog(parent, question, strings[8], JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION;
    }

    /**
     * Shared method for restarting the system/license services
     *
     * Does nothing if srvs is empty.
     */
    public static void restartServices(final ServiceMgmt.Service... srvs)
    {
        if (srvs.length == 0) return;

        String header, desc;
        
        // Header (title)
        if (srvs.length == 1)
            header = strings[14];
        else
            header = strings[7];
        
        // Description
        if (srvs.length == 1)
            desc = strings[11];
        else
            desc = strings[1] + Main.getProductName() + strings[4];

        final LongOperationWaitDialog dlg = new LongOperationWaitDialog((instance), true);
        dlg.setTitle(header);
        dlg.setHeading(header);
        dlg.setDescription(desc);
        dlg.setLocationRelativeTo(instance);
        dlg.setLongOperation(new Runnable() {
        	@Override
            public void run()
            {
                for (final ServiceMgmt.Service s : srvs)
                {
                    ServiceMgmt.getInstance().stopService(s);
                    
                    // sleep a little between stop/start cycles:
                    try {
                        Thread.sleep(1000L);
                    } catch (Exception dummy) {
                    }
                    
                    ServiceMgmt.getInstance().startService(s);
                }
            }
        });
        
        dlg.setVisible(true);
    }

    // Variables declaration - do not modify
    private javax.swing.JTabbedPane mainPane;
    // End of variables declaration

    /**
     * Splits a packed string into chunks (each following chunk is prefixed by its
     * length as one char), decodes them and stores them into target from index start.
     *
     * @return  The index after the last stored string
     */
    private static int unpack(String packed, int firstLength, String[] target, int start)
    {
        int count = start;
        int length = firstLength;
        int pos = 0;
        while (true)
        {
            target[count++] = decode(unmask(packed.substring(pos, pos + length)));
            pos += length;
            if (pos >= packed.length())
                return count;
            length = packed.charAt(pos);
            pos++;
        }
    }

    // Single char strings get an extra XOR before decoding
    private static char[] unmask(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length < 2)
            chars[0] ^= 0xb5;
        return chars;
    }

    // XOR decoding with a 7 byte rolling key
    private static String decode(char[] chars)
    {
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 7)
            {
                case 0: key = 190; break;
                case 1: key = 20; break;
                case 2: key = 147; break;
                case 3: key = 228; break;
                case 4: key = 132; break;
                case 5: key = 126; break;
                default: key = 181; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
