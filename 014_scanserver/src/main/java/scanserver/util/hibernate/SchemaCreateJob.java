/*
 * Builds the database schema from the Hibernate configuration. When export_schema_ddl is true it
 * writes the DDL to schema_create_ddl.sql; otherwise it runs the DDL against the database. For SQL
 * Server it first sets the default catalog to the database name in square brackets. Export errors
 * are printed to standard error and are not thrown.
 */
package scanserver.util.hibernate;

import java.util.List;
import java.util.Properties;

import org.hibernate.tool.hbm2ddl.SchemaExport;

/**
 * Creates the DB schema.
 */
public class SchemaCreateJob extends HibernateJob {

    @Override
    protected void execute() {

      Properties dbcp = getDbConfigProperties();

      boolean exportDdlOnly = Boolean.parseBoolean(dbcp.getProperty("export_schema_ddl"));

      boolean isSqlServer = propIs(dbcp, "scanapp.db.type", "sqlserver");
      // The Azure flag is read only when the type is sqlserver, and all it does is print a
      // message.
      boolean isAzure = isSqlServer && Boolean.parseBoolean(dbcp.getProperty("scanapp.db.isAzure"));

      if (exportDdlOnly) {
        System.out.println("Export DDL");
      }

      if (isAzure) {
        System.out.println("Azure DB detected");
      }

      if (isSqlServer) {
        getConfiguration().setProperty("hibernate.default_catalog", "[" + dbcp.getProperty("scanapp.db.name") + "]");
      }

      SchemaExport export = new SchemaExport(getConfiguration());

      if (exportDdlOnly) {
        export.setOutputFile("schema_create_ddl.sql");
        export.execute(true, false, false, true);
      } else {
        export.execute(false, true, false, true);
      }

      List errors = export.getExceptions();
      if (!errors.isEmpty()) {
        System.err.println("Errors occurred while exporting schema!");
        for (Object ex : errors) {
          System.err.println(ex.toString());
        }
      }
    }

    private boolean propIs(Properties props, String propName, String propVal) {
      String prop = props.getProperty(propName);
      return (prop != null && prop.equals(propVal));
    }
}
