// Stand-in for the RSNP service, a server that commands robots: it takes the calls of the library stand-in
// over HTTP, checks basic credentials and the account, numbers conversations, prints every call,
// records commands sent without a reply and answers <retrieve>, <subscription> and <status>.
// Each line typed at its console is a data item, held for <retrieve>.
// java -cp target/classes rsnp.stub.WISserver [port [basic_user basic_password account password]]
package rsnp.stub;

import com.fujitsu.rsi.helper.DataPushProfileHelper;
import com.fujitsu.rsi.util.RESULT;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import org.robotservices.v02.profile.common.Ret_value;

public class WISserver {
	private static final int FAILURE = 1;

	public static class Conversation {
		final List<String> commands = new ArrayList<>();

		String last(String tag) {
			for(int i = commands.size() - 1; i >= 0; i--)
				if(commands.get(i).contains(tag)) return commands.get(i);
			return "";
		}
	}

	public final Map<Long, Conversation> open = new ConcurrentHashMap<>();
	private final List<String> held = new ArrayList<>();
	private long last_conv_id = 0;
	private final String authorization, account, password;
	private final HttpServer http;

	public WISserver(int port, String basic_user, String basic_password, String account, String password) throws IOException {
		authorization = "Basic " + Base64.getEncoder().encodeToString((basic_user + ":" + basic_password).getBytes(StandardCharsets.UTF_8));
		this.account = account;
		this.password = password;
		http = HttpServer.create(new InetSocketAddress(port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
		System.out.println("RSNP stand-in on port " + port() + "; each line typed here is a data item");
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public synchronized void type(String line) {
		held.add(line);
	}

	private void handle(HttpExchange ex) throws IOException {
		Ret_value req = Ret_value.parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String call = "[" + req.get("conv_id") + "] " + req.get("op") + " " + (req.get("op").equals("open") ? req.get("account") : req.get("data"));
		if(!authorization.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
			System.out.println(call + " -> HTTP 401");
			ex.sendResponseHeaders(401, -1);
			ex.close();
			return;
		}
		Ret_value ret = answer(req);
		System.out.println(call + " -> " + ret.get("result") + " " + new DataPushProfileHelper(ret).getDetail());
		byte[] body = ret.toString().getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(200, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	private synchronized Ret_value answer(Ret_value req) {
		Ret_value ret = new Ret_value();
		DataPushProfileHelper helper = new DataPushProfileHelper(ret);
		helper.setResult(RESULT.SUCCESS.getResult());
		helper.setDetailCode(0);
		helper.setDetail("");
		if(req.get("op").equals("open")) {
			if(account.equals(req.get("account")) && password.equals(req.get("password"))) {
				open.put(++last_conv_id, new Conversation());
				ret.set("conv_id", last_conv_id);
			} else {
				helper.setResult(FAILURE);
				helper.setDetailCode(1);
				helper.setDetail("Account or password rejected");
			}
			return ret;
		}
		long conv_id = Long.parseLong(req.get("conv_id"));
		Conversation conv = open.get(conv_id);
		if(conv == null) {
			helper.setResult(FAILURE);
			helper.setDetailCode(2);
			helper.setDetail("No open conversation " + conv_id);
		} else if(req.get("op").equals("close")) {
			open.remove(conv_id);
		} else if(req.get("op").equals("push_data")) {
			if(req.get("reply") == null) conv.commands.add(req.get("data"));
			else helper.setDetail(reply(conv, req.get("data")));
		}
		return ret;
	}

	private String reply(Conversation conv, String command) {
		if(command.contains("<retrieve>")) {
			String items = String.join("\n", held);
			held.clear();
			return items;
		}
		if(command.contains("<subscription>"))
			return conv.commands.stream().filter(c -> c.contains("<insert>")).collect(Collectors.joining("\n"));
		if(command.contains("<status>")) return conv.last("<format>") + conv.last("<forward>");
		return "";
	}

	public static void main(String[] args) throws IOException {
		String[] a = args.length >= 5 ? args
			: new String[] {args.length > 0 ? args[0] : "8080", "BASIC_USER", "BASIC_PASSWORD", "ACCOUNT_ID", "ACCOUNT_PASSWORD"};
		WISserver server = new WISserver(Integer.parseInt(a[0]), a[1], a[2], a[3], a[4]);
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for(String line; (line = console.readLine()) != null; )
			server.type(line);
	}
}
