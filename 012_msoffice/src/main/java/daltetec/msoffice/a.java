package daltetec.msoffice;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * The licence handed to each Aspose product's {@code License.setLicense}. The part ships
 * no licence key: the stream is empty, and the licence check refuses it.
 */
class a {
	static InputStream a() {
		return new ByteArrayInputStream(new byte[0]);
	}
}
