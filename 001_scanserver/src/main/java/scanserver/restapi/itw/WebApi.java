/*
 * Names the parameters of the web client's REST calls as enum constants and reads each one from a
 * RestCallContext by its constant's name. The typed readers either fall back to a default or throw
 * an INVALID_PAYLOAD error when the parameter is absent.
 */
package scanserver.restapi.itw;

import scanserver.ExceptionBuilder;
import scanserver.ScanAppErrorCode;
import scanserver.clientapi.RestCallContext;

/** The web client's REST interface: the names of its call parameters and how they are read. */
public final class WebApi {

    /**
     * Holds only the nested enum and is never instantiated.
     */
    private WebApi() {
    }

    /** A call parameter, named as the constant. */
    public enum Params {
        /**
         * read looks each constant up by name(), so a constant's spelling is the parameter name
         * sent on the wire, and renaming one changes what it reads.
         */
        activity, batchId, batchUuid, csrf, ctxId, driver, fileName, handle, hash, id, instanceId, metadata,
        ocrEngine, proc, processId, processVersion, reason, resId, suspend, sz, token, uuid, version, width;

        /** The value, or null when the call has none. */
        public String read(RestCallContext ctx) {
            return ctx.getParameter(name());
        }

        public String readNotNull(RestCallContext ctx) {
            String value = read(ctx);
            // Only null counts as missing, so an empty value passes. The error is a runtime
            // exception whose stack trace is not logged.
            if (value == null)
                throw new ExceptionBuilder().errorCode(ScanAppErrorCode.INVALID_PAYLOAD).logStackTrace(false)
                    .message("Missing parameter " + name()).buildRuntime();
            return value;
        }

        public long readLong(RestCallContext ctx, long defaultValue) {
            String value = read(ctx);
            // Null or "" gives defaultValue and "42" gives 42. A non-numeric value such as "x"
            // throws NumberFormatException instead of falling back.
            return value == null || value.isEmpty() ? defaultValue : Long.parseLong(value);
        }

        public long readLongNotNull(RestCallContext ctx) {
            return Long.parseLong(readNotNull(ctx));
        }

        public int readInt(RestCallContext ctx, int defaultValue) {
            String value = read(ctx);
            return value == null || value.isEmpty() ? defaultValue : Integer.parseInt(value);
        }

        public int readIntNotNull(RestCallContext ctx) {
            return Integer.parseInt(readNotNull(ctx));
        }

        public boolean readBoolNotNull(RestCallContext ctx) {
            // parseBoolean yields true only for "true" in any case, so "1" or "yes" give false.
            return Boolean.parseBoolean(readNotNull(ctx));
        }

        public <E extends Enum<E>> E readEnumNotNull(RestCallContext ctx, Class<E> type) {
            // The value must match a constant's name exactly, including case; otherwise valueOf
            // throws IllegalArgumentException.
            return Enum.valueOf(type, readNotNull(ctx));
        }
    }
}
