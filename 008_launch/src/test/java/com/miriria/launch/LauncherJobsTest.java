/*
 * Each test publishes a compiled Hello application into base, which serve() exposes over a
 * loopback HttpServer. It then runs ITApp as a child process pointed at appDir and reads
 * started.txt to see which version ran. Hello writes that file relative to its working directory,
 * and started() looks for it in appDir. Every request the server gets is logged in requests, so
 * tests clear it and then check whether hello.jar was fetched again. run builds the java command
 * and waits at most 60 seconds; launch first deletes started.txt, so a file left by an earlier run
 * cannot pass a check.
 */
package com.miriria.launch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.awt.Frame;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The launcher's jobs, each run as its users start it: ITApp in a JVM of its own (under xvfb-run when
 * there is no display), against an app base served over HTTP on this machine.
 */
class LauncherJobsTest {
	/** the served getdown reaches a class the JDK no longer has while loading; these let it load */
	static final String[] JVM_OPTIONS = { "-XX:+UnlockDiagnosticVMOptions", "-XX:-BytecodeVerificationRemote" };

	@TempDir
	File tmp;
	File base;
	File appDir;
	HttpServer server;
	/**
	 * Synchronized because the server's threads add entries while the test thread reads and clears
	 * the list.
	 */
	final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	@BeforeEach
	void serve() throws Exception {
		base = new File(tmp, "appbase");
		appDir = new File(tmp, "app");
		base.mkdir();
		appDir.mkdir();
		// Port 0 lets the system pick a free port; appBase() reads it back from the bound address.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			requests.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
			// The request path is resolved under base, so "/hello.jar" serves base/hello.jar; a
			// path that is not a regular file gets 404.
			File f = new File(base, ex.getRequestURI().getPath());
			if (!f.isFile()) {
				ex.sendResponseHeaders(404, -1);
			} else if (ex.getRequestMethod().equals("HEAD")) {
				ex.getResponseHeaders().set("Content-Length", String.valueOf(f.length()));
				// For HEAD the length goes only in Content-Length; -1 tells HttpServer that no
				// body follows.
				ex.sendResponseHeaders(200, -1);
			} else {
				ex.sendResponseHeaders(200, f.length());
				ex.getResponseBody().write(Files.readAllBytes(f.toPath()));
			}
			ex.close();
		});
		server.start();
	}

	@AfterEach
	void stop() {
		server.stop(0);
	}

	@Test
	void installsApplicationIntoNewFolderAndStartsIt() throws Exception {
		publish(1);
		// A null jvmOption adds nothing before the main class; exit code 0 is required.
		assertEquals(0, launch(null, args()));
		assertEquals("version 1", started());
		assertTrue(requests.contains("GET /hello.jar"));
		String log = Files.readString(new File(appDir, "launcher.log").toPath());
		// launcher.log in appDir must record the OS name and that the resources were verified.
		assertTrue(log.contains("-- OS Name: " + System.getProperty("os.name")) && log.contains("Resources verified."), log);
	}

	@Test
	void startsFromLaunchHelpFileWithoutDownloadWhenUpToDate() throws Exception {
		publish(1);
		launch(null, args());
		started();
		assertTrue(new File(appDir, "launch.bat").isFile());
		// Cleared so that only the requests of the second start are checked.
		requests.clear();
		// the launch.exe start: no arguments, the settings come from launch.l4j.ini
		assertEquals(0, launch("-D" + ITApp.SYSTEM_PROP_PREFIX + ITApp.PROP_ITLAUNCH_APPDIR + "=" + appDir));
		assertEquals("version 1", started());
		// Version 1 is installed and unchanged, so hello.jar must not be fetched again.
		assertFalse(requests.contains("GET /hello.jar"), requests.toString());
	}

	@Test
	void updatesWhenAppBaseHasNewerVersion() throws Exception {
		publish(1);
		launch(null, args());
		started();
		// Overwrites hello.jar and getdown.txt in base and writes a new digest, so the next launch
		// sees a newer version.
		publish(2);
		requests.clear();
		assertEquals(0, launch(null, args()));
		assertEquals("version 2", started());
		assertTrue(requests.contains("GET /hello.jar"));
	}

	@Test
	void showsFailureWindowWithCloseWhenAppBaseCannotBeReached() throws Exception {
		publish(1);
		launch(null, args());
		started();
		server.stop(0);
		// With the server down and the installed jar gone, the app base cannot be reached and the
		// install is incomplete.
		new File(appDir, "hello.jar").delete();
		// CloseProbe exits 0 only through the Close button of the failure window
		assertEquals(0, run(CloseProbe.class.getName(), null, args()));
		// a first install: getdown's proxy panel, whose Cancel ends the launcher
		appDir = new File(tmp, "first");
		// A new empty folder, so this second run is a first install.
		appDir.mkdir();
		assertEquals(0, run(CloseProbe.class.getName(), null, args()));
	}

	/** Starts ITApp and clicks, as a user would, the Close or Cancel button once a window shows it. */
	public static class CloseProbe {
		/**
		 * The polling starts only once ITApp.main returns. It then checks every 100 ms for 300
		 * rounds, about 30 seconds, well inside run's 60-second wait. If no click ends the process
		 * in that time, it exits with 3, which fails the caller's check for 0.
		 */
		public static void main(String[] args) throws Exception {
			ITApp.main(args);
			Robot robot = new Robot();
			for (int i = 0; i < 300; i++) {
				Thread.sleep(100);
				// Windows are listed and button positions read on the Swing event thread.
				SwingUtilities.invokeAndWait(() -> {
					for (Window w : Frame.getWindows()) {
						if (w.isShowing()) {
							press(w, robot);
						}
					}
				});
			}
			System.exit(3);
		}

		/**
		 * Walks the component tree depth first and clicks the centre of each Close or Cancel
		 * button. For example, an 80x30 button at screen point (200,100) is pressed at (240,115).
		 * Buttons with other labels are descended into as containers.
		 */
		static void press(java.awt.Container c, Robot robot) {
			for (java.awt.Component child : c.getComponents()) {
				if (child instanceof AbstractButton && Arrays.asList("Close", "Cancel").contains(((AbstractButton) child).getText())) {
					Point p = child.getLocationOnScreen();
					robot.mouseMove(p.x + child.getWidth() / 2, p.y + child.getHeight() / 2);
					robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
					robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
				} else if (child instanceof java.awt.Container) {
					press((java.awt.Container) child, robot);
				}
			}
		}
	}

	String[] args() {
		String p = ITApp.SYSTEM_PROP_PREFIX;
		// The three settings a user's start passes: the app folder, app id "hello" and the served
		// app base.
		return new String[] { p + ITApp.PROP_ITLAUNCH_APPDIR + "=" + appDir, p + ITApp.PROP_ITLAUNCH_APPID + "=hello",
				p + ITApp.PROP_ITLAUNCH_APPBASE + "=" + appBase() };
	}

	String appBase() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** Puts version n of a small application in the app base, with the digest made by getdown's Digester. */
	void publish(int n) throws Exception {
		File src = new File(tmp, "src" + n);
		src.mkdir();
		// Hello writes "version n" into started.txt, so started() can tell which version ran.
		Files.writeString(new File(src, "Hello.java").toPath(), "public class Hello { public static void main(String[] a) throws Exception {"
				+ " java.nio.file.Files.writeString(java.nio.file.Paths.get(\"started.txt\"), \"version " + n + "\"); } }");
		// javac writes Hello.class beside Hello.java in src; a result of 0 means it compiled.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, new File(src, "Hello.java").getPath()));
		try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(base, "hello.jar")))) {
			jar.putNextEntry(new JarEntry("Hello.class"));
			jar.write(Files.readAllBytes(new File(src, "Hello.class").toPath()));
		}
		// appbase points back at this server; code names the jar, and class names Hello as the
		// main class.
		Files.writeString(new File(base, "getdown.txt").toPath(), "appbase = " + appBase() + "\nui.name = Hello\n"
				+ "class = Hello\nhello.class = Hello\ncode = hello.jar\n");
		// Digester runs in its own JVM over base and writes the digest files that getdown checks
		// downloads against.
		assertEquals(0, run("com.threerings.getdown.tools.Digester", null, base.getPath()));
	}

	int launch(String jvmOption, String... args) throws Exception {
		new File(appDir, "started.txt").delete();
		return run(ITApp.class.getName(), jvmOption, args);
	}

	int run(String mainClass, String jvmOption, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>();
		// With no DISPLAY the command is wrapped in xvfb-run; -a makes it pick a free display
		// number.
		if (System.getenv("DISPLAY") == null) {
			cmd.addAll(Arrays.asList("xvfb-run", "-a"));
		}
		// The child uses the same JDK as the test.
		cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		cmd.addAll(Arrays.asList(JVM_OPTIONS));
		// The test classpath lets the child load ITApp, getdown and CloseProbe.
		cmd.addAll(Arrays.asList("-cp", System.getProperty("java.class.path")));
		if (jvmOption != null) {
			// Placed before the main class so java treats it as a JVM option, such as a -D
			// setting.
			cmd.add(jvmOption);
		}
		cmd.add(mainClass);
		cmd.addAll(Arrays.asList(args));
		// Both output streams go to out.log in tmp; a later run overwrites the file.
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(new File(tmp, "out.log")).start();
		// The test fails if the process has not ended within 60 seconds.
		assertTrue(p.waitFor(60, TimeUnit.SECONDS), mainClass + " did not end");
		return p.exitValue();
	}

	/** What the started application wrote, once it has. */
	String started() throws Exception {
		File f = new File(appDir, "started.txt");
		// Polls up to 100 times at 100 ms, about 10 seconds, because the application may write its
		// file after the launcher has ended. If the file is still missing, readString throws.
		for (int i = 0; i < 100 && !f.isFile(); i++) {
			Thread.sleep(100);
		}
		return Files.readString(f.toPath());
	}
}
