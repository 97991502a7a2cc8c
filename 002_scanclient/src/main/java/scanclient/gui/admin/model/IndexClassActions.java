package scanclient.gui.admin.model;

import java.awt.Component;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.SwingUtilities;

import scanclient.model.ObservableJobSetupData;
import scanclient.model.index.DbAction;
import scanclient.model.index.DocumentClass;
import scanclient.model.index.FolderClass;
import scanclient.model.index.IndexClass;

import daltetec.model.release.ReleaseConfiguration;
import daltetec.util.ObservableList;

public class IndexClassActions {

    /**
     * With this method db actions can be edited for {@link IndexClass}es.<br>
     *
     * @param selectedNodes A collection with the selected {@link IndexClass}es; only a single selection is handled
     * @param data          The {@link scanclient.model.ObservableJobSetupData} against which this operation is done.
     */
    public static void dbActions(final Collection<? extends IndexClass> selectedNodes, final Collection<DbAction> dbActions, final Component parent,
                                 final ObservableJobSetupData data) {
        if (selectedNodes == null || selectedNodes.size() != 1)
            return;

        IndexClass ic = selectedNodes.iterator().next();
        ObservableList list = null;
        if (ic instanceof FolderClass)
            list = (ObservableList) data.folderClasses;
        else if (ic instanceof DocumentClass)
            list = (ObservableList) data.documentClasses;
        else
            return;

        final int index = list.indexOf(ic);
        final IndexClassEditDialog dlg = new IndexClassEditDialog(SwingUtilities.getWindowAncestor(parent), true, data, true, true, null);
        dlg.setIndexClass(ic, false);

        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                dlg.selectDbActionsPanel();
            }
        });

        dlg.setSelectedDbActions(dbActions);

        dlg.setLocationRelativeTo(parent);
        dlg.setVisible(true);

        if (dlg.OK) {
            list.fireContentsChanged(parent, index, index);

            data.entitiesChanged(parent, Arrays.asList(ic));
            dlg.dispose();
        }
    }

    /**
     * With this method release configurations can be edited for {@link IndexClass}es.<br>
     *
     * @param selectedNodes A collection with the selected {@link IndexClass}es; only a single selection is handled
     * @param data          The {@link scanclient.model.ObservableJobSetupData} against which this operation is done.
     */
    public static void releaseConfigurations(final Collection<? extends IndexClass> selectedNodes,
                                             final Collection<ReleaseConfiguration> releaseConfigurations, final Component parent, final ObservableJobSetupData data) {
        if (selectedNodes == null || selectedNodes.size() != 1)
            return;

        IndexClass ic = selectedNodes.iterator().next();
        ObservableList list = null;
        if (ic instanceof FolderClass)
            list = (ObservableList) data.folderClasses;
        else if (ic instanceof DocumentClass)
            list = (ObservableList) data.documentClasses;
        else
            return;

        final int index = list.indexOf(ic);
        final IndexClassEditDialog dlg = new IndexClassEditDialog(SwingUtilities.getWindowAncestor(parent), true, data, true, true, null);
        dlg.setIndexClass(ic, false);

        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                dlg.selectReleasePanel();
            }
        });

        dlg.setSelectedReleaseConfigurations(releaseConfigurations);


        dlg.setLocationRelativeTo(parent);
        dlg.setVisible(true);

        if (!dlg.OK)
            return;
        list.fireContentsChanged(parent, index, index);

        data.entitiesChanged(parent, Arrays.asList(ic));
    }

}
