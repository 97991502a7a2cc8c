/*
 * A Swing dialog that asks for a text file and a column separator and, when the user accepts,
 * reads the file into column names and value rows. The browse button only fills the file text
 * field; accept calls read, which splits each non-blank line by the separator. The first row
 * becomes the column names and the others become the values. Only a successful read sets OK and
 * disposes the dialog, so callers check OK before calling getColumnNames and getValues. A failed
 * read shows its message and leaves the dialog open.
 */
package scanclient.gui;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import daltetec.gui.components.DialogEx;

/**
 * Reads the values of a list field type from a text file: its first line holds the column names,
 * each further line one row, the columns split by the separator.
 */
public class ImportFieldTypeListItemsDialog extends DialogEx
{
    /** Whether the user accepted a file that could be read. */
    public boolean OK = false;

    private final JTextField txtFile = new JTextField(30);
    /**
     * The separator defaults to a semicolon, and the user can change it before accepting.
     */
    private final JTextField txtSeparator = new JTextField(";", 3);
    /**
     * Not final, because accept replaces it with the first row that read returns, while values
     * keeps its own list and is only refilled.
     */
    private List<String> columnNames = new ArrayList<>();
    private final List<List<String>> values = new ArrayList<>();

    public ImportFieldTypeListItemsDialog(Window owner, boolean modal)
    {
        super(owner, modal);
        JButton cmdBrowse = new JButton(getTransMsg("browse"));
        cmdBrowse.addActionListener(e -> browse());
        JPanel pnlFile = new JPanel(new BorderLayout(6, 6));
        pnlFile.add(txtFile, BorderLayout.CENTER);
        pnlFile.add(cmdBrowse, BorderLayout.LINE_END);
        JPanel pnlFields = new JPanel(new GridLayout(2, 2, 6, 6));
        pnlFields.add(new JLabel(getTransMsg("file")));
        pnlFields.add(pnlFile);
        pnlFields.add(new JLabel(getTransMsg("separator")));
        pnlFields.add(txtSeparator);
        JPanel pnlButtons = createOkCancelPanel(this::accept);
        JPanel content = new JPanel(new BorderLayout(6, 6));
        content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        content.add(pnlFields, BorderLayout.CENTER);
        content.add(pnlButtons, BorderLayout.PAGE_END);
        setContentPane(content);
        pack();
    }

    public List<String> getColumnNames()
    {
        return columnNames;
    }

    public List<List<String>> getValues()
    {
        return values;
    }

    private void browse()
    {
        // The chooser opens at whatever path the text field holds.
        JFileChooser chooser = new JFileChooser(txtFile.getText());
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
            txtFile.setText(chooser.getSelectedFile().getPath());
    }

    private void accept()
    {
        try {
            List<List<String>> rows = read(new File(txtFile.getText()), txtSeparator.getText());
            // Never empty, because read throws when the file has no non-blank lines.
            columnNames = rows.get(0);
            values.clear();
            // A file with three non-blank lines gives one list of column names and two value rows;
            // the first row is left out of values.
            values.addAll(rows.subList(1, rows.size()));
        } catch (IOException | IllegalArgumentException e) {
            // Both an unreadable file and the separator or empty-file errors from read end up
            // here, and their message is shown to the user.
            JOptionPane.showMessageDialog(this, e.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Reached only after a successful read, so OK stays false on cancel or error.
        OK = true;
        dispose();
    }

    /** The rows of the file's lines that are not blank, the first one the column names. */
    static List<List<String>> read(File file, String separator) throws IOException
    {
        // An empty separator is rejected, because it would split each line into single characters.
        if (separator.isEmpty())
            throw new IllegalArgumentException("No separator");
        // Quoted so the separator is matched literally; otherwise "|" or "." would be read as
        // regex syntax.
        String split = Pattern.quote(separator);
        List<List<String>> rows = new ArrayList<>();
        // Lines are decoded as UTF-8, and a blank line is skipped. The split limit of -1 keeps
        // trailing empty fields, so "a;b;" gives three fields. Each row is a fixed-size list whose
        // length follows its own line, so it can differ from the column count.
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8))
            if (!line.trim().isEmpty())
                rows.add(Arrays.asList(line.split(split, -1)));
        // A file that is empty or holds only blank lines is reported as an error.
        if (rows.isEmpty())
            throw new IllegalArgumentException("No lines in " + file.getPath());
        return rows;
    }
}
