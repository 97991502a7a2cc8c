/*
 * Kinds of value source, stored as the type of a SingleValueOption.
 */
package daltetec.model.release.idxmapping;

public enum ValueType {
    Var, IndexField, Expression, Choice
}
