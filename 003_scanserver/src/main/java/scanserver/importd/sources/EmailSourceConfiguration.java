/*
 * Holds the settings of an email source: server URL, user name, encrypted password, watched
 * folder, batch creation method and the inline-image flag. The URL's scheme selects the source
 * class, and the scheme, host, port, folder and user together form the id that identifies the
 * resource this source works on.
 */
package scanserver.importd.sources;

import com.miriria.importd.sources.PollingDocumentSourceConfiguration;

import java.net.URI;
import java.net.URISyntaxException;

import javax.mail.URLName;

import scanclient.util.EncryptUtils;
import scanclient.util.translate.Translator;

public class EmailSourceConfiguration extends PollingDocumentSourceConfiguration
{
	protected String url;
	protected String username;
	/**
	 * setPassword encrypts the value before storing it, and getPassword decrypts it, returning ""
	 * when none is set.
	 */
	protected String password; // encrypted or null
	protected String watchFolderName;

	public enum BatchCreationMethod
	{
		OneWithAllEmails,
		OneForEveryEmail;
		//
		public static Translator translator = null;
		@Override public String toString() { return (translator == null) ? super.toString() : translator.enumToString(this); }
	} // enum

	protected BatchCreationMethod batchCreationMethod;
	protected Boolean discardInlineImages;

	/**
	 * By default each email becomes its own batch and inline images are discarded.
	 */
	public EmailSourceConfiguration()
	{
		batchCreationMethod = BatchCreationMethod.OneForEveryEmail;
		discardInlineImages = Boolean.TRUE;
	}

	// -- Configuration
	// --------------------------------------------------------------------

	@Override public String getUniqueResourceId()
	{
		// this is a string that uniquely identifies the resources this source works on.
		// basically, no other source should be configured that works on the same resources.
		try
		{
			final URLName urlName = new URLName(getUrl());
			final URLName urlName2 = new URLName(urlName.getProtocol(), urlName.getHost(), urlName.getPort(),
					getWatchFolderName(), getUsername(), null);
			return urlName2.toString().toLowerCase();
		}
		catch (final Exception ex)
		{
		}
		return null;
	}

	@Override public String getDocumentSourceClassName()
	{
		// String.valueOf turns a missing scheme (null) into "null", which reaches the
		// unknown-protocol exception; http and https map to the Exchange source, and the imap and
		// pop3 schemes with or without "s" map to the JavaMail source.
		final String protocol = String.valueOf(getProtocol(url));

		if (protocol.equals("http") || protocol.equals("https"))
			return "scanserver.importd.sources.ExchangeEmailSource";
		else if (protocol.equals("imap") || protocol.equals("imaps") || protocol.equals("pop3") || protocol.equals("pop3s"))
			return "scanserver.importd.sources.JavamailSource";
		else
			throw new RuntimeException("Unknow protocol " + protocol);
	}

	public static boolean isProtocolSupported(final String protocol)
	{
		// Accepts the same six schemes getDocumentSourceClassName maps, compared case-sensitively.
		return protocol != null && (protocol.equals("http") || protocol.equals("https") ||
			protocol.equals("imap") || protocol.equals("imaps") || protocol.equals("pop3") || protocol.equals("pop3s"));
	}

	/**
	 * Returns "" when the URL cannot be parsed, and null when it parses but has no scheme.
	 */
	public static String getProtocol(final String urlStr)
	{
		try
		{
			final URI url = new URI(urlStr);
			return url.getScheme();
		}
		catch (final URISyntaxException ex)
		{
			// do nothing
		}
		return "";
	}

	public String getUrl()
	{
		return url;
	}

	public void setUrl(final String _url)
	{
		this.url = _url;
	}

	public String getUsername()
	{
		return username;
	}

	public void setUsername(final String _username)
	{
		this.username = _username;
	}

	public String getPassword()
	{
		return password!=null? EncryptUtils.decryptString(password):"";
	}

	public void setPassword(final String _password)
	{
		this.password = _password!=null? EncryptUtils.encryptString(_password):null;
	}

	public String getWatchFolderName()
	{
		return this.watchFolderName;
	}

	public void setWatchFolderName(final String watchFolderName)
	{
		this.watchFolderName = watchFolderName;
	}

	public BatchCreationMethod getBatchCreationMethod()
	{
		return batchCreationMethod;
	}

	public void setBatchCreationMethod(final BatchCreationMethod _batchCreationMethod)
	{
		this.batchCreationMethod = _batchCreationMethod;
	}

	public boolean isDiscardInlineImages()
	{
		// An unset value counts as true, matching the constructor's default.
		return discardInlineImages == null || discardInlineImages == Boolean.TRUE;
	}

	public void setDiscardInlineImages(final boolean _discardInlineImages)
	{
		this.discardInlineImages = _discardInlineImages;
	}
}
