/*
 * A wizard dialog run by a WizardGuiDriver. The driver supplies the title, the steps and the
 * initial step. It answers each button click with a WizardAction, which doAction carries out. The
 * panel of each step is wrapped in its own container and added to a CardLayout under the step's
 * name, so GO_TO_STEP changes the card by name and also enables or disables Back and Next. The
 * dialog registers itself with the driver before it asks for anything else. It attaches the button
 * listeners only after the first step is shown and the dialog is packed. Two static initializers
 * run in textual order: the first fills the strings table, which holds the button labels and, at
 * index 0, the resource the second one loads as the shared icon.
 */
package scanclient.admintool.gui;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

public class GenericWizardDialog extends javax.swing.JDialog
    implements WizardGuiDriver.WizardGui
{
    /**
     * Loaded once by the second static initializer and passed to setIconImage by every instance;
     * it stays null if loading fails.
     */
    public static BufferedImage IMGAPPSYSTEM;
    
    /** Creates new form GenericWizardDialog */
    public GenericWizardDialog(java.awt.Frame parent, boolean modal, WizardGuiDriver driver )
    {
        super(parent, modal);

        this.parent = parent;
        
        initComponents();
        // Back and Close start disabled, while Next and Cancel stay enabled until a step change or
        // SET_BUTTONS changes them.
        btnBack.setEnabled( false );
        btnClose.setEnabled( false );
        
        this.driver = driver;
        // This registration comes before the title, the steps and the initial step are requested
        // from the driver.
        driver.setWizardGui( this );
        
        setTitle( driver.getDialogTitle() );
        setIconImage(IMGAPPSYSTEM);
        getRootPane().setDefaultButton( btnNext );
        
        // Initialize steps
        steps = driver.getSteps();
        
        // One constraints object is reused for every wrapper; BOTH fill with full weights
        // stretches the step panel inside its wrapper, and the 12-pixel bottom inset separates it
        // from the button row.
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;
        c.weighty = 1.0;
        c.weightx = 1.0;
        c.insets = new Insets( 0, 0, 12, 0 );
        c.anchor = GridBagConstraints.NORTH;
        for ( WizardGuiDriver.WizardStep step : steps )
        {
            JPanel cont = new JPanel( new GridBagLayout() );
            cont.add( step.getPanel(), c );
            // The card name is the step name that GO_TO_STEP later passes to CardLayout.show, so
            // each step needs a distinct name to be reachable.
            stepPanel.add( cont, step.getName() );
        }
        
        // Switch to initial step
        currentStep = driver.getInitialStep();
        // With an initial step, GO_TO_STEP shows it and sets Back and Next; otherwise the first
        // card stays visible as CardLayout's default and is only recorded, which needs a non-empty
        // steps array.
        if ( currentStep != null )
            doAction( WizardGuiDriver.WizardActionType.GO_TO_STEP, currentStep );
        else
        {
            currentStep = steps[0].getName();
        }
        
        pack();
        
        btnNext.addActionListener( new ActionListener() { public void actionPerformed( ActionEvent e ) { btnNext(); } } );
        btnBack.addActionListener( new ActionListener() { public void actionPerformed( ActionEvent e ) { btnBack(); } } );
        btnCancel.addActionListener( new ActionListener() { public void actionPerformed( ActionEvent e ) { btnCancel(); } } );
        btnClose.addActionListener( new ActionListener() { public void actionPerformed( ActionEvent e ) { btnClose(); } } );
        // windowClosed fires after dispose, so a CLOSE action or the Close button also ends in
        // driver.cancelClicked, and the resulting action is passed to doAction.
        addWindowListener( new WindowAdapter() { public void windowClosed( WindowEvent e ) { btnCancel(); } } );
    }
    
    @Override
    public void doAction( final WizardGuiDriver.WizardAction action )
    {
        // A null action from the driver means nothing happens, and the cursor is left as it is.
        if ( action != null )
            doAction( action.getType(), action.getInfo() );
    }

    @Override
    public void doAction( WizardGuiDriver.WizardActionType type, Object info )
    {
        switch ( type )
        {
            case GO_TO_STEP:
                // info must be the step name as a String; any other type throws ClassCastException
                // here.
                String next = (String)info;
                CardLayout cl = (CardLayout)stepPanel.getLayout();
                cl.show( stepPanel, next );
                pack();
                currentStep = next;
                // Back is disabled only on the first step and Next only on the last; with three
                // steps, going to the third enables Back and disables Next.
                btnBack.setEnabled( !next.equals( steps[0].getName() ) );
                btnNext.setEnabled( !next.equals( steps[steps.length-1].getName() ) );
                break;

            case GO_BUSY:
                // The wait cursor stays until a later action of any other type resets it at the
                // end of this method.
                setCursor( new java.awt.Cursor( java.awt.Cursor.WAIT_CURSOR ) );
                break;

            case SET_BUTTONS:
               
                // Bit mask: 1 = cancel, 2 = back, 4 = next, 8 = close
                int buttons = (Integer)info;
                // For example, 9 (1 | 8) enables Cancel and Close and disables Back and Next.
                btnBack.setEnabled( (buttons & 2) != 0 );
                btnNext.setEnabled( (buttons & 4) != 0 );
                btnCancel.setEnabled( (buttons & 1) != 0 );
                btnClose.setEnabled( (buttons & 8) != 0 );
                break;

            case CLOSE:
                setVisible( false );
                dispose();
                break;
        }
        
        // Every type except GO_BUSY restores the default cursor, CLOSE included.
        if ( type != WizardGuiDriver.WizardActionType.GO_BUSY )
            setCursor( new java.awt.Cursor( java.awt.Cursor.DEFAULT_CURSOR ) );
    }
    
    @Override
    public java.awt.Frame getOwnerFrame()
    {
        return parent;
    }

    private void btnNext()
    {
        // The driver decides what Next means, and its returned action runs right away.
        doAction( driver.nextClicked() );
    }
    
    private void btnBack()
    {
        doAction( driver.backClicked() );
    }
    
    private void btnCancel()
    {
        doAction( driver.cancelClicked() );
    }
    
    private void btnClose()
    {
        // Close does not consult the driver first; only the windowClosed listener involves it.
        setVisible( false );
        dispose();
    }
    
    @Override
    public void setVisible( boolean b )
    {
        // The driver is told before the superclass call, which for a modal dialog blocks until the
        // dialog is hidden.
        if ( b == true )
            driver.wizardAppearing();
        super.setVisible( b );
    }
    
    private JButton btnBack;
    private JButton btnCancel;
    private JButton btnClose;
    private JButton btnNext;
    private JPanel jPanel1;
    private JPanel stepPanel;
    private final Frame parent;
    /**
     * Only the first and last names are used after setup, to decide whether Back and Next are
     * enabled.
     */
    private final WizardGuiDriver.WizardStep[] steps;
    private String currentStep;
    private final WizardGuiDriver driver;
    
    private void initComponents()
    {
        stepPanel = new JPanel();
        jPanel1 = new JPanel();
        this.btnNext = new JButton();
        btnCancel = new JButton();
        btnBack = new JButton();
        btnClose = new JButton();

        // With DO_NOTHING_ON_CLOSE the window's own close control does nothing, so the dialog
        // closes only through dispose.
        setDefaultCloseOperation( javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE );
        setResizable( false );
        getContentPane().setLayout( new GridBagLayout() );

        stepPanel.setLayout( new CardLayout() );
        // Add inner step panel
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        // The step area spans two columns in row 0; the button panel sits in column 1 of row 1,
        // anchored to the south-east, so the buttons line up to the right below it.
        c.gridwidth = 2;
        getContentPane().add( stepPanel, c );
        
        JButton btnNext = this.btnNext;
        // Labels come from entries 4 (Next), 2 (Cancel), 3 (Back) and 1 (Close); entry 0 is left
        // for the icon lookup.
        String s = (strings)[4];
        btnNext.setText( s );
        btnCancel.setText((strings)[2]); // NOI18N
        btnBack.setText((strings)[3]); // NOI18N
        btnClose.setText((strings)[1]); // NOI18N

        GroupLayout jPanel1Layout = new GroupLayout( jPanel1 );
        jPanel1.setLayout( jPanel1Layout );
        jPanel1Layout.setHorizontalGroup( jPanel1Layout.createParallelGroup( GroupLayout.Alignment.LEADING ).addGroup( jPanel1Layout.createSequentialGroup().addContainerGap().addComponent( btnCancel ).addPreferredGap( LayoutStyle.ComponentPlacement.RELATED ).addComponent( btnBack ).addPreferredGap( LayoutStyle.ComponentPlacement.RELATED ).addComponent( this.btnNext ).addPreferredGap( LayoutStyle.ComponentPlacement.RELATED ).addComponent( btnClose ).addContainerGap() ) );
        // Linking the horizontal size gives all four buttons the width of the widest one.
        jPanel1Layout.linkSize( SwingConstants.HORIZONTAL, new Component[] { btnBack, btnCancel, btnClose, this.btnNext } );
        jPanel1Layout.setVerticalGroup( jPanel1Layout.createParallelGroup( GroupLayout.Alignment.LEADING ).addGroup( jPanel1Layout.createSequentialGroup().addGap( 5, 5, 5 ).addGroup( jPanel1Layout.createParallelGroup( GroupLayout.Alignment.BASELINE ).addComponent( this.btnNext ).addComponent( btnBack ).addComponent( btnCancel ).addComponent( btnClose ) ) ) );

        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 1;
        c.anchor = GridBagConstraints.SOUTHEAST;
        c.insets = new Insets( 0, 0, 12, 12 );
        getContentPane().add( jPanel1, c );

        pack();
    }
    private static final String[] strings;
    // Decodes the encoded UI strings from two data parts, chunk by chunk
    static {
        final String[] decoded = new String[5];
        String data = "";
        int dataLength = "".length();
        // The first part starts with a chunk length of 28; the second part starts at 4 and keeps
        // filling the same array, because i is never reset.
        char chunkLength = 28;
        int offset = -1;
        int i = 0;
        boolean secondPart = false;
        do {
            char[] chars = data.substring(++offset, offset + chunkLength).toCharArray();
            if (chars.length < 2) {
                // A one-char chunk gets an extra XOR with 0x30 before the per-position loop.
                chars[0] ^= 0x30;
            }
            for (int j = 0; j < chars.length; j++) {
                chars[j] ^= j % 7 == 0 ? 188 : j % 7 == 1 ? 143 : j % 7 == 2 ? 26 : j % 7 == 3 ? 178 : j % 7 == 4 ? 228 : j % 7 == 5 ? 49 : 48;
            }

            decoded[i++] = new String(chars).intern();
            // Reaching the end of the first part swaps in the second part and restarts at offset
            // -1; only reaching the end of the second part breaks the loop.
            if ((offset += chunkLength) >= dataLength) {
                if (secondPart) {
                    break;
                }
                data = "";
                dataLength = "".length();
                chunkLength = 4;
                offset = -1;
                secondPart = true;
                continue;
            }
            chunkLength = data.charAt(offset);
        } while (true);

        strings = decoded;
    }
    /**
     * This block must stay below the strings initializer, since static blocks run in order and
     * strings would still be null here. A missing resource yields a null URL, which ImageIO.read
     * rejects, and the exception is printed and caught.
     */
    static
    {
        String s = (strings)[0];
        IMGAPPSYSTEM = null;
        try
        { IMGAPPSYSTEM = ImageIO.read( GenericWizardDialog.class.getResource( s ) ); }
        catch ( Exception ex ) { ex.printStackTrace( System.err ); }
    }
}
