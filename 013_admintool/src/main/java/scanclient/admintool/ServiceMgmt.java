package scanclient.admintool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Queries, starts and stops the system services of an installation. Services are
 * Windows services; on other systems there is no instance, and the callers tell the
 * user to restart the programs by hand.
 */
public class ServiceMgmt
{
    /** The services of an installation, with their service names and display names. */
    public enum Service
    {
        WebServer("ScanServer", "Web Server"),
        ReleaseDaemon("ReleaseDaemon", "Release Daemon"),
        ImportDaemon("ImportDaemon", "Import Daemon"),
        IttcLicServer("LicenseServer", "License Server"),
        ITHServer("WebClientServer", "Web Client Server");

        private final String serviceName;
        private final String displayName;

        Service(String serviceName, String displayName)
        {
            this.serviceName = serviceName;
            this.displayName = displayName;
        }
    }

    private static ServiceMgmt instance = null;

    /** Sets up the instance where the system has services (Windows). */
    public static void initialize()
    {
        if (System.getProperty("os.name", "").startsWith("Windows"))
            instance = new ServiceMgmt();
    }

    /** @return the instance, or <code>null</code> where services can't be managed */
    public static ServiceMgmt getInstance()
    {
        return instance;
    }

    public static String getServiceDisplayName(Service service)
    {
        return service.displayName;
    }

    public boolean serviceExists(Service service)
    {
        return run("sc", "query", service.serviceName) == 0;
    }

    public synchronized boolean serviceRunning(Service service)
    {
        return run("sc", "query", service.serviceName) == 0 && output.contains("RUNNING");
    }

    /** Starts the service and waits until it runs. */
    public void startService(Service service)
    {
        run("net", "start", service.serviceName);
    }

    /** Stops the service and waits until it has stopped. */
    public void stopService(Service service)
    {
        run("net", "stop", service.serviceName);
    }

    /** Output of the last command run. */
    private String output = "";

    private synchronized int run(String... command)
    {
        try
        {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            InputStream in = process.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            output = out.toString();
            int exitCode = process.waitFor();
            System.out.println(String.join(" ", command) + ": " + exitCode);
            return exitCode;
        }
        catch (IOException | InterruptedException e)
        {
            e.printStackTrace(System.err);
            output = "";
            return -1;
        }
    }
}
