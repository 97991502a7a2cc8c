// Plain stand-in for jni4net's proxy of the .NET System.Exception, as the Skilja engine's calls throw it.
package system;

public class Exception extends RuntimeException {
    public Exception(String message) {
        super(message);
    }
}
