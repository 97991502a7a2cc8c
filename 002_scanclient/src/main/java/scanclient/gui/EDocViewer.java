/*
 * A read-only Swing panel that shows a text file in a scrolling text pane. The constructor adds
 * the scroller to a BorderLayout, and the scroller creates the pane on first use; if a filename is
 * given, loadFile reads the file into the pane. The font name and layout position come from
 * decodedStrings, which the static initializer fills when the class loads, before any instance
 * exists.
 */
package scanclient.gui;

import java.awt.BorderLayout;
import java.awt.Font;
import java.io.IOException;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import scanclient.util.FileUtils;

import daltetec.gui.utils.SwingUtils;

public class EDocViewer extends JPanel {

  private JScrollPane scroller;
  private JTextPane pane;

  public EDocViewer() throws IOException {
    this(null);
  }

  public EDocViewer(String filename) throws IOException {

    super(new BorderLayout());

    // getScroller creates the pane as well, so both components exist before loadFile runs.
    add(getScroller(), decodedStrings[1]);

    if (filename != null) {
      loadFile(filename);
    }
  }

  public void loadFile(String filename) throws IOException {
    // If reading throws, the IOException reaches the caller before setText, so the pane keeps its
    // previous text.
    String text = FileUtils.readFromFile(filename, null);
    getPane().setText(text);
    // Setting both selection ends to offset 0 clears any selection left by setText.
    getPane().setSelectionStart(0);
    getPane().setSelectionEnd(0);
  }

  /**
   * The getters create their components lazily, once, and return the same instance on later calls.
   */
  private JScrollPane getScroller() {
    if (scroller == null) {
      scroller = new JScrollPane(getPane());
      scroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      scroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
    }
    return scroller;
  }

  private JTextPane getPane() {
    if (pane == null) {
      pane = new JTextPane();
      pane.setEditable(false);
      // The size starts from a base of 15 and SwingUtils scales it for the screen resolution.
      pane.setFont(new Font(decodedStrings[0], Font.PLAIN,
          SwingUtils.getDefaultFontSizeForScreenResolution(15)));
    }
    return pane;
  }

  private static final String[] decodedStrings;

  // Decodes the obfuscated string table
  static {
    // Splits holder into length-prefixed segments: the first length is 10, and the char after each
    // segment gives the next length. Each char is XORed with algoInput ^ mask, where mask cycles
    // with the position mod 7.
    String[] decrypted = new String[2];
    int elemCount = 0;
    String holder = "";
    int key = -1;
    int holderSize = "".length();
    int charCount = '\n';
    while (true) {
      char[] pasteBuffer = holder.substring(++key, key + charCount).toCharArray();
      int lastIndex = 0;
      int index = pasteBuffer.length;
      int algoInput = 114;
      while (index > lastIndex) {
        char cChar = pasteBuffer[lastIndex];
        int mask;
        switch (lastIndex % 7) {
          case 0:
            mask = 0xc2;
            break;
          case 1:
            mask = 0xdd;
            break;
          case 2:
            mask = 0x30;
            break;
          case 3:
            mask = 0x22;
            break;
          case 4:
            mask = 0x44;
            break;
          case 5:
            mask = 0xac;
            break;
          default:
            mask = 113;
            break;
        }
        pasteBuffer[lastIndex] = ((char) (cChar ^ (algoInput ^ mask)));
        ++lastIndex;
      }

      decrypted[(elemCount++)] = new String(pasteBuffer).intern();
      if ((key += charCount) < holderSize) {
        charCount = holder.charAt(key);
        continue;
      }
      decodedStrings = decrypted;
      break;

    }
  }
}
