/*
 * Calls ITApp's static start-up helpers directly in this JVM. They write launch help files into a
 * JUnit temporary folder and read them back, main checks its three required settings, and
 * getAppDir resolves a folder name. Each setting key is SYSTEM_PROP_PREFIX followed by one of the
 * PROP_ITLAUNCH_ names.
 */
package com.miriria.launch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules of ITApp's start: its settings, the launch helper files and the app folder. */
class ITAppTest {
	static final String P = ITApp.SYSTEM_PROP_PREFIX;

	@TempDir
	File tmp;

	@Test
	void launchHelpFilesGiveBackTheSettings() throws Exception {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put(P + ITApp.PROP_ITLAUNCH_APPID, "hello");
		params.put(P + ITApp.PROP_ITLAUNCH_APPBASE, "http://127.0.0.1:8080/app?x=1");
		// A null value is a bare option with no "=value"; the check below expects it quoted on its
		// own as "-Xmx64m".
		params.put("-Xmx64m", null);
		ITApp.createLaunchHelpFiles(tmp, null, null, params);

		String bat = Files.readString(new File(tmp, "launch.bat").toPath());
		assertTrue(bat.contains(" \"-D" + P + ITApp.PROP_ITLAUNCH_APPID + "=hello\" ") && bat.contains(" \"-Xmx64m\" "), bat);
		// The main class name comes last, followed by one space, so every setting comes before it
		// in the command.
		assertTrue(bat.endsWith(ITApp.class.getName() + " "), bat);
		// Map.equals ignores order, so this checks that each key comes back with its value,
		// including the null of the bare option, but not the order.
		assertEquals(params, ITApp.readLaunchHelpFile(tmp, new String[0]));
	}

	@Test
	void launchHelpFileKeepsBackslashesOfWindowsPaths() throws Exception {
		Map<String, String> params = new LinkedHashMap<String, String>();
		// A Windows path with backslashes and a space must survive the round trip unchanged.
		params.put(P + ITApp.PROP_ITLAUNCH_APPDIR, "C:\\Program Files\\Scan\\app");
		ITApp.createLaunchHelpFiles(tmp, null, null, params);
		assertEquals(params, ITApp.readLaunchHelpFile(tmp, new String[0]));
	}

	@Test
	void startStopsWithoutAppDirAppIdOrAppBase() {
		String appdir = P + ITApp.PROP_ITLAUNCH_APPDIR + "=" + tmp;
		String appid = P + ITApp.PROP_ITLAUNCH_APPID + "=hello";
		// Each call leaves out one setting. Only appid is given here, and the message names
		// appdir. The second call gives appdir and appbase, the third appdir and appid, so the
		// messages show the order of the checks.
		RuntimeException e = assertThrows(RuntimeException.class, () -> ITApp.main(new String[] { appid }));
		assertEquals("appdir is not defined", e.getMessage());
		e = assertThrows(RuntimeException.class,
				() -> ITApp.main(new String[] { appdir, P + ITApp.PROP_ITLAUNCH_APPBASE + "=http://127.0.0.1:1/" }));
		assertEquals("appid is not defined", e.getMessage());
		e = assertThrows(RuntimeException.class, () -> ITApp.main(new String[] { appdir, appid }));
		assertEquals("appbase is not defined", e.getMessage());
	}

	@Test
	void relativeAppDirIsMadeUnderTheUserHome() {
		String home = System.getProperty("user.home");
		// user.home points at tmp so the relative folder is made there; the finally block puts it
		// back for later tests.
		System.setProperty("user.home", tmp.getPath());
		try {
			File made = ITApp.getAppDir("hello-app");
			// A bare name resolves to user.home/.getdown/<name>, and the folder must exist
			// afterwards.
			assertEquals(new File(tmp, ".getdown/hello-app"), made);
			assertTrue(made.isDirectory());
			File absolute = new File(tmp, "elsewhere");
			// An absolute path comes back as the same path.
			assertEquals(absolute, ITApp.getAppDir(absolute.getPath()));
		} finally {
			System.setProperty("user.home", home);
		}
	}
}
