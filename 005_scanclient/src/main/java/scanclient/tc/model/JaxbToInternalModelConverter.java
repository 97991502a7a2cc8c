/*
 * Turns a JAXB ImageTrust tree into internal model objects in two stages that must run in order.
 * getModelObjects(ImageTrust) builds field types first, then document and folder classes that look
 * up field types by UUID, then profiles, and last the jobs that join classes and scan profiles
 * through the maps built before them. getBatches then takes that ModelObjects and, for each XML
 * batch, copies the matching job and builds a tree of batch, folders, documents and pages under
 * it. getModelObjects(Job) gathers the same kinds of objects from one existing job.
 */
package scanclient.tc.model;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.beanutils.PropertyUtils;

import com.miriria.tc.model.object.IPage;
import com.miriria.tc.model.object.ImageImportOptions;
import com.miriria.tc.model.object.PageSideMode;
import com.miriria.tc.model.object.RasterizationImportOptions;

import scanclient.model.AbstractUuidEntity;
import scanclient.model.Batch;
import scanclient.model.Document;
import scanclient.model.EmailImportOptions;
import scanclient.model.FileImportOptions;
import scanclient.model.Folder;
import scanclient.model.Job;
import scanclient.model.Page;
import scanclient.model.PrintInfo;
import scanclient.model.ScanProfile;
import scanclient.model.Separation;
import scanclient.model.WNode;
import scanclient.model.annotations.Annotation;
import scanclient.model.annotations.HighlightAnnotation;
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
import scanclient.tc.model.generated.XMLFieldType;
import scanclient.tc.model.generated.XMLFieldValue;
import scanclient.tc.model.generated.XMLFolder;
import scanclient.tc.model.generated.XMLIndexClass;
import scanclient.tc.model.generated.XMLJob;
import scanclient.tc.model.generated.XMLPage;
import scanclient.util.ObjUtils;

/**
 * Converts the JAXB model into the internal model: job setups into jobs with their classes,
 * field types and profiles, and batches into batch trees under the jobs they name.
 */
public class JaxbToInternalModelConverter {

    /** The setup objects of a job or of an XML model, by kind. */
    public static class ModelObjects {
        /**
         * Each list starts empty, so a kind with no entries gives an empty list, not null;
         * globalScript is set only by the ImageTrust overload.
         */
        public List<Job> JOBs = new ArrayList<Job>();
        public List<DocumentClass> DCs = new ArrayList<DocumentClass>();
        public List<FolderClass> FCs = new ArrayList<FolderClass>();
        public List<FieldType> FTs = new ArrayList<FieldType>();
        public List<RecognitionProfile> RPs = new ArrayList<RecognitionProfile>();
        public List<ScanProfile> SPs = new ArrayList<ScanProfile>();
        public String globalScript;
    }

    private JaxbToInternalModelConverter() {
    }

    /**
     * The job with its document and folder classes, the field types of their fields, its
     * recognition profile and its allowed scan profiles.
     */
    public static ModelObjects getModelObjects(Job job) {
        ModelObjects mo = new ModelObjects();
        mo.JOBs.add(job);
        mo.DCs.addAll(job.getDocumentClasses());
        mo.FCs.addAll(job.getFolderClasses());
        // A set, so a field type used by several fields or classes is listed once, in first-seen
        // order; fields with no type are skipped so the list holds no null.
        Set<FieldType> fts = new LinkedHashSet<FieldType>();
        for (IndexClass ic : job.getAllIndexClasses()) {
            for (Field f : ic.getFields()) {
                if (f.getType() != null) {
                    fts.add(f.getType());
                }
            }
        }
        mo.FTs.addAll(fts);
        // A job without a recognition profile leaves RPs empty.
        if (job.getRecognitionProfile() != null) {
            mo.RPs.add(job.getRecognitionProfile());
        }
        mo.SPs.addAll(job.getAllowedScanProfiles());
        return mo;
    }

    /**
     * The job setups of the XML model: field types, classes, profiles and jobs joined by UUID,
     * keeping the UUIDs of the XML.
     */
    public static ModelObjects getModelObjects(ImageTrust root) {
        ModelObjects mo = new ModelObjects();
        mo.globalScript = root.getGlobalScript();
        // Keyed by XML UUID and filled before any class, because convertIndexClass resolves each
        // field's fieldTypeRef through this map; a ref to an unknown UUID gives the field a null
        // type.
        Map<String, FieldType> fts = new HashMap<String, FieldType>();
        for (XMLFieldType x : root.getFieldType()) {
            FieldType ft = new FieldType();
            setUuid(ft, x.getUuid());
            ft.setName(x.getName());
            ft.setDescription(x.getDescription());
            // Mapped by constant name, so a name FieldDataType lacks makes valueOf throw
            // IllegalArgumentException.
            ft.setDataType(x.getDataType() == null ? null : FieldType.FieldDataType.valueOf(x.getDataType().name()));
            fts.put(x.getUuid(), ft);
            mo.FTs.add(ft);
        }
        // Kept by UUID so convertJob can join job references; classes that no job references still
        // appear in DCs and FCs.
        Map<String, DocumentClass> dcs = new HashMap<String, DocumentClass>();
        for (XMLIndexClass x : root.getDocumentClass()) {
            DocumentClass dc = convertIndexClass(x, new DocumentClass(), fts);
            dcs.put(x.getUuid(), dc);
            mo.DCs.add(dc);
        }
        Map<String, FolderClass> fcs = new HashMap<String, FolderClass>();
        for (XMLIndexClass x : root.getFolderClass()) {
            FolderClass fc = convertIndexClass(x, new FolderClass(), fts);
            fcs.put(x.getUuid(), fc);
            mo.FCs.add(fc);
        }
        // Each entry is XML text of a serialized object, decoded by ObjUtils.objFromXml and cast;
        // convertJob gives jobs no recognition profile, so no lookup map is kept.
        for (String x : root.getRecognitionProfile()) {
            mo.RPs.add((RecognitionProfile) ObjUtils.objFromXml(x));
        }
        Map<String, ScanProfile> sps = new HashMap<String, ScanProfile>();
        for (String x : root.getScanProfile()) {
            ScanProfile sp = (ScanProfile) ObjUtils.objFromXml(x);
            // Keyed by the decoded profile's own UUID, which is what a job's allowedScanProfileRef
            // names.
            sps.put(sp.getUuid(), sp);
            mo.SPs.add(sp);
        }
        // Jobs come last because they need all three maps built above.
        for (XMLJob x : root.getJob()) {
            mo.JOBs.add(convertJob(x, dcs, fcs, fts, sps));
        }
        return mo;
    }

    /**
     * One job for each batch of the XML model: a copy of the job of the model objects that the
     * batch names (by UUID, else by name) holding the converted batch. A job with a folder level
     * takes the batch's folders, a job without one the batch's documents; classes are found by
     * UUID or name among the job's classes (a document gets the form type of its name, else the
     * class's first), field values by field name.
     *
     * @throws IllegalArgumentException if a batch names no job of the model objects
     */
    public static List<Job> getBatches(ImageTrust root, ModelObjects mo) {
        List<Job> result = new ArrayList<Job>();
        for (XMLBatch xb : root.getBatch()) {
            // A batch naming no job stops the whole conversion; batches already converted are not
            // returned.
            Job model = findJob(mo, xb);
            if (model == null) {
                throw new IllegalArgumentException("No job '" + xb.getJobName() + "' (" + xb.getJobUuid()
                        + ") for batch '" + xb.getName() + "'");
            }
            // Each batch gets its own copy of the job; id, UUID and name are then set from the
            // model so the copy carries the model's identity.
            Job job = model.clone();
            job.setId(model.getId());
            job.setUuid(model.getUuid());
            job.setName(model.getName());

            Batch batch = new Batch();
            // Without an XML UUID, status or priority the Batch keeps what its constructor gave
            // it.
            if (xb.getUuid() != null) {
                batch.setUuid(xb.getUuid());
            }
            batch.setName(xb.getName());
            if (xb.getStatus() != null) {
                batch.setStatus(xb.getStatus());
            }
            if (xb.getPriority() != null) {
                batch.setPriority(xb.getPriority());
            }
            batch.setJobId(model.getId());
            // The class must be set before convertValues, which skips all fields of a node that
            // has no index class; the class is the model's own instance.
            batch.setIndexClass(model.getBatchIndexClass());
            job.add(batch);
            convertValues(batch, xb.getField(), xb.getProperty());
            // Only one XML list is read: with a folder level, documents directly under the batch
            // are ignored; without it, XML folders are ignored.
            if (model.isUseFolderLevel()) {
                for (XMLFolder xf : xb.getFolder()) {
                    Folder folder = new Folder();
                    if (xf.getUuid() != null) {
                        folder.setUuid(xf.getUuid());
                    }
                    // The folder is attached to the batch before its class and values are set, the
                    // same order used for documents and pages.
                    batch.add(folder);
                    folder.setIndexClass(findClass(model.getFolderClasses(), xf.getFolderClass()));
                    folder.assignUniqueIndexClassOfFormTypeIfOne();
                    convertValues(folder, xf.getField(), xf.getProperty());
                    for (XMLDocument xd : xf.getDocument()) {
                        convertDocument(xd, folder, model);
                    }
                }
            } else {
                for (XMLDocument xd : xb.getDocument()) {
                    convertDocument(xd, batch, model);
                }
            }
            result.add(job);
        }
        return result;
    }

    /**
     * Two passes, so a UUID match anywhere beats a name match; for example, jobUuid A and jobName
     * X pick the job with UUID A even when an earlier job is named X. Among jobs with the same
     * name the first wins; with neither key the result is null.
     */
    private static Job findJob(ModelObjects mo, XMLBatch xb) {
        for (Job job : mo.JOBs) {
            if (xb.getJobUuid() != null && xb.getJobUuid().equals(job.getUuid())) {
                return job;
            }
        }
        for (Job job : mo.JOBs) {
            if (xb.getJobName() != null && xb.getJobName().equals(job.getName())) {
                return job;
            }
        }
        return null;
    }

    /**
     * Same two passes as findJob: UUID first, then name; a null key or set gives null, so the node
     * is left without a class.
     */
    private static <T extends IndexClass> T findClass(Set<T> classes, String uuidOrName) {
        if (uuidOrName == null || classes == null) {
            return null;
        }
        for (T ic : classes) {
            if (uuidOrName.equals(ic.getUuid())) {
                return ic;
            }
        }
        for (T ic : classes) {
            if (uuidOrName.equals(ic.getName())) {
                return ic;
            }
        }
        return null;
    }

    private static void convertDocument(XMLDocument xd, WNode parent, Job model) {
        Document doc = new Document();
        if (xd.getUuid() != null) {
            doc.setUuid(xd.getUuid());
        }
        parent.add(doc);
        DocumentClass dc = findClass(model.getDocumentClasses(), xd.getDocumentClass());
        // The first non-deleted form type is the default; the loop does not break, so if several
        // share the XML name the last one wins, and no match keeps the first. A class with no
        // non-deleted form type, or no class, leaves the form type unset.
        if (dc != null && !dc.getNonDeletedFormTypes().isEmpty()) {
            FormType formType = dc.getNonDeletedFormTypes().get(0);
            for (FormType ft : dc.getNonDeletedFormTypes()) {
                if (ft.getName() != null && ft.getName().equals(xd.getFormType())) {
                    formType = ft;
                }
            }
            doc.setFormType(formType);
        }
        doc.assignUniqueIndexClassOfFormTypeIfOne();
        convertValues(doc, xd.getField(), xd.getProperty());
        // Pages are added in XML order, each attached before its values and annotations; a side
        // name that IPage.Side lacks makes valueOf throw.
        for (XMLPage xp : xd.getPage()) {
            Page page = new Page();
            if (xp.getUuid() != null) {
                page.setUuid(xp.getUuid());
            }
            page.setFileName(xp.getFileName());
            page.setTitle(xp.getTitle());
            page.setImageWidth(xp.getWidth());
            page.setImageHeight(xp.getHeight());
            page.setDpiX(xp.getDpiX());
            page.setDpiY(xp.getDpiY());
            if (xp.getSide() != null) {
                page.setSide(IPage.Side.valueOf(xp.getSide()));
            }
            page.setMd5hash(xp.getMd5Hash());
            doc.add(page);
            convertValues(page, xp.getField(), xp.getProperty());
            for (XMLPage.XMLAnnotation xa : xp.getAnnotation()) {
                page.addAnnotation(convertAnnotation(xa));
            }
        }
    }

    /**
     * Sets the field rows by field name (fields the node's class lacks are left out) and the
     * properties.
     */
    private static void convertValues(WNode node, List<XMLFieldValue> fields, List<XMLFieldValue> props) {
        // A property takes only its first value row; an empty row list gives "", and extra rows
        // are dropped. Properties are set before the class check, so they apply even to nodes
        // without a class.
        for (XMLFieldValue xp : props) {
            node.setProperty(xp.getName(), xp.getValue().isEmpty() ? "" : xp.getValue().get(0));
        }
        IndexClass ic = node.getIndexClass();
        if (ic == null) {
            return;
        }
        // Fields are matched by name and unknown names skipped; each value row goes to its own row
        // index, so values a and b fill rows 0 and 1.
        for (XMLFieldValue xf : fields) {
            Field f = ic.getFieldByName(xf.getName());
            if (f == null) {
                continue;
            }
            for (int row = 0; row < xf.getValue().size(); row++) {
                node.setFieldValueAt(f, row, xf.getValue().get(row));
            }
        }
    }

    /**
     * The annotation of the XML type (a class of scanclient.model.annotations) with its
     * properties set from their text.
     */
    static Annotation convertAnnotation(XMLPage.XMLAnnotation xa) {
        // The class name is the package of Annotation plus the XML type, created through its
        // no-argument constructor; an unknown type fails here and is reported by the catch below.
        try {
            Annotation a = (Annotation) Class.forName(Annotation.class.getPackage().getName() + "." + xa.getType())
                    .getDeclaredConstructor().newInstance();
            // Four slots indexed by a property name's position in
            // InternalToJaxbModelConverter.GEOMETRY: slots 0 and 1 go to setPosition, 2 and 3 to
            // setSize. Missing ones stay 0.0, and only the first row is parsed.
            double[] geometry = new double[4];
            for (XMLFieldValue p : xa.getProperty()) {
                int g = InternalToJaxbModelConverter.GEOMETRY.indexOf(p.getName());
                if (g >= 0) {
                    geometry[g] = Double.parseDouble(p.getValue().get(0));
                    continue;
                }
                // Other properties go through bean descriptors; a name with no writable property
                // is skipped without error.
                PropertyDescriptor pd = PropertyUtils.getPropertyDescriptor(a, p.getName());
                Method setter = pd == null ? null : pd.getWriteMethod();
                if (setter == null) {
                    continue;
                }
                setter.invoke(a, fromText(pd.getPropertyType(), p.getValue()));
            }
            a.setPosition(geometry[0], geometry[1]);
            a.setSize(geometry[2], geometry[3]);
            return a;
        } catch (Exception e) {
            throw new IllegalArgumentException("Invalid annotation of type " + xa.getType(), e);
        }
    }

    /**
     * Converts a property's text rows to the setter's parameter type; only a highlight path uses
     * every row, every other type reads the first.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static Object fromText(Class<?> type, List<String> rows) {
        if (type == HighlightAnnotation.HighlightPathElement[].class) {
            HighlightAnnotation.HighlightPathElement[] path = new HighlightAnnotation.HighlightPathElement[rows.size()];
            for (int i = 0; i < path.length; i++) {
                // Each row is a constant name and two numbers separated by single spaces; a row of
                // a constant name, 1.5 and 2.0 gives an element of that type at 1.5, 2.0.
                String[] s = rows.get(i).split(" ");
                path[i] = new HighlightAnnotation.HighlightPathElement(
                        HighlightAnnotation.HighlightPathElementType.valueOf(s[0]), Double.parseDouble(s[1]),
                        Double.parseDouble(s[2]));
            }
            return path;
        }
        // No rows gives null, which is returned as is for String; an unsupported type also gives
        // null, and a null passed to a primitive setter makes invoke fail, caught in
        // convertAnnotation.
        String s = rows.isEmpty() ? null : rows.get(0);
        if (type == String.class) {
            return s;
        } else if (s == null) {
            return null;
        } else if (type == int.class || type == Integer.class) {
            return Integer.valueOf(s);
        } else if (type == long.class || type == Long.class) {
            return Long.valueOf(s);
        } else if (type == double.class || type == Double.class) {
            return Double.valueOf(s);
        } else if (type == float.class || type == Float.class) {
            return Float.valueOf(s);
        } else if (type == boolean.class || type == Boolean.class) {
            // Boolean.valueOf gives true only for the text true in any case, false for all else.
            return Boolean.valueOf(s);
        } else if (type.isEnum()) {
            return Enum.valueOf((Class<Enum>) type, s);
        }
        return null;
    }

    /**
     * Fills the instance it is given, so the caller chooses a DocumentClass, a FolderClass or the
     * job's own batch class; the same instance is returned.
     */
    private static <T extends IndexClass> T convertIndexClass(XMLIndexClass x, T ic, Map<String, FieldType> fts) {
        setUuid(ic, x.getUuid());
        ic.setName(x.getName());
        ic.setDescription(x.getDescription());
        ic.setScript(x.getScript());
        for (XMLIndexClass.XMLField xf : x.getField()) {
            Field f = new Field();
            setUuid(f, xf.getUuid());
            f.setName(xf.getName());
            f.setType(fts.get(xf.getFieldTypeRef()));
            ic.addField(f);
        }
        if (ic instanceof DocumentClass) {
            // Form types exist only on document classes; each is made from its name with an empty
            // second argument.
            for (String name : x.getFormType()) {
                ((DocumentClass) ic).addFormType(new FormType(name, ""));
            }
        }
        return ic;
    }

    /**
     * References to UUIDs missing from the maps are dropped without error; a class marked mobile
     * goes into both the document class list and the mobile list.
     */
    private static Job convertJob(XMLJob x, Map<String, DocumentClass> dcs, Map<String, FolderClass> fcs,
            Map<String, FieldType> fts, Map<String, ScanProfile> sps) {
        Job job = new Job();
        if (x.getUuid() != null) {
            job.setUuid(x.getUuid());
        }
        job.setName(x.getName());
        job.setDescription(x.getDescription());
        job.setUseFolderLevel(x.isUseFolderLevel());
        job.setScript(x.getScript());
        if (x.getBatchClass() != null) {
            // The batch class is filled into the job's existing batch index class, not a new one.
            convertIndexClass(x.getBatchClass(), job.getBatchIndexClass(), fts);
        }
        for (XMLJob.XMLDocumentClassRef ref : x.getDocumentClassRef()) {
            DocumentClass dc = dcs.get(ref.getUuid());
            if (dc != null) {
                job.getDocumentClasses().add(dc);
                if (ref.isMobile()) {
                    job.getMobileDocumentClasses().add(dc);
                }
            }
        }
        for (String ref : x.getFolderClassRef()) {
            if (fcs.containsKey(ref)) {
                job.getFolderClasses().add(fcs.get(ref));
            }
        }
        for (String ref : x.getAllowedScanProfileRef()) {
            if (sps.containsKey(ref)) {
                job.addAllowedScanProfile(sps.get(ref));
            }
        }
        if (x.getAllowedScanPageMode() != null) {
            // Mapped by constant name; a name PageSideMode lacks makes valueOf throw.
            job.setAllowedPageSideMode(PageSideMode.valueOf(x.getAllowedScanPageMode()));
        }
        for (String s : x.getSeparations()) {
            job.getSeparations().add((Separation) ObjUtils.objFromXml(s));
        }
        if (x.getPrintInfo() != null) {
            job.setPrintInfo((PrintInfo) ObjUtils.objFromXml(x.getPrintInfo()));
        }
        // Each entry is decoded and dispatched by its runtime class; a class not listed is
        // ignored, and a later entry of the same kind replaces an earlier one.
        for (String s : x.getImportOptions()) {
            Object o = ObjUtils.objFromXml(s);
            if (o instanceof FileImportOptions) {
                job.setFileImportOptions((FileImportOptions) o);
            } else if (o instanceof EmailImportOptions) {
                job.setEmailImportOptions((EmailImportOptions) o);
            } else if (o instanceof RasterizationImportOptions) {
                job.setRasterizationImportOptions((RasterizationImportOptions) o);
            } else if (o instanceof ImageImportOptions) {
                job.setImageImportOptions((ImageImportOptions) o);
            }
        }
        return job;
    }

    /** Keeps the UUID of the XML (the entities' setter is private, as for the persistence). */
    private static void setUuid(AbstractUuidEntity entity, String uuid) {
        // A null UUID leaves the entity with the UUID it already has.
        if (uuid == null) {
            return;
        }
        try {
            // Looked up on AbstractUuidEntity itself, so the one private setter serves every
            // subclass; any reflective failure is rethrown unchecked.
            Method m = AbstractUuidEntity.class.getDeclaredMethod("setUuid", String.class);
            m.setAccessible(true);
            m.invoke(entity, uuid);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
