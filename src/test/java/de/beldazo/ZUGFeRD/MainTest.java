/*
 * Runs Main.main with standard output and error redirected into in-memory buffers, then checks
 * what it printed and whether it wrote a file. run swaps the streams before calling main, and
 * restore puts the originals back after each test. The tests check the help text shown with no
 * arguments, and the error reported when a made-up key is given.
 */
package de.beldazo.ZUGFeRD;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Captured when the test instance is built, before run swaps anything, so restore can put back
	 * the real streams.
	 */
	private final PrintStream stdout = System.out;
	private final PrintStream stderr = System.err;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final ByteArrayOutputStream err = new ByteArrayOutputStream();

	private void run(String... args) throws Exception {
		System.setOut(new PrintStream(out, true));
		System.setErr(new PrintStream(err, true));
		Main.main(args);
	}

	@After
	public void restore() {
		System.setOut(stdout);
		System.setErr(stderr);
	}

	@Test
	public void noArgumentsShowHelp() throws Exception {
		run();
		assertTrue(out.toString().contains("--outpdf"));
		assertTrue(out.toString().contains("There are two ways to use"));
	}

	@Test
	public void madeUpKeyIsRefused() throws Exception {
		File outpdf = new File(tmp.getRoot(), "out.pdf");
		run("--xml", "invoice.xml", "--inpdf", "invoice.pdf", "--outpdf", outpdf.getPath(),
				"--key", "abcdefghijklmnopqrstuvwxyzABCDEFG");
		assertTrue(err.toString().contains("Invalid Key"));
		// A rejected key must stop the run before any output PDF is created.
		assertFalse(outpdf.exists());
	}
}
