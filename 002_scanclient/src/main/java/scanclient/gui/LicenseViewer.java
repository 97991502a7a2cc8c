/*
 * Shows a dialog that lists licences named in a resource index and displays the text of the chosen
 * one. The constructor reads the index into description and file-name pairs, builds the
 * components, fills the combo box with the descriptions and loads the first entry's text. Each
 * selection maps its description back to a file name and starts a SwingWorker that reads that
 * resource off the event thread, disabling the close button and combo box until done() puts the
 * text into the area. The shared updating flag stops the dialog from being hidden while a load is
 * running. Titles, component names, log messages and resource paths are looked up by index in
 * STRINGS, which a static initializer fills once.
 */
package scanclient.gui;

import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingWorker;

import org.apache.log4j.Logger;

import scanclient.util.FileUtils;

import daltetec.gui.components.DialogEx;

public class LicenseViewer extends DialogEx
{
private static final Logger LOG = Logger.getLogger(LicenseViewer.class);

// variables for comboBox in License Window
private List<LicenseSetting> licenseSettings = new ArrayList<LicenseSetting>();

/**
 * Set to true by the worker thread when a load starts and back to false in done(); both close
 * paths read it and only hide the dialog when it is false.
 */
boolean updating = false;

private javax.swing.JButton cmdClose;
private javax.swing.JScrollPane jScrollPane1;
private javax.swing.JLabel lblOSI;
private javax.swing.JLabel lblTitle;
private daltetec.gui.components.ITComboBox licBox;
private javax.swing.JTextArea licenseText;

/**
 * texts used by the dialog, unpacked from two blocks of encoded data
 */
private static final String[] STRINGS;

/**
 * Reads a block as a run of chunks: the first chunk has a fixed length, and each later chunk is
 * preceded by one character holding its length. For example, with a first length of 11, the first
 * chunk covers 0 to 10, the length character sits at 11, and the next chunk starts at 12.
 */
static
    {
    int[] mask = {183, 42, 54, 187, 184, 98, 176};
    // count is not reset between blocks, so the second block's texts follow the first block's in
    // the same array; the two blocks together must yield exactly 21 chunks or the array index runs
    // out.
    String[] strings = new String[21];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    int chunkLength = 11;
    int pos = -1;
    int key = 135;
    boolean secondBlock = false;
    while(true)
        {
        pos++;
        strings[count++] = decode(data.substring(pos, pos + chunkLength), key, mask);
        // After this advance, pos points at the next length character; the loop's pos++ then steps
        // past it to the chunk itself.
        if((pos += chunkLength) < dataLength)
            {
            // each chunk is preceded by its length
            chunkLength = data.charAt(pos);
            continue;
            }
        // The second pass through here means both blocks are consumed.
        if(secondBlock)
            {
            break;
            }
        // The state is reset so the same loop reads the second block with its own first length and
        // key.
        data = "";
        dataLength = data.length();
        chunkLength = 20;
        pos = -1;
        key = 62;
        secondBlock = true;
        }
    STRINGS = strings;
    }

/**
 * decodes one chunk of encoded text
 * @param chunk - encoded characters
 * @param key - key of the data block
 * @param mask - seven values combined with the key in turn
 * @return the decoded text
 */
private static String decode(String chunk, int key, int[] mask)
    {
    char[] chars = chunk.toCharArray();
    for(int i = 0; i < chars.length; i++)
        {
        // Each character is XORed with the block key combined with one of the seven mask values,
        // cycling by position, so characters 0 and 7 use the same mask value.
        chars[i] = (char)(chars[i] ^ (key ^ mask[i % 7]));
        }
    // Interning makes equal texts share one instance.
    return(new String(chars).intern());
    }


public static class LicenseSetting
{
/**
 * description shown in LicenseViewer combobox
 */
private String licDescr;
/**
 * name of file use to control loading of licence file
 */
private String licFile;

/**
 * Expects at least two elements; element 0 becomes the description and element 1 the file name,
 * and further elements are ignored.
 */
public LicenseSetting(String[] parts)
    {
    this.licDescr = parts[0];
    this.licFile = parts[1];
    }

public String getLicDescr()
    {
    return(this.licDescr);
    }

public String getLicFile()
    {
    return(this.licFile);
    }

}

/**
 * Creates new form LicenseViewer
 * @param parent - parent window
 * @param modal - true for modal otherwise non modal
 */
public LicenseViewer(java.awt.Window parent, boolean modal)
    {
    // The order below matters: setupGUI reads licenseSettings and licBox, so loadLics and
    // initComponents must both run first.
    super(parent, modal);

    // load the license settings
    this.licenseSettings = this.loadLics();

    this.initComponents();
    this.setupGUI();
    this.translate();

    // Scales the 640 by 450 base size by screen resolution against 96 dpi; at 144 dpi the factor
    // is 1.5 and the dialog becomes 960 by 675.
    float windowScale = Toolkit.getDefaultToolkit().getScreenResolution() / 96.0f;

    this.setSize(Math.round(640*windowScale), Math.round(450*windowScale));

    }


/**
 * Returns the descriptions in the same order as the settings, so a description's index here is
 * also the index of its setting.
 */
public List<String> getLicNames(List<LicenseSetting> licenseSettings_i)
    {
    // put comboBox names into a list first
    List<String> t_licNames = new ArrayList<String>();

    for(LicenseSetting t_licSettng: licenseSettings_i)
        {
        t_licNames.add(t_licSettng.getLicDescr());
        }
    return(t_licNames);
}

/**
 * Returns an empty list if the index resource is missing or reading fails, because every error is
 * logged rather than thrown.
 */
public List<LicenseSetting> loadLics()
    {
    InputStream inputStream = null;
    List<LicenseSetting> t_licNames = new ArrayList<LicenseSetting>();

    try
        {
        // Reads the index through the class loader, so the path is resolved against the classpath
        // and not the file system.
        inputStream = LicenseViewer.class.getClassLoader().getResourceAsStream(STRINGS[9]);
        if(inputStream != null)
            {
            BufferedReader t_br = new BufferedReader(new InputStreamReader(inputStream));
            String t_inLine;
            while((t_inLine = t_br.readLine()) != null)
                {
                String[] t_parts = t_inLine.split("");
                // Only lines that split into exactly two parts become settings; every other line
                // is logged and skipped, and reading continues.
                if(t_parts.length == 2)
                    {
                    t_licNames.add(new LicenseSetting(t_parts));
                    }
                else
                    {
                    LOG.debug(STRINGS[2]);
                    }
                }
            }
        else
            {
            LOG.debug(STRINGS[18]);
            }
        }
    catch(Exception e)
        {
        LOG.error(STRINGS[1], e);
        }
    finally
        {
        // Closing the stream in finally releases it on both the success and the exception paths; a
        // failure while closing is only traced.
        try
            {
            if(inputStream != null)
                {
                inputStream.close();
                }
            }
        catch(IOException e)
            {
            LOG.trace(STRINGS[19], e);
            }
        }

    return(t_licNames);
    }



public void setupGUI()
    {
    // Replaces the placeholder items that initComponents set with the loaded descriptions.
    this.licBox.setModel(new javax.swing.DefaultComboBoxModel(this.getLicNames(this.licenseSettings).toArray()));
    // With no settings loaded, no text is requested and the area stays empty.
    if(this.licenseSettings.size() >= 1)
        {
        // Starts a background load of the first licence's text so that it appears without any
        // selection by the user.
        this.textUpdate( this.licenseSettings.get(0).getLicDescr());
        }
    this.licenseText.setLineWrap(true);
    this.licenseText.setWrapStyleWord(true);
    }

/**
 * This class extends SwingWorker to load license file in the background while keeping the GUI responsive.
 * The constructor first disables GUI elements, doInBackground then loads the file in the background and finally
 * done method runs when all the processing is complete and re-enables the GUI
 */
private class TextUpdater extends SwingWorker<String, Object>
    {
    /**
     * Resource path taken from the selected setting; doInBackground resolves it against the
     * classpath.
     */
    private String licFname = null;

    /**
     * texts used while loading, unpacked from a block of encoded data
     */
    private static final String[] UPDATER_STRINGS;

    /**
     * Uses the same chunk layout as the outer class's static block, but reads one block with a
     * fixed key of 63 into three slots.
     */
    static
        {
        int[] mask = {23, 228, 156, 198, 196, 99, 185};
        String[] strings = new String[3];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = 30;
        int pos = -1;
        while(true)
            {
            pos++;
            strings[count++] = decode(data.substring(pos, pos + chunkLength), 63, mask);
            if((pos += chunkLength) < dataLength)
                {
                // each chunk is preceded by its length
                chunkLength = data.charAt(pos);
                continue;
                }
            break;
            }
        UPDATER_STRINGS = strings;
        }

    /**
     * Runs on the thread that creates the worker, so the controls are disabled before execute()
     * schedules the load.
     */
    public TextUpdater(String licFileName_i)
        {
        super();
        this.licFname = licFileName_i;

        // disable close button and combo box while processing in background
        cmdClose.setEnabled(false);
        licBox.setEnabled(false);
        }

    @Override
    public String doInBackground()
        {
        String t_str = null;
        InputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;

        try
            {
            // Set on the worker thread; until this line runs, the close paths still see false.
            updating = true;
            inputStream = TextUpdater.class.getClassLoader().getResourceAsStream(this.licFname);
            if(inputStream != null)
                {
                outputStream = new ByteArrayOutputStream();
                FileUtils.copyStream(inputStream, outputStream);
                // Reads the whole resource into memory first, then decodes the bytes with the
                // charset named by UPDATER_STRINGS[2].
                t_str = new String(outputStream.toByteArray(), UPDATER_STRINGS[2]);
                }
            else
                {
                LOG.debug(UPDATER_STRINGS[1] + this.licFname);
                }
            }
        catch(Exception e)
            {
            LOG.error(UPDATER_STRINGS[0] + this.licFname, e);
            }

        // Returns null when the resource is missing or reading fails; done() then passes that null
        // on to the text area.
        return(t_str);
        }

    /**
     * Runs on the event thread after doInBackground, so the controls can be re-enabled and the
     * text area changed here safely.
     */
    @Override
    protected void done()
        {
        // re-enable the elements we disabled
        updating = false;
        cmdClose.setEnabled(true);
        licBox.setEnabled(true);

        try
            {
            // after processing as finished, copy string into the GUI
            licenseText.setText(this.get());
            licenseText.setEditable(false);
            // Moves the caret to the start so the view shows the top of the licence and not its
            // end.
            licenseText.setCaretPosition(0);
            }
        catch(Exception e)
            {
            }
        }

    }

/**
 * calls TextUpdater to update the license text in a background thread
 * @param selected_i - selection made by the user in combo box
 */
@SuppressWarnings("TooBroadCatch")
public void textUpdate(String selected_i)
    {
    // index of combo selection is used to select file name from licNames
    String licName = this.licenseSettings.get(this.getLicNames(this.licenseSettings).indexOf(selected_i)).getLicFile();

    // Each call starts a new worker, and a selection made while a load runs is not possible
    // because the constructor disables the combo box.
    try
        {
        // The description is mapped back by its first index in the name list, so when two settings
        // share a description the first one's file is loaded.
        TextUpdater textUpdater = new TextUpdater(licName);
        textUpdater.execute();
        }
    catch(Exception e)
        {
        LOG.error(STRINGS[15], e);
        }
    }

/**
 * This method is called from within the constructor to initialize the dialog.
 */
@SuppressWarnings("unchecked")
private void initComponents()
    {

    this.lblTitle = new javax.swing.JLabel();
    this.licBox = new daltetec.gui.components.ITComboBox();
    this.lblOSI = new javax.swing.JLabel();
    this.jScrollPane1 = new javax.swing.JScrollPane();
    this.licenseText = new javax.swing.JTextArea();
    this.cmdClose = new javax.swing.JButton();

    // The window's close button does nothing by itself, so formWindowClosing alone decides whether
    // to hide the dialog.
    this.setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
    this.setTitle(STRINGS[5]);
    this.setName(STRINGS[13]);
    this.addWindowListener(new java.awt.event.WindowAdapter()
                           {
                           public void windowClosing(java.awt.event.WindowEvent evt)
                               {
                               formWindowClosing(evt);
                               }
                           });

    this.lblTitle.setText(STRINGS[14]);
    this.lblTitle.setName(STRINGS[3]);

    this.licBox.setMaximumRowCount(15);
    // Placeholder items only; setupGUI replaces this model with the loaded descriptions.
    this.licBox.setModel(new javax.swing.DefaultComboBoxModel( new String[]{  STRINGS[7],
                                                                            STRINGS[16],
                                                                            STRINGS[6],
                                                                            STRINGS[12]}));
    this.licBox.setName(STRINGS[11]);
    this.licBox.addActionListener(new java.awt.event.ActionListener()
                                  {
                                  public void actionPerformed(java.awt.event.ActionEvent evt)
                                      {
                                      licBoxActionPerformed(evt);
                                      }
                                  });

    this.lblOSI.setIcon(new javax.swing.ImageIcon(this.getClass().getResource(
                        STRINGS[17])));
    this.lblOSI.setName(STRINGS[20]);

    this.jScrollPane1.setName(STRINGS[8]);

    this.licenseText.setColumns(20);
    this.licenseText.setRows(5);
    this.licenseText.setName(STRINGS[0]);
    this.jScrollPane1.setViewportView(this.licenseText);

    this.cmdClose.setText(STRINGS[10]);
    this.cmdClose.setName(STRINGS[4]);
    this.cmdClose.addActionListener(new java.awt.event.ActionListener()
                                    {
                                    public void actionPerformed(java.awt.event.ActionEvent evt)
                                        {
                                        cmdCloseActionPerformed(evt);
                                        }
                                    });

    // The OSI icon sits left of the title and combo box, the scroll pane fills the middle and can
    // grow, and the close button is aligned to the trailing edge below it.
    javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
    getContentPane().setLayout(layout);
    layout.setHorizontalGroup(
        layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
        .addContainerGap()
        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
        .addComponent(this.jScrollPane1, javax.swing.GroupLayout.Alignment.LEADING)
        .addGroup(layout.createSequentialGroup()
        .addComponent(this.lblOSI)
        .addGap(18, 18, 18)
        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        .addComponent(this.lblTitle, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        .addComponent(this.licBox, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
        .addComponent(this.cmdClose))
        .addContainerGap()));
    layout.setVerticalGroup(
        layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        .addGroup(layout.createSequentialGroup()
        .addContainerGap()
        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        .addComponent(this.lblOSI)
        .addGroup(layout.createSequentialGroup()
        .addComponent(this.lblTitle)
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(this.licBox, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(this.jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 305, Short.MAX_VALUE)
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(this.cmdClose)
        .addContainerGap()));

    }

/**
 * Called on each combo box action, so it reloads the text for the current selection.
 */
private void licBoxActionPerformed(java.awt.event.ActionEvent evt)
    {
    // get the current selection of the combo box
    String selected = (String) this.licBox.getSelectedItem();
    this.textUpdate(selected);
    }

/**
 * Hides the dialog rather than disposing it, and ignores the request while a load is running.
 */
private void formWindowClosing(java.awt.event.WindowEvent evt)
    {
    if(!this.updating)
        {
        this.setVisible(false);
        }
    }

/**
 * Follows the same rule as closing the window: the dialog is hidden only when no load is running.
 */
private void cmdCloseActionPerformed(java.awt.event.ActionEvent evt)
    {
    if(!this.updating)
        {
        this.setVisible(false);
        }
    }

}
