package scanclient.gui.admin.model;

import scanclient.model.DataSourceDef;

/**
 * Administration panel for data sources: lists them with their connection URL.
 */
public class DataSourceAdminPanel extends EntityListAdminPanel<DataSourceDef> {

    public DataSourceAdminPanel() {
        super(data -> data.dataSourceDefs, new String[] {"Name", "URL"}, DataSourceDef::getName, DataSourceDef::getUrl);
    }
}
