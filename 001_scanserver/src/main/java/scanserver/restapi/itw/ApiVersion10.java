/*
 * Defines a REST API, named by a decoded constant, and registers the resource classes it serves.
 * The constructor passes the name to the RestApi base, then adds 21 resource classes for every
 * environment. It adds five more only when the environment passed in is CLIENTSERVER, so the set
 * of endpoints depends on that argument.
 */
package scanserver.restapi.itw;

import scanserver.clientapi.RestApi;
import scanserver.itw.Environment;

public class ApiVersion10 extends RestApi
{
	/**
	 * Decoded during class initialization, so the name is ready before any constructor passes it
	 * to the base.
	 */
	private static final String apiName = decode(9, "".toCharArray());
	
	public ApiVersion10(Environment environment)
	{
		super(apiName);
		
		addResourceClass(AppInfoResource.class);
		addResourceClass(WebClientResource.class);
		addResourceClass(SessionResource.class);
		addResourceClass(BlobResource.class);
		addResourceClass(BlobOcrResource.class);
		addResourceClass(DownloadResource.class);
		addResourceClass(RecognizeOpsResource.class);
		addResourceClass(ConvertOpsResource.class);
		addResourceClass(GlobalStorageResource.class);
		addResourceClass(ServerOperationsResource.class);
		addResourceClass(CancelableOperationsResource.class);
		addResourceClass(LogResource.class);
		addResourceClass(AnnotationsResource.class);
		addResourceClass(BatchResource.class);
		addResourceClass(ItwExtensionResource.class);
		addResourceClass(TerminationResource.class);
		addResourceClass(JobResource.class);
		addResourceClass(ScanProfilesResource.class);
		addResourceClass(ItwServiceResource.class);
		addResourceClass(ConfigurationsResource.class);
		addResourceClass(ScriptResource.class);
		
		// Any environment other than CLIENTSERVER gets only the classes registered above.
		if(environment == Environment.CLIENTSERVER) {
			addResourceClass(PermitResource.class);
			addResourceClass(DbExecResource.class);
			addResourceClass(DatasourcesResource.class);
			addResourceClass(UserResource.class);
			addResourceClass(ClientStoreResource.class);
		}
	}
	
	// xor decoding of an encoded constant with a key and a rotating mask
	private static String decode(int key, char[] chars)
	{
		for(int i = 0; i < chars.length; i++) {
			int mask;
			switch(i % 7) {
				case 0:
					mask = 106;
					break;
				case 1:
					mask = 22;
					break;
				case 2:
					mask = 85;
					break;
				case 3:
					mask = 36;
					break;
				case 4:
					mask = 9;
					break;
				case 5:
					mask = 26;
					break;
				default:
					mask = 54;
					break;
			}
			// Each char is XORed with key ^ mask, where mask cycles through seven values by index
			// mod 7. For example, at index 8 the mask is 22, so with key 9 the char is XORed with
			// 31.
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}
}
