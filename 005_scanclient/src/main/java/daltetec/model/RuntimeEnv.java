/*
 * Runtime environments; the constant names are lowercase, so valueOf lookups must be lowercase
 * too.
 */
package daltetec.model;

public enum RuntimeEnv {
    client,
    server,
    importd,
    released,
    htmlservice,
    htmlclient
}
