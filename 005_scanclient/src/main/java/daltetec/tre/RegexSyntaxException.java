/*
 * Unchecked IllegalArgumentException subtype, built with or without a detail message.
 */
package daltetec.tre;

public class RegexSyntaxException extends IllegalArgumentException {

    public RegexSyntaxException() {
        super();
    }

    public RegexSyntaxException(String msg) {
        super(msg);
    }

}
