package rsnp.app;

import static org.junit.Assert.*;
import static org.junit.Assume.assumeNotNull;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import rsnp.stub.WISserver;

public class WISclientMainTest {
	private static final Path LOG = Path.of("log.txt");
	private WISserver server;

	@Before
	public void start() throws Exception {
		server = new WISserver(0, "BASIC_USER", "BASIC_PASSWORD", "ACCOUNT_ID", "ACCOUNT_PASSWORD");
		server.type("item one");
		server.type("item two");
		Files.deleteIfExists(LOG);
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", "" + server.port());
	}

	@After
	public void stop() {
		System.clearProperty("http.proxyHost");
		server.stop();
	}

	/**
	 * Connects to port 9001 up to 100 times and joins for 300 ms after each try. Refused
	 * connections are ignored, since main may not be listening yet.
	 */
	private static void stop(Thread main) throws InterruptedException {
		for(int i = 0; i < 100 && main.isAlive(); i++) {
			try {
				new Socket("localhost", 9001).close();
			} catch(IOException e) {
				// the round still runs
			}
			main.join(300);
		}
	}

	@Test
	public void retrieveRoundIsLoggedAndStopPortEndsIt() throws Exception {
		Thread main = new Thread(() -> WISclientMain.main(new String[0]));
		main.start();
		stop(main);
		assertFalse(main.isAlive());
		String log = Files.readString(LOG);
		assertTrue(log.contains("CSC: <format>0</format>"));
		assertTrue(log.contains("CSC: <insert><subscribe><keys><key>気象庁</key>"));
		assertTrue(log.contains("CSC: <forward>0</forward>"));
		assertTrue(log.contains("CAC: <subscription></subscription>"));
		assertTrue(log.contains("RCAC: <insert><subscribe>"));
		assertTrue(log.contains("CAC: <retrieve></retrieve>"));
		// Held items come back in one reply, joined by newlines.
		assertTrue(log.contains("RCAC: item one\nitem two"));
	}

	@Test
	public void stopPortTakesNoConnectionFromTheNetwork() throws Exception {
		// Uses the first non-loopback IPv4 address; if there is none, the test is skipped.
		InetAddress lan = NetworkInterface.networkInterfaces().flatMap(NetworkInterface::inetAddresses)
			.filter(a -> a instanceof Inet4Address && !a.isLoopbackAddress()).findFirst().orElse(null);
		assumeNotNull(lan);
		Thread main = new Thread(() -> WISclientMain.main(new String[0]));
		main.start();
		for(int i = 0; i < 20 && main.isAlive(); i++) {
			try {
				new Socket(lan, 9001).close();
			} catch(IOException e) {
				Thread.sleep(500);
			}
		}
		// A connection from the network address must leave main running.
		main.join(2000);
		assertTrue(main.isAlive());
		stop(main);
		assertFalse(main.isAlive());
	}

	@Test
	public void onceEndsAfterOneRound() throws Exception {
		Thread main = new Thread(() -> WISclientMain.main(new String[] {"once"}));
		main.start();
		main.join(20000);
		assertFalse(main.isAlive());
		assertTrue(Files.readString(LOG).contains("RCAC: item one\nitem two"));
		// An empty server.open means the round closed its conversation.
		assertTrue(server.open.isEmpty());
	}

	@Test
	public void nextRoundFollowsAfterInterval() throws Exception {
		long start = System.currentTimeMillis();
		Thread main = new Thread(() -> WISclientMain.main(new String[0]));
		main.start();
		Thread.sleep(5000);
		// Item three is typed after the first round has retrieved, so it is held until the next
		// round's <retrieve>. It must appear no sooner than 150 s after start, and the loop waits
		// up to 180 s for it.
		server.type("item three");
		for(int i = 0; i < 180 && !Files.readString(LOG).contains("RCAC: item three"); i++) Thread.sleep(1000);
		assertTrue(Files.readString(LOG).contains("RCAC: item three"));
		assertTrue(System.currentTimeMillis() - start >= 150000);
		stop(main);
		assertFalse(main.isAlive());
	}
}
