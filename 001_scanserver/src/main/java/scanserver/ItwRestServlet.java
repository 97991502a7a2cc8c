/*
 * Configures the REST servlet's JSON handling and per-call hooks on top of RestServlet: a Genson
 * builder with excluded properties, class aliases and converters; a call context of type
 * ItwRestCallContext; and a payload hook that turns each response body into either a Base64
 * signature or a hex session-encrypted string. The static initializer fills restStrings before any
 * member runs. The other members read the property names and messages they need from it by
 * position.
 */
package scanserver;

import com.miriria.tc.model.object.RenditionInfo;
import com.owlike.genson.Genson;
import com.owlike.genson.GensonBuilder;

import java.util.Arrays;
import java.util.List;
import java.util.function.BiFunction;

import javax.activation.DataSource;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;

import persistence.PersistenceFacade;

import scanclient.model.AbstractUniqueEntity;
import scanclient.model.WNodeBase;
import scanclient.model.annotations.BlockArrowAnnotation;
import scanclient.model.annotations.BracketsAnnotation;
import scanclient.model.annotations.CommentsAnnotation;
import scanclient.model.annotations.EllipseAnnotation;
import scanclient.model.annotations.HighlightAnnotation;
import scanclient.model.annotations.ImageAnnotation;
import scanclient.model.annotations.RectangleAnnotation;
import scanclient.model.annotations.RectangleCalloutAnnotation;
import scanclient.model.annotations.TriangleAnnotation;

import daltetec.model.ocr.OcrUnit;
import daltetec.pdf.PdfPageInfo;
import daltetec.util.SafeMethods;

import scanserver.clientapi.RestCallContext;
import scanserver.clientapi.RestServlet;
import scanserver.functions.CryptoHelper;
import scanserver.ittc.licserver.HexUtil;
import scanserver.itw.model.BPage;
import scanserver.itw.model.OCRData;
import scanserver.itw.model.WBlob;
import scanserver.itw.model.WRendBlob;
import scanserver.util.Genson12FloatConverterFixed;
import scanserver.util.GensonSubjectConverter;

/**
 * The application Rest Servlet. Common servlet logic resides on the parent class.
 *
 */
public class ItwRestServlet extends RestServlet {
    /**
     * Number of leading path-info characters that preInvoke skips before matching: the length of
     * restStrings[0] plus one, e.g. 5 when that entry has 4 characters.
     */
    private static final int PATH_INFO_OFFSET;

    /**
     * Seventeen decoded strings stored in block order. The first decodeBlock call returns the next
     * free slot, so the second block fills the slots right after it. Reordering entries shifts
     * every index used below.
     */
    private static final String[] restStrings;

    static {
        // Decodes the packed, XOR-masked string table (two blocks with different keys).
        String[] decoded = new String[17];
        int count = decodeBlock("", 23, decoded, 0);
        decodeBlock("", 108, decoded, count);
        restStrings = decoded;
        PATH_INFO_OFFSET = restStrings[0].length() + 1;
    }

    /**
     * Each chunk is prefixed by its length (as a char), except the first one, which is 4 chars long.
     */
    private static int decodeBlock(String packed, int key, String[] target, int index) {
        int chunkLength = 4;
        int pos = 0;
        while (true) {
            String chunk = packed.substring(pos, pos + chunkLength);
            target[index++] = xorDecode(key, chunk.toCharArray());
            pos += chunkLength;
            // Stops once the cursor reaches or passes the end and returns the next free target
            // index. The packed text must end exactly on a chunk boundary, otherwise the next
            // substring call throws StringIndexOutOfBoundsException.
            if (pos >= packed.length()) {
                return index;
            }
            chunkLength = packed.charAt(pos);
            pos++;
        }
    }

    /**
     * Masks each char with the block key XORed by one of seven fixed values picked by position
     * modulo 7, so the pattern repeats every seven chars; e.g. with key 23, index 0 uses 23^3 = 20
     * and index 8 uses 23^19 = 4. The array is changed in place.
     */
    private static String xorDecode(int key, char[] chars) {
        for (int idx = 0; idx < chars.length; idx++) {
            int mask;
            switch (idx % 7) {
                case 0:
                    mask = 3;
                    break;
                case 1:
                    mask = 19;
                    break;
                case 2:
                    mask = 15;
                    break;
                case 3:
                    mask = 17;
                    break;
                case 4:
                    mask = 16;
                    break;
                case 5:
                    mask = 42;
                    break;
                default:
                    mask = 21;
                    break;
            }
            chars[idx] = (char) (chars[idx] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

    /**
     * Overrides default method reference to create {@link GensonBuilder} to allow fine-tuning of serialization process.
     *
     * @param payloadOnly when set, class metadata is disabled; otherwise the custom converters are registered.
     * @return A {@link GensonBuilder} instance already configured for default RESTful inner processes.
     * @throws ServletException when the parent builder cannot be created.
     */
    @Override
    protected GensonBuilder createGensonBuilder(boolean payloadOnly) throws ServletException {
		// Each exclude drops one named property of the given class from serialization. A class can
		// have several; WBlob has five.
		GensonBuilder gensonBuilder = super.createGensonBuilder(payloadOnly)
                        // Properties excluded from serialization
                        .exclude(restStrings[1], WNodeBase.class)

                        .exclude(restStrings[5], AbstractUniqueEntity.class)

			            .exclude(restStrings[9], OcrUnit.class)

                        .exclude(restStrings[3], BPage.class).exclude(restStrings[2], WRendBlob.class)
                        .exclude(restStrings[14], OCRData.class).exclude(restStrings[12], WBlob.class)
                        .exclude(restStrings[8], WBlob.class).exclude(restStrings[16], WBlob.class)
                        .exclude(restStrings[7], WBlob.class).exclude(restStrings[4], WBlob.class)

            .exclude(restStrings[11], RenditionInfo.class)
            .exclude(restStrings[6], PdfPageInfo.class)
            .exclude(restStrings[10], PdfPageInfo.class)
			;

        /*
         * Register each annotation class under its simple name as alias.
         */
        List<Class<?>> annotClasses = Arrays.asList(new Class<?>[] { BlockArrowAnnotation.class, BracketsAnnotation.class,
                CommentsAnnotation.class, EllipseAnnotation.class, HighlightAnnotation.class, ImageAnnotation.class,
                RectangleAnnotation.class, RectangleCalloutAnnotation.class, TriangleAnnotation.class });
        // Aliases let class metadata carry the short class name, e.g. RectangleAnnotation, instead
        // of the fully qualified one. Genson's addAlias changes this builder in place, so its
        // return value is not needed.
        for (Class<?> annotCls : annotClasses)
            gensonBuilder.addAlias(annotCls.getSimpleName(), annotCls);

        // Payload-only output omits class metadata. Only the other branch registers the subject
        // and float converters.
        if (payloadOnly) {
            gensonBuilder = gensonBuilder.useClassMetadata(false);
        } else {
            gensonBuilder = gensonBuilder.withConverters(new GensonSubjectConverter(), Genson12FloatConverterFixed.instance);
        }

        return gensonBuilder;
    }

    /**
     * The payload hook below casts its context to ItwRestCallContext, so this override is what
     * makes that cast hold.
     */
    @Override
    protected RestCallContext createRestCallContext(HttpServletRequest request, HttpServletResponse response, Genson gensonSerializer) {
        return new ItwRestCallContext(request, response, gensonSerializer);
    }

    @Override
    protected BiFunction<RestCallContext, Object, String> payloadVerificationProvider() {
        // Rejects DataSource payloads, takes Strings as they are and serializes anything else with
        // gensonSer, then encodes the text with the platform default charset. A signing context
        // gets a Base64 signature of those bytes. Otherwise the bytes are encrypted for the
        // context's session id and hex-encoded, and the result is an empty string when
        // encryptForSession returns an empty Optional.
        return (restCallCtx, payload)-> {
            try {
                if (payload instanceof DataSource)
                    throw new ExceptionBuilder().message(restStrings[13]).logStackTrace(false).buildRuntime();

                String payloadStr;
                if (payload instanceof String)
                    payloadStr = (String) payload;
                else
                    payloadStr = gensonSer.serialize(payload);

                byte[] payloadBytes = payloadStr.getBytes();

                ItwRestCallContext impl = (ItwRestCallContext) restCallCtx;
                if (impl.signResponse) {
                    return Base64.encodeBase64String(CryptoHelper.signMessage(payloadBytes));
                } else {
                    return CryptoHelper.encryptForSession(payloadBytes, impl.getSessId()).map(HexUtil::bytesToHexString).orElse("");
                }
            } catch (RuntimeException e) {
                // unwrap returns the same exception, so any runtime failure propagates unchanged.
                throw unwrap(e);
            }
        };
    }

    /**
     * Both error settings are read from AppScope's application properties each time they are
     * requested.
     */
    @Override
    protected boolean sendStacktraceInfo() {
        return AppScope.getAppProperties().isSendStacktraceToClients();
    }

    @Override
    protected String genericErrorMsg() {
        return AppScope.getAppProperties().genericErrorMessage();
    }

    @Override protected void preInvoke(RestCallContext ctx) {
        try {
            // Compares restStrings[15] against the path info starting PATH_INFO_OFFSET characters
            // in. For matching paths, AppScope.assertCSEnv runs before the handler is invoked.
            if (ctx.getRequest().getPathInfo().startsWith(restStrings[15], PATH_INFO_OFFSET))
                AppScope.assertCSEnv();
        } catch (RuntimeException e) {
            throw unwrap(e);
        }
    }

    /**
     * Closes the thread's persistence session first, then clears the scan client reference held
     * for the thread. Each step goes through SafeMethods.invoke.
     */
    @Override protected void postInvoke() {
        SafeMethods.invoke(PersistenceFacade::closeThreadSession);
        SafeMethods.invoke(AppScope::cleanThreadLocalScanClientApiReference);
    }



    /**
     * Returns its argument as is; callers throw the result.
     */
    private static RuntimeException unwrap(RuntimeException e) {
        return e;
    }
}
