/*
 * Defines filter predicates that either test a Java value in memory through isTrue or render an
 * equivalent SQL fragment with named parameters through getSqlClause. ECondition lists each kind
 * of condition with the field type it applies to and the argument types it expects. Concrete
 * classes store their arguments at construction and use them in both paths. getTranslatedString
 * builds display text from the static translators and locale, which callers set before use. Each
 * getSqlClause call adds its values to a caller-supplied map whose size picks the next parameter
 * name, so one map can collect the parameters of several clauses.
 */
package daltetec.filter;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

import scanclient.util.StringUtils;
import scanclient.util.translate.Translator;

import daltetec.util.DateUtils;

/**
 * A set of possible conditions' types
 */
public class Condition
{
  /**
   * Each constant records the field value class it applies to (the first constructor argument) and
   * the classes of its arguments (the rest). For example, Between applies to Number fields and
   * takes two Numbers, and Today applies to Date fields and takes none.
   */
  public enum ECondition
  {
    Equal(Object.class,Object.class), NotEqual(Object.class,Object.class), Empty(Object.class), NotEmpty(Object.class),    LessThan(Number.class,Number.class), LessThanOrEqual(Number.class,Number.class),
    GreaterThan(Number.class,Number.class), GreaterThanOrEqual(Number.class,Number.class), Between(Number.class,Number.class,Number.class), NotBetween(Number.class,Number.class,Number.class),
    InSet(Number.class,Number[].class), NotInSet(Number.class,Number[].class),   BeginsWith(String.class,String.class), EndsWith(String.class,String.class),
    Contains(String.class,String.class), NotContains(String.class,String.class),    Before(Date.class,Date.class), BeforeOrEqual(Date.class,Date.class), After(Date.class,Date.class),
    AfterOrEqual(Date.class,Date.class), DateBetween(Date.class,Date.class,Date.class), DateNotBetween(Date.class,Date.class,Date.class),
    Today(Date.class), Yesterday(Date.class), Tomorrow(Date.class),CurrentWeek(Date.class), LastWeek(Date.class), NextWeek(Date.class),
    CurrentMonth(Date.class), LastMonth(Date.class), NextMonth(Date.class),CurrentQuarter(Date.class), LastQuarter(Date.class), NextQuarter(Date.class),
    CurrentYear(Date.class),LastYear(Date.class), NextYear(Date.class), LogicalAnd(ICondition[].class,ICondition[].class), LogicalOr(ICondition[].class,ICondition[].class), LogicalNot(ICondition.class,ICondition.class);
    
    /**
     * Field value class tested by getConditionsForClass; raw Class, so it matches exact classes
     * and their subclasses alike.
     */
    private Class               clazz = null;
    /**
     * Expected argument classes in constructor order; empty for argument-free kinds such as Empty
     * or Today.
     */
    private Class[]       argClasses = null;
    ECondition (Class clazz_, Class... argClasses_)
    {
      clazz = clazz_;
      argClasses = argClasses_;
    }
    
    /**
     * Returns the enum's own array rather than a copy, so callers must not modify it.
     */
    public Class[] getExpectedArgClasses ()
    {
      return argClasses;    
    }
    
    /**
     * Collects every constant whose field class is the given class or a supertype of it, in
     * declaration order. For Integer, the Object-based kinds Equal, NotEqual, Empty and NotEmpty
     * match, and so do all Number-based kinds. For String, only the Object-based and String-based
     * kinds match. The logical kinds match only ICondition array classes.
     */
    public static List<ECondition> getConditionsForClass (Class clazz) 
    {
      List<ECondition> res = new ArrayList<ECondition>();
      for (Condition.ECondition curcond : Condition.ECondition.values())
      {
        if (curcond.clazz.isAssignableFrom(clazz))
          res.add(curcond);
      }      
      
      return res;
    } 
    
    /**
     * Separate from Condition.translator; when null, toString falls back to the constant name, for
     * example "LessThan".
     */
    public static Translator translator = null;
    
    @Override
    public String toString ()
    {
      return (translator == null) ? super.toString() : translator.enumToString(this);
    }
    
  }
  
  /**
   * Interface to perform condition checks of given object
   * @param <T> Type of object to check
   */
  public static interface ICondition<T>
  {
    /**
     * Evaluates the condition against one field value; each shown implementation decides its own
     * null handling.
     */
    boolean    isTrue (T obj);
    ECondition getECondition ();
    String     getTranslatedString ();
  }
    
  /**
   * Shared by BetweenCondition and SetCondition for their display text; when null they fall back
   * to the enum's text alone.
   */
  public static Translator             translator         = null;
  /**
   * When set, dates in display text are formatted for this locale; otherwise the JVM default
   * locale is used.
   */
  public static Locale                 locale             = null;
  
  /**
   * Inserted as a quoted literal by Empty and NotEmpty when they build SQL for String fields.
   */
  public static String                 EMPTY_STRING       = "";
  
  /**
   * Renders one argument for display text. A Date uses a long date style and a short time style.
   * Any other non-null value uses its toString. Null yields null, which String.format later prints
   * as "null".
   */
  private static String getTranslatedArg (Object argValue)
  {
    String str = null;
    if (argValue instanceof Date)
    {
      // A new formatter is created on each call, so no DateFormat instance is shared between
      // threads.
      DateFormat df = (locale != null) ? DateFormat.getDateTimeInstance(DateFormat.LONG,DateFormat.SHORT,locale) : DateFormat.getDateTimeInstance(DateFormat.LONG,DateFormat.SHORT);
      str = df.format((Date)argValue);
    }
    else
      if (argValue != null)
        str = argValue.toString();     
    return str;
  }
    


  /**
   * Abstract condition without additional functionality 
   */
  private static abstract class AbstractCondition<T> implements ICondition<T>,ISqlCondition,Serializable
  {
    protected ECondition econd       = null;

    protected AbstractCondition (ECondition cond)
    {      
      econd = cond;
    }
    
    @Override
    public ECondition getECondition ()
    {
      return econd;
    }
    
    /**
     * Default display text is only the translated kind, with no arguments; the Between and Set
     * families call it as their fallback.
     */
    public String getTranslatedString ()
    {
      return econd.toString ();       
    }       
    
  }
  
  /**
   * Condition with one argument  
   */
  public static abstract class SimpleCondition<T extends Object> extends AbstractCondition<T>
  {
    protected Object             rValue                      = null;
    
    public SimpleCondition (ECondition cond, Object rValue_)
    {
      super(cond);
      rValue = rValue_;
    }
    
    @Override
    public final String getTranslatedString ()
    {      
      // Appends the argument to the kind's text, for example the kind text followed by "5". A Date
      // argument goes through getTranslatedArg's locale formatting.
      return String.format("%s %s",econd.toString(),getTranslatedArg(rValue));
    }
    
    public Object getArgument ()
    {
      return rValue;
    }
    
  }
  
  /**
   * Equality condition (arg == obj)
   */
  public final static class Equals extends SimpleCondition implements ISqlCondition
  {
    public Equals (Object rValue)
    {
      super(ECondition.Equal, rValue);
    }
    
    @Override
    public boolean isTrue (Object obj)
    {
      // A null field value counts as equal only when the argument is also null.
      if (obj != null)
        return obj.equals(rValue);
      else
        return (obj == rValue);
    }
    
    @Override
    public String getSqlClause (String fieldName, Map<String,Object> paramsMap)
    {
      // The parameter name takes the next number after the map's current size. An empty map gives
      // conditionValue1, and a map already holding two entries gives conditionValue3. The names
      // stay distinct only while each call adds exactly one new key.
      String acvName = "conditionValue" + (paramsMap.size() + 1);
      paramsMap.put(acvName,rValue);
      // Renders "(field = :name)" and binds the argument by name, so the value itself never
      // appears in the SQL text.
      return String.format("(%s = :%s)",fieldName,acvName);
    }
    
  }
  
  /**
   * Negation of equality condition (arg != obj)
   */
  public final static class NotEquals extends SimpleCondition implements ISqlCondition
  {
    
    public NotEquals (Object rValue)
    {
      super(ECondition.NotEqual, rValue); 
    }
    
    @Override
    public boolean isTrue (Object obj)
    {
      // With a null field value, the result is true exactly when the argument is non-null, which
      // mirrors Equals.
      if (obj != null)
        return !obj.equals(rValue);
      else
        return (obj != rValue);
    }
    
    @Override
    public String getSqlClause (String fieldName, Map<String,Object> paramsMap)
    {
      // Same numbering scheme as Equals, one parameter per call.
      String acvName = "conditionValue" + (paramsMap.size() + 1);
      paramsMap.put(acvName,rValue);
      return String.format("(%s != :%s)",fieldName,acvName);
    }
    
  }
  
  /**
   * Condition with two arguments  
   */  
  public static abstract class BetweenCondition<T extends Object> extends AbstractCondition<T>
  {
    protected Object lowValue = null;
    protected Object highValue = null; 
    
    public BetweenCondition (ECondition cond, Object lowValue_, Object highValue_)
    {
      super(cond);
      if ((lowValue_ != null) && (highValue_ != null))
      {
        // Requires the exact same class, not merely compatible ones. A Between(1, 2L) throws,
        // because Integer and Long differ.
        if (lowValue_.getClass() == highValue_.getClass())
        {
          lowValue = lowValue_;
          highValue = highValue_;
        }
        else
          throw new RuntimeException("Low and high values for BetweenCondition condition must belong to the same class");
      }
      else
        throw new RuntimeException("Low and high values for BetweenCondition condition cannot be null");
    }
    
    public Object getLowValue ()
    {
      return lowValue;
    }
    
    public Object getHighValue ()
    {
      return highValue;
    }
    
    @Override
    public final String getTranslatedString ()
    {
      // Use the translated message if one exists
      String str = null;
      if (translator != null)
      {
        // Looks up a message keyed by the concrete class's simple name (for example "Between") and
        // "Condition", passing both formatted bounds. A Translator.NOT_FOUND result means no such
        // message exists.
        String fmtStr = translator.getTransMsg(this.getClass().getSimpleName(),"Condition",getTranslatedArg(lowValue),getTranslatedArg(highValue));
      
        if (!Translator.NOT_FOUND.equals(fmtStr))
          str = fmtStr;
        else  
          str = super.getTranslatedString();
      }
      else  
        str = super.getTranslatedString();
      
      return str;
    }
    
  } 
  
  /**
   * Checks if argument is between low and high values 
   */
  public static final class Between extends BetweenCondition<Number> implements ISqlCondition
  {

    public Between (Number lowValue, Number highValue)
    {
      super(ECondition.Between,lowValue,highValue);
    }
    
    /**
     * Inclusive on both ends, with values compared as doubles. For bounds 1 and 5: 1 and 5 pass,
     * while 0.5 and 5.1 fail. A null value is false.
     */
    @Override
    public boolean isTrue (Number obj)
    {
      boolean res = true;
      if (obj != null)
      {
        double objValue = obj.doubleValue();
        boolean isBigger = (objValue >= ((Number)lowValue).doubleValue());
        if (!isBigger)
          return false;
        
        isBigger = (objValue <= ((Number)highValue).doubleValue());
        if (!isBigger)
          return false;        
      }
      else
        res = false;

      return res;
    }
    
    @Override
    public String getSqlClause (String fieldName, Map<String,Object> paramsMap)
    {      
      // The size is read again after the first put, so the low bound gets the next number and the
      // high bound the one after it. An empty map yields conditionValue1 and conditionValue2.
      String loVarName = "conditionValue" + (paramsMap.size() + 1);
      paramsMap.put(loVarName,lowValue);
      String hiVarName = "conditionValue" + (paramsMap.size() + 1);
      paramsMap.put(hiVarName,highValue);
      // SQL BETWEEN is inclusive, which matches isTrue.
      return String.format("(%s between :%s and :%s)",fieldName,loVarName,hiVarName);      
    }
    
  }
  
  /**
   * Checks if argument is not between low and high values
   * (negation of Between condition) 
   */  
  public static final class NotBetween extends BetweenCondition<Number> implements ISqlCondition
  {

    public NotBetween (Number lowValue, Number highValue)
    {
      super(ECondition.NotBetween,lowValue,highValue);
    }
    
    /**
     * Exclusive complement of Between: true only when the value is below low or above high. With
     * bounds 1 and 5, 0 and 6 pass, while 1, 3 and 5 fail. A null value is false, not true, even
     * though it is not between the bounds.
     */
    @Override
    public boolean isTrue (Number obj)
    {
      boolean res = true;
      if (obj != null)
      {
        double objValue = obj.doubleValue();
        // Despite the name, isBigger here holds "below low"; only when that fails is "above high"
        // checked.
        boolean isBigger = (objValue < ((Number)lowValue).doubleValue());
        if (!isBigger)
        {
          isBigger = (objValue > ((Number)highValue).doubleValue());
          if (!isBigger)
            return false;
        }
      }
      else
        res = false;

      return res; 
    }
    
    @Override
    public String getSqlClause (String fieldName, Map<String,Object> paramsMap)
    {      
      // Two parameters are numbered in order, exactly as in Between.
      String loVarName = "conditionValue" + (paramsMap.size() + 1);
      paramsMap.put(loVarName,lowValue);
      String hiVarName = "conditionValue" + (paramsMap.size() + 1);
      paramsMap.put(hiVarName,highValue);
      return String.format("(%s not between :%s and :%s)",fieldName,loVarName,hiVarName);
    }
    
  }

  /**
   * Is less condition (with one argument) 
   */
  public static final class LessThan extends SimpleCondition<Number> implements ISqlCondition
  {
    public LessThan (Number rValue)
    {
      super(ECondition.LessThan, rValue);
    }
    
    /**
     * Strictly less, with values compared as doubles. A null field value or a null argument yields
     * false.
     */
    @Override
    public boolean isTrue (Number obj)
    {
      boolean res = true;
      if ((obj != null) && (rValue != null))
      {
        res = (obj.doubleValue() < ((Number)rValue).doubleValue());
      }
      else
        res = false;

      return res;
    }
    
    @Override
    public String getSqlClause (String fieldName, Map<String,Object> paramsMap)
    {      
      // One numbered parameter; the rendered form is "(field < :name)".
      String acvName = "conditionValue" + (paramsMap.size() + 1);
      paramsMap.put(acvName,rValue);
      return String.format("(%s < :%s)",fieldName,acvName);
    }
    
  }
  
  /**
   * Is less or equal condition (with one argument) 
   */
  public static final class LessThanOrEquals extends SimpleCondition<Number> implements ISqlCondition
  {
    
    public LessThanOrEquals (Number rValue)
    {
      super(ECondition.LessThanOrEqual, rValue);      
    }
    
    /**
     * Less or equal, compared as doubles: 5 passes against an argument of 5. Any null side yields
     * false.
     */
    @Override
    public boolean isTrue (Number obj)
    {
      boolean res = true;
      if ((obj != null) && (rValue != null))
      {
        res = obj.doubleValue() <= ((Number)rValue).doubleValue();
      }
      else
        res = false;

      return res;    
    }
    
    @Override
    public String getSqlClause (String fieldName, Map<String,Object> paramsMap)
    {     
      String acvName = "conditionValue" + (paramsMap.size() + 1);
      paramsMap.put(acvName,rValue);
      return String.format("(%s <= :%s)",fieldName,acvName);        
    }
    
  }
  
  /**
   * Is greater condition (with one argument) 
   */
  public static final class GreaterThan extends SimpleCondition<Number> implements ISqlCondition
  {
    
    public GreaterThan (Number rValue)
    {
      super(ECondition.GreaterThan, rValue);
    }
    
    /**
     * Strictly greater, compared as doubles. Any null side yields false.
     */
    @Override
    public boolean isTrue (Number obj)
    {
      boolean res = true;
      if ((obj != null) && (rValue != null))
      {
        res = obj.doubleValue() > ((Number)rValue).doubleValue();
      }
      else
        res = false;

      return res;      
    }
    
    @Override
    public String getSqlClause (String fieldName, Map<String,Object> paramsMap)
    {      
      String acvName = "conditionValue" + (paramsMap.size() + 1);
      paramsMap.put(acvName,rValue);
      return String.format("(%s > :%s)",fieldName,acvName);
    }
  }
  
  /**
   * Is greater or equal condition (with one argument) 
   */  
  public static final class GreaterThanOrEquals extends SimpleCondition<Number> implements ISqlCondition
  {
    public GreaterThanOrEquals (Number rValue)
    {
      super(ECondition.GreaterThanOrEqual, rValue); 
    }
    
    /**
     * Greater or equal, compared as doubles. Any null side yields false.
     */
    @Override
    public boolean isTrue (Number obj)
    {
      boolean res = true;
      if ((obj != null) && (rValue != null))
      {
        res = obj.doubleValue() >= ((Number)rValue).doubleValue();
      }
      else
        res = false;

      return res;      
    }
    
    @Override
    public String getSqlClause (String fieldName, Map<String,Object> paramsMap)
    {      
      String acvName = "conditionValue" + (paramsMap.size() + 1);
      paramsMap.put(acvName,rValue);
      return String.format("(%s >= :%s)",fieldName,acvName);
    }
    
  }  
  
  /**
   * Is before some date condition 
   */
  public static final class Before extends SimpleCondition<Date> implements ISqlCondition
  {
    public Before (Date rValue)
    {
      super(ECondition.Before, rValue);
    }
    
    /**
     * Strictly before the argument's instant; an equal instant fails. Any null side yields false.
     */
    @Override
    public boolean isTrue (Date obj)
    {
      boolean res = true;
      if ((obj != null) && (rValue != null))
      {
        res = obj.before((Date)rValue);
      }
      else
        res = false;

      return res;
    }
    
    @Override
    public String getSqlClause (String fieldName, Map<String,Object> paramsMap)
    {      
      // Renders the date comparison as a plain "<" on a bound Date parameter.
      String acvName = "conditionValue" + (paramsMap.size() + 1);
      paramsMap.put(acvName,rValue);
      return String.format("(%s < :%s)",fieldName,acvName);
    }
    
  }  
  
  /**
   * Is before or equal to some date condition
   */ 
  public static final class BeforeOrEquals extends SimpleCondition<Date> implements ISqlCondition
  {   
    public BeforeOrEquals (Date rValue)
    {
      super(ECondition.BeforeOrEqual, rValue);
    }
    
    /**
     * Passes when the value is earlier than or at the same millisecond as the argument. Any null
     * side yields false.
     */
    @Override
    public boolean isTrue (Date obj)
    {
      boolean res = true;
      if ((obj != null) && (rValue != null))
      {
        res = ((obj.before((Date)rValue)) || (obj.equals((Date)rValue)));
      }
      else
        res = false;

      return res;
    }
    
    @Override
    public String getSqlClause (String fieldName, Map<String,Object> paramsMap)
    {      
      String acvName = "conditionValue" + (paramsMap.size() + 1);
      paramsMap.put(acvName,rValue);
      return String.format("(%s <= :%s)",fieldName,acvName);
    }
    
  }   
  
  /**
   * is after some date condition 
   */  
  public static final class After extends SimpleCondition<Date> implements ISqlCondition
  {
    public After (Date rValue)
    {
      super(ECondition.After, rValue);
    }
    
    /**
     * Strictly after the argument's instant. Any null side yields false.
     */
    @Override
    public boolean isTrue (Date obj)
    {
      boolean res = true;
      if ((obj != null) && (rValue != null))
      {
        res = obj.after((Date)rValue);
      }
      else
        res = false;

      return res;
    }
    
    @Override
    public String getSqlClause (String fieldName, Map<String,Object> paramsMap)
    {      
      String acvName = "conditionValue" + (paramsMap.size() + 1);
      paramsMap.put(acvName,rValue);
      return String.format("(%s > :%s)",fieldName,acvName);
    }
    
  } 
  
  /**
   * Is after or equal to some date condition 
   */   
  public static final class AfterOrEquals extends SimpleCondition<Date> implements ISqlCondition
  {
    public AfterOrEquals (Date rValue)
    {
      super(ECondition.AfterOrEqual, rValue);
    }
    
    /**
     * Passes when the value is later than or equal to the argument. Any null side yields false.
     */
    @Override
    public boolean isTrue (Date obj)
    {
      boolean res = true;
      if ((obj != null) && (rValue != null))
      {
        res = ((obj.after((Date)rValue)) || (obj.equals((Date)rValue)));
      }
      else
        res = false;

      return res;
    }
    
    @Override
    public String getSqlClause (String fieldName, Map<String,Object> paramsMap)
    {      
      String acvName = "conditionValue" + (paramsMap.size() + 1);
      paramsMap.put(acvName,rValue);
      return String.format("(%s >= :%s)",fieldName,acvName);
    }
    
  } 
  
  /**
   * Abstract class implementing condition within interval set 
   */
  public static abstract class SetCondition extends AbstractCondition
  {
    protected Object[]      setValues = null;
    
    public SetCondition (ECondition cond, Object[] setValues_)
    {
      super(cond);
      setValues = setValues_;
    }
    
    @Override
    public final String getTranslatedString ()
    {
      // Use the translated message if one exists
      String str = null;
      if (translator != null)
      {  
        // Passes every set value through StringUtils.arrayToString with a comma separator as the
        // message argument. It falls back to the bare kind text when no translator or message
        // exists.
        String fmtStr = translator.getTransMsg(this.getClass().getSimpleName(),"Condition",StringUtils.arrayToString(",",setValues));
       
        if (!Translator.NOT_FOUND.equals(fmtStr))
          str = fmtStr;
        else
          str = super.getTranslatedString();
      }
      else
        str = super.getTranslatedString();      
      
      return str;     
    }    
    
    public Object[] getValues()
    {
    	return setValues;
    }
  }
  
  /**
   * Checks that argument is within the set of values
   */ 
  public static final class InSet extends SetCondition implements ISqlCondition
  {   
    public InSet (Object[] setValues_)
    {
      super(ECondition.InSet, setValues_);
    }
    
    /**
     * Linear equals-based scan that stops at the first match. A null value, a null set or an empty
     * set all give false. Element types must match exactly, so an Integer 1 is not found among
     * Longs.
     */
    @Override
    public boolean isTrue (Object obj)
    {      
      boolean res = false;
      if ((obj != null) && (setValues != null) && (setValues.length != 0))
      {
        for (Object setVal : setValues)
        {
         if (obj.equals(setVal)) 
         {
           res = true;
           break;
         }
        }
      }
      return res;
    }
    
    @Override
    public String getSqlClause (String fieldName, Map<String,Object> paramsMap)
    {      
      // The whole array is bound as one named parameter inside "in (...)"; the query layer that
      // receives paramsMap must expand it.
      String acvName = "conditionValue" + (paramsMap.size() + 1);
      paramsMap.put(acvName,setValues);
      return String.format("(%s in (:%s))",fieldName,acvName);
    }    
  }
  
  /**
   * Checks that argument is not within the set of values 
   * (negation of InSet condition)
   */
  public static final class NotInSet extends SetCondition implements ISqlCondition
  {    
    public NotInSet (Object[] setValues_)
    {
      super(ECondition.NotInSet, setValues_);
    }
    
    /**
     * True only when a non-null value matches no element. A null value, a null set or an empty set
     * yield false.
     */
    @Override
    public boolean isTrue (Object obj)
    {
      boolean res = false;
      if ((obj != null) && (setValues != null) && (setValues.length != 0))
      {
        res = true; // предполагаем, что не впишется
        for (Object setVal : setValues)
        {
         if (obj.equals(setVal)) 
         {
           res = false;
           break;
         }
        }
      }
      return res;     
    }
    
    @Override
    public String getSqlClause (String fieldName, Map<String,Object> paramsMap)
    {     
      // Binds the whole array as one parameter, as InSet does.
      String acvName = "conditionValue" + (paramsMap.size() + 1);
      paramsMap.put(acvName,setValues);
      return String.format("(%s not in (:%s))",fieldName,acvName);        
    }    
  }  
  
  /**
   * Checks if string within the field is empty
   */
  public final static class Empty extends AbstractCondition
  {
    protected Class   fieldClass = null;
    
    public Empty (Class fieldClass_)
    {
      super(ECondition.Empty);
      // fieldClass is required because getSqlClause checks it to decide whether to add the
      // empty-string test.
      if (fieldClass_ != null)
        fieldClass = fieldClass_;
      else
        throw new RuntimeException("Field Class for Empty condition cannot be null");
    }
    
    @Override  
    public boolean isTrue (Object obj)
    {
      // A null value is empty for any type; a non-null String is empty when it has length zero;
      // any other non-null value is not empty.
      if (obj == null)
        return true;
      else
      {
        if (obj instanceof String)
          return ((String)obj).isEmpty();
      }
      
      return false;
    }
    
    public String getSqlClause (String fieldName, Map<String,Object> paramsMap)
    {      
      // Exact class identity: only String.class gets "(f is null or f = '')"; subclasses are
      // impossible for String, and all other types get just "is null". No parameter is added to
      // the map.
      if (fieldClass == String.class)
        return String.format("(%s is null or %s = '%s')",fieldName,fieldName,EMPTY_STRING);
      else
        return String.format("(%s is null)",fieldName);
    }
    
  }
  
  /**
   * Checks if string within the field is not empty 
   * (negation of the Empty condition)
   */    
  public final static class NotEmpty extends AbstractCondition
  {
    protected Class   fieldClass = null;
    
    public NotEmpty (Class fieldClass_)
    {
      super(ECondition.NotEmpty);  
      if (fieldClass_ != null)
        fieldClass = fieldClass_;
      else
        throw new RuntimeException("Field Class for NotEmpty condition cannot be null");      
    }
    
    @Override  
    public boolean isTrue (Object obj)
    {
      // True for a non-empty String or any non-null non-String; false for null or "".
      if (obj instanceof String)
        return !(((String)obj).isEmpty());
      else 
        return (obj == null) ? false : true;
    }
    
    public String getSqlClause (String fieldName, Map<String,Object> paramsMap)
    {      
      // Mirror of Empty: String fields require non-null and not equal to the empty literal, and
      // other types require non-null only. No parameters are added.
      if (fieldClass == String.class)
        return String.format("(%s is not null and %s != '%s')",fieldName,fieldName,EMPTY_STRING);
      else
        return String.format("(%s is not null)",fieldName);
    }
    
  }  
  
  /**
   * Class implementing conditions with regular expressions
   */
  public static abstract class RegexMatch extends AbstractCondition<String>
  {
    /**
     * Compiled lazily by getPattern on first use and then reused by later isTrue calls.
     */
    protected Pattern       regexPat       = null;
    protected String   searchStr      = null;
    
    public RegexMatch (ECondition cond, String searchStr_)
    {
      super(cond);
      searchStr = searchStr_;      
    }
      
    protected abstract Pattern getPattern ();
    
    @Override  
    public boolean isTrue (String obj)
    {
      // A null field value never matches.
      if (obj != null)
        return getPattern().matcher(obj).matches();      
      else
        return false;
    }
    
    @Override
    public final String getTranslatedString ()
    {
      // Shows the raw search string after the kind text, without passing it through
      // getTranslatedArg.
      return String.format("%s %s",econd.toString(),searchStr);  
    }    
    
    public final String getSearchString ()
    {
      return searchStr;
    }
    
  }
  
  /**
   * Checks if first nchars symbols within the string are identical to
   *  symbols in the argument
   */
  public final static class BeginsWith extends RegexMatch implements ISqlCondition
  {
    public BeginsWith (String searchStr)
    {
      super(ECondition.BeginsWith, searchStr);
    }
    
    @Override
    protected Pattern getPattern ()
    {
      // Pattern.quote makes every character of searchStr literal, and DOTALL lets the trailing
      // ".*" span line breaks. Searching for "a.b" matches "a.bXYZ\n1" but not "aXbXYZ".
      if (regexPat == null)
        regexPat = Pattern.compile("^" + Pattern.quote(searchStr) + ".*", Pattern.DOTALL);
      return regexPat;  
    }
    
    @Override
    public String getSqlClause (String fieldName, Map<String,Object> paramsMap)
    {
      String acvName = "conditionValue" + (paramsMap.size() + 1);
      // SQL form uses LIKE with a trailing "%" appended to the search text.
      paramsMap.put(acvName,searchStr + "%");
      return String.format("(%s like :%s)",fieldName,acvName);
    }    
  }
  
  /**
   * Checks if last nchars symbols within the string are identical to
   *  symbols in the argument
   */  
  public final static class EndsWith extends RegexMatch implements ISqlCondition
  {
    public EndsWith (String searchStr)
    {
      super(ECondition.EndsWith, searchStr);
    }
    
    @Override
    protected Pattern getPattern ()
    {
      // Leading ".*" with DOTALL lets any prefix, including newlines, precede the quoted search
      // text at the end of the input.
      if (regexPat == null)
        regexPat = Pattern.compile(".*" + Pattern.quote(searchStr) + "$", Pattern.DOTALL);
      return regexPat;
    }
    
    @Override
    public String getSqlClause (String fieldName, Map<String,Object> paramsMap)
    {      
      String acvName = "conditionValue" + (paramsMap.size() + 1);
      // SQL form uses LIKE with a leading "%".
      paramsMap.put(acvName,"%" + searchStr);
      return String.format("(%s like :%s)",fieldName,acvName);
    }    
    
  }
  
  /**
   * Checks if string has at least one occurence of the
   *  symbols in the argument
   */  
  public final static class Contains extends RegexMatch implements ISqlCondition
  {
    public Contains (String searchStr)
    {
      super(ECondition.Contains, searchStr);
    }
    
    @Override
    protected Pattern getPattern ()
    {
      // ".*" on both sides turns the full-string match into a substring search. For "bc", "abcd"
      // matches and "abd" does not.
      if (regexPat == null)
        regexPat = Pattern.compile(".*" + Pattern.quote(searchStr) + ".*", Pattern.DOTALL);
      return regexPat;
    }
    
    @Override
    public String getSqlClause (String fieldName, Map<String,Object> paramsMap)
    {
      String acvName = "conditionValue" + (paramsMap.size() + 1);
      // SQL form wraps the search text in "%" on both sides.
      paramsMap.put(acvName,"%" + searchStr + "%");
      return String.format("(%s like :%s)",fieldName,acvName);
    }        
  }
  
  /**
   * Checks if string does not have any occurences of the
   *  symbols in the argument
   */  
  public final static class NotContains extends RegexMatch implements ISqlCondition
  {
    public NotContains (String searchStr)
    {
      super(ECondition.NotContains, searchStr);
    }
    
    @Override
    protected Pattern getPattern ()
    {
      // Uses the same pattern as Contains; isTrue below inverts the result.
      if (regexPat == null)
        regexPat = Pattern.compile(".*" + Pattern.quote(searchStr) + ".*", Pattern.DOTALL);
      return regexPat;  
    }
    
    @Override
    public boolean isTrue (String obj)
    {
      // A null value yields false, not true, although it contains nothing.
      if (obj != null)
      {  
        boolean res = true;
        if (getPattern().matcher(obj).matches())
          res = false;
        return res;
      }
      else
        return false;
    }
    
    @Override
    public String getSqlClause (String fieldName, Map<String,Object> paramsMap)
    {
      // SQL form uses NOT LIKE with "%" on both sides.
      String acvName = "conditionValue" + (paramsMap.size() + 1);
      paramsMap.put(acvName,"%" + searchStr + "%");
      return String.format("(%s not like :%s)",fieldName,acvName);
    }    
  }   
  
  /**
   * Abstract class implementing conditions which are depended to time zone
   */
  public static abstract class TimeZoneDependedCondition extends AbstractCondition<Date>
  {
    /**
     * Defaults to the JVM zone at construction. As a transient field it is not serialized and is
     * null after deserialization until setZone is called.
     */
    protected transient TimeZone        zone = TimeZone.getDefault();  
    
    public TimeZoneDependedCondition (ECondition cond)
    {
      super(cond);
    }
    
    public TimeZone getZone ()
    {
      return zone;
    }
    
    public void setZone (TimeZone zone_)
    {
      zone = zone_;
    }

    /**
     * Supplies the current instant for the isTrue and SQL methods that call it; subclasses can
     * override it to use a fixed clock.
     */
    protected Date now()
    { 
      return new Date();
    }

  }  
  
  /**
   * Checks if date within the field is today
   */  
  public final static class DateIsToday extends TimeZoneDependedCondition implements ISqlCondition
  {
    public DateIsToday ()
    {
      super(ECondition.Today);
    }
    
    /**
     * Passes the value, the current instant and the zone to DateUtils.isSameDay; a null value
     * yields false.
     */
    @Override
    public boolean isTrue (Date obj)
    {
      if (obj != null)
        return DateUtils.isSameDay(obj,now(),zone);      
      else
        return false;
    }
    
    @Override
    public String getSqlClause (String fieldName, Map<String,Object> paramsMap)
    {
      // Takes the current instant from a new Calendar rather than from now(). The day bounds come
      // from DateUtils.getStart/getEnd in the held zone and are bound as two BETWEEN parameters.
      Date crone = Calendar.getInstance().getTime(); 
      return DateBetween.sqlClause(fieldName,paramsMap, DateUtils.getStart(crone,zone),DateUtils.getEnd(crone,zone));
    }
    
  }
  
  /**
   * Checks if date within the field is yesterday
   */    
  public final static class DateIsYesterday extends TimeZoneDependedCondition implements ISqlCondition
  {
    public DateIsYesterday ()
    {
      super(ECondition.Yesterday);
    }
    
    @Override
    public boolean isTrue (Date obj)
    {
      // Delegates to DateUtils.isWithinDays with an offset of -1 and the zone; the current instant
      // is not passed from here.
      if (obj != null)
        return DateUtils.isWithinDays(obj,zone,-1);      
      else
        return false;
    }

    @Override
    public String getSqlClause (String fieldName, Map<String,Object> paramsMap)
    {
      // Steps the default-zone calendar back one day. That shifted instant's day bounds in the
      // held zone become the BETWEEN range.
      Calendar cal = Calendar.getInstance();
      cal.add(Calendar.DAY_OF_YEAR,-1);
      Date crone = cal.getTime();      
      return DateBetween.sqlClause(fieldName,paramsMap, DateUtils.getStart(crone,zone),DateUtils.getEnd(crone,zone));
    }
    
  }
  
  /**
   * Checks if date within the field is tomorrow
   */    
  public final static class DateIsTomorrow extends TimeZoneDependedCondition implements ISqlCondition
  {
    public DateIsTomorrow ()
    {
      super(ECondition.Tomorrow);
    }
    
    @Override
    public boolean isTrue (Date obj)
    {
      // Same as Yesterday, with an offset of +1.
      if (obj != null)
        return DateUtils.isWithinDays(obj,zone,1);      
      else
        return false;
    }
    
    @Override
    public String getSqlClause (String fieldName, Map<String,Object> paramsMap)
    {
      // Steps one day forward before taking the day bounds.
      Calendar cal = Calendar.getInstance();
      cal.add(Calendar.DAY_OF_YEAR,1);
      Date crone = cal.getTime();
      
      return DateBetween.sqlClause(fieldName,paramsMap, DateUtils.getStart(crone,zone),DateUtils.getEnd(crone,zone));
    }
  }
  
  /**
   * Checks if date within the field is in current week 
   */  
  public final static class DateIsCurrentWeek extends TimeZoneDependedCondition implements ISqlCondition
  {
    public DateIsCurrentWeek ()
    {
      super(ECondition.CurrentWeek);
    }
    
    @Override
    public boolean isTrue (Date obj)
    {
      // Compares against now() with DateUtils.isSameWeek in the held zone.
      if (obj != null)
        return DateUtils.isSameWeek(obj,now(),zone);      
      else
        return false;
    }
    
    @Override
    public String getSqlClause (String fieldName, Map<String,Object> paramsMap)
    {
      // The week bounds around now() in the held zone become the two BETWEEN parameters.
      Date crone = now(); 
      return DateBetween.sqlClause(fieldName,paramsMap, DateUtils.getWeekStart(crone,zone),DateUtils.getWeekEnd(crone,zone));
    }
    
  }  
  
  /**
   * Checks if date within the field is in last week 
   */   
  public final static class DateIsLastWeek extends TimeZoneDependedCondition implements ISqlCondition
  {
    public DateIsLastWeek ()
    {
      super(ECondition.LastWeek);
    }
    
    @Override
    public boolean isTrue (Date obj)
    {
      // Delegates to DateUtils.isWithinWeeks with an offset of -1 and the zone.
      if (obj != null)
        return DateUtils.isWithinWeeks(obj,zone,-1);      
      else
        return false;
    }
    
    @Override
    public String getSqlClause (String fieldName, Map<String,Object> paramsMap)
    {
      // Seven days back lands inside the previous week, whose bounds are then taken.
      Calendar cal = Calendar.getInstance();
      cal.add(Calendar.DAY_OF_YEAR,-7);
      Date crone = cal.getTime();      
      return DateBetween.sqlClause(fieldName,paramsMap, DateUtils.getWeekStart(crone,zone),DateUtils.getWeekEnd(crone,zone));      
    }    
    
  } 
  
  /**
   * Checks if date within the field is in the next week 
   */  
  public final static class DateIsNextWeek extends TimeZoneDependedCondition implements ISqlCondition
  {
    public DateIsNextWeek ()
    {
      super(ECondition.NextWeek);
    }
    
    @Override
    public boolean isTrue (Date obj)
    {
      if (obj != null)
        return DateUtils.isWithinWeeks(obj,zone,1);      
      else
        return false;
    }
    
    @Override
    public String getSqlClause (String fieldName, Map<String,Object> paramsMap)
    {
      // Seven days forward lands inside the following week.
      Calendar cal = Calendar.getInstance();
      cal.add(Calendar.DAY_OF_YEAR,7);
      Date crone = cal.getTime();      
      return DateBetween.sqlClause(fieldName,paramsMap, DateUtils.getWeekStart(crone,zone),DateUtils.getWeekEnd(crone,zone));      
    }    
    
  }

  /**
   * Checks if date within the field is in the current month 
   */
  public final static class DateIsCurrentMonth extends TimeZoneDependedCondition implements ISqlCondition
  {
    public DateIsCurrentMonth ()
    {
      super(ECondition.CurrentMonth);
    }
    
    @Override
    public boolean isTrue (Date obj)
    {
      // Compares against now() with DateUtils.isSameMonth in the held zone.
      if (obj != null)
        return DateUtils.isSameMonth(obj,now(),zone);      
      else
        return false;
    }
    
    @Override
    public String getSqlClause (String fieldName, Map<String,Object> paramsMap)
    {
      // The month bounds around now() become the BETWEEN range.
      Date crone = now(); 
      return DateBetween.sqlClause(fieldName,paramsMap, DateUtils.getMonthStart(crone,zone),DateUtils.getMonthEnd(crone,zone));
    }
    
  }  
  
  /**
   * Checks if date within the field is in the last month 
   */
  public final static class DateIsLastMonth extends TimeZoneDependedCondition implements ISqlCondition
  {
    public DateIsLastMonth ()
    {
      super(ECondition.LastMonth);
    }
    
    @Override
    public boolean isTrue (Date obj)
    {
      // Delegates to DateUtils.isWithinMonths with an offset of -1.
      if (obj != null)
        return DateUtils.isWithinMonths(obj,zone,-1);      
      else
        return false;
    }
    
    @Override
    public String getSqlClause (String fieldName, Map<String,Object> paramsMap)
    {
      // Calendar.MONTH arithmetic clamps the day. Stepping back from March 31 gives the last day
      // of February, which is still inside the previous month.
      Calendar cal = Calendar.getInstance();
      cal.add(Calendar.MONTH,-1);
      Date crone = cal.getTime();      
      return DateBetween.sqlClause(fieldName,paramsMap, DateUtils.getMonthStart(crone,zone),DateUtils.getMonthEnd(crone,zone));
    }    
    
  } 
  
  /**
   * Checks if date within the field is in the next month 
   */
  public final static class DateIsNextMonth extends TimeZoneDependedCondition implements ISqlCondition
  {
    public DateIsNextMonth ()
    {
      super(ECondition.NextMonth);
    }
    
    @Override
    public boolean isTrue (Date obj)
    {
      // Delegates to DateUtils.isWithinMonths with an offset of +1.
      if (obj != null)
        return DateUtils.isWithinMonths(obj,zone,1);      
      else
        return false;
    }
    
    @Override
    public String getSqlClause (String fieldName, Map<String,Object> paramsMap)
    {
      // Steps one calendar month forward before taking that month's bounds.
      Calendar cal = Calendar.getInstance();
      cal.add(Calendar.MONTH,1);
      Date crone = cal.getTime();      
      return DateBetween.sqlClause(fieldName,paramsMap, DateUtils.getMonthStart(crone,zone),DateUtils.getMonthEnd(crone,zone));
    }    
    
  }

  /**
   * Checks if date within the field is in the current year 
   */
  public final static class DateIsCurrentYear extends TimeZoneDependedCondition implements ISqlCondition
  {
    public DateIsCurrentYear ()
    {
      super(ECondition.CurrentYear);
    }
    
    @Override
    public boolean isTrue (Date obj)
    {
      // Compares against now() with DateUtils.isSameYear in the held zone.
      if (obj != null)
        return DateUtils.isSameYear(obj,now(),zone);      
      else
        return false;
    }
    
    @Override
    public String getSqlClause (String fieldName, Map<String,Object> paramsMap)
    {
      // The bounds of now()'s year become the BETWEEN range.
      Date crone = now(); 
      return DateBetween.sqlClause(fieldName,paramsMap, DateUtils.getYearStart(crone,zone),DateUtils.getYearEnd(crone,zone));
    }
    
  }    

  /**
   * Checks if date within the field is in the last year 
   */
  public final static class DateIsLastYear extends TimeZoneDependedCondition implements ISqlCondition
  {
    public DateIsLastYear ()
    {
      super(ECondition.LastYear);
    }
    
    @Override
    public boolean isTrue (Date obj)
    {
      // Delegates to DateUtils.isWithinYears with an offset of -1.
      if (obj != null)
        return DateUtils.isWithinYears(obj,zone,-1);      
      else
        return false;
    }
    
    @Override
    public String getSqlClause (String fieldName, Map<String,Object> paramsMap)
    {
      // Steps back one calendar year before taking that year's bounds.
      Calendar cal = Calendar.getInstance();
      cal.add(Calendar.YEAR,-1);
      Date crone = cal.getTime();      
      return DateBetween.sqlClause(fieldName,paramsMap, DateUtils.getYearStart(crone,zone),DateUtils.getYearEnd(crone,zone));
    }    
    
  }     
  
  /**
   * Checks if date within the field is in the next year 
   */
  public final static class DateIsNextYear extends TimeZoneDependedCondition implements ISqlCondition
  {
    public DateIsNextYear ()
    {
      super(ECondition.NextYear);
    }
    
    @Override
    public boolean isTrue (Date obj)
    {
      // Delegates to DateUtils.isWithinYears with an offset of +1.
      if (obj != null)
        return DateUtils.isWithinYears(obj,zone,1);      
      else
        return false;
    }
    
    @Override
    public String getSqlClause (String fieldName, Map<String,Object> paramsMap)
    {
      // Steps forward one calendar year before taking that year's bounds.
      Calendar cal = Calendar.getInstance();
      cal.add(Calendar.YEAR,1);
      Date crone = cal.getTime();      
      return DateBetween.sqlClause(fieldName,paramsMap, DateUtils.getYearStart(crone,zone),DateUtils.getYearEnd(crone,zone));
    }        
    
  } 

  /**
   * Checks if date within the field is in the current quarter 
   */
  public final static class DateIsCurrentQuarter extends TimeZoneDependedCondition
  {
    public DateIsCurrentQuarter ()
    {
      super(ECondition.CurrentQuarter);
    }
    
    @Override
    public boolean isTrue (Date obj)
    {
      // Compares against now() with DateUtils.isSameQuarter in the held zone.
      if (obj != null)
        return DateUtils.isSameQuarter(obj,now(),zone);      
      else
        return false;
    }
    
    @Override
    public String getSqlClause (String fieldName, Map<String,Object> paramsMap)
    {
      // The quarter bounds around now() become the BETWEEN range.
      Date crone = now(); 
      return DateBetween.sqlClause(fieldName,paramsMap, DateUtils.getQuarterStart(crone,zone),DateUtils.getQuarterEnd(crone,zone));
    }
    
  }      

  /**
   * Checks if date within the field is in the last quarter 
   */  
  public final static class DateIsLastQuarter extends TimeZoneDependedCondition
  {
    public DateIsLastQuarter ()
    {
      super(ECondition.LastQuarter);
    }
    
    @Override
    public boolean isTrue (Date obj)
    {
      // Delegates to DateUtils.isWithinQuarters with an offset of -1.
      if (obj != null)
        return DateUtils.isWithinQuarters(obj,zone,-1);
      else
        return false;
    }
    
    @Override
    public String getSqlClause (String fieldName, Map<String,Object> paramsMap)
    {
      // Three months back lands in the previous quarter. For example, May 15 becomes February 15,
      // inside the first quarter.
      Calendar cal = Calendar.getInstance();
      cal.add(Calendar.MONTH,-3);
      Date crone = cal.getTime();      
      return DateBetween.sqlClause(fieldName,paramsMap, DateUtils.getQuarterStart(crone,zone),DateUtils.getQuarterEnd(crone,zone));
    }    
    
  }      
  
  /**
   * Checks if date within the field is in the next quarter 
   */   
  public final static class DateIsNextQuarter extends TimeZoneDependedCondition
  {
    public DateIsNextQuarter ()
    {
      super(ECondition.NextQuarter);
    }
    
    @Override
    public boolean isTrue (Date obj)
    {
      // Delegates to DateUtils.isWithinQuarters with an offset of +1.
      if (obj != null)
        return DateUtils.isWithinQuarters(obj,zone,1);      
      else
        return false;
    }
    
    @Override
    public String getSqlClause (String fieldName, Map<String,Object> paramsMap)
    {
      // Three months forward lands in the following quarter before its bounds are taken.
      Calendar cal = Calendar.getInstance();
      cal.add(Calendar.MONTH,3);
      Date crone = cal.getTime();      
      return DateBetween.sqlClause(fieldName,paramsMap, DateUtils.getQuarterStart(crone,zone),DateUtils.getQuarterEnd(crone,zone));
    }    
    
  }  
  
  /**
   * Checks if date within the field is within some interval 
   */   
  public static final class DateBetween extends BetweenCondition<Date> implements ISqlCondition
  {
    public DateBetween (Date lowValue, Date highValue)
    {
      super(ECondition.DateBetween,lowValue,highValue);
    }
    
    /**
     * Inclusive on both ends at millisecond precision. A value equal to either bound passes; a
     * null value is false.
     */
    @Override
    public boolean isTrue (Date obj)
    {
      boolean res = true;
      if (obj != null)
      {
        boolean isBigger = obj.after((Date)lowValue) || obj.equals((Date)lowValue);
        if (!isBigger)
          return false;
        
        isBigger = obj.before((Date)highValue) || obj.equals((Date)highValue);
        if (!isBigger)
          return false;        
      }
      else
        res = false;

      return res;
    }
    
    @Override
    public String getSqlClause (String fieldName, Map<String,Object> paramsMap)
    {
      // Reuses the static helper so the relative-date classes and this one number their parameters
      // the same way.
      return sqlClause(fieldName,paramsMap,(Date)lowValue,(Date)highValue);
    }  
    
    /**
     * Adds two consecutively numbered parameters for the dates given. An empty map yields
     * conditionValue1 and conditionValue2, and a map of three entries yields conditionValue4 and
     * conditionValue5.
     */
    public static String sqlClause (String fieldName, Map<String,Object> paramsMap, Date fromDate, Date toDate)
    {
      String loVarName = "conditionValue" + (paramsMap.size() + 1);
      paramsMap.put(loVarName,fromDate);
      String hiVarName = "conditionValue" + (paramsMap.size() + 1);
      paramsMap.put(hiVarName,toDate);      
      return String.format("(%s between :%s and :%s)",fieldName,loVarName,hiVarName);      
    }
    
  }
  
  /**
   * Checks if date within the field is not between given interval
   *  (negation of the DateBetween condition)
   */   
  public static final class DateNotBetween extends BetweenCondition<Date> implements ISqlCondition
  {
    public DateNotBetween (Date lowValue, Date highValue)
    {
      super(ECondition.DateNotBetween,lowValue,highValue);
    }
    
    /**
     * Exclusive complement of DateBetween: true only strictly before low or strictly after high;
     * the bounds themselves and null yield false.
     */
    @Override
    public boolean isTrue (Date obj)
    {
      boolean res = true;
      if (obj != null)
      {
        boolean isBigger = obj.before((Date)lowValue);
        if (!isBigger)
        {
          isBigger = obj.after((Date)highValue);
          if (!isBigger)
            return false;
        }
      }
      else
        res = false;

      return res; 
    }
    
    @Override
    public String getSqlClause (String fieldName, Map<String,Object> paramsMap)
    {
      // Numbers two parameters the same way as DateBetween.sqlClause, but emits NOT BETWEEN.
      String loVarName = "conditionValue" + (paramsMap.size() + 1);
      paramsMap.put(loVarName,lowValue);
      String hiVarName = "conditionValue" + (paramsMap.size() + 1);
      paramsMap.put(hiVarName,highValue);      
      return String.format("(%s not between :%s and :%s)",fieldName,loVarName,hiVarName);      
    }    
    
  }  
  
  /**
   * Class which implements logical conditions (AND,OR,NOT between another
   *  conditions)
   */
  public final static class LogicalCondition implements ICondition
  {    
    /**
     * Holds the caller's list itself, not a copy, so later changes to that list change what isTrue
     * evaluates.
     */
    protected List<ICondition>                    conditions    = null;
    protected LogicalOperator            operator      = null;
    
    public LogicalCondition (List<ICondition> condArgs_, LogicalOperator operator_)
    {
      if ((condArgs_ != null) && (!condArgs_.isEmpty()))
        if (operator_ != null)
        {
          // With a non-empty list, size <= 1 means exactly one. NOT therefore accepts one child,
          // while AND and OR accept any positive count.
          if ((condArgs_.size() <= 1) || (operator_ != LogicalOperator.NOT))
          {
            conditions = condArgs_;
            operator = operator_;
          }
          else
            throw new RuntimeException("Only one condition must be given with NOT operator");
        }
        else
          throw new RuntimeException("No operator given");
      else
        throw new RuntimeException("No conditions given");
    }
        
    @Override
    public boolean isTrue (Object obj)
    {
      // Re-checked at evaluation time because the shared list may have been emptied after
      // construction; an empty list throws rather than returning a default.
      if ((conditions != null) && (!conditions.isEmpty()))
      {
        switch (operator)
        {
          // Stops at the first child that fails, so later children are not evaluated.
          case AND:  
            for (ICondition cond : conditions)
              if (!cond.isTrue(obj))
              return false;
            return true;
            
          // Stops at the first child that passes.
          case OR:  
            for (ICondition cond : conditions)
              if (cond.isTrue(obj))
                return true;
            return false;
            
          case NOT:
            // Only the first child is used; the constructor ensures it is the only one.
            ICondition cond = conditions.get(0);
            return !cond.isTrue(obj);
              
          default:
            throw new RuntimeException("Unknown logical operator " + operator);
        }
      }
      else
        throw new RuntimeException("No conditions given");
    
    }

    @Override
    public String getTranslatedString ()
    {
      // Shows only the operator, not the children's text; callers that need the full expression
      // must build it from the children.
      return operator.toString();
    }

    @Override
    public ECondition getECondition ()
    {
      // Maps the operator to the matching enum kind; the NOT kind is declared with ICondition
      // rather than array argument classes.
      switch (operator)
      {
        case AND: return ECondition.LogicalAnd;
        case OR: return ECondition.LogicalOr;
        case NOT: return ECondition.LogicalNot;
        default: throw new RuntimeException("Unknown logical operator " + operator);
      }
    }
    
  }
  
  /**
   * Interface used to generate SQL clause filtering by current condition
   */
  public static interface ISqlCondition
  {
    /**
     * Returns a parenthesized fragment for the given column expression. It adds any bound values
     * to paramsMap under new conditionValueN keys, and the caller binds them when running the
     * query.
     */
    public String    getSqlClause (String fieldName, Map<String,Object> paramsMap);
  }

}
