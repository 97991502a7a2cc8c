package daltetec.audit.license;

import java.io.IOException;

import daltetec.audit.Auditor;

import scanserver.clientapi.WebService;

/** The licence audit: a header, then a row now and then, written through the {@link Auditor}. */
public final class LicenseAuditor {

    private static HeaderEntry header;

    private LicenseAuditor() {
    }

    public static synchronized void initialize() {
        header = null;
    }

    public static synchronized void addHeaderRecord(HeaderEntry entry) throws IOException {
        header = entry;
        Auditor.record("HEADER", entry.toString());
    }

    /** Adds a row; the header must have been written first. */
    public static synchronized void addAuditRecord(RowEntry entry) {
        if (header == null)
            throw new IllegalStateException("No licence audit header");
        Auditor.record("ROW", entry.toString());
    }

    /** Adds a row that tells whether the web service holds a session. */
    public static void checkSession(WebService webService) {
        addAuditRecord(new RowEntry(new int[] { webService.getSession() != null ? 1 : 0 }));
    }
}
