/*
 * Checks the CommunicationBuffer queue and its output switches, and that ApplicationThreadBase
 * repeats a console line until it is terminated.
 */
package rsnp.app;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

public class CommunicationBufferTest {
	private CommunicationBuffer buffer = CommunicationBuffer.getInstance();

	/**
	 * getInstance state lasts across the test run, so the loop first drains whatever other tests
	 * left before order is checked.
	 */
	@Test
	public void queueIsFifoAndEmptyGivesNull() {
		while(buffer.popData() != null);
		buffer.pushData("first");
		buffer.pushData("second");
		assertEquals("first", buffer.popData());
		assertEquals("second", buffer.popData());
		assertNull(buffer.popData());
	}

	@Test
	public void switchedOffWritesNothing() throws Exception {
		Files.deleteIfExists(Path.of("log.txt"));
		Files.deleteIfExists(Path.of("data.txt"));
		// Output is switched back on before the assertions, so a failing check cannot leave it off
		// for later tests.
		buffer.switchOutput(false, false, false);
		buffer.writeLog(CommunicationBuffer.TYPE_CSC, "x");
		buffer.writeData("x");
		buffer.switchOutput(true, true, true);
		assertFalse(Files.exists(Path.of("log.txt")));
		assertFalse(Files.exists(Path.of("data.txt")));
	}

	@Test
	public void applicationThreadBaseEchoesUntilTerminate() throws Exception {
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// One line of input, then end of stream. The loop below waits up to about 5 s for the
		// first output.
		System.setIn(new ByteArrayInputStream("hello robot\n".getBytes()));
		System.setOut(new PrintStream(printed, true));
		ApplicationThreadBase echo = new ApplicationThreadBase();
		try {
			echo.start();
			for(int i = 0; i < 50 && printed.size() == 0; i++) Thread.sleep(100);
			echo.terminate();
			echo.join(3000);
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
		assertFalse(echo.isAlive());
		assertEquals("hello robot", printed.toString().trim());
	}
}
