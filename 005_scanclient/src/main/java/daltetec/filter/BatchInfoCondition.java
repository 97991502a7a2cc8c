/*
 * Couples one non-logical condition to one BatchInfo field. isTrue reads that field's value from a
 * BatchInfo and hands it to the wrapped condition. The text form joins the field's display name
 * with the condition's own text. getSqlClause looks up the field's column name in a
 * caller-supplied map and delegates to the condition. It applies a client time zone first when the
 * condition depends on one.
 */
package daltetec.filter;

import java.util.Map;
import java.util.TimeZone;

import scanclient.comm.BatchInfo;

public class BatchInfoCondition implements Condition.ICondition
{

    private BatchInfoFilterableField batchInfoField = null;
    private Condition.ICondition condition;

    public BatchInfoCondition(BatchInfoFilterableField fieldName, Condition.ICondition condition)
    {
        // Logical combinations are rejected here; several of these conditions are combined by
        // BatchInfoFilter instead.
        if (condition instanceof Condition.LogicalCondition)
        {
            throw new RuntimeException("LogicalCondition cannot be used with BatchInfoCondition");
        }
        this.batchInfoField = fieldName;
        this.condition = condition;
    }

    @Override
    public boolean isTrue(Object obj)
    {
        if (obj instanceof BatchInfo)
        {
            // The value comes from reflection and may be null when the field cannot be read.
            Object value = batchInfoField.getValue((BatchInfo) obj);
            return condition.isTrue(value);
        }
        else
        {
            // Any non-BatchInfo argument, including null, throws instead of returning false.
            throw new RuntimeException("Expecting BatchInfo but got " + (obj == null ? "null" : obj.getClass().getName()));
        }
    }

    public BatchInfoFilterableField getBatchInfoField()
    {
        return batchInfoField;
    }

    public Condition.ICondition getCondition()
    {
        return condition;
    }

    @Override
    public String toString()
    {
        return getTranslatedString();
    }

    @Override
    public String getTranslatedString()
    {
        return batchInfoField.getFieldDisplayName() + " " + condition.getTranslatedString();
    }

    @Override
    public Condition.ECondition getECondition()
    {
        return condition.getECondition();
    }

    public String getSqlClause(Map<BatchInfoFilterableField, String> fieldNameMap, Map<String, Object> map, TimeZone clientCanonicalTimeZone)
    {
        // Conditions without SQL support give null, which BatchInfoFilter turns into an
        // always-true term.
        if (condition instanceof Condition.ISqlCondition)
        {
            // A field missing from the map passes a null column name on to the condition.
            String fieldName = fieldNameMap.get(batchInfoField);
            if (condition instanceof Condition.TimeZoneDependedCondition)
            {
                // A null time zone leaves the condition's zone untouched.
                if (clientCanonicalTimeZone != null)
                {
                    ((Condition.TimeZoneDependedCondition) condition).setZone(clientCanonicalTimeZone);
                }
            }
            return ((Condition.ISqlCondition) condition).getSqlClause(fieldName, map);
        }
        else
        {
            return null;
        }
    }
}
