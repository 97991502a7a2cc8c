/*
 * Holds one index class's customisation: per-field overrides, a script, a CIF string for the class
 * and CIF strings per form type. Field flags resolve in three layers. The Field's own flag comes
 * first, then a non-null override in its FieldConf, then a non-empty value from the node's context
 * storage, with each later layer winning. getFieldConf creates and stores a default entry on first
 * lookup, so even the flag queries add keys to fieldsConf. backup and duplicateInJob build copies
 * with fresh maps, while equalsWithIndexClassConf and isEmptyConfiguration compare by content
 * rather than by identity.
 */
package scanclient.model.index;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

import scanclient.model.AbstractUuidEntity;
import scanclient.model.Job;
import scanclient.model.WNode;

public class IndexClassConf extends AbstractUuidEntity {
    private static Logger logger = Logger.getLogger(IndexClassConf.class);

    private IndexClass indexClass;
    private Map<Field, FieldConf> fieldsConf = new HashMap<>();
    private String indexClassCIF = null;
    /**
     * Can become null through setFormTypeCIFs, so getFormTypeCIF, setFormTypeCIF, backup,
     * duplicateInJob, equality and the cleanup method all check it for null before use.
     */
    private Map<FormType, String> formTypeCIFs = new HashMap<>();
    private String script = "";

    public IndexClassConf() {
    }

    public IndexClassConf(IndexClass indexClass) {
        this.indexClass = indexClass;
    }

    /**
     * Returns the stored entry or stores a new one whose load and save expressions are "idx." plus
     * the exact field name, for example "idx.Amount". Note that getDefExpr lowercases the name
     * ("idx.amount"), so the two strings differ for mixed-case names.
     */
    public FieldConf getFieldConf(Field field) {
        FieldConf fieldConf = fieldsConf.get(field);
        if (fieldConf == null) {
            fieldConf = new FieldConf();
            fieldConf.setLoadExpr("idx." + field.getName());
            fieldConf.setSaveExpr("idx." + field.getName());
            fieldsConf.put(field, fieldConf);
        }
        return fieldConf;
    }

    public static String getDefExpr(Field field) {
        return "idx." + field.getName().toLowerCase();
    }

    /**
     * Example: Field not hidden and FieldConf hidden=true gives true, but a node storage value
     * "false" then turns it back to false. Boolean.parseBoolean treats anything other than "true"
     * (any case) as false. An empty storage string leaves the earlier layers' result in place.
     */
    public boolean isFieldHidden(WNode nd, Field field) {
        boolean hidden = field.isHidden();
        FieldConf fldcls = getFieldConf(field);
        if (fldcls.getHidden() != null) {
            hidden = fldcls.getHidden();
        }
        String v = nd.getCtxNodeStorage().get(nd, field, DefaultNodeStorage.FieldAttr.hidden);
        if (!v.isEmpty()) {
            hidden = Boolean.parseBoolean(v);
        }
        return hidden;
    }

    /**
     * Same three-layer precedence as isFieldHidden, applied to the required flag.
     */
    public boolean isFieldRequired(WNode nd, Field field) {
        boolean required = field.isRequired();
        FieldConf fldcls = getFieldConf(field);
        if (fldcls.getRequired() != null) {
            required = fldcls.getRequired();
        }
        String v = nd.getCtxNodeStorage().get(nd, field, DefaultNodeStorage.FieldAttr.required);
        if (!v.isEmpty()) {
            required = Boolean.parseBoolean(v);
        }
        return required;
    }

    /**
     * Same three-layer precedence as isFieldHidden, applied to the read-only flag.
     */
    public boolean isFieldReadOnly(WNode nd, Field field) {
        boolean readOnly = field.isReadOnly();
        FieldConf fldcls = getFieldConf(field);
        if (fldcls.getReadOnly() != null) {
            readOnly = fldcls.getReadOnly();
        }
        String v = nd.getCtxNodeStorage().get(nd, field, DefaultNodeStorage.FieldAttr.readOnly);
        if (!v.isEmpty()) {
            readOnly = Boolean.parseBoolean(v);
        }
        return readOnly;
    }

    /**
     * Same three-layer precedence as isFieldHidden, applied to the sticky flag.
     */
    public boolean isFieldSticky(WNode nd, Field field) {
        boolean sticky = field.isSticky();
        FieldConf fldcls = getFieldConf(field);
        if (fldcls.getSticky() != null) {
            sticky = fldcls.getSticky();
        }
        String v = nd.getCtxNodeStorage().get(nd, field, DefaultNodeStorage.FieldAttr.sticky);
        if (!v.isEmpty()) {
            sticky = Boolean.parseBoolean(v);
        }
        return sticky;
    }

    // True if the expression is a dot-separated chain of Java identifiers
    public static boolean isSimpleExpr(String expr) {
        // The trimmed expression is split on literal dots, and each piece must start with an
        // identifier-start character and continue with identifier-part characters. For example,
        // "idx.name" passes and "idx.1st" fails on '1'. A piece with no characters skips the inner
        // loop, so it does not cause a false result.
        String startChecked[] = expr.trim().split("\\.");
        for (String s : startChecked) {
            boolean first = true;
            for (char c : s.toCharArray()) {
                if (first){
                    first = false;
                    if (!Character.isJavaIdentifierStart(c)){
                        return false;
                    }
                } else {
                    if (!Character.isJavaIdentifierPart(c)){
                        return false;
                    }
                }
            }
        }
        return true;
    }


    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        this.script = script;
    }

    public IndexClass getIndexClass() {
        return indexClass;
    }

    public void setIndexClass(IndexClass indexClass) {
        this.indexClass = indexClass;
    }

    public Map<Field, FieldConf> getFieldsConf() {
        return fieldsConf;
    }

    public void setFieldsConf(Map<Field, FieldConf> fieldsConf) {
        this.fieldsConf = fieldsConf;
    }

    public String getIndexClassCIF() {
        return indexClassCIF;
    }

    public void setIndexClassCIF(String indexClassCIF) {
        this.indexClassCIF = indexClassCIF;
    }

    public Map<FormType, String> getFormTypeCIFs() {
        return formTypeCIFs;
    }

    public void setFormTypeCIFs(Map<FormType, String> formTypeCIFs) {
        this.formTypeCIFs = formTypeCIFs;
    }

    public String getFormTypeCIF(FormType formType) {
        // Null-safe read. It returns null both when no CIF is set for the form type and when the
        // map itself is null.
        return formTypeCIFs != null ? formTypeCIFs.get(formType) : null;
    }

    /**
     * A non-null cif is stored, and the map is created first if it is null. A null cif removes the
     * entry instead, so a null value is never stored through this method.
     */
    public void setFormTypeCIF(FormType formType, String cif) {
        if (formTypeCIFs == null && cif != null) {
            formTypeCIFs = new HashMap<>();
        }
        if (cif != null) {
            formTypeCIFs.put(formType, cif);
        } else if (formTypeCIFs != null) {
            formTypeCIFs.remove(formType);
        }
    }

    /**
     * Starts from a clone, then replaces both maps so the copy shares no mutable maps with this
     * object. For a BatchClass, the copy is pointed at the job's batch index class. Each field key
     * is then looked up by name in the copy's index class, so keys belong to that class, and each
     * FieldConf is backed up rather than shared.
     */
    public IndexClassConf duplicateInJob(Job job) {
        IndexClassConf backup = (IndexClassConf) super.clone();
        backup.fieldsConf = new HashMap<>(fieldsConf.size());
        if (formTypeCIFs != null) {
            backup.formTypeCIFs = new HashMap<>(formTypeCIFs);
        }
        if (indexClass instanceof BatchClass) {
            backup.indexClass = job.getBatchIndexClass();
        }
        for (Field f : fieldsConf.keySet()) {
            FieldConf conf = fieldsConf.get(f);
            Field bf = backup.indexClass.getFieldByName(f.getName());
            backup.fieldsConf.put(bf, conf.backup());
        }
        return backup;
    }

    @Override
    public IndexClassConf backup() {
        // Copies both maps into new HashMaps. The Field and FormType keys and the CIF strings are
        // reused, but each FieldConf value is replaced by its own backup, so edits to the copy's
        // field settings do not reach this object.
        IndexClassConf backup = (IndexClassConf) super.backup();
        backup.fieldsConf = new HashMap<>(fieldsConf.size());
        for (Field f : fieldsConf.keySet()) {
            FieldConf conf = fieldsConf.get(f);
            backup.fieldsConf.put(f, conf.backup());
        }
        if (formTypeCIFs != null) {
            backup.formTypeCIFs = new HashMap<>(formTypeCIFs.size());
            for (FormType ft: formTypeCIFs.keySet()) {
                backup.formTypeCIFs.put(ft, formTypeCIFs.get(ft));
            }
        }
        return backup;
    }

    /**
     * Compares the script, the field settings, indexClassCIF and formTypeCIFs, but not indexClass.
     * Two null maps or the same map count as equal. Otherwise the sizes must match, and each key
     * of this map is looked up in the other: a missing key yields null there and fails unless this
     * side's value is also null.
     */
    public boolean equalsWithIndexClassConf(IndexClassConf other) {
        if (script == null ? other.script != null : !script.equals(other.script)) {
            return false;
        }
        if (fieldsConf != other.fieldsConf) {
            if (fieldsConf == null || other.fieldsConf == null) {
                return false;
            }
            if (fieldsConf.size() != other.fieldsConf.size()) {
                return false;
            }
            for (Field f : fieldsConf.keySet()) {
                FieldConf conf1 = fieldsConf.get(f);
                FieldConf conf2 = other.fieldsConf.get(f);
                if (conf1 != conf2) {
                    if (conf1 == null || conf2 == null) {
                        return false;
                    }
                    if (!conf1.equalsWithFieldConf(conf2)) {
                        return false;
                    }
                }
            }
        }
        if (indexClassCIF == null ? other.indexClassCIF != null : !indexClassCIF.equals(other.indexClassCIF)) {
            return false;
        }
        // This is the last check, so when both references are the same the configurations are
        // equal.
        if (formTypeCIFs == other.formTypeCIFs) {
            return true;
        }
        if (formTypeCIFs == null || other.formTypeCIFs == null) {
            return false;
        }
        if (formTypeCIFs.size() != other.formTypeCIFs.size()) {
            return false;
        }
        for (FormType formType: this.formTypeCIFs.keySet()) {
            String str1 = this.formTypeCIFs.get(formType);
            String str2 = other.formTypeCIFs.get(formType);
            if (str1 == null ? str2 != null : !str1.equals(str2)) {
                return false;
            }
        }
        return true;
    }

    public void addFieldConfiguration(Field field, FieldConf conf) {
        fieldsConf.put(field, conf);
    }

    public void removeFieldConfiguration(Field field) {
        fieldsConf.remove(field);
    }

    public void clearFieldConfigurations() {
        fieldsConf.clear();
    }

    public void removeDeletedFieldConfigurations() {
        // Removal goes through the iterator because removing from the key set directly while
        // looping would throw ConcurrentModificationException.
        for (Iterator<Field> iterator = fieldsConf.keySet().iterator(); iterator.hasNext(); ) {
            Field field = iterator.next();
            if (field.isDeleted()) {
                logger.debug(String.format(
                        "IndexClassConf indexClass=%s, name=%s, removing deleted Field name=%s",
                        indexClass.getClass().getSimpleName(), indexClass.toString(), field.getName()
                ));
                iterator.remove();
            }
        }
    }

    public void removeDeletedFormTypeConfigurations() {
        if (formTypeCIFs == null) {
            return;
        }
        // Same iterator-removal pattern as removeDeletedFieldConfigurations, applied to form types
        // marked deleted.
        for (Iterator<FormType> iterator = formTypeCIFs.keySet().iterator(); iterator.hasNext(); ) {
            FormType ft = iterator.next();
            if (ft.isDeleted()) {
                logger.debug(String.format(
                        "IndexClassConf indexClass=%s, name=%s, removing custom form for deleted FormType name=%s",
                        indexClass.getClass().getSimpleName(), indexClass.toString(), ft.getName()
                ));
                iterator.remove();
            }
        }
    }

    /**
     * Turns each field's required, read-only and hidden flags into explicit overrides, on top of
     * the default load and save expressions that getFieldConf sets. The sticky flag is not copied,
     * so it still falls back to the Field.
     */
    public static IndexClassConf createFromIndexClass(IndexClass ic) {
        IndexClassConf conf = new IndexClassConf();
        conf.setIndexClass(ic);
        for (Field f : ic.getFields()) {
            FieldConf fc = conf.getFieldConf(f);
            fc.setRequired(f.isRequired());
            fc.setReadOnly(f.isReadOnly());
            fc.setHidden(f.isHidden());
        }
        return conf;
    }

    /**
     * Returns true only when the script is blank, every FieldConf equals a freshly constructed
     * FieldConf by equalsWithFieldConf, and every CIF string is null or blank. Null maps count as
     * having no entries.
     */
    public boolean isEmptyConfiguration() {
        if (this.script != null && !this.script.trim().isEmpty()) {
            return false;
        }
        FieldConf eqCheck = new FieldConf();
        if (fieldsConf != null) {
            for (FieldConf fc: fieldsConf.values()) {
                if (!fc.equalsWithFieldConf(eqCheck)){
                    return false;
                }
            }
        }
        if (this.indexClassCIF != null && !this.indexClassCIF.trim().isEmpty()) {
            return false;
        }
        if (formTypeCIFs != null) {
            for (String formTypeCIF: formTypeCIFs.values()) {
                if (formTypeCIF != null && !formTypeCIF.trim().isEmpty()) {
                    return false;
                }
            }
        }
        return true;
    }
}
