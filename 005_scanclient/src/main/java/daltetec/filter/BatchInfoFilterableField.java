/*
 * Names a public field of BatchInfo that batches can be filtered on, with the type parameter
 * giving the value type callers expect. getValue reads the field by reflection. The display name
 * comes from the shared translator when one is set, and otherwise is the raw field name. Two
 * instances are equal when they are of the same class and have the same field name, which lets
 * them serve as map keys such as the column-name map in BatchInfoCondition.
 */
package daltetec.filter;

import java.lang.reflect.Field;
import java.util.Date;

import scanclient.comm.BatchInfo;
import scanclient.util.translate.Translator;

public class BatchInfoFilterableField<T> implements FilterableField<BatchInfo, T>
{

    /**
     * Each name must exactly match a public field of BatchInfo, since getField finds public fields
     * only. The constants are built with the raw type, so the type argument is not checked.
     */
    public static BatchInfoFilterableField<String> BATCH_NAME = new BatchInfoFilterableField("batchName");
    public static BatchInfoFilterableField<String> BATCH_DESCRIPTION = new BatchInfoFilterableField("description");
    public static BatchInfoFilterableField<String> BATCH_STATUS = new BatchInfoFilterableField("status");
    public static BatchInfoFilterableField<String> JOB_NAME = new BatchInfoFilterableField("jobName");
    public static BatchInfoFilterableField<String> CREATOR_USERNAME = new BatchInfoFilterableField("createUserUsername");
    public static BatchInfoFilterableField<Date> CREATION_DATE = new BatchInfoFilterableField("created");
    public static BatchInfoFilterableField<Integer> PRIORITY = new BatchInfoFilterableField("priority");
    public static BatchInfoFilterableField<String> STEP_NAME = new BatchInfoFilterableField("currentStepName");
    /**
     * Static and shared by every instance; while it is null, display names are the raw field
     * names.
     */
    public static Translator translator = null;
    protected String fieldName;

    protected BatchInfoFilterableField(String name)
    {
        fieldName = name;
    }

    @Override
    public String getFieldName()
    {
        return fieldName;
    }

    @Override
    public String getFieldDisplayName()
    {
        return toString();
    }

    @Override
    public T getValue(BatchInfo obj)
    {
        try
        {
            Field field = obj.getClass().getField(fieldName);
            // Unchecked cast: a value of another type fails only where the caller uses it as T.
            return (T) field.get(obj);
        }
        catch (NoSuchFieldException ex)
        {
            // A missing, inaccessible or blocked field returns null, which callers cannot tell
            // apart from a field holding null.
            return null;
        }
        catch (IllegalAccessException ex)
        {
            return null;
        }
        catch (SecurityException ex)
        {
            return null;
        }
    }

    @Override
    public String toString()
    {
        if (translator != null)
        {
            // The field name is the lookup key and "BatchInfoFilterableField" is the context; a
            // NOT_FOUND result falls back to the raw name.
            String ret = translator.getTransMsg(fieldName, "BatchInfoFilterableField");
            if (ret != Translator.NOT_FOUND)
            {
                return ret;
            }
        }
        return fieldName;
    }

    @Override
    public int hashCode()
    {
        int hash = 7;
        // Based only on fieldName, consistent with equals.
        hash = 89 * hash + (this.fieldName != null ? this.fieldName.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        // Requires the exact same class, so a subclass instance with the same field name is not
        // equal.
        if (getClass() != obj.getClass())
        {
            return false;
        }
        final BatchInfoFilterableField<T> other = (BatchInfoFilterableField<T>) obj;
        if (this.fieldName == null)
        {
            if (other.fieldName != null)
            {
                return false;
            }
            return true;
        }
        else if (this.fieldName.equals(other.fieldName))
        {
            return true;
        }
        return false;
    }
}
