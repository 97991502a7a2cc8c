/*
 * Attempts an automatic login. A LoginHelper class named at run time supplies a Subject, which is
 * used to log in to the server at the given URL while a wait dialog runs on the Swing event
 * thread. The outcome, the remote connection, the error text and whether the helper wants the
 * login dialog after a failure are returned as a LoginHelperResult. Log and dialog texts come from
 * three string tables unscrambled by the static blocks at the end.
 */
package scanclient.util;

import com.miriria.login.LoginHelper;
import com.miriria.scanserver.clientapi.UserLoginException_Exception;

import javax.security.auth.Subject;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import scanclient.model.auth.User;
import scanclient.model.remote.Remote;

import daltetec.gui.GuiConfig;
import daltetec.gui.WaitDialog;

public class LoginHelpers
{
	private final static Logger LOG = Logger.getLogger(LoginHelpers.class);

	/**
	 * Returns null when the helper cannot be loaded or instantiated, when it gives no Subject, or
	 * when any step outside the dialog callback throws. Otherwise it returns a result, even when
	 * the login itself failed.
	 */
	public static LoginHelperResult loginWithHelper(String helperClassName, final String serverUrl, final LoginHelper.Environment env)
	{
		try
		{
			Class<LoginHelper> helperClass = (Class<LoginHelper>) Class.forName(helperClassName);
			LOG.debug(messages[1] + helperClassName);
			final Class<? extends LoginHelper> clazz = helperClass;
			// The named class needs an accessible no-argument constructor, since Class.newInstance
			// is used.
			final LoginHelper helper = clazz.newInstance();
			LOG.debug(messages[2] + helperClassName);

			final Subject subject = helper.getSubject(env);
			LOG.debug(messages[4]);

			if (subject != null)
			{
				// The holders carry results out of the anonymous callback, because locals captured
				// by inner classes must be final and cannot be reassigned.
				final Holder<Boolean> holdSuccess = new Holder<Boolean>(false);
				final Holder<String> holdError = new Holder<String>();
				final Holder<Remote> holdRemote = new Holder<Remote>();
				final class LoginNonModalDisplayer implements Runnable
				{

					public void run()
					{

						try
						{
							WaitDialog.Runnable o = new WaitDialog.Runnable(){

								/* (non-Javadoc)
								 * @see daltetec.gui.WaitDialog.Runnable#run(daltetec.gui.WaitDialog)
								 */
								@Override
								public void run(WaitDialog dialog)
								{
									try
									{
										// A new Remote is created for each attempt and is kept
										// only when login returns a user.
										Remote remote = Remote.newInstance(serverUrl);
										User user = remote.login(null, null, false, subject, false);
										// A null user with no exception leaves success false and
										// the error null.
										if (user != null)
										{
											LOG.info(String.format(waitMessages[0], helperClassName, user.getAuthenticator(), user.getUserName()));
											holdSuccess.value = true;
											holdRemote.value = remote;
										}
									}
									catch (Exception e)
									{
										LOG.error(waitMessages[1], e);
										// A server login fault gives its condition text as the
										// error; any other exception gives its message, which may
										// be null.
										if (e instanceof UserLoginException_Exception)
										{
											holdError.value = ((UserLoginException_Exception) e).getFaultInfo().getCondition();
										}
										else
										{
											holdError.value = e.getMessage();
										}
									}
								}
							};

							WaitDialog.displayEDT(o,
									null, 
									GuiConfig.getTransMsg(displayMessages[0], displayMessages[1], new Object[0]));
						}
						catch (Exception e)
						{
							LOG.error(displayMessages[2], e);
						}
					}
				};

				// The display must happen on the event thread. invokeAndWait blocks the caller
				// until run returns, so the holders are read afterwards. invokeAndWait itself
				// cannot be called from the event thread, which is why run is called directly
				// there.
				if (SwingUtilities.isEventDispatchThread())
				{
					new LoginNonModalDisplayer().run();
				}
				else
				{
					SwingUtilities.invokeAndWait(new LoginNonModalDisplayer());
				}

				// The helper is asked about showing the login dialog whatever the outcome.
				return new LoginHelperResult(holdSuccess.value, holdRemote.value, helper.displayLoginDialogOnFailure(env), holdError.value);
			}

			else
				LOG.warn(messages[3]);
		}
		catch (Exception e)
		{
			LOG.error(messages[0], e);
		}

		return null;
	}

	/**
	 * Outcome of loginWithHelper. remote is set only together with loginSucceeded, and loginError
	 * only when the attempt threw.
	 */
	public static class LoginHelperResult
	{
		public final boolean loginSucceeded;
		public final Remote remote;
		public final boolean displayLoginDialog;
		public final String loginError;

		private LoginHelperResult(boolean loginSucceeded, Remote remote, boolean displayLoginDialog, String loginError)
		{
			this.loginSucceeded = loginSucceeded;
			this.remote = remote;
			this.displayLoginDialog = displayLoginDialog;
			this.loginError = loginError;
		}
	}

	/**
	 * Filled by the static blocks below into arrays of size five, three and two.
	 */
	private final static String[] messages;
	private final static String[] displayMessages;
	private final static String[] waitMessages;

	// The texts are stored scrambled: each packed table holds chunks, every chunk after the first
	// preceded by its length character, and each chunk is unscrambled with its table's key.
	static
	{
		// Each table is walked chunk by chunk. The first chunk's length is fixed per table (17 for
		// the first table, 61 for the second), and each later chunk's length is the character just
		// before it. Each character is XORed with the key combined with one of seven masks, chosen
		// by position modulo 7.
		String[] strings = new String[5];
		int count = 0;
		String[] packedParts = { "", "" };
		for (int part = 0; part < packedParts.length; part++)
		{
			String packed = packedParts[part];
			// Example: in the first table, position 8 takes mask 11 (8 % 7 = 1), so that character
			// is XORed with 28 ^ 11 = 23.
			int key = part == 0 ? 28 : 133;
			int chunkLength = part == 0 ? '\u0011' : '=';
			int pos = 0;
			while (true)
			{
				char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
				for (int i = 0; i < chars.length; i++)
				{
					int mask;
					switch (i % 7)
					{
						case 0:
							mask = 231;
							break;
						case 1:
							mask = 11;
							break;
						case 2:
							mask = 181;
							break;
						case 3:
							mask = 188;
							break;
						case 4:
							mask = 76;
							break;
						case 5:
							mask = 75;
							break;
						default:
							mask = 196;
							break;
					}
					chars[i] = (char) (chars[i] ^ (key ^ mask));
				}
				strings[count++] = new String(chars).intern();
				pos += chunkLength;
				if (pos >= packed.length())
					break;
				// The length prefix is a single char, so a chunk holds at most 65535 characters;
				// pos++ then steps past the prefix.
				chunkLength = packed.charAt(pos);
				pos++;
			}
		}
		messages = strings;
	}

	/**
	 * Same chunk scheme with one table and its own key and masks; the first chunk is 21
	 * characters.
	 */
	static
	{
		String[] strings = new String[3];
		int count = 0;
		String packed = "";
		int key = 5;
		int chunkLength = '\u0015';
		int pos = 0;
		while (true)
		{
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			for (int i = 0; i < chars.length; i++)
			{
				int mask;
				switch (i % 7)
				{
					case 0:
						mask = 63;
						break;
					case 1:
						mask = 97;
						break;
					case 2:
						mask = 12;
						break;
					case 3:
						mask = 246;
						break;
					case 4:
						mask = 116;
						break;
					case 5:
						mask = 167;
						break;
					default:
						mask = 110;
						break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			strings[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos >= packed.length())
				break;
			chunkLength = packed.charAt(pos);
			pos++;
		}
		displayMessages = strings;
	}

	/**
	 * Same scheme again; the first chunk here is 41 characters.
	 */
	static
	{
		String[] strings = new String[2];
		int count = 0;
		String packed = "";
		int key = 126;
		int chunkLength = ')';
		int pos = 0;
		while (true)
		{
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			for (int i = 0; i < chars.length; i++)
			{
				int mask;
				switch (i % 7)
				{
					case 0:
						mask = 217;
						break;
					case 1:
						mask = 9;
						break;
					case 2:
						mask = 2;
						break;
					case 3:
						mask = 109;
						break;
					case 4:
						mask = 69;
						break;
					case 5:
						mask = 220;
						break;
					default:
						mask = 34;
						break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			strings[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos >= packed.length())
				break;
			chunkLength = packed.charAt(pos);
			pos++;
		}
		waitMessages = strings;
	}

}
