/*
 * Relays batch filters between the REST caller and the scan server's client store, converting
 * between the XML kept in the store and JSON sent to the caller. The get handler reads the value
 * under a request parameter, parses it as a BatchInfoFilter and returns it as JSON, returning
 * nothing when the value is absent. The put handler takes a client id and a JSON filter from the
 * body, converts the filter to XML and stores it under that id. Client API failures surface as
 * ScanServerException.
 */
package scanserver.restapi.itw;

import com.miriria.scanserver.clientapi.ScanClientApi;
import com.miriria.scanserver.clientapi.ScanServerException_Exception;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanclient.util.ObjUtils;

import daltetec.filter.BatchInfoFilter;

import scanserver.ItwRestCallContext;
import scanserver.model.ScanServerException;

public class ClientStoreResource extends WebClientResource {
	private static Logger logger;
	private static final String[] STRINGS;

	// Decodes the encoded string table (length-prefixed segments), then initializes the logger.
	static {
		String[] strings = new String[2];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char segmentLength = '\u0019';
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
			decode(chars, 81);
			strings[count++] = new String(chars).intern();
			if ((pos += segmentLength) < dataLength) {
				segmentLength = data.charAt(pos);
				continue;
			}
			break;
		}
		STRINGS = strings;
		logger = LogManager.getLogger(ClientStoreResource.class);
	}

	/**
	 * Same XOR scheme as the other resource, with its own seven masks; the static block passes key
	 * 81.
	 */
	private static void decode(char[] chars, int key) {
		for (int index = 0; index < chars.length; index++) {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 9;
				break;
			case 1:
				mask = 118;
				break;
			case 2:
				mask = 88;
				break;
			case 3:
				mask = 125;
				break;
			case 4:
				mask = 9;
				break;
			case 5:
				mask = 80;
				break;
			default:
				mask = 110;
				break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
		}
	}

	@GET
	@Path("srv/clientstore/get")
	public void getFromClientStore(ItwRestCallContext ctx) throws ScanServerException {
		String key = ctx.getParameter(STRINGS[1]);
		try {
			ScanClientApi client = ctx.getScanClientApi();
			String batchFilterXml = client.getFromClientStore(key);
			// A missing entry ends the call without a return object, as does XML that parses to
			// null.
			if (batchFilterXml == null) {
				return;
			}
			// The cast throws ClassCastException if the stored XML describes another type; only
			// ScanServerException_Exception is caught and wrapped here.
			BatchInfoFilter batchInfoFilter = (BatchInfoFilter) ObjUtils.objFromXml(batchFilterXml);
			if (batchInfoFilter == null) {
				return;
			}
			ctx.setReturnObject(ObjUtils.objToJson(batchInfoFilter));
		} catch (ScanServerException_Exception e) {
			throw new ScanServerException(e);
		}
	}


	@POST
	@Path("srv/clientstore/put")
	public void putToClientStore(ItwRestCallContext ctx) throws ScanServerException {

		// The body is mapped onto PutIntoClientStoreData, which has public fields and a no-arg
		// constructor for that purpose.
		ClientStoreResource.PutIntoClientStoreData
				inputData = ctx.readObjectInRequest(ClientStoreResource.PutIntoClientStoreData.class);
		try {
			// A null filter stays null and is passed to putToClientStore as a null string.
			BatchInfoFilter filter = inputData.batchInfoFilter != null ?
					(BatchInfoFilter) ObjUtils.objFromJson(inputData.batchInfoFilter) : null;
			String key = inputData.clientId;
			// A missing or empty client id only logs an error and returns, storing nothing.
			if (key == null || key.isEmpty()) {
				logger.error(STRINGS[0]);
				return;
			}
			ScanClientApi client = ctx.getScanClientApi();
			String filterString = filter != null ? ObjUtils.objToXml(filter) : null;
			client.putToClientStore(key, filterString);
		} catch (Exception e) {
			throw new ScanServerException(e);
		}

	}
	/**
	 * Request body shape: clientId is the store key and batchInfoFilter is the filter serialized
	 * as JSON.
	 */
	static private class PutIntoClientStoreData {
		public String clientId;
		public String batchInfoFilter;

		public PutIntoClientStoreData() {}
	}
}
