/*
 * Registers this application instance with the scan server as a client component. It generates a
 * random 128-character password, sends it to the server with an XML description of the component,
 * and saves an encrypted copy in a properties file in the custom config directory.
 * startRegistration skips this work when the core service URL is local or the file already exists.
 * Otherwise it runs writeCredentials on a new thread with a pooled API client. The log messages,
 * file name and property key come from the texts table.
 */
package scanserver.functions;

import com.miriria.scanserver.clientapi.ScanClientApi;
import com.miriria.scanserver.clientapi.ScanServerException_Exception;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanclient.clientcomp.ClientComponentInfo;
import scanclient.comm.Obf;
import scanclient.util.EncryptUtils;
import scanclient.util.GUtil;
import scanclient.util.ObjUtils;

import daltetec.util.SafeMethods;

import scanserver.AppScope;

@Obf
public final class ServiceHtmlRegistrar
{
	private static final String[] texts;

	// Decodes the encoded string table.
	static
	{
		final String[] table = new String[13];
		int count = 0;
		String text = "";
		int textLength = text.length();
		char chunkLength = 'I';
		int pos = -1;
		int seed = 55;
		boolean secondText = false;
		while (true)
		{
			pos++;
			final char[] chars = text.substring(pos, pos + chunkLength).toCharArray();
			for (int j = 0; j < chars.length; j++)
			{
				final int mask;
				switch (j % 7)
				{
					case 0:
						mask = 74;
						break;
					case 1:
						mask = 125;
						break;
					case 2:
						mask = 81;
						break;
					case 3:
						mask = 51;
						break;
					case 4:
						mask = 55;
						break;
					case 5:
						mask = 113;
						break;
					default:
						mask = 47;
						break;
				}
				chars[j] ^= seed ^ mask;
			}
			table[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < textLength)
			{
				chunkLength = text.charAt(pos);
				continue;
			}
			if (secondText)
				break;
			secondText = true;
			text = "";
			textLength = text.length();
			chunkLength = '\t';
			pos = -1;
			seed = 102;
		}
		texts = table;
	}

	private static Logger log = LogManager.getLogger(ServiceHtmlRegistrar.class);

	/**
	 * Returns at once, so callers get no result or error from the background work; failures in the
	 * thread are only logged as warnings.
	 */
	public static void startRegistration()
	{
		final String sClientApiUrl = AppScope.getCoreServiceUrl();
		final Path oPasswordFilePath = AppScope.getCustomConfigDirPath().resolve(texts[11]);
		final File file = oPasswordFilePath.toFile();
		// The local-address check comes first, so a local setup never writes the file, even when
		// the file is missing.
		if (GUtil.isAddressLocal(sClientApiUrl))
			log.trace(texts[2], sClientApiUrl);
		else if (file.exists())
			log.trace(texts[8]);
		else
		{
			log.debug(texts[5], sClientApiUrl);
			final Thread oWriteThread = new Thread(() ->
			{
				final ScanClientApi oApi = AppScope.getBareScanClientApi();
				try
				{
					writeCredentials(oApi, file);
				} catch (final Exception oException)
				{
					log.warn(texts[9], oException.getMessage(), oException);
				} finally
				{
					// Placed in finally so the client goes back to the pool whether
					// writeCredentials succeeds or throws.
					AppScope.returnScanClientApiToPool(oApi);
				}
			});
			oWriteThread.start();
		}
	}

	private static void writeCredentials(final ScanClientApi oClientApi, final File file) throws ScanServerException_Exception, IOException
	{
		log.debug(texts[6], Thread.currentThread());
		final ClientComponentInfo oClientInfo = new ClientComponentInfo(
				ClientComponentInfo.ComponentType.ServiceHtml,
				AppScope.getAppProperties().getInstanceName(),
				AppScope.getWebAppPath().toString());
		oClientInfo.setDescription(texts[10] + AppScope.getAppProperties().getInstanceName());
		final String sXmlInfo = ObjUtils.objToXml(oClientInfo);
		final String sPassword = CryptoHelper2.randomString(128);

		log.debug(texts[0]);
		// The server call runs before the file is opened, so if it throws, no file is written and
		// a later startRegistration call tries again.
		oClientApi.createClientComponentPassword(sPassword, sXmlInfo);
		log.debug(texts[12]);

		// Opening the stream this way overwrites any existing file content.
		final FileOutputStream out = new FileOutputStream(file);
		try
		{
			final Properties p = new Properties();
			// The file holds only the encrypted password; the plain value exists only in memory in
			// this method.
			p.setProperty(texts[7], EncryptUtils.encryptString(sPassword));

			p.store(out, texts[4]);

			log.debug(texts[3], file.getAbsolutePath());
		} finally
		{
			SafeMethods.close(out);
		}
		log.debug(texts[1], Thread.currentThread());
	}
}
