/*
 * Turns object graphs into XML or JSON through two XStream instances and reads them back; it also
 * writes Java serialization as Base64. Each instance is created on first use by its getter, so
 * callers need not call the initialize methods first. Both instances go through the same configure
 * step and differ only in the driver: the JSON one uses Jettison's mapped driver. Because the
 * configuration grants any-type permission, input may name any class on this class loader's path.
 */
package scanclient.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.collections.MapConverter;
import com.thoughtworks.xstream.io.json.JettisonMappedXmlDriver;
import com.thoughtworks.xstream.security.AnyTypePermission;

import scanclient.model.Batch;

/**
 * Object graphs to and from XML and JSON (XStream, with references, so trees with parent links
 * survive), and to Base64 Java serialization.
 */
public class ObjUtils {

    /** The request header that asks for a serialization other than XML. */
    public static final String SERIALIZATION_HEADER = "X-Serialization";
    public static final String SERIALIZE_TO_JSON = "json";
    public static final String SERIALIZE_TO_JSON_SIMPLE = "json-simple";

    /**
     * Each is created at most once, under the class lock of its initialize method; the getters
     * call that method before reading the field.
     */
    private static XStream xstream;
    private static XStream xstreamJson;

    private static XStream configure(XStream x) {
        x.addPermission(AnyTypePermission.ANY);
        // maps of the project's own classes (such as a node's properties) are written as maps
        x.registerConverter(new MapConverter(x.getMapper()) {
            @Override
            @SuppressWarnings("rawtypes")
            public boolean canConvert(Class type) {
                // Accepts only HashMap and its subclasses outside java.* packages. A plain
                // java.util.HashMap keeps XStream's own handling, while a project subclass is
                // written as map entries by this converter.
                return type != null && java.util.HashMap.class.isAssignableFrom(type) && !type.getName().startsWith("java.");
            }
        });
        x.autodetectAnnotations(true);
        // Class names in the input are resolved by this class's loader, so they come from the same
        // class path as this code.
        x.setClassLoader(ObjUtils.class.getClassLoader());
        return x;
    }

    public static synchronized void initializeXStream() {
        if (xstream == null) {
            xstream = configure(new XStream());
        }
    }

    public static synchronized void initializeXStreamJson() {
        if (xstreamJson == null) {
            xstreamJson = configure(new XStream(new JettisonMappedXmlDriver()));
        }
    }

    public static XStream getXStream() {
        initializeXStream();
        return xstream;
    }

    private static XStream getXStreamJson() {
        initializeXStreamJson();
        return xstreamJson;
    }

    public static String objToXml(Object obj) {
        return getXStream().toXML(obj);
    }

    /**
     * Writes the object as UTF-8 XML to the file.
     */
    public static void objToXml(Object obj, File file) throws IOException {
        // The writer closes the file even when toXML throws.
        try (OutputStreamWriter w = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            getXStream().toXML(obj, w);
        }
    }

    public static void objToXml(Object obj, OutputStream os) throws IOException {
        // The stream stays open, and closing it is left to the caller.
        getXStream().toXML(obj, new OutputStreamWriter(os, StandardCharsets.UTF_8));
    }

    public static Object objFromXml(String xml) {
        // A null string gives null instead of being handed to XStream.
        return xml == null ? null : getXStream().fromXML(xml);
    }

    @SuppressWarnings("unchecked")
    public static <T> T objFromXml(File file) {
        try (InputStream in = new FileInputStream(file)) {
            return (T) objFromXml(in);
        } catch (IOException e) {
            // I/O failures, a missing file among them, become unchecked, and the message names the
            // file.
            throw new RuntimeException("Cannot read " + file, e);
        }
    }

    public static Object objFromXml(InputStream in) {
        return getXStream().fromXML(in);
    }

    public static String objToJson(Object obj) {
        return getXStreamJson().toXML(obj);
    }

    public static void objToJson(Object obj, OutputStream os) {
        getXStreamJson().toXML(obj, new OutputStreamWriter(os, StandardCharsets.UTF_8));
    }

    @SuppressWarnings("unchecked")
    public static <T> T objFromJson(String json) {
        // As with XML, a null string gives null.
        return json == null ? null : (T) getXStreamJson().fromXML(json);
    }

    @SuppressWarnings("unchecked")
    public static <T> T objFromJson(InputStream in) {
        return (T) getXStreamJson().fromXML(in);
    }

    /**
     * The batch's job, which holds the batch as its first child, as JSON: what the server's batch
     * upload reads.
     */
    public static String batchToJsonMinimal(Batch batch, boolean withIndexData) {
        // The job is written rather than the batch, so the output holds the batch inside its
        // parent job.
        return objToJson(batch.getJob());
    }

    /**
     * The object's Java serialization, Base64.
     */
    public static String objToSer(Object obj) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ObjectOutputStream oos = new ObjectOutputStream(bos)) {
            // An object that is not Serializable fails this cast with ClassCastException before
            // any bytes are written. A non-serializable field deeper in the graph fails inside
            // writeObject and is rethrown as a RuntimeException.
            oos.writeObject((Serializable) obj);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // The buffer is read only after the stream is closed, so every serialized byte has reached
        // it.
        return Base64.getEncoder().encodeToString(bos.toByteArray());
    }
}
