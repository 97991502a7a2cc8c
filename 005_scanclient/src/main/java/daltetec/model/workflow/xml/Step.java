/*
 * A Step class whose only member is an empty nested Parameter class.
 */
package daltetec.model.workflow.xml;

public class Step {
    public static class Parameter { }
}
