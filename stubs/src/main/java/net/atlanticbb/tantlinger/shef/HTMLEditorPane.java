/*
 * Stand-in for SHEF's HTMLEditorPane (SHEF is not served by a registry): a WYSIWYG HTML editor on
 * Swing's JEditorPane, with edit, format and insert menus whose texts come from I18nEx.
 */
package net.atlanticbb.tantlinger.shef;

import java.awt.BorderLayout;

import javax.swing.Action;
import javax.swing.JEditorPane;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

import net.atlanticbb.tantlinger.i18n.I18nEx;
import net.atlanticbb.tantlinger.ui.text.WysiwygHTMLEditorKit;

@SuppressWarnings("serial")
public class HTMLEditorPane extends JPanel {

    private final JEditorPane editor = new JEditorPane();

    /**
     * A single WYSIWYG editor with no HTML source tab or toolbar, unlike SHEF's pane.
     */
    public HTMLEditorPane() {
        super(new BorderLayout());
        editor.setEditorKit(new WysiwygHTMLEditorKit());
        add(new JScrollPane(editor), BorderLayout.CENTER);
    }

    public String getText() {
        return editor.getText();
    }

    public void setText(String text) {
        editor.setText(text);
        editor.setCaretPosition(0);
    }

    @Override
    public boolean requestFocusInWindow() {
        return editor.requestFocusInWindow();
    }

    public JMenu getEditMenu() {
        JMenu m = new JMenu(I18nEx.str("edit"));
        m.add(named(new DefaultEditorKit.CutAction(), "cut"));
        m.add(named(new DefaultEditorKit.CopyAction(), "copy"));
        m.add(named(new DefaultEditorKit.PasteAction(), "paste"));
        return m;
    }

    public JMenu getFormatMenu() {
        JMenu m = new JMenu(I18nEx.str("format"));
        m.add(named(new StyledEditorKit.BoldAction(), "bold"));
        m.add(named(new StyledEditorKit.ItalicAction(), "italic"));
        m.add(named(new StyledEditorKit.UnderlineAction(), "underline"));
        return m;
    }

    public JMenu getInsertMenu() {
        JMenu m = new JMenu(I18nEx.str("insert"));
        m.add(named(new HTMLEditorKit.InsertHTMLTextAction("hr", "<hr>", HTML.Tag.BODY, HTML.Tag.HR), "hr"));
        return m;
    }

    private static Action named(Action a, String key) {
        a.putValue(Action.NAME, I18nEx.str(key));
        return a;
    }
}
