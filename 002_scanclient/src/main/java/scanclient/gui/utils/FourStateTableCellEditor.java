/*
 * Edits and renders a table cell holding a ParentChildState, which pairs a boolean parent with a
 * nullable Boolean child. Two shared tristate checkboxes are kept, one marked as inherited-checked
 * for parent true and one for parent false. getCheckBoxComponent picks the box that matches the
 * value's parent and sets its state from the child: 1 for true, 0 for false, 2 for null. The
 * editor and the renderer each wrap the chosen box in a new panel, and the editor remembers the
 * box so that getCellEditorValue can rebuild the value from which box is showing and what state it
 * holds.
 */
package scanclient.gui.utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.GridBagLayout;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.apache.log4j.Logger;

import daltetec.gui.components.TristateCheckBoxEx;

/**
 * 
 * Editor and renderer for ParentChildState values.
 * One tristate checkbox is used when the parent is true and another one when the parent is false;
 * the state of the checkbox shows the child, which is checked, unchecked or not set (null).
 * 
 *
 */
public class FourStateTableCellEditor extends AbstractCellEditor implements TableCellEditor, TableCellRenderer {
  private static Logger logger = Logger.getLogger(FourStateTableCellEditor.class);

  //An often used border for components that do not have the focus
  private static final Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);

  /**
   * Cell value with four meaningful combinations: parent true or false, each with a child that is
   * checked, unchecked or not set.
   */
  public static class ParentChildState {
    private static final String [] labels;

    // The labels are stored in one encoded block; each entry is preceded by its length.
    static {
      // Builds two labels from one stored block: the first entry is 8 characters long, each later
      // entry is preceded by one char giving its length, and every char is XOR-ed with 68 ^
      // masks[i % 7], with i restarting at 0 for each entry.
      String [] decoded = new String[2];
      int count = 0;
      String data = "";
      int [] masks = { 177, 235, 91, 75, 240, 127, 250 };
      int pos = 0;
      int len = 8;
      while(true) {
        char [] chars = data.substring(pos, pos + len).toCharArray();
        for(int i = 0; i < chars.length; i++) {
          chars[i] = (char) (chars[i] ^ (68 ^ masks[i % 7]));
        }
        decoded[count++] = new String(chars).intern();
        pos += len;
        if(pos >= data.length())
          break;
        len = data.charAt(pos);
        pos++;
      }
      labels = decoded;
    }

    public boolean parent;
    public Boolean child = null;
    /**
     * Appends label 1, then the parent, label 0, the child (printed as "null" when unset) and a
     * closing brace.
     */
    public String toString(){
      StringBuilder sb = new StringBuilder();
      sb.append(labels[1]);
      sb.append(parent);
      sb.append(labels[0]);
      sb.append(child);
      sb.append('}');
      return sb.toString();
    }
    /**
     * A null child means the child is not set, which the checkbox shows as state 2.
     */
    public ParentChildState(boolean par, Boolean chi) {
      parent = new Boolean(par);
      this.child = chi;
    }
  }

  /**
   * Shared across all cells, so each box carries the state that the last getCheckBoxComponent call
   * gave it.
   */
  protected TristateCheckBoxEx  boxParentTrue  = null;
  protected TristateCheckBoxEx  boxParentFalse = null;
  /**
   * Box placed in the most recent editor panel; getCellEditorValue reads both the parent and the
   * child from it.
   */
  protected JCheckBox           editor         = null;

  public FourStateTableCellEditor () {
    super();
    boxParentTrue  = new TristateCheckBoxEx();
    boxParentFalse = new TristateCheckBoxEx();
    // The inherited flag lets each box show what the parent implies, which is how the two parent
    // values look different.
    boxParentTrue .setInheritedChecked(true );
    boxParentFalse.setInheritedChecked(false);
    boxParentTrue .setHorizontalAlignment(SwingConstants.CENTER);
    boxParentFalse.setHorizontalAlignment(SwingConstants.CENTER);
    boxParentTrue .setBorderPainted(true);
    boxParentFalse.setBorderPainted(true);
    // Clicking a box then does not take keyboard focus away from the table.
    boxParentTrue .setRequestFocusEnabled(false);
    boxParentFalse.setRequestFocusEnabled(false);
  }
  //-----------------------------------------------------------------------
  // TableCellEditor - builds the edited ParentChildState from the checkbox
  //-----------------------------------------------------------------------
  public Object getCellEditorValue() {
    try {
    // Null is returned when no editor panel has been built yet.
    if(!(editor instanceof TristateCheckBoxEx))
      return null;
    } catch(RuntimeException arg0) { throw unwrap(arg0); }
    // The parent comes from which box is in use and is not stored anywhere else: identity with
    // boxParentTrue means true, any other box means false.
    boolean par = (editor==boxParentTrue);
    Boolean chi = null;
    // The inverse of getCheckBoxComponent: state 1 gives TRUE, 0 gives FALSE, and any other state,
    // such as 2, gives null.
    int s = ((TristateCheckBoxEx) editor).getState();
    if(s==1)
      chi = Boolean.TRUE;
    else if(s==0)
      chi = Boolean.FALSE;
    return new ParentChildState(par, chi);
  }
  //-----------------------------------------------------------------------
  // Return the editor panel holding the checkbox
  //-----------------------------------------------------------------------
  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {

    // The panel is not opaque, so Swing does not clear it; paint fills only the area inside the
    // insets with the background and then paints the box.
    JPanel c = new JPanel(new GridBagLayout()) {
      //Fill the background inside the insets before painting the children
      public void paint(Graphics g) {
        g.setColor(getBackground());
        g.fillRect(getInsets().left, getInsets().top,
                   getWidth() - getInsets().left - getInsets().right,
                   getHeight() - getInsets().top - getInsets().bottom);
        super.paint(g);
      }
    };

    // Stored in the field so that getCellEditorValue later reads this same box.
    editor = getCheckBoxComponent(table, value, isSelected, row, column);

    c.add(editor);
    c.setOpaque(false);
    // An edited cell always uses the selection colour looked up under colorKey.
    c.setBackground(UIManager.getColor(colorKey));
    c.setBorder(BorderFactory.createEmptyBorder());
    return c;
  }
  //-----------------------------------------------------------------------
  // Return the renderer panel holding the checkbox
  //-----------------------------------------------------------------------
  public Component getTableCellRendererComponent(JTable table, Object value,
                                                 boolean isSelected, boolean hasFocus, int row, int column)
  {
    JPanel c = new JPanel(new GridBagLayout()) {
      //Fill the background inside the insets before painting the children
      public void paint(Graphics g) {
        g.setColor(getBackground());
        g.fillRect(getInsets().left, getInsets().top,
                   getWidth() - getInsets().left - getInsets().right,
                   getHeight() - getInsets().top - getInsets().bottom);
        super.paint(g);
      }
    };

    c.add(getCheckBoxComponent(table, value, isSelected, row, column));
    c.setOpaque(false);
    // Unselected cells get white and a 1-pixel empty border, so the fill leaves a 1-pixel margin
    // unpainted around the box.
    c.setBackground(isSelected ? UIManager.getColor(colorKey) : Color.white);
    c.setBorder(isSelected ? BorderFactory.createEmptyBorder() : BorderFactory.createEmptyBorder(1, 1, 1, 1));
    return c;
  }

  //-----------------------------------------------------------------------
  // get the appropriate checkbox, set up for the given ParentChildState
  //-----------------------------------------------------------------------
  protected JCheckBox getCheckBoxComponent(
                                      JTable   table,
                                      Object   value,
                                      boolean  isSelected,
                                      int      row, 
                                      int      column)
  {
    // Any value that is not a ParentChildState yields null rather than a box.
    if(value instanceof ParentChildState) {
      ParentChildState bb = (ParentChildState) value;
      TristateCheckBoxEx ret = (bb.parent ? boxParentTrue : boxParentFalse);
      if(bb.child==null) {
        ret.setState(2);
      } else {
        if(bb.child)
          ret.setState(1);
        else
          ret.setState(0);
      }
      // The box background is set to the same colour as its panel, so the cell looks uniform.
      ret.setBackground(isSelected ? UIManager.getColor(colorKey) : Color.white);
      ret.setBorder(BorderFactory.createEmptyBorder());
      return ret;
    } else {
      return null;
    }
  }
  /**
   * UIManager key for the selection colour, built in the static block below by XOR-ing each char
   * with 141 ^ masks[i % 7].
   */
  private static final String colorKey;

  static {
    int [] masks = { 217, 138, 216, 89, 33, 109, 17 };
    char [] chars = "".toCharArray();
    for(int i = 0; i < chars.length; i++) {
      chars[i] = (char) (chars[i] ^ (141 ^ masks[i % 7]));
    }
    colorKey = new String(chars).intern();
  }

  private static RuntimeException unwrap(RuntimeException cause) { return cause; }
}
