package daltetec.nuancelib;

import java.io.Serializable;

/**
 * Stand-in for the status that the Nuance OCR engine (a commercial native engine, not present here)
 * returns: a return code and the engine's error name.
 */
public class ReturnStatus implements Serializable {

    public enum ReturnCode {
        RC_OK, RC_ENGINE_NOT_AVAILABLE, RC_LOAD_IMAGE_ERROR, RC_IMG_RECOGNIZE_ERROR, RC_PDF_GENERATION_ERROR
    }

    private final ReturnCode returnCode;
    private final String recApiErrCode;

    public ReturnStatus(ReturnCode returnCode, String recApiErrCode) {
        this.returnCode = returnCode;
        this.recApiErrCode = recApiErrCode;
    }

    public ReturnCode getReturnCode() {
        return returnCode;
    }

    public String getRecApiErrCode() {
        return recApiErrCode;
    }

    @Override
    public String toString() {
        return returnCode + "/" + recApiErrCode;
    }
}
