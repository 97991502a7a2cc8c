/*
 * Runs a release end to end against an in-process ImportServer. A job file is placed in the
 * server's jobs folder, a batch with one PNG page is saved in the client folder, and a logged-in
 * ScanClientApi port becomes the client's server connection. The RemoteReleaseManager is then
 * given the batch and polled until nothing is pending. Afterwards the server's batches folder must
 * hold the page's exact bytes and a batch.xml naming the batch's uuid, and the client copy must be
 * gone.
 */
package scanclient.model.release;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.xml.namespace.QName;
import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.Holder;
import javax.xml.ws.Service;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miriria.scanserver.clientapi.ScanClientApi;
import com.oracle.webservices.api.databinding.DatabindingFactory;
import com.oracle.webservices.api.databinding.WSDLResolver;

import scanclient.AppConfig;
import scanclient.model.Batch;
import scanclient.model.BatchPersistConst;
import scanclient.model.Job;
import scanclient.model.Page;
import scanclient.model.remote.Remote;
import scanclient.util.ObjUtils;

import standin.importserver.ImportServer;

class RemoteReleaseManagerTest
{
    @TempDir
    Path home;

    @Test
    void aClosedBatchGoesUpWithItsPagesOnceConnectedAndLeavesTheClient() throws Exception
    {
        String dir = home.resolve("client").toString();
        // Points every client persistence folder at the same temporary folder.
        BatchPersistConst.init(dir, dir, dir, true);
        File srv = home.resolve("server").toFile();
        new File(srv, "jobs").mkdirs();
        Job job = new Job();
        job.setName("Invoices");
        job.setId(42);
        // The job goes into the server's jobs folder as the same ObjUtils XML the client uses to
        // send objects.
        ObjUtils.objToXml(job, new File(srv, "jobs/invoices.xml"));
        Batch batch = job.createBatch();
        Page page = new Page();
        page.setFileName("page0001.png");
        batch.getLastDocument().add(page);
        new File(batch.getBatchFolder()).mkdirs();
        ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", new File(page.getFullPath()));
        // The page's bytes are kept so that the copy on the server can be compared byte for byte.
        byte[] image = Files.readAllBytes(new File(page.getFullPath()).toPath());
        // Saved locally, so that a client batch folder exists whose removal after the release can
        // be checked.
        batch.saveToLocalFile();

        ImportServer server = new ImportServer(srv, 0);
        try
        {
            // Remote.newInstance stops at ScanClientApiService's hidden strings, and the stand-in's
            // WSDL holds only its own operations: the port is made from the client's interface
            Remote.preInit();
            QName serviceName = new QName(ImportServer.NAMESPACE, "ScanClientApiService");
            // The WSDL is generated from the ScanClientApi interface into the temporary folder
            // with its schema inlined, so one file describes the whole port; only getWSDL names a
            // file, and the other two resolver methods answer null.
            DatabindingFactory.newInstance().createBuilder(ScanClientApi.class, null).serviceName(serviceName)
                    .portName(new QName(ImportServer.NAMESPACE, "ScanClientApiPort")).createWSDLGenerator()
                    .inlineSchema(true).generate(new WSDLResolver()
                    {
                        public Result getWSDL(String name)
                        {
                            return new StreamResult(home.resolve("ScanClientApi.wsdl").toFile());
                        }

                        public Result getAbstractWSDL(Holder<String> name)
                        {
                            return null;
                        }

                        public Result getSchemaOutput(String namespace, Holder<String> name)
                        {
                            return null;
                        }
                    });
            // The WSDL's address is replaced by the live server URL, and the HTTP session is kept
            // so that the login below holds for later calls on this port.
            ScanClientApi port = Service.create(home.resolve("ScanClientApi.wsdl").toUri().toURL(), serviceName).getPort(ScanClientApi.class);
            ((BindingProvider) port).getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, server.getUrl() + "/ScanClientApi");
            ((BindingProvider) port).getRequestContext().put(BindingProvider.SESSION_MAINTAIN_PROPERTY, Boolean.TRUE);
            port.loginClientComponent("", "<info><uuid>client</uuid></info>");
            Constructor<Remote> remote = Remote.class.getDeclaredConstructor(ScanClientApi.class, String.class);
            remote.setAccessible(true);
            // Remote's two-argument constructor is private and is reached by reflection; its
            // second argument is the server URL with a trailing /server removed.
            AppConfig.setServerConnection(remote.newInstance(port, server.getUrl().replaceFirst("/server$", "")));

            // signed in before the main window makes the manager, as the client starts
            AppConfig.setConnected(true);
            RemoteReleaseManager rrm = new RemoteReleaseManager();
            rrm.enqueueBatch(batch);
            // Polls every 100 ms for at most 300 rounds, about 30 seconds, and stops early once
            // the queue is empty.
            for (int i = 0; i < 300 && rrm.getPendingBatchesCount() > 0; i++)
                Thread.sleep(100);
            AppConfig.setConnected(false);

            // The manager's last error is the assertion message, so a stalled upload reports why
            // it stalled.
            assertEquals(0, rrm.getPendingBatchesCount(), String.valueOf(rrm.getLastError()));
            File[] released = server.getBatchesFolder().listFiles();
            assertEquals(1, released.length);
            // the server's answer gives the batch the id it was saved under
            assertEquals(Long.toString(batch.getId()), released[0].getName());
            assertArrayEquals(image, Files.readAllBytes(new File(released[0], "page0001.png").toPath()));
            assertTrue(new String(Files.readAllBytes(new File(released[0], "batch.xml").toPath())).contains(batch.getUuid()));
            // After a successful release the batch folder no longer exists on the client.
            assertFalse(new File(batch.getBatchFolder()).exists());
        }
        finally
        {
            server.stop();
        }
    }
}
