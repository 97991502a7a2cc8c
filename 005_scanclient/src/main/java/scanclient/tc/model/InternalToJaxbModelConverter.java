/*
 * Builds one ImageTrust tree from jobs, batches and scan profiles. convertModel converts each job
 * first and gathers the document classes, folder classes, field types, recognition profiles and
 * scan profiles it uses. Each gathered object is written once at the top level, while jobs point
 * to the classes and scan profiles by UUID. Each batch is written as a tree of folders, documents
 * and pages, and convertValues fills in the fields and properties of every node. A
 * ConversionCustomization decides which top-level objects are converted, and customConvert sees
 * jobs, index classes, field types, batches, folders, documents and pages after they are filled.
 */
package scanclient.tc.model;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.beanutils.PropertyUtils;

import scanclient.model.Batch;
import scanclient.model.Document;
import scanclient.model.Folder;
import scanclient.model.Job;
import scanclient.model.Page;
import scanclient.model.ScanProfile;
import scanclient.model.Separation;
import scanclient.model.WNode;
import scanclient.model.annotations.Annotation;
import scanclient.model.annotations.HighlightAnnotation;
import scanclient.model.auth.User;
import scanclient.model.index.DefaultNodeStorage;
import scanclient.model.index.DocumentClass;
import scanclient.model.index.Field;
import scanclient.model.index.FieldType;
import scanclient.model.index.FolderClass;
import scanclient.model.index.FormType;
import scanclient.model.index.IndexClass;
import scanclient.model.index.RecognitionProfile;
import scanclient.tc.model.generated.ImageTrust;
import scanclient.tc.model.generated.XMLBatch;
import scanclient.tc.model.generated.XMLDocument;
import scanclient.tc.model.generated.XMLFieldDataType;
import scanclient.tc.model.generated.XMLFieldType;
import scanclient.tc.model.generated.XMLFieldValue;
import scanclient.tc.model.generated.XMLFolder;
import scanclient.tc.model.generated.XMLIndexClass;
import scanclient.tc.model.generated.XMLJob;
import scanclient.tc.model.generated.XMLPage;
import scanclient.tc.model.generated.XMLUser;
import scanclient.util.ObjUtils;

/**
 * Converts the internal model (job setups, batch trees, users) into the JAXB model.
 * Index field values are written by field name, the other node properties by their own name;
 * separations, print and import settings and profiles as serialized objects.
 */
public class InternalToJaxbModelConverter {

    /** The annotation properties set through setPosition and setSize. */
    static final List<String> GEOMETRY = Arrays.asList("x", "y", "width", "height");

    /**
     * ConversionCustomization holds no state, so one shared default instance converts everything
     * unchanged.
     */
    private static final ConversionCustomization CONVERT_ALL = new ConversionCustomization();

    /**
     * Only static methods; no instances are made.
     */
    private InternalToJaxbModelConverter() {
    }

    /**
     * The XML model of the jobs (with their classes, field types and profiles), the batches and
     * the scan profiles; any list may be null. The customization picks the model objects and
     * adjusts the XML objects.
     */
    public static ImageTrust convertModel(List<? extends Job> jobs, List<? extends Batch> batches,
            List<ScanProfile> scanProfiles, String globalScript, ConversionCustomization cc) {
        if (cc == null) {
            cc = CONVERT_ALL;
        }
        ImageTrust root = new ImageTrust();
        root.setGlobalScript(globalScript);

        // Insertion-ordered sets drop repeats, by equals, when several jobs share a class, field
        // type or profile. Output follows the order in which each object was first seen.
        Set<DocumentClass> dcs = new LinkedHashSet<DocumentClass>();
        Set<FolderClass> fcs = new LinkedHashSet<FolderClass>();
        Set<FieldType> fts = new LinkedHashSet<FieldType>();
        Set<RecognitionProfile> rps = new LinkedHashSet<RecognitionProfile>();
        Set<ScanProfile> sps = new LinkedHashSet<ScanProfile>();
        if (jobs != null) {
            for (Job job : jobs) {
                // A skipped job contributes none of its classes, field types or profiles. They
                // still appear if another job or the scanProfiles list brings them in.
                if (!cc.shouldConvert(job)) {
                    continue;
                }
                root.getJob().add(convertJob(job, cc));
                dcs.addAll(job.getDocumentClasses());
                fcs.addAll(job.getFolderClasses());
                // Only typed, non-deleted fields contribute their field type.
                for (IndexClass ic : job.getAllIndexClasses()) {
                    for (Field f : ic.getNonDeletedFields()) {
                        if (f.getType() != null) {
                            fts.add(f.getType());
                        }
                    }
                }
                if (job.getRecognitionProfile() != null) {
                    rps.add(job.getRecognitionProfile());
                }
                sps.addAll(job.getAllowedScanProfiles());
            }
        }
        // Scan profiles passed in separately follow those of the jobs. A profile already gathered
        // from a job is not repeated.
        if (scanProfiles != null) {
            sps.addAll(scanProfiles);
        }
        // A class rejected here stays referenced by UUID in its job, because convertJob writes
        // references without asking shouldConvert.
        for (DocumentClass dc : dcs) {
            if (cc.shouldConvert(dc)) {
                root.getDocumentClass().add(convertIndexClass(dc, cc));
            }
        }
        for (FolderClass fc : fcs) {
            if (cc.shouldConvert(fc)) {
                root.getFolderClass().add(convertIndexClass(fc, cc));
            }
        }
        for (FieldType ft : fts) {
            if (cc.shouldConvert(ft)) {
                XMLFieldType x = new XMLFieldType();
                x.setUuid(ft.getUuid());
                x.setName(ft.getName());
                x.setDescription(ft.getDescription());
                // The data type maps by enum constant name. valueOf throws
                // IllegalArgumentException if XMLFieldDataType has no constant with that name.
                x.setDataType(ft.getDataType() == null ? null : XMLFieldDataType.valueOf(ft.getDataType().name()));
                cc.customConvert(x);
                root.getFieldType().add(x);
            }
        }
        // Profiles are written whole by ObjUtils.objToXml and are not passed to customConvert.
        for (RecognitionProfile rp : rps) {
            if (cc.shouldConvert(rp)) {
                root.getRecognitionProfile().add(ObjUtils.objToXml(rp));
            }
        }
        for (ScanProfile sp : sps) {
            if (cc.shouldConvert(sp)) {
                root.getScanProfile().add(ObjUtils.objToXml(sp));
            }
        }
        // Batches are filtered only at this level. A kept batch is converted with every folder,
        // document and page under it.
        if (batches != null) {
            for (Batch batch : batches) {
                if (cc.shouldConvert(batch)) {
                    root.getBatch().add(convertBatch(batch, cc));
                }
            }
        }
        return root;
    }

    /**
     * Independent of convertModel and takes no customization. A null user throws
     * NullPointerException.
     */
    public static XMLUser convertUser(User user) {
        XMLUser x = new XMLUser();
        x.setId(user.getId());
        x.setUserName(user.getUserName());
        x.setFullName(user.getFullUserName());
        x.setEmail(user.getEmail());
        return x;
    }

    private static XMLJob convertJob(Job job, ConversionCustomization cc) {
        XMLJob x = new XMLJob();
        x.setUuid(job.getUuid());
        x.setName(job.getName());
        x.setDescription(job.getDescription());
        x.setUseFolderLevel(job.isUseFolderLevel());
        x.setScript(job.getScript());
        // The batch class is embedded in full inside the job, not as a UUID reference.
        if (job.getBatchIndexClass() != null) {
            x.setBatchClass(convertIndexClass(job.getBatchIndexClass(), cc));
        }
        for (DocumentClass dc : job.getDocumentClasses()) {
            XMLJob.XMLDocumentClassRef ref = new XMLJob.XMLDocumentClassRef();
            ref.setUuid(dc.getUuid());
            // A class is marked mobile when it is also in the job's mobile list, matched with
            // contains, so by equals.
            ref.setMobile(job.getMobileDocumentClasses().contains(dc));
            x.getDocumentClassRef().add(ref);
        }
        for (FolderClass fc : job.getFolderClasses()) {
            x.getFolderClassRef().add(fc.getUuid());
        }
        for (ScanProfile sp : job.getAllowedScanProfiles()) {
            x.getAllowedScanProfileRef().add(sp.getUuid());
        }
        if (job.getAllowedPageSideMode() != null) {
            x.setAllowedScanPageMode(job.getAllowedPageSideMode().name());
        }
        for (Separation sep : job.getSeparations()) {
            x.getSeparations().add(ObjUtils.objToXml(sep));
        }
        if (job.getPrintInfo() != null) {
            x.setPrintInfo(ObjUtils.objToXml(job.getPrintInfo()));
        }
        // The four import option kinds go into one list in this fixed order. Unset ones are
        // skipped, so an entry's position does not tell its kind.
        for (Object options : new Object[] { job.getFileImportOptions(), job.getEmailImportOptions(),
                job.getRasterizationImportOptions(), job.getImageImportOptions() }) {
            if (options != null) {
                x.getImportOptions().add(ObjUtils.objToXml(options));
            }
        }
        cc.customConvert(x);
        return x;
    }

    private static XMLIndexClass convertIndexClass(IndexClass ic, ConversionCustomization cc) {
        XMLIndexClass x = new XMLIndexClass();
        x.setUuid(ic.getUuid());
        x.setName(ic.getName());
        x.setDescription(ic.getDescription());
        x.setScript(ic.getScript());
        for (Field f : ic.getNonDeletedFields()) {
            XMLIndexClass.XMLField xf = new XMLIndexClass.XMLField();
            xf.setUuid(f.getUuid());
            xf.setName(f.getName());
            xf.setFieldTypeRef(f.getType() == null ? null : f.getType().getUuid());
            x.getField().add(xf);
        }
        // Only document classes have form types, written by name and leaving out deleted ones.
        if (ic instanceof DocumentClass) {
            for (FormType ft : ((DocumentClass) ic).getNonDeletedFormTypes()) {
                x.getFormType().add(ft.getName());
            }
        }
        cc.customConvert(x);
        return x;
    }

    private static XMLBatch convertBatch(Batch batch, ConversionCustomization cc) {
        XMLBatch x = new XMLBatch();
        x.setUuid(batch.getUuid());
        x.setName(batch.getName());
        x.setStatus(batch.getStatus());
        x.setPriority(batch.getPriority());
        Job job = batch.getJob();
        if (job != null) {
            x.setJobName(job.getName());
            x.setJobUuid(job.getUuid());
        }
        // The batch's own fields and properties are written before its children.
        convertValues(batch, x.getField(), x.getProperty());
        // Children that are neither Folder nor Document are left out.
        for (int i = 0; i < batch.getChildCount(); i++) {
            WNode child = (WNode) batch.getChildAt(i);
            if (child instanceof Folder) {
                x.getFolder().add(convertFolder((Folder) child, cc));
            } else if (child instanceof Document) {
                x.getDocument().add(convertDocument((Document) child, cc));
            }
        }
        cc.customConvert(x);
        return x;
    }

    private static XMLFolder convertFolder(Folder folder, ConversionCustomization cc) {
        XMLFolder x = new XMLFolder();
        x.setUuid(folder.getUuid());
        x.setFolderClass(folder.getIndexClass() == null ? null : folder.getIndexClass().getUuid());
        convertValues(folder, x.getField(), x.getProperty());
        // Every child of a folder is cast to Document, so any other child type throws
        // ClassCastException.
        for (int i = 0; i < folder.getChildCount(); i++) {
            x.getDocument().add(convertDocument((Document) folder.getChildAt(i), cc));
        }
        cc.customConvert(x);
        return x;
    }

    private static XMLDocument convertDocument(Document doc, ConversionCustomization cc) {
        XMLDocument x = new XMLDocument();
        x.setUuid(doc.getUuid());
        x.setDocumentClass(doc.getIndexClass() == null ? null : doc.getIndexClass().getUuid());
        x.setFormType(doc.getFormType() == null ? null : doc.getFormType().getName());
        convertValues(doc, x.getField(), x.getProperty());
        for (Page page : doc.getPages()) {
            x.getPage().add(convertPage(page, cc));
        }
        cc.customConvert(x);
        return x;
    }

    private static XMLPage convertPage(Page page, ConversionCustomization cc) {
        // Starts from the object convertPageAnnotations builds, so the file name and annotations
        // are already set. The page's own attributes are then added to that same object.
        XMLPage x = convertPageAnnotations(page);
        x.setUuid(page.getUuid());
        x.setTitle(page.getTitle());
        x.setWidth(page.getImageWidth());
        x.setHeight(page.getImageHeight());
        x.setDpiX(page.getDpiX());
        x.setDpiY(page.getDpiY());
        x.setSide(page.getSide() == null ? null : page.getSide().name());
        x.setMd5Hash(page.getMd5hash());
        convertValues(page, x.getField(), x.getProperty());
        cc.customConvert(x);
        return x;
    }

    /**
     * A page element with the file name and the annotations of the page.
     */
    static XMLPage convertPageAnnotations(Page page) {
        // Takes no customization. A null annotation list gives a page with no annotation entries.
        XMLPage x = new XMLPage();
        x.setFileName(page.getFileName());
        if (page.getAnnotations() != null) {
            for (Annotation a : page.getAnnotations()) {
                x.getAnnotation().add(convertAnnotation(a));
            }
        }
        return x;
    }

    /**
     * The annotation's class and its readable and writable properties (and its position and
     * size) as text; the path of a
     * highlight as one "TYPE x y" row per point.
     */
    static XMLPage.XMLAnnotation convertAnnotation(Annotation a) {
        // Properties come from JavaBeans descriptors via commons-beanutils and are written in the
        // order of that array.
        XMLPage.XMLAnnotation x = new XMLPage.XMLAnnotation();
        x.setType(a.getClass().getSimpleName());
        for (PropertyDescriptor pd : PropertyUtils.getPropertyDescriptors(a)) {
            // A property needs a getter and either a setter or a name in GEOMETRY. So read-only x,
            // y, width and height are kept, while "class", from getClass, has no setter and is
            // skipped.
            if (pd.getReadMethod() == null || (pd.getWriteMethod() == null && !GEOMETRY.contains(pd.getName()))) {
                continue;
            }
            try {
                Object v = pd.getReadMethod().invoke(a);
                XMLFieldValue p = new XMLFieldValue();
                p.setName(pd.getName());
                // Each highlight path point becomes one value row: its type's name, x and y joined
                // by single spaces.
                if (v instanceof HighlightAnnotation.HighlightPathElement[]) {
                    for (HighlightAnnotation.HighlightPathElement e : (HighlightAnnotation.HighlightPathElement[]) v) {
                        p.getValue().add(e.getType().name() + " " + e.getX() + " " + e.getY());
                    }
                } else if (v instanceof String || v instanceof Number || v instanceof Boolean || v instanceof Enum) {
                    // Enums are written by name() so that a custom toString cannot change the
                    // output. Other simple values use toString.
                    p.getValue().add(v instanceof Enum ? ((Enum<?>) v).name() : v.toString());
                } else {
                    // Values of any other type are left out entirely, and so are null values,
                    // since instanceof fails for null.
                    continue;
                }
                x.getProperty().add(p);
            } catch (Exception e) {
                // Any reflection failure, including an exception thrown inside a getter, stops the
                // whole conversion as an unchecked exception.
                throw new RuntimeException(e);
            }
        }
        return x;
    }

    /**
     * The rows of the node's index fields by field name, and its other properties.
     */
    private static void convertValues(WNode node, List<XMLFieldValue> fields, List<XMLFieldValue> props) {
        // A node without an index class gets no field rows, only properties.
        IndexClass ic = node.getIndexClass();
        if (ic != null) {
            for (Field f : ic.getNonDeletedFields()) {
                String[] rows = node.getFieldValues(f);
                // A field with no values is left out rather than written as an empty element.
                // getFieldValues returning null would throw here.
                if (rows.length > 0) {
                    fields.add(value(f.getName(), rows));
                }
            }
        }
        // Sorting the names makes property order stable whatever the map's iteration order.
        List<String> names = new ArrayList<String>(node.getProperties().keySet());
        java.util.Collections.sort(names);
        for (String name : names) {
            // Properties that isFieldProperty reports are skipped. This keeps field values,
            // already written above by field name, from appearing twice.
            if (!DefaultNodeStorage.isFieldProperty(name)) {
                props.add(value(name, node.getProperties().get(name)));
            }
        }
    }

    /**
     * With varargs, a single string gives one row, and an array gives its rows in order.
     */
    private static XMLFieldValue value(String name, String... rows) {
        XMLFieldValue x = new XMLFieldValue();
        x.setName(name);
        for (String r : rows) {
            x.getValue().add(r);
        }
        return x;
    }
}
