package rsnp.app;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import rsnp.stub.WISserver;

public class ApplicationThreadTest {
	private WISserver server;
	private ConnectAssistant con;

	@Before
	public void connect() throws Exception {
		server = new WISserver(0, "BASIC_USER", "BASIC_PASSWORD", "ACCOUNT_ID", "ACCOUNT_PASSWORD");
		con = new ConnectAssistant("http://localhost:" + server.port() + "/RSNPservice/WIS/services", "BASIC_USER", "BASIC_PASSWORD");
		con.connect("ACCOUNT_ID", "ACCOUNT_PASSWORD");
		Files.deleteIfExists(Path.of("log.txt"));
		Files.deleteIfExists(Path.of("data.txt"));
		CommunicationBuffer.getInstance().switchOutput(true, true, true);
	}

	@After
	public void close() {
		con.close();
		server.stop();
	}

	/**
	 * Polls about every 100 ms for up to about 10 s. On timeout it returns quietly and leaves the
	 * following assertions to report the failure.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for(int i = 0; i < 100 && !done.getAsBoolean(); i++) Thread.sleep(100);
	}

	/**
	 * Gives an empty string while log.txt is not yet written, so a polled condition simply stays
	 * false.
	 */
	private static String log() {
		try {
			return Files.readString(Path.of("log.txt"));
		} catch(IOException e) {
			return "";
		}
	}

	@Test
	public void monitorPrintsPushedDataAndSendsTypedCommands() throws Exception {
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PipedOutputStream typed = new PipedOutputStream();
		System.setIn(new PipedInputStream(typed));
		System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
		ApplicationThread monitor = new ApplicationThread(ApplicationThread.APP_MONITOR);
		try {
			monitor.init(con);
			monitor.start();
			// server.type pushes an item only to a conversation whose last recorded forward
			// command is <forward>1</forward>; otherwise it holds the item. So the item is typed
			// only after the monitor has logged its subscription query.
			await(() -> log().contains("CAC: <subscription>"));
			server.type("pushed item");
			typed.write("<status></status>\n<forward>0</forward>\n".getBytes());
			await(() -> printed.toString(StandardCharsets.UTF_8).contains("Arrived: pushed item") && log().contains("SSC: ") && log().contains("CSC: <forward>0</forward>"));
			monitor.terminate();
			monitor.join(3000);
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
		assertFalse(monitor.isAlive());
		assertTrue(printed.toString(StandardCharsets.UTF_8).contains("Arrived: pushed item"));
		assertTrue(printed.toString(StandardCharsets.UTF_8).contains("Res.: <format>1</format><forward>1</forward>"));
		assertTrue(log().contains("CSC: <forward>0</forward>"));
		assertTrue(log().contains("SSC: "));
		assertTrue(Files.readString(Path.of("data.txt")).contains(",pushed item"));
	}

	@Test
	public void pushedOperationIsEchoedAndTerminateGetsEmptyReply() throws Exception {
		// No thread is started here, so the connection from connect() alone takes the pushed
		// operation. Its reply lands in server.replies, which is polled for at most 10 s; a
		// timeout gives null and fails the comparison.
		server.type("op <hello/>");
		assertEquals("<hello/>", server.replies.poll(10, TimeUnit.SECONDS));
		server.type("op <terminate></terminate>");
		assertEquals("", server.replies.poll(10, TimeUnit.SECONDS));
		assertTrue(log().contains("SAC: <hello/>"));
		assertTrue(log().contains("RSAC: <hello/>"));
	}
}
