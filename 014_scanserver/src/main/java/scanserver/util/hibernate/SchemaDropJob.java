/*
 * Drops the schema described by the Hibernate configuration directly in the database. For SQL
 * Server it first sets the catalog name in square brackets, and it prints any export errors to
 * standard error.
 */
package scanserver.util.hibernate;

import java.util.List;

import org.hibernate.tool.hbm2ddl.SchemaExport;

/**
 * Removes the DB schema.
 */
public class SchemaDropJob extends HibernateJob {
    @Override
    protected void execute() {
        // scanapp.db.type must be set: if the property is missing, calling equals on it throws a
        // NullPointerException.
        if (getDbConfigProperties().getProperty("scanapp.db.type").equals("sqlserver")) {
            getConfiguration().setProperty("hibernate.default_catalog", "[" + getDbConfigProperties().getProperty("scanapp.db.name") + "]");
        }

        SchemaExport export = new SchemaExport(getConfiguration());
        export.execute(false, true, true, false);
        List errors = export.getExceptions();
        if (!errors.isEmpty()) {
            System.err.println("Errors occurred while exporting schema!");
            for (Object ex : errors) {
                System.err.println(ex.toString());
            }
        }
    }
}
