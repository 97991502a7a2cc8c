package scanclient.tc.model;

import com.miriria.tc.model.object.IPageAnnotation;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import scanclient.model.Job;
import scanclient.model.Page;
import scanclient.model.ScanProfile;
import scanclient.model.annotations.Annotation;
import scanclient.tc.model.generated.ImageTrust;
import scanclient.tc.model.objectimpl.TCContext;
import scanclient.tc.model.objectimpl.TCPageAnnotation;

/**
 * Job setups, scan profiles and page annotations to and from XML text of the JAXB model, and
 * annotations to and from their script wrappers.
 */
public class JaxbUtil {

    private static JAXBContext context;

    private JaxbUtil() {
    }

    private static synchronized JAXBContext getContext() throws JAXBException {
        if (context == null) {
            context = JAXBContext.newInstance(JaxbConst.JAXB_PACKAGE, JaxbUtil.class.getClassLoader());
        }
        return context;
    }

    static String toXml(ImageTrust root) throws JAXBException {
        Marshaller m = getContext().createMarshaller();
        m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
        StringWriter w = new StringWriter();
        m.marshal(root, w);
        return w.toString();
    }

    static ImageTrust fromXml(String xml) throws JAXBException {
        return (ImageTrust) getContext().createUnmarshaller().unmarshal(new StringReader(xml));
    }

    /** The jobs with their classes, field types and profiles, and the global script. */
    public static String jobsToXml(List<Job> jobs, String globalScript) throws JAXBException {
        return toXml(InternalToJaxbModelConverter.convertModel(jobs, null, null, globalScript, null));
    }

    /** The job setups of jobsToXml's text. */
    public static JaxbToInternalModelConverter.ModelObjects getAllDataFromXml(String xml) throws JAXBException {
        return JaxbToInternalModelConverter.getModelObjects(fromXml(xml));
    }

    public static String scanProfilesToXml(List<ScanProfile> scanProfiles) throws JAXBException {
        return toXml(InternalToJaxbModelConverter.convertModel(null, null, scanProfiles, null, null));
    }

    public static List<ScanProfile> scanProfilesFromXml(String xml) throws JAXBException {
        return JaxbToInternalModelConverter.getModelObjects(fromXml(xml)).SPs;
    }

    /**
     * The annotations of the pages, one page element each with its file name, and the custom
     * images of image annotations (PNG) by their hash.
     */
    public static String annotationsMultiPageToXml(List<Page> pages, Map<String, BufferedImage> customImages)
            throws JAXBException, IOException {
        ImageTrust root = new ImageTrust();
        for (Page page : pages) {
            root.getPage().add(InternalToJaxbModelConverter.convertPageAnnotations(page));
        }
        if (customImages != null) {
            for (Map.Entry<String, BufferedImage> e : customImages.entrySet()) {
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(e.getValue(), "png", png);
                ImageTrust.XMLCustomImage img = new ImageTrust.XMLCustomImage();
                img.setHash(e.getKey());
                img.setData(png.toByteArray());
                root.getCustomImage().add(img);
            }
        }
        return toXml(root);
    }

    /**
     * The script wrappers of the annotations, sized to the page (null: values as stored).
     */
    public static List<IPageAnnotation> annotationsToIPageAnnotations(TCContext ctx, List<Annotation> annotations,
            Page page) {
        List<IPageAnnotation> result = new ArrayList<IPageAnnotation>();
        if (annotations != null) {
            for (Annotation a : annotations) {
                result.add(ctx.newTCPageAnnotation(a, page));
            }
        }
        return result;
    }

    /**
     * The annotations wrapped by the script wrappers (annotations themselves pass unchanged).
     */
    public static List<Annotation> iPageAnnotationsToAnnotations(List<?> annotations) {
        List<Annotation> result = new ArrayList<Annotation>();
        for (Object o : annotations) {
            result.add(o instanceof TCPageAnnotation ? ((TCPageAnnotation) o).getWrappedObject() : (Annotation) o);
        }
        return result;
    }
}
