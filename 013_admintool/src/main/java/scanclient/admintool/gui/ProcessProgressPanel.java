/*
 * Displays the progress of a multi-step process: a bold heading, a description line, a grid of
 * task names each with a status icon, and a log area that stays hidden until the first line is
 * written. The constructor builds the components and fills in placeholder task names. Status
 * changes swap icons on the event dispatch thread. startLog, endLog and log share the openLog and
 * logIndent fields so that one log is open at a time. finished rewrites the heading and text and
 * tells an enclosing wizard window to update its buttons. Captions and icon resource paths come
 * from the static texts array.
 */
package scanclient.admintool.gui;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class ProcessProgressPanel extends JPanel {
    /**
     * Builds the components first, then makes taskCount names by appending the index to texts[3];
     * a count of 3 gives suffixes 0, 1 and 2. These strings become the map keys, so later status
     * calls must pass exactly the same names.
     */
    public ProcessProgressPanel(String processName, int taskCount) {
        initComponents();

        lblTitle.setText(processName);

        String[] taskNames = new String[taskCount];
        for (int i = 0; i < taskCount; i++) {
            taskNames[i] = (texts[3] + i);
        }

        setTasks(taskNames);
    }

    /**
     * Rebuilds the grid with one row per name: the name in column 0 and a 22x22 icon label in
     * column 1. Existing rows are removed first. With duplicate names both rows are added, but the
     * map keeps only the later one, so status changes reach only that row's icon.
     */
    public void setTasks(String[] taskNames) {
        if (!taskInfos.isEmpty()) {
            taskInfos.clear();
            pnlTasks.removeAll();
        }

        // Template constraints for the name column, which fills horizontally and takes the extra
        // width. Each row clones the template so that only gridy differs.
        GridBagConstraints c1 = new GridBagConstraints();
        c1.gridx = 0;
        c1.gridy = 0;
        c1.fill = GridBagConstraints.HORIZONTAL;
        c1.anchor = GridBagConstraints.WEST;
        c1.weightx = 1;
        c1.insets = new Insets(0, 0, 6, 0);

        GridBagConstraints c2 = new GridBagConstraints();
        c2.gridx = 1;
        c2.gridy = 0;
        c2.insets = new Insets(0, 12, 6, 0);

        for (int i = 0; i < taskNames.length; i++) {
            GridBagConstraints gbc1 = (GridBagConstraints)c1.clone();
            gbc1.gridy = i;
            pnlTasks.add(new JLabel(taskNames[i]), gbc1);

            JLabel lbl = new JLabel();
            lbl.setPreferredSize(new Dimension(22, 22));

            GridBagConstraints gbc2 = (GridBagConstraints)c2.clone();
            gbc2.gridy = i;
            pnlTasks.add(lbl, gbc2);

            // Status updates find a row's icon label by task name through this map.
            taskInfos.put(taskNames[i], new TaskInfo(i, lbl));
        }
    }

    public void setTaskRunning(String taskName) {
        changeTaskStatusLabel(taskName, texts[2]);
    }

    public void setTaskCompleted(String taskName) {
        changeTaskStatusLabel(taskName, texts[4]);
    }

    public void setTaskFailed(String taskName) {
        changeTaskStatusLabel(taskName, texts[5]);
    }

    /**
     * Sets the icon only on the event dispatch thread; a name with no row is ignored. The icon is
     * loaded as a resource relative to this class. From any other thread, invokeAndWait re-enters
     * this method on the dispatch thread and blocks the caller until the icon is set.
     */
    private void changeTaskStatusLabel(final String taskName, final String iconPath) {
        if (SwingUtilities.isEventDispatchThread()) {
            TaskInfo taskInfo = taskInfos.get(taskName);
            if (taskInfo != null) {
                taskInfo.iconLabel.setIcon(new ImageIcon(getClass().getResource(iconPath)));
            }
        }
        else {
            try {
                SwingUtilities.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        changeTaskStatusLabel(taskName, iconPath);
                    }
                });
            }
            catch (Exception ex) { }
        }
    }

    /**
     * Starts the log of a task and marks the task running; a log still open is ended
     * as completed first.
     *
     * @param level nesting level: the log lines are indented by it
     * @return the id of the log, for the calls that follow
     */
    public String startLog(String taskName, int level) {
        // Only one log can be open, so a log still open is first closed as completed and its icon
        // is switched.
        if (openLog != null) {
            endLog(openLog, true, null);
        }
        openLog = taskName;
        logIndent = level;
        setTaskRunning(taskName);
        // The task name becomes the first line of the log, indented by the new level.
        appendLog(taskName);
        // The task name also serves as the log id, which endLog and log compare against openLog.
        return taskName;
    }

    /** Ends a log, marking its task completed or failed, with an optional closing message. */
    public void endLog(String logId, boolean success, String message) {
        if (success) {
            setTaskCompleted(logId);
        }
        else {
            setTaskFailed(logId);
        }
        if (message != null) {
            appendLog("  " + message);
        }
        // Ending a log other than the open one leaves openLog unchanged.
        if (logId.equals(openLog)) {
            openLog = null;
        }
    }

    /** Adds an entry to a log; <code>end</code> ends the log, failed if <code>error</code>. */
    public void log(String logId, String title, String text, boolean error, boolean end) {
        // The entry is appended even when logId is null. Only a non-null id combined with end
        // closes the log, and error marks it failed.
        appendLog("  " + title + ": " + text);
        if (end && logId != null) {
            endLog(logId, !error, null);
        }
    }

    /**
     * Shows the outcome of the process, with the text of what to do next, and lets the
     * wizard around go back or close.
     */
    public void finished(String heading, String details, String nextText) {
        lblTitle.setText(heading);
        jLabel1.setText("<html>" + details + "<br>" + nextText + "</html>");
        // If the panel has no window yet, getWindowAncestor returns null and the instanceof test
        // fails, so no button change is requested.
        if (SwingUtilities.getWindowAncestor(this) instanceof WizardGuiDriver.WizardGui) {
            ((WizardGuiDriver.WizardGui) SwingUtilities.getWindowAncestor(this))
                .doAction(WizardGuiDriver.WizardActionType.SET_BUTTONS, Integer.valueOf(10));
        }
    }

    private void appendLog(String line) {
        // Each level adds two spaces, so level 2 gives four. The indent is read on the calling
        // thread, so a line already queued keeps the level in force when it was written.
        final String indented = " ".repeat(2 * logIndent) + line + "\n";
        // Lines queued with invokeLater keep their call order. The scroll pane is shown on the
        // first append, and revalidate makes the layout give it room.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                logScroll.setVisible(true);
                txtLog.append(indented);
                revalidate();
            }
        });
    }

    /**
     * Null whenever no log is open.
     */
    private String openLog = null;
    private int logIndent = 0;
    private final JTextArea txtLog = new JTextArea(8, 50);
    private final JScrollPane logScroll = new JScrollPane(txtLog);

    private static class TaskInfo {
        private final int row;
        private final JLabel iconLabel;

        private TaskInfo(int row, JLabel iconLabel) {
            this.row = row;
            this.iconLabel = iconLabel;
        }
    }

    /**
     * Keyed by task name; setTasks rebuilds it.
     */
    private final Map<String, TaskInfo> taskInfos = new HashMap<String, TaskInfo>();

    /**
     * Rows of the outer grid: 0 the heading, 1 the description, 2 the task grid, 3 an empty filler
     * with weighty 1 that takes the spare height, and 4 the log spanning two columns. jPanel2 sits
     * in column 1 across rows 0 to 3 and takes the spare width.
     */
    private void initComponents() {
        lblTitle = new JLabel();
        jLabel1 = new JLabel();
        pnlTasks = new JPanel();
        jPanel1 = new JPanel();
        jPanel2 = new JPanel();

        //======== this ========
        setLayout(new GridBagLayout());

        //---- lblTitle ----
        lblTitle.setFont(lblTitle.getFont().deriveFont(lblTitle.getFont().getStyle() | Font.BOLD));
        lblTitle.setText(texts[0]);
        add(lblTitle, new GridBagConstraints(GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(12, 12, 0, 12), 0, 0));

        //---- jLabel1 ----
        jLabel1.setText(texts[1]);
        add(jLabel1, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(12, 24, 0, 12), 0, 0));

        //======== pnlTasks ========
        {
            pnlTasks.setLayout(new GridBagLayout());
        }
        add(pnlTasks, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(12, 48, 0, 48), 0, 0));

        //======== jPanel1 ========
        add(jPanel1, new GridBagConstraints(0, 3, 1, 1, 0.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.VERTICAL,
                new Insets(0, 0, 0, 0), 0, 0));

        //======== log ========
        txtLog.setEditable(false);
        // The log stays hidden until appendLog first runs.
        logScroll.setVisible(false);
        add(logScroll, new GridBagConstraints(0, 4, 2, 1, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(12, 12, 12, 12), 0, 0));

        //======== jPanel2 ========
        add(jPanel2, new GridBagConstraints(1, 0, 1, 4, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(0, 0, 0, 0), 0, 0));
    }

    private JLabel lblTitle;
    private JLabel jLabel1;
    private JPanel pnlTasks;
    private JPanel jPanel1;
    private JPanel jPanel2;

    // Encoded UI texts, split into length-prefixed chunks and decoded once at class load
    private static final String[] texts;
    static {
        // Six slots, matching the indexes 0 to 5 used above.
        String[] decoded = new String[6];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        // Each chunk's length sits in the character just before it. The first chunk starts at
        // position 0 with this length.
        char chunkLength = '\u0010';
        int pos = -1;
        outer:
        while (true) {
            pos++;
            String chunk = packed.substring(pos, pos + chunkLength);
            // Pass -1 routes the chunks of the first packed string through the default branch.
            // When that string is used up, a second packed string is loaded and pass becomes 0.
            // Case 0 reads the remaining chunks, then publishes the array to texts and leaves both
            // loops.
            int pass = -1;
            while (true) {
                String text = decode(toChars(chunk));
                switch (pass) {
                    case 0:
                        decoded[count++] = text;
                        if ((pos += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(pos);
                            break;
                        }
                        texts = decoded;
                        break outer;
                    default:
                        decoded[count++] = text;
                        if ((pos += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(pos);
                            continue outer;
                        }
                        packed = "";
                        packedLength = ""
                                .length();
                        chunkLength = ' ';
                        pos = -1;
                        break;
                }
                pos++;
                chunk = packed.substring(pos, pos + chunkLength);
                pass = 0;
            }
        }
    }
    /**
     * A one-character chunk gets an extra XOR with 0x62 before decode applies its key.
     */
    private static char[] toChars(String s) {
        char[] cArr = s.toCharArray();
        if (cArr.length < 2) {
            cArr[0] ^= 0x62;
        }
        return cArr;
    }
    /**
     * XORs each character in place with one of seven fixed keys, chosen by its position modulo 7.
     * Position 8 uses the key for 1, which is 45. The result is interned.
     */
    private static String decode(char[] cArr) {
        char[] cArr2 = cArr;
        int length = cArr2.length;
        for (int i2 = 0; length > i2; i2++) {
            int key;
            switch (i2 % 7) {
                case 0:
                    key = 105;
                    break;
                case 1:
                    key = 45;
                    break;
                case 2:
                    key = 241;
                    break;
                case 3:
                    key = 131;
                    break;
                case 4:
                    key = 146;
                    break;
                case 5:
                    key = 198;
                    break;
                default:
                    key = 98;
                    break;
            }
            cArr2[i2] = (char) (cArr2[i2] ^ key);
        }
        return new String(cArr2).intern();
    }
}
