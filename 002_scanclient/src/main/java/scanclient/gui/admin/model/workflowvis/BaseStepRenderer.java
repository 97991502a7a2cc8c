/*
 * Draws a workflow step as a Swing panel placed inside a JGraphX graph component, with subclasses
 * supplying the shape, the perimeter style and the layout. The renderer is bound to an mxCell
 * whose value supplies the Step and its activity, and the activity picks the fill colour. The
 * panel can also build a row of icon labels for security, edit and custom actions. Clicking one of
 * these selects the cell and hands the step to a StepActionsDelegate. Nothing reaches the delegate
 * until both setCell and setActionsDelegate have been called, because every invoke method returns
 * early while either is null.
 */
package scanclient.gui.admin.model.workflowvis;

import com.miriria.workflow.Step;
import com.mxgraph.model.mxCell;
import com.mxgraph.swing.mxGraphComponent;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import scanclient.gui.admin.model.WorkflowStepsPanel;
import scanclient.util.ImageUtils;

import daltetec.gui.GuiConfig;
import daltetec.model.workflow.StepImpl;

public abstract class BaseStepRenderer extends JPanel {
    /**
     * Set by setCell when the cell's value is a Step, or directly by setStep, so it can differ
     * from the cell's current value.
     */
    Step step;
    protected mxGraphComponent graphComponent;
    private StepActionsDelegate actionsDelegate;

    /**
     * The name is passed back to the delegate, the tip becomes the tooltip and the icon is tinted
     * and drawn.
     */
    static class CustomAction {
        String name;
        String tip;
        Icon icon;

        CustomAction(String name, String tip, Icon icon) {
            this.name = name;
            this.tip = tip;
            this.icon = icon;
        }
    }

    /**
     * Icons for these actions appear in insertion order, after the built-in security and edit
     * icons.
     */
    List<CustomAction> customActions = new ArrayList<>();

    /**
     * Null until setCell is called; while null, the action, selection and activity methods do
     * nothing or return null or false.
     */
    private mxCell cell;
    private static Color scanColor, indexColor, exportColor, serverScriptColor,
            extractColor, classificationColor, forkJoinColor;

    /**
     * Loaded in the second static initializer and left null if reading the image fails.
     */
    protected static ImageIcon whiteSettingsIcon;
    protected static ImageIcon whiteSecurityIcon;

    public BaseStepRenderer(mxGraphComponent graphComponent) {
        this.graphComponent = graphComponent;
    }

    /**
     * Calls updateLayout so the subclass can rebuild its panel with the new icon. Duplicate names
     * are kept and each gets its own icon, all reporting the same name.
     */
    public void addCustomAction(String name, String tip, Icon icon) {
        customActions.add(new CustomAction(name, tip, icon));
        updateLayout();
    }

    public void setGraphComponent(mxGraphComponent graphComponent) {
        this.graphComponent = graphComponent;
    }

    public void setActionsDelegate(StepActionsDelegate actionsDelegate) {
        this.actionsDelegate = actionsDelegate;
    }

    /**
     * Passes the step field rather than re-reading the cell, so a later setStep takes effect here.
     */
    protected void invokeStepEditAction() {
        if (cell == null)
            return;
        if (actionsDelegate == null)
            return;
        actionsDelegate.editStep(getStep());
    }

    protected void invokeStepSecurityAction() {
        if (cell == null)
            return;
        if (actionsDelegate == null)
            return;
        actionsDelegate.editStepSecurity(getStep());
    }

    protected void invokeCustomAction(String name) {
        if (cell == null)
            return;
        if (actionsDelegate == null)
            return;
        actionsDelegate.doCustomAction(name, getStep());
    }

    /**
     * The cell must not be null, since getValue is called on it at once. A non-Step value leaves
     * the previous step in place.
     */
    public void setCell(mxCell cell) {
        this.cell = cell;
        Object val = cell.getValue();
        if (val instanceof Step)
            setStep((Step) val);
    }

    public abstract void updateLayout();

    public void setStep( Step step ) {
        this.step = step;
    }

    public Step getStep () {
        return this.step;
    }

    /**
     * Reads the activity from the cell's current value, not from the step field.
     */
    protected String getActivity() {
        if (cell == null)
            return null;
        Object val = cell.getValue();
        if (val == null)
            return null;
        if (val instanceof Step) {
            return ((Step) val).getActivity();
        } else {
            return null;
        }
    }

    /**
     * Compares case-insensitively against table entries, and the first matching branch wins. For
     * example, an activity equal to entry 7, 12 or 4 gets (186, 230... no, (186, 213, 220).
     * Anything unmatched, or a null activity, falls back to light grey.
     */
    protected Color getBaseColor() {
        String activity = getActivity();
        Color color = null;
        if (activity != null) {
            if (activity.equalsIgnoreCase(lookupStrings[11]) ||
                    activity.equalsIgnoreCase(lookupStrings[13])) {
                color = scanColor;
            } else if (activity.equalsIgnoreCase(lookupStrings[15])) {
                color = indexColor;
            } else if (activity.equalsIgnoreCase(lookupStrings[6])) {
                color = exportColor;
            } else if (activity.equalsIgnoreCase(lookupStrings[1])) {
                color = serverScriptColor;
            } else if (activity.equalsIgnoreCase(lookupStrings[14])) {
                color = extractColor;
            } else if (activity.equalsIgnoreCase(lookupStrings[7]) ||
                    activity.equalsIgnoreCase(lookupStrings[12]) ||
                    activity.equalsIgnoreCase(lookupStrings[4])) {
                color = classificationColor;
            } else if (activity.equalsIgnoreCase(lookupStrings[8]) ||
                    activity.equalsIgnoreCase(lookupStrings[2])) {
                color = forkJoinColor;
            }
        }
        if (color == null)
            color = Color.LIGHT_GRAY;

        return color;
    }

    public abstract void paintShape( Graphics2D graphics2D, boolean bSelected );
    public abstract String getPerimeterStyle();

    /**
     * The hints are set on the same Graphics object passed to super.paint, so child components are
     * also drawn antialiased. The shape is painted first so that children such as action labels
     * sit on top of it.
     */
    @Override
    public void paint(Graphics g) {
        // Sets antialiasing
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_RENDERING,
                RenderingHints.VALUE_RENDER_QUALITY);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        paintShape( g2, isSelected() );
        super.paint( g );
    }

    /**
     * Needs graphComponent to be non-null whenever a cell is bound.
     */
    private boolean isSelected() {
        if (cell == null)
            return false;
        return graphComponent.getGraph().getSelectionModel().isSelected(cell);
    }

    /**
     * Adds or removes only this cell and leaves any other selected cells alone. The refresh
     * repaints so that paintShape sees the new state.
     */
    protected void toggleSelection() {
        if (cell == null)
            return;
        boolean selected = graphComponent.getGraph().getSelectionModel().isSelected(cell);
        if (selected) {
            graphComponent.getGraph().getSelectionModel().removeCell(cell);
        } else {
            graphComponent.getGraph().getSelectionModel().addCell(cell);
        }
        graphComponent.refresh();
    }

    protected void setSelected(){
        if (cell == null)
            return;

        // Clears the current selection and selects only this cell
        graphComponent.getGraph().getSelectionModel().clear();
        graphComponent.getGraph().getSelectionModel().addCell(cell);
        graphComponent.refresh();
    }

    /**
     * Only StepImpl instances pass, which makes the casts in the two availability checks below
     * safe to perform.
     */
    protected boolean isStepValid(Step step) {
        if (step == null || !(step instanceof StepImpl)) {
            return false;
        }
        return true;
    }

    protected boolean isEditActionAvailable(Step step) {
        if (!isStepValid(step)) {
            return false;
        }
        return WorkflowStepsPanel.stepHasEditableConfiguration((StepImpl) step);
    }

    protected boolean isSecurityActionAvailable(Step step) {
        if (!isStepValid(step)) {
            return false;
        }
        StepImpl stepImpl = (StepImpl) step;
        // The security icon is offered only for the USER security type.
        return stepImpl.getSecurityType() == StepImpl.StepSecurityType.USER;
    }

    /**
     * Reuses the given panel or creates one whose minimum and maximum sizes equal its preferred
     * size, so layouts cannot stretch or squeeze it. removeAll lets the same panel be rebuilt
     * repeatedly without duplicating icons.
     */
    protected JPanel createActionsPanel(JPanel actionsPanel) {
        Dimension size = new Dimension();
        JPanel result = actionsPanel;
        if (result == null) {
            result = new JPanel() {
                @Override
                public Dimension getMaximumSize() {
                    return getPreferredSize();
                }

                @Override
                public Dimension getMinimumSize() {
                    return getPreferredSize();
                }
            };

            result.setLayout(new FlowLayout());
        }
        result.setOpaque(false);

        result.removeAll();

        if (isSecurityActionAvailable(getStep())) {
            IconLabel securityIconLabel = new IconLabel(GuiConfig.getTransMsg(lookupStrings[3],
                    lookupStrings[9], new Object[0]), whiteSecurityIcon, getBaseColor(), () -> {
                invokeStepSecurityAction();
            });
            result.add(securityIconLabel);
        }

        if (isEditActionAvailable(getStep())) {
            IconLabel editIconLabel = new IconLabel(GuiConfig.getTransMsg(lookupStrings[10],
                    lookupStrings[9], new Object[0]), whiteSettingsIcon, getBaseColor(), () -> {
                invokeStepEditAction();
            });
            result.add(editIconLabel);
        }

        for (CustomAction customAction : customActions) {
            // Each lambda captures its own loop element, so every label reports its own action
            // name.
            IconLabel iconLabel = new IconLabel(customAction.tip, customAction.icon, getBaseColor(), () -> {
                invokeCustomAction(customAction.name);
            });
            result.add(iconLabel);
        }

        size.height = result.getPreferredSize().height;
        size.width = result.getPreferredSize().width;
        return result;
    }

    /**
     * Holds two tinted versions of one icon and swaps between them as the mouse enters and leaves.
     */
    protected class IconLabel extends JLabel {
        Icon iconActive;
        Icon iconInactive;

        IconLabel(String tip, Icon icon, Color color, Runnable clickAction) {
            // The icon is tinted with the step colour first, and the two variants differ only in
            // the factor passed: 1.0 while hovered and 0.7 otherwise.
            icon = ImageUtils.colorize(icon, color);
            iconActive = ImageUtils.colorizeUsingLuma(icon, color, 1.0f);
            iconInactive = ImageUtils.colorizeUsingLuma(icon, color, 0.7f);

            setIcon(iconInactive);
            setToolTipText(tip);
            addMouseListener(new MouseAdapter() {
                @Override
                public void mouseExited(MouseEvent e) {
                    setIcon(iconInactive);
                }

                @Override
                public void mouseEntered(MouseEvent e) {
                    setIcon(iconActive);
                }

                @Override
                public void mouseClicked(MouseEvent e) {
                    // Selects only this cell before running the action, so the delegate acts while
                    // this step is the sole selection.
                    setSelected();
                    if (clickAction != null)
                        clickAction.run();
                }
            });
        }
    }

    /**
     * Filled once by the static initializer below, then indexed by getBaseColor, by the tooltip
     * lookups and by the icon resource paths.
     */
    private static final String[] lookupStrings;

    // Decodes the obfuscated string table
    static {
        // Builds a sixteen-slot table. Each character of a segment is XORed with key ^ mask, where
        // the mask is chosen by the character's index modulo seven.
        String[] decodedStrings = new String[16];
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char partLength = '\u0012';
        int position = -1;
        int key = 125;
        boolean secondPart = false;
        while (true) {
            position++;
            String part = encoded.substring(position, position + partLength);
            char[] chars = part.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 175;
                        break;
                    case 1:
                        mask = 161;
                        break;
                    case 2:
                        mask = 74;
                        break;
                    case 3:
                        mask = 75;
                        break;
                    case 4:
                        mask = 114;
                        break;
                    case 5:
                        mask = 162;
                        break;
                    default:
                        mask = 174;
                        break;
                }
                // XOR with the same value is its own inverse, so applying this step twice returns
                // the input.
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            // Interning lets equal entries share one String instance.
            decodedStrings[count++] = new String(chars).intern();
            // The position moves past the segment just read. If data remains, the character found
            // there gives the next segment's length.
            if ((position += partLength) < encodedLength) {
                partLength = encoded.charAt(position);
                continue;
            }
            // The first encoded part is followed by a second with its own starting length and key;
            // the loop ends after the second part is exhausted.
            if (secondPart)
                break;
            encoded = "";
            encodedLength = ""
                    .length();
            partLength = '\u0016';
            position = -1;
            key = 40;
            secondPart = true;
        }
        lookupStrings = decodedStrings;
    }

    static {
        // Static initializers run in textual order, so this block runs after lookupStrings is
        // filled and can use it for the icon resource paths.
        scanColor = new Color(174, 230, 240);
        indexColor = new Color(208, 235, 190);
        exportColor = new Color(255, 201, 203);
        serverScriptColor = new Color(218, 199, 154);
        extractColor = new Color(236, 201, 236);
        classificationColor = new Color(186, 213, 220);
        forkJoinColor = new Color(247, 209, 155);

        // If reading either image throws, the exception is dropped and any icon not yet assigned
        // stays null; a failure on the first image skips the second.
        try {
            whiteSettingsIcon = new ImageIcon(ImageUtils.toCompatibleImage(
                    ImageIO.read(BaseStepRenderer.class.getResource(lookupStrings[0]))));
            whiteSecurityIcon = new ImageIcon(ImageUtils.toCompatibleImage(
                    ImageIO.read(BaseStepRenderer.class.getResource(lookupStrings[5]))));
        } catch (Exception e2) {
        }
    }
}
