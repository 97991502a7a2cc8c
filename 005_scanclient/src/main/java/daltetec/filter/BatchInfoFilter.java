/*
 * Holds a list of BatchInfoCondition entries joined by one logical operator, plus sort fields and
 * a client time zone id. Filtering is split between a database query and memory. getSqlClause
 * turns the SQL-capable conditions into a parenthesised clause with named parameters.
 * isBatchAllowed and filterBatches, called with nonSqlConditionsOnly, then apply the remaining
 * conditions to each returned BatchInfo.
 */
package daltetec.filter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import scanclient.comm.BatchInfo;
import scanclient.util.StringUtils;

public class BatchInfoFilter
{

    /**
     * The constructors add only BatchInfoCondition instances; isBatchAllowed and getSqlClause cast
     * every element to that class.
     */
    protected List<Condition.ICondition> filters = new ArrayList<Condition.ICondition>();
    /**
     * Null means a single condition: isBatchAllowed evaluates only the first element, and
     * getSqlClause joins with OR.
     */
    protected LogicalOperator operator = null;
    protected List<BatchInfoSortableField> sortFields = null;
    protected String clientTimeZoneId = null;

    public BatchInfoFilter()
    {
    }

    public BatchInfoFilter(BatchInfoCondition condition)
    {
        this.operator = null;
        filters.add(condition);
    }

    public BatchInfoFilter(LogicalOperator op, Condition.ICondition... conditions)
    {
        this.operator = op;
        for (Condition.ICondition condition : conditions)
        {
            if (condition instanceof BatchInfoCondition)
            {
                filters.add(condition);
            }
            else
            {
                throw new RuntimeException("Incompatible ICondition class " + condition.getClass().getName());
            }
        }
    }

    public boolean isBatchAllowed(BatchInfo batchInfo, boolean nonSqlConditionsOnly)
    {
        if (operator == null)
        {
            // With a null operator, any elements after the first are ignored.
            if (!filters.isEmpty())
            {
                BatchInfoCondition condition = (BatchInfoCondition) filters.get(0);
                // The query has already applied an SQL condition, so the batch passes here.
                if (nonSqlConditionsOnly && condition.getCondition() instanceof Condition.ISqlCondition)
                {
                    return true;
                }
                return condition.isTrue(batchInfo);
            }
            else
            {
                return true;
            }
        }
        else
        {
            List<Condition.ICondition> conds;
            // SQL conditions are left out here because they are applied in the query. If none
            // remain, every batch passes. Under OR, a non-SQL term makes the query match every
            // row, so all conditions are evaluated here.
            if (nonSqlConditionsOnly)
            {
                conds = new ArrayList<Condition.ICondition>();
                for (Condition.ICondition icond : filters)
                {
                    if (!(((BatchInfoCondition) icond).getCondition() instanceof Condition.ISqlCondition))
                    {
                        conds.add(icond);
                    }
                }
                if (conds.isEmpty())
                {
                    return true;
                }
                if (operator != LogicalOperator.AND)
                {
                    conds = filters;
                }
            }
            else
            {
                conds = filters;
            }
            // A new LogicalCondition is built on each call from the chosen list and the operator.
            Condition.LogicalCondition condition = new Condition.LogicalCondition(conds, operator);
            return condition.isTrue(batchInfo);
        }
    }

    public List<Condition.ICondition> getFilters()
    {
        return Collections.unmodifiableList(filters);
    }

    public LogicalOperator getOperator()
    {
        return operator;
    }

    public List<BatchInfoSortableField> getSortFields()
    {
        // With no sort fields added, an empty list is returned instead of null.
        return sortFields != null ? Collections.unmodifiableList(sortFields) : Collections.EMPTY_LIST;
    }

    public String getClientTimeZoneId()
    {
        return clientTimeZoneId;
    }

    public void setClientTimeZoneId(String clientTimeZone)
    {
        this.clientTimeZoneId = clientTimeZone;
    }

    public void addSortField(BatchInfoSortableField sortField)
    {
        if (sortFields == null)
        {
            sortFields = new ArrayList<BatchInfoSortableField>();
        }
        sortFields.add(sortField);
    }

    /**
     * Keeps the original order and applies the same nonSqlConditionsOnly flag to every batch.
     */
    public List<BatchInfo> filterBatches(List<BatchInfo> orig, boolean nonSqlConditionsOnly)
    {
        List<BatchInfo> allowed = new ArrayList<BatchInfo>();
        for (BatchInfo batch : orig)
        {
            if (isBatchAllowed(batch, nonSqlConditionsOnly))
            {
                allowed.add(batch);
            }
        }


        return allowed;
    }

    public String getSqlClause(Map<BatchInfoFilterableField, String> fieldNameMap, Map<String, Object> parameters)
    {
        // TimeZone.getTimeZone falls back to GMT for an id it does not recognise.
        TimeZone clientCanonicalTimeZone = clientTimeZoneId != null ? TimeZone.getTimeZone(clientTimeZoneId) : null;
        List<String> clauses = new ArrayList<String>();
        for (Condition.ICondition condition : filters)
        {
            // Under OR, a single 1=1 term makes the whole clause true, which matches the in-memory
            // pass evaluating all conditions for OR.
            String clause = ((BatchInfoCondition) condition).getSqlClause(fieldNameMap, parameters, clientCanonicalTimeZone);
            if (clause != null)
            {
                clauses.add(clause);
            }
            else
            {
                clauses.add("1=1"); // all non-sql elements of the condition
            }
        }

        // An empty filter list gives an empty string, not "()".
        if (clauses.isEmpty())
        {
            return "";
        }
        // Any operator other than AND, including null, joins the clauses with OR.
        String condition = operator == LogicalOperator.AND ? " AND " : " OR ";
        return "(" + StringUtils.listToString(condition, clauses) + ")";
    }
}
