/*
 * Shows a job's XML in a read-only text area, either as the raw text or rewritten into HTML-style
 * markup through regex replacements, with a checkbox switching between the two. The constructor
 * builds the components, sets the title from the job name and restores the checkbox from the
 * application preferences. It then renders the text through updateJobXmlView, which the checkbox
 * calls again on each toggle. The checkbox state is written back to the preferences when the
 * window is closed from its frame or by the Close button. Every label, component name, pattern and
 * markup fragment comes from stringTable, which the static block fills when the class loads,
 * before any instance exists.
 */
package scanclient.gui;

import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.regex.Pattern;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;

import org.apache.log4j.Logger;

import scanclient.AppConfig;

import daltetec.gui.components.DialogEx;
import daltetec.gui.utils.SwingUtils;

public class JobXmlViewerDialog extends DialogEx {
    /**
     * Assigned only at the end of the static block, because its name is a table entry.
     */
    private static Logger logger;
    private String jobXml = null;
    private JCheckBox chkHTML;
    private JButton cmdClose;
    private JScrollPane jScrollPane1;
    private JTextArea txtJobXml;

    public JobXmlViewerDialog(Window w, boolean modal, String jobName, String jobXml) {
        super(w, modal);
        // Must run first: translate and the lines below use chkHTML and txtJobXml.
        initComponents();

        // Translate labels
        translate();

        // windowClosing fires only for a close request from the window frame; the Close button
        // hides the dialog without it, so cmdCloseActionPerformed saves the state itself.
        addWindowListener(new WindowAdapter() {
            private static final String htmlViewPreferenceKey;

            static {
                // Decode the preference key
                char[] chars = "".toCharArray();
                int[] key = {229, 108, 53, 90, 51, 241, 186};
                for (int i = 0; i < chars.length; i++) {
                    // The seven key entries repeat along the text; for example, i = 8 uses key[1]
                    // = 108, giving the mask 212 ^ 108 = 184.
                    chars[i] = (char) (chars[i] ^ (212 ^ key[i % 7]));
                }
                htmlViewPreferenceKey = new String(chars).intern();
            }

            @Override
            public void windowClosing(WindowEvent e) {
                super.windowClosing(e);
                AppConfig.getPreferences().putBoolean(htmlViewPreferenceKey, chkHTML.isSelected());
            }
        });

        // Update window's title and set view checkbox state
        if (jobName != null && !jobName.isEmpty()) {
            // The job name is passed as a message argument only when it is non-empty; otherwise a
            // message without arguments is used.
            setTitle(getTransMsg(stringTable[13], new Object[]{jobName}));
        } else {
            setTitle(getTransMsg(stringTable[4], new Object[0]));
        }
        // Falls back to the raw view when no value is stored.
        chkHTML.setSelected(AppConfig.getPreferences().getBoolean(stringTable[16], false));
        txtJobXml.setFont(new Font(stringTable[14], Font.PLAIN, SwingUtils.getDefaultFontSizeForScreenResolution()));
        // Stored before updateJobXmlView, which reads it.
        this.jobXml = jobXml;
        updateJobXmlView();
    }

    /**
     * The whole text is rebuilt from jobXml on every call, so repeated toggling never stacks
     * markup.
     */
    private void updateJobXmlView() {
        // Show the job xml in raw or html format, according to the view mode
        if (chkHTML.isSelected()) {
            String preTag = stringTable[7];
            String postTag = preTag + stringTable[0];
            // MULTILINE lets ^ and $ match at each line break. The empty-string concatenation
            // turns a null jobXml into the text "null" rather than throwing.
            String styledBody = Pattern.compile(stringTable[5], Pattern.MULTILINE).matcher("" + jobXml).replaceAll(postTag);
            // The first preTag.length() + 1 characters are kept as they are, and only the rest
            // gets the replacement.
            styledBody = styledBody.substring(0, preTag.length() + 1) + styledBody.substring(preTag.length() + 1).replaceAll("", stringTable[11]);
            styledBody = styledBody.replaceAll(stringTable[18], stringTable[6]);
            // Surrounds the body with a leading table fragment and with preTag followed by a
            // closing fragment.
            String styledHTML = stringTable[12] + styledBody + preTag+stringTable[8];

            txtJobXml.setText(styledHTML);
        } else {
            txtJobXml.setText(jobXml);
        }

        // Restore scroll pane to the top position
        txtJobXml.setCaretPosition(0);
    }

    private void initComponents() {
        jScrollPane1 = new JScrollPane();
        txtJobXml = new JTextArea();
        cmdClose = new JButton();
        chkHTML = new JCheckBox();

        // A frame close disposes the dialog, while the Close button only hides it.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setName(stringTable[2]);
        jScrollPane1.setName(stringTable[3]);

        txtJobXml.setEditable(false);
        txtJobXml.setColumns(20);
        txtJobXml.setRows(5);
        txtJobXml.setName(stringTable[17]);
        jScrollPane1.setViewportView(txtJobXml);

        cmdClose.setText(stringTable[1]);
        cmdClose.setName(stringTable[9]);
        cmdClose.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                cmdCloseActionPerformed(evt);
            }
        });

        chkHTML.setText(stringTable[15]);
        chkHTML.setName(stringTable[10]);
        chkHTML.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                chkHTMLActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(cmdClose))
                    .addComponent(chkHTML, GroupLayout.DEFAULT_SIZE, 433, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(chkHTML)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 228, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(cmdClose)
                .addContainerGap())
        );

        pack();
    }

    private void cmdCloseActionPerformed(ActionEvent evt) {
        // Hides the dialog without disposing it, so the same instance can be shown again.
        setVisible(false);
        AppConfig.getPreferences().putBoolean(stringTable[16], chkHTML.isSelected());
    }

    private void chkHTMLActionPerformed(ActionEvent evt) {
        updateJobXmlView();
    }

    private static final String stringTable[];

    static {
        // Decode the string table: each encoded part holds chunks, each chunk prefixed by its length
        String[] t = new String[19];
        int count = 0;
        int[] key = {184, 32, 82, 179, 184, 117, 241};
        String s = "";
        int len = s.length();
        // Length of the first chunk; each later length is read from the character that follows a
        // chunk.
        int n = 5;
        int index = -1;
        int seed = 80;
        boolean secondPart = false;
        while (true) {
            // Starting at -1 skips the length character. For example, a first chunk of length 5
            // spans indices 0 to 4, index 5 holds the next length, and the next chunk starts at 6.
            index++;
            char[] buf = s.substring(index, index + n).toCharArray();
            for (int i = 0; i < buf.length; i++) {
                // For the first part, i = 0 gives the mask 80 ^ 184 = 232.
                buf[i] = (char) (buf[i] ^ (seed ^ key[i % 7]));
            }
            t[count++] = new String(buf).intern();
            if ((index += n) < len) {
                n = s.charAt(index);
                continue;
            }
            if (secondPart) {
                break;
            }
            // Resets the loop for the second part, which has its own first length of 9 and seed
            // 118; the loop ends when that part runs out.
            secondPart = true;
            s = "";
            len = s.length();
            n = 9;
            index = -1;
            seed = 118;
        }
        stringTable = t;
        // Created after the table is filled, because the logger's name is one of its entries.
        logger = Logger.getLogger(stringTable[2]);
    }
}
