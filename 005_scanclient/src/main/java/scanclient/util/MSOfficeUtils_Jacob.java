/*
 * Drives Excel and Word through COM with JACOB to detect password-protected Office files, to save
 * an unprotected copy using a supplied password, and to save Word files through SaveAs with a
 * numeric format. Each public operation picks the application from the file extension, then runs
 * the availability gate. The gate loads JACOB's native library once, starts each application once
 * as a test, and then applies the global disable switch. Every COM use sits between
 * ComThread.InitMTA and ComThread.Release in a finally block. The operations close the document
 * and quit the application there, so Release still runs when opening or saving fails.
 */
package scanclient.util;

import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.ComFailException;
import com.jacob.com.ComThread;
import com.jacob.com.Dispatch;
import com.jacob.com.Variant;
import com.sun.jna.NativeLibrary;

import java.awt.HeadlessException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Random;

import org.apache.log4j.Logger;

import daltetec.util.MSOfficeUtils;

public class MSOfficeUtils_Jacob {
	private static Logger logger = Logger
			.getLogger(MSOfficeUtils_Jacob.class);

	/**
	 * Tri-state cache: null means loading has not been tried yet. After the first try it stays
	 * true or false for the life of the process, and only initJacob sets it.
	 */
	private static Boolean jacobInitialized = null;

	/**
	 * Per-application tri-state caches, filled by the matching check method on first query; a
	 * failed probe is never retried.
	 */
	private static Boolean excelAvailable = null;
	private static Boolean wordAvailable = null;
	private static Boolean powerpointAvailable = null;

	/**
	 * When true, every availability query reports false, but the cached flags are left as they
	 * are, so clearing it restores the earlier results.
	 */
	private static boolean _disabled = false;
	/**
	 * Decides only from the extension of origName and never reads file. The first call may trigger
	 * the JACOB load and a test launch of Excel or Word.
	 */
	public static boolean canFileBeDecrypted(File file, String origName) {

		String fileExt = FileUtils.extractFileExtension(origName);
		return getMSOfficeApplicationName(fileExt) != null;
	}



	/**
	 * Excel is tested before Word. The result is null when the extension matches neither or when
	 * the matching application is unavailable.
	 */
	private static String getMSOfficeApplicationName(String fileExt) {

		if (MSOfficeUtils.isExcelFileExtension(fileExt) && isExcelAvailable())
			return "Excel.Application";
		else if (MSOfficeUtils.isWordFileExtension(fileExt) && isWordAvailable())
			return "Word.Application";

		return null;
	}

	/**
	 * Returns true only when opening fails with a ComFailException whose message contains
	 * "password". A successful open, any other failure, or an unsupported extension all give
	 * false.
	 */
	public static boolean isFileEncrypted(File file) throws IOException {

		if (!file.exists())
			throw new FileNotFoundException(file.toString());

		String fileExt = FileUtils.extractFileExtension(file.getName()
				.toLowerCase());

		ActiveXComponent app = null;
		Dispatch doc = null;
		long t = System.currentTimeMillis();

		boolean success = false;

		if (MSOfficeUtils.isExcelFileExtension(fileExt) && isExcelAvailable()) {

			ComThread.InitMTA();
			try {
				app = new ActiveXComponent("Excel.Application");
				Dispatch workbooks = app.getProperty("Workbooks")
						.toDispatch();
				Variant v1 = new Variant(file.getAbsolutePath());
				Variant v2 = Variant.VT_MISSING;
				Variant v3 = Variant.VT_MISSING;
				Variant v4 = Variant.VT_MISSING;
				// Passed as the fifth positional Open argument, the password slot. The three
				// VT_MISSING placeholders leave the arguments in between at their defaults.
				Variant pwd = new Variant("");

				doc = Dispatch.call(workbooks, "Open", v1, v2, v3, v4, pwd)
						.toDispatch();
				// Will never get heree unless not enctyrpted
			} catch (Exception e) {
				// Non-COM exceptions and COM errors without that word are logged and leave success
				// false; the file is then treated as unprotected.
				if (e instanceof ComFailException
						&& e.getMessage().contains("password")) {
					success = true;

				} else {
					logger.error("Error opening workbook "
							+ file.getAbsolutePath(), e);
				}
			} finally {
				// Close and Quit failures are swallowed so that ComThread.Release is always
				// reached.
				if (doc != null)
					try {
						Dispatch.call(doc, "Close");
					} catch (Exception e) {
					}
				if (app != null)
					try {
						Dispatch.call(app, "Quit");
					} catch (Exception e) {
					}
				ComThread.Release();
			}
		} else if (MSOfficeUtils.isWordFileExtension(fileExt) && isWordAvailable()) {

			ComThread.InitMTA();
			try {
				app = new ActiveXComponent("Word.Application");
				Dispatch documents = app.getProperty("Documents").toDispatch();
				// A random number as text, for example "-1834570211", is given as the open
				// password. An encrypted document is expected to fail with a password error, which
				// the catch below turns into true.
				String password = String.valueOf(new Random().nextInt());
				doc = Dispatch.call(documents, "Open",
						new Variant(file.getAbsolutePath()), null, null, null,
						new Variant(password)).toDispatch();
			} catch (Exception e) {
				if (e instanceof ComFailException
						&& e.getMessage().contains("password")) {
					success = true;

				} else {
					logger.error("Error opening doc " + file.getAbsolutePath(),
							e);
				}
			} finally {
				if (doc != null)
					try {
						Dispatch.call(doc, "Close");
					} catch (Exception e) {
					}
				if (app != null)
					try {
						Dispatch.call(app, "Quit");
					} catch (Exception e) {
					}

				ComThread.Release();
			}
		}
		// The elapsed time includes starting and quitting the Office application, not only the
		// open attempt.
		logger.debug(String.format(
				"isFileEncrypted returning %s after %d ms", success,
				(System.currentTimeMillis() - t)));

		return success;
	}

	/**
	 * pwd bytes are turned into a String with the platform default charset before being passed to
	 * Open. A COM failure mentioning "password" becomes WrongPasswordException. Other
	 * ComFailExceptions are logged and rethrown, and extensions with no available application
	 * raise UnsupportedEncryptionException. The extension comes from origName, not from file.
	 */
	public static void decryptMSOfficeFile(File file, String origName,
			File outFile, byte[] pwd) throws IOException,
			WrongPasswordException, UnsupportedEncryptionException {

		if (!file.exists())
			throw new FileNotFoundException(file.toString());

		String fileExt = FileUtils.extractFileExtension(origName);

		ActiveXComponent app = null;
		Dispatch doc = null;
		String fileFormat = "";

		if (MSOfficeUtils.isExcelFileExtension(fileExt) && isExcelAvailable()) {
			ComThread.InitMTA();
			try {
				app = new ActiveXComponent("Excel.Application");
				Dispatch workbooks = app.getProperty("Workbooks")
						.toDispatch();
				Variant v1 = new Variant(file.getAbsolutePath());
				Variant v2 = Variant.VT_MISSING;
				Variant v3 = Variant.VT_MISSING;
				Variant v4 = Variant.VT_MISSING;
				Variant pwdVariant = new Variant(new String(pwd));

				doc = Dispatch.call(workbooks, "Open", v1, v2, v3, v4,
						pwdVariant).toDispatch();

				// An existing output file is deleted first; the boolean result of delete is not
				// checked.
				if (outFile.exists())
					outFile.delete();

				// saving with empty passwords removes the protection
				Dispatch.call(doc, "SaveAs", new Variant(
						outFile.getAbsolutePath()), Variant.VT_MISSING, new Variant(
						fileFormat), new Variant(""));

			} catch (ComFailException e) {
				// Only ComFailException is caught here, so other exceptions propagate unlogged,
				// still after the finally block runs.
				if (e.getMessage().contains("password")) {
					throw new WrongPasswordException(e);
				}

				logger.error("Error decrypting workbook "
						+ file.getAbsolutePath(), e);
				throw e;
			} finally {
				if (doc != null)
					try {
						Dispatch.call(doc, "Close");
					} catch (Exception e) {
						// Unlike the other branches, close and quit failures in this Excel branch
						// are printed to standard error rather than ignored.
						e.printStackTrace();
					}
				if (app != null)
					try {
						Dispatch.call(app, "Quit");
					} catch (Exception e) {
						e.printStackTrace();
					}
				ComThread.Release();
			}
		} else if (MSOfficeUtils.isWordFileExtension(fileExt) && isWordAvailable()) {

			ComThread.InitMTA();
			try {
				app = new ActiveXComponent("Word.Application");
				Dispatch documents = app.getProperty("Documents").toDispatch();

				// The password goes in the fifth positional argument, after three null
				// placeholders.
				doc = Dispatch.call(documents, "Open",
						new Variant(file.getAbsolutePath()), null, null, null,
						new Variant(new String(pwd))).toDispatch();

				if (outFile.exists())
					outFile.delete();


				// saving with empty passwords removes the protection
				Dispatch.call(doc, "SaveAs",
						new Variant(outFile.getAbsolutePath()), null, null,
						new Variant(fileFormat), null, new Variant(""));

			} catch (ComFailException e) {
				if (e.getMessage().contains("password")) {
					throw new WrongPasswordException(e);
				}

				logger.error("Error decrypting doc " + file.getAbsolutePath(),
						e);
				throw e;
			} finally {
				if (doc != null)
					try {
						Dispatch.call(doc, "Close");
					} catch (Exception e) {
					}
				if (app != null)
					try {
						Dispatch.call(app, "Quit");
					} catch (Exception e) {
					}
				ComThread.Release();
			}
		} else {
			throw new UnsupportedEncryptionException(
					"File not supported for decryption: "
							+ file.getAbsolutePath());
		}
	}

	/**
	 * Only Word extensions are handled. Any other file, or an unavailable Word, raises a
	 * RuntimeException rather than an IOException. The file is opened with no password argument.
	 */
	public static void convertToPdf(File file, File outFile)
			throws IOException {

		if (!file.exists())
			throw new FileNotFoundException(file.toString());

		String fileExt = FileUtils.extractFileExtension(file.getName()
				.toLowerCase());

		ActiveXComponent app = null;
		Dispatch doc = null;
		// Passed unchanged as the second positional SaveAs argument.
		int fileFormat = 17;

		if (MSOfficeUtils.isWordFileExtension(fileExt) && isWordAvailable()) {
			ComThread.InitMTA();
			try {
				app = new ActiveXComponent("Word.Application");
				Dispatch documents = app.getProperty("Documents").toDispatch();

				doc = Dispatch.call(documents, "Open",
						new Variant(file.getAbsolutePath())).toDispatch();

				if (outFile.exists())
					outFile.delete();
				Dispatch.call(doc, "SaveAs",
						new Variant(outFile.getAbsolutePath()), new Integer(
								fileFormat));

			} catch (ComFailException e) {
				logger.error(
						"Error converting doc to pdf " + file.getAbsolutePath(),
						e);
				throw e;
			} finally {
				if (doc != null)
					try {
						Dispatch.call(doc, "Close");
					} catch (Exception e) {
					}
				if (app != null)
					try {
						Dispatch.call(app, "Quit");
					} catch (Exception e) {
					}
				ComThread.Release();
			}
		} else {
			throw new RuntimeException(String.format(
					"File %s cannot be converted to PDF", file.getAbsolutePath()));
		}
	}

	/**
	 * Finds the native library through JNA's library search and stores its absolute path in the
	 * jacob.dll.path system property, which JACOB reads when it loads its DLL. Catching Throwable
	 * turns a missing library into false instead of an error. Being synchronized, with the null
	 * re-check, means concurrent first callers try only once.
	 */
	private synchronized static void initJacob() {

		if (jacobInitialized == null) {
			try {
				System
						.setProperty("jacob.dll.path", NativeLibrary.getInstance(
								"itw-jacob").getFile().getAbsolutePath());
				jacobInitialized = true;
				logger.info("Jacob successfully loaded");
			} catch (Throwable e) {
				logger.error("Failed to initialize jacob", e);
				jacobInitialized = false;
			}
		}

	}

	public static void setDisabled(boolean b) {
		_disabled = b;
	}

	/**
	 * The first call runs initJacob. After that, the result is false if loading failed or if the
	 * switch is set.
	 */
	public static boolean isJacobInitiliazed() {

		if (jacobInitialized == null)
			initJacob();

		if (!jacobInitialized)
			return false;

		if (_disabled)
			return false;

		return true;
	}

	/**
	 * Starts Excel and quits it at once as a probe. Any Throwable, such as the class not being
	 * registered, marks Excel unavailable permanently.
	 */
	private synchronized static void checkExcelApplication() {

		if (excelAvailable == null) {

			ComThread.InitMTA();

			try {

				ActiveXComponent app = new ActiveXComponent("Excel.Application");
				Dispatch.call(app, "Quit");
				excelAvailable = true;
				logger.info("Successfully launched Excel application");
			} catch (Throwable e) {
				logger.error("Failed to launch Excel application", e);
				excelAvailable = false;
			} finally {
				ComThread.Release();
			}
		}
	}

	/**
	 * Same one-time probe as for Excel, applied to Word.
	 */
	private synchronized static void checkWordApplication() {

		if (wordAvailable == null) {

			ComThread.InitMTA();

			try {

				ActiveXComponent app = new ActiveXComponent("Word.Application");
				Dispatch.call(app, "Quit");
				wordAvailable = true;
				logger.info("Successfully launched Word application");
			} catch (Throwable e) {
				logger.error("Failed to launch Word application", e);
				wordAvailable = false;
			} finally {
				ComThread.Release();
			}
		}
	}

	/**
	 * Same one-time probe, for the PowerPoint ProgID.
	 */
	private synchronized static void checkPowerpointApplication() {

		if (powerpointAvailable == null) {

			ComThread.InitMTA();

			try {

				ActiveXComponent app = new ActiveXComponent(
						"Powerpoint.Application");
				Dispatch.call(app, "Quit");
				powerpointAvailable = true;
				logger.info("Successfully launched Powerpoint application");
			} catch (Throwable e) {
				logger.error("Failed to launch Powerpoint application", e);
				powerpointAvailable = false;
			} finally {
				ComThread.Release();
			}
		}
	}

	/**
	 * JACOB is checked first, so no ActiveXComponent is built before jacob.dll.path is set. The
	 * disable switch is checked last, so setting it after a successful probe still hides the
	 * application.
	 */
	private static boolean isExcelAvailable() {

		if (!isJacobInitiliazed())
			return false;

		if (excelAvailable == null)
			checkExcelApplication();

		if (!excelAvailable)
			return false;

		if (_disabled)
			return false;

		return true;
	}

	private static boolean isWordAvailable() {

		if (!isJacobInitiliazed())
			return false;

		if (wordAvailable == null)
			checkWordApplication();

		if (!wordAvailable)
			return false;

		if (_disabled)
			return false;

		return true;
	}

	/**
	 * Follows the same order as the Excel and Word queries: JACOB load, cached probe, then the
	 * disable switch.
	 */
	private static boolean isPowerpointAvailable() {

		if (!isJacobInitiliazed())
			return false;

		if (powerpointAvailable == null)
			checkPowerpointApplication();

		if (!powerpointAvailable)
			return false;

		if (_disabled)
			return false;

		return true;
	}

}
