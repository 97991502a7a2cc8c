package scanserver.restapi;

import java.io.File;

import javax.ws.rs.GET;
import javax.ws.rs.Path;

import scanserver.clientapi.RestCallContext;
import scanserver.model.ScanServerException;

@Path("image2")
public class ResImage {

    @GET
    public void get(final RestCallContext call) throws ScanServerException {
        long parameterValue = call.getParameterAsInt(strings[2]);
        File img = new File(call.getParameterNotNull(strings[3]));
        File fallbackImg = new File(call.getParameterNotNull(strings[1]));
        if (!img.exists())
            img = fallbackImg;
        if (!img.exists())
            throw new ScanServerException(strings[0]);
        call.setReturnObject(new ResImage$FileDataSource(this, img));
    }

    private final static String[] strings;

    // Decodes the string table: two encoded blocks, each split into length-prefixed chunks.
    static {
        String[] decoded = new String[4];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0014';
        int pos = -1;
        boolean secondBlock = false;
        while (true) {
            int key = secondBlock ? 120 : 184;
            pos++;
            String chunk = data.substring(pos, pos + chunkLength);
            decoded[count++] = decodeString(key, toChars(chunk));
            if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
            } else if (!secondBlock) {
                data = "";
                dataLength = "".length();
                chunkLength = '\u0003';
                pos = -1;
                secondBlock = true;
            } else {
                break;
            }
        }
        strings = decoded;
    }

    private static char[] toChars(String foo) {
        char chars[] = foo.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= '\u0092';
        }
        return chars;
    }

    private static String decodeString(int key, char[] chars) {
        for (int i = chars.length, c = key, i0 = 0; i > i0; i0++) {
            chars[i0] ^= c ^ ((i0 % 7 == 0) ? 184 : ((i0 % 7 == 1) ? 143 : ((i0 % 7 == 2) ? 241 : (
                    (i0 % 7 == 3) ? 222 : ((i0 % 7 == 4) ? 6 : ((i0 % 7 == 5) ? ';' : '\u0092'))))));
        }
        return new String(chars).intern();
    }

}
