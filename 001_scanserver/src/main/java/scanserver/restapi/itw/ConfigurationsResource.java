package scanserver.restapi.itw;

import com.miriria.scanserver.clientapi.ScanClientApi;
import com.miriria.scanserver.clientapi.ScanServerException_Exception;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.xml.ws.BindingProvider;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanserver.AppScope;
import scanserver.ItwRestCallContext;
import scanserver.clientapi.FileAttachmentDataSource;
import scanserver.functions.SoapHeaders;
import scanserver.model.ScanServerException;

@Path("config")
public class ConfigurationsResource extends WebClientResource {
	private static final Logger LOG;
	private static final String[] STRINGS;

	// Decodes the encoded string table (two length-prefixed blocks), then initializes the logger.
	static {
		String[] strings = new String[5];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char segmentLength = '\u0005';
		int pos = -1;
		int key = 45;
		boolean secondBlock = false;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
			decode(chars, key);
			strings[count++] = new String(chars).intern();
			if ((pos += segmentLength) < dataLength) {
				segmentLength = data.charAt(pos);
				continue;
			}
			if (secondBlock) {
				break;
			}
			data = "";
			dataLength = "".length();
			segmentLength = '\u0012';
			pos = -1;
			key = 95;
			secondBlock = true;
		}
		STRINGS = strings;
		LOG = LogManager.getLogger(ConfigurationsResource.class);
	}

	private static void decode(char[] chars, int key) {
		for (int index = 0; index < chars.length; index++) {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 4;
				break;
			case 1:
				mask = 28;
				break;
			case 2:
				mask = 122;
				break;
			case 3:
				mask = 115;
				break;
			case 4:
				mask = 107;
				break;
			case 5:
				mask = 58;
				break;
			default:
				mask = 55;
				break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
		}
	}

	@GET
	@Path("srv/global")
	public void getConfig(ItwRestCallContext ctx) throws ScanServerException {
		try {
			ScanClientApi client = ctx.getScanClientApi();
			SoapHeaders.initSerialization((BindingProvider) client);
			ctx.setReturnObject(client.getGlobalClientConfiguration());
		} catch (ScanServerException_Exception e) {
			LOG.error(STRINGS[1]);
			throw new ScanServerException(e);
		}
	}

	@GET
	@Path("srv/globalScript")
	public void getGlobalScript(ItwRestCallContext ctx) throws ScanServerException {
		try {
			String key = STRINGS[3];
			ScanClientApi client = ctx.getScanClientApi();
			String script = client.getFromClientStore(key);
			ctx.setReturnObject(script);
		} catch (ScanServerException_Exception e) {
			throw new ScanServerException(e);
		}
	}
	
	@GET
	@Path("ranger")
	public void getRangerConfig(ItwRestCallContext ctx) throws ScanServerException {
		String rangerConfigName = STRINGS[4];
		String devPrefix = AppScope.isDevEnv ? STRINGS[2] : "";
		rangerConfigName += devPrefix + STRINGS[0];
		ctx.setReturnObject(new FileAttachmentDataSource(AppScope
				.getCustomConfigDirPath().resolve(rangerConfigName).toFile()));
	}

}
