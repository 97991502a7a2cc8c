package scanserver.importd.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import daltetec.util.ConfigurationProperty;

/**
 * The batch provider's own settings, edited in the list that the XML source's settings save.
 */
class BatchProviderCustomConfigDialogTest {

    @Test
    void okLeavesTheEditedParametersWithoutBlankRows() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        List<ConfigurationProperty> props = new ArrayList<>(List.of(
                new ConfigurationProperty("separator", ";", null),
                new ConfigurationProperty(null, null, null)));
        SwingUtilities.invokeAndWait(() -> {
            BatchProviderCustomConfigDialog dlg = new BatchProviderCustomConfigDialog(null, false);
            dlg.init(props);
            GuiMainTest.find(dlg.getContentPane(), AbstractButton.class, b -> "cmdOK".equals(b.getName())).doClick();
            dlg.dispose();
        });

        assertEquals(1, props.size());
        assertEquals("separator", props.get(0).getName());
    }
}
