/*
 * Checks ConnectAssistant's login, proxy use and close against one WISserver shared by the whole
 * class. Each test opens its own conversation, and server.open shows which conversations are live.
 */
package rsnp.app;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import rsnp.stub.WISserver;

public class ConnectAssistantTest {
	private static WISserver server;
	private static String endpoint;

	@BeforeClass
	public static void start() throws Exception {
		server = new WISserver(0, "BASIC_USER", "BASIC_PASSWORD", "ACCOUNT_ID", "ACCOUNT_PASSWORD");
		endpoint = "http://localhost:" + server.port() + "/RSNPservice/WIS/services";
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	@Test
	public void rejectedLoginOpensNoConversation() {
		ConnectAssistant con = new ConnectAssistant(endpoint, "BASIC_USER", "BASIC_PASSWORD");
		assertEquals(-1, con.connect("ACCOUNT_ID", "wrong"));
		assertNull(con.dpp);
		assertEquals(-1, new ConnectAssistant(endpoint, "BASIC_USER", "wrong").connect("ACCOUNT_ID", "ACCOUNT_PASSWORD"));
	}

	@Test
	public void connectsThroughProxy() {
		// The reserved .invalid host never resolves, so the conversation can open only if the
		// request goes through the localhost proxy.
		ConnectAssistant con = new ConnectAssistant("http://rsnp.invalid/RSNPservice/WIS/services", "localhost:" + server.port(),
			"BASIC_USER", "BASIC_PASSWORD");
		long conv_id = con.connect("ACCOUNT_ID", "ACCOUNT_PASSWORD");
		assertTrue(server.open.containsKey(conv_id));
		con.close();
	}

	@Test
	public void closeEndsConversation() {
		ConnectAssistant con = new ConnectAssistant(endpoint, "BASIC_USER", "BASIC_PASSWORD");
		long conv_id = con.connect("ACCOUNT_ID", "ACCOUNT_PASSWORD");
		assertTrue(server.open.containsKey(conv_id));
		con.close();
		assertFalse(server.open.containsKey(conv_id));
	}
}
