package daltetec.nuancelib;

/**
 * Stand-in for the error of the Nuance OCR engine (a commercial native engine, not present here).
 */
public class NuanceException extends Exception {

    private final ReturnStatus returnStatus;

    public NuanceException(String message, ReturnStatus returnStatus) {
        super(message + " (" + returnStatus + ")");
        this.returnStatus = returnStatus;
    }

    public ReturnStatus getReturnStatus() {
        return returnStatus;
    }
}
