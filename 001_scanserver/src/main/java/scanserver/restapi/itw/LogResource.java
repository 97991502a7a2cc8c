package scanserver.restapi.itw;

import java.io.BufferedReader;
import java.util.List;

import javax.ws.rs.POST;
import javax.ws.rs.Path;

import scanserver.ExceptionBuilder;
import scanserver.ItwRestCallContext;
import scanserver.ScanAppErrorCode;
import scanserver.functions.CryptoHelper;
import scanserver.managers.LoggingManager;
import scanserver.model.ScanServerException;

public class LogResource extends WebClientResource
{
    private final static String[] headerNames;

    // Decodes the obfuscated header strings: chunks prefixed by their length, each char XOR-ed with a rotating key
    static
    {
        String[] decoded = new String[3];
        int index = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u000b';
        int offset = -1;
        while (true)
        {
            offset++;
            char[] chars = encoded.substring(offset, offset + chunkLength)
                                  .toCharArray();
            for (int i = 0; i < chars.length; i++)
            {
                int key;
                switch (i % 7)
                {
                    case 0:
                        key = 66;
                        break;
                    case 1:
                        key = 68;
                        break;
                    case 2:
                        key = 92;
                        break;
                    case 3:
                        key = 28;
                        break;
                    case 4:
                        key = 66;
                        break;
                    case 5:
                        key = 53;
                        break;
                    default:
                        key = 125;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (120 ^ key));
            }
            decoded[index++] = new String(chars).intern();
            if ((offset += chunkLength) < encodedLength)
            {
                chunkLength = encoded.charAt(offset);
                continue;
            }
            break;
        }
        headerNames = decoded;
    }

    @Path("log")
    @POST
    public void log(ItwRestCallContext ctx) throws ScanServerException
    {
        ctx.getResponse()
           .setHeader(headerNames[2], headerNames[0]);

        String senderId = WebApi.Params.ctxId.read(ctx);
        if (senderId == null || senderId.isEmpty())
        {
            senderId = ctx.getRequest()
                          .getHeader(headerNames[1]);
            if (senderId == null || senderId.isEmpty())
            {
                senderId = ctx.getRequest()
                              .getRemoteAddr();
            }
        }

        try
        {
            try (BufferedReader sr = ctx.getRequest()
                                        .getReader())
            {
                List messages;
                if (ctx.getSession() == null)
                {
                    // Without a session the body must be authenticated by its hash
                    StringBuilder sbMessage = new StringBuilder();
                    String line;
                    while ((line = sr.readLine()) != null)
                    {
                        sbMessage.append(line);
                    }
                    String jsonMsg = sbMessage.toString();
                    String messageHash = WebApi.Params.hash.readNotNull(ctx);

                    if (!CryptoHelper.verifyHash(messageHash, jsonMsg))
                    {
                        throw new ExceptionBuilder().logStackTrace(false)
                                                    .canRetry(false)
                                                    .errorCode(
                                                            ScanAppErrorCode.AUTHENTICATION_FAILURE)
                                                    .buildChecked();
                    }

                    messages = ctx.getGenson()
                                  .deserialize(jsonMsg, LoggingManager.GENSON_LOGMSG_TYPE);
                }
                else
                {
                    messages = ctx.getGenson()
                                  .deserialize(sr, LoggingManager.GENSON_LOGMSG_TYPE);
                }
                LoggingManager.get()
                              .logClientMessages(senderId, messages);
            }
        }
        catch (Exception e)
        {
            throw new ScanServerException(e);
        }
    }
}
