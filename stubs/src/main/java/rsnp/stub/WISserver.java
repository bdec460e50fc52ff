// Stand-in for the RSNP service, a server that commands robots: it takes the calls of the library stand-in
// over HTTP, checks basic credentials and the account, numbers conversations, prints every call,
// records commands sent without a reply and answers <retrieve>, <subscription> and <status>.
// Each line typed at its console is a data item, pushed to every open conversation whose last <forward> was 1
// and held for <retrieve> otherwise; "op TEXT" pushes TEXT as an operation to every open conversation.
// A push reaches the robot as the answer to its waiting request; replies are printed.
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
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.robotservices.v02.profile.common.Ret_value;

public class WISserver {
	private static final int FAILURE = 1;

	public static class Conversation {
		final List<String> commands = new ArrayList<>();
		final BlockingQueue<Ret_value> pushes = new LinkedBlockingQueue<>();

		String last(String tag) {
			for(int i = commands.size() - 1; i >= 0; i--)
				if(commands.get(i).contains(tag)) return commands.get(i);
			return "";
		}
	}

	public final Map<Long, Conversation> open = new ConcurrentHashMap<>();
	public final BlockingQueue<String> replies = new LinkedBlockingQueue<>();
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
		boolean operation = line.startsWith("op "), pushed = false;
		for(Conversation conv : open.values()) {
			if(operation || conv.last("<forward>").contains("<forward>1</forward>")) {
				conv.pushes.add(result(RESULT.SUCCESS.getResult(), 0, operation ? line.substring(3) : line)
					.set("push", operation ? "operation" : "data"));
				pushed = true;
			}
		}
		if(!pushed && !operation) held.add(line);
	}

	private void handle(HttpExchange ex) throws IOException {
		Ret_value req = Ret_value.parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String text = req.get("op").equals("open") ? req.get("account") : req.get("data");
		String call = "[" + req.get("conv_id") + "] " + req.get("op") + (text == null ? "" : " " + text);
		if(!authorization.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
			System.out.println(call + " -> HTTP 401");
			ex.sendResponseHeaders(401, -1);
			ex.close();
			return;
		}
		Ret_value ret = req.get("op").equals("wait") ? await(req) : answer(req);
		if(!req.get("op").equals("wait") || ret.get("push") != null)
			System.out.println(call + " -> " + ret.get("result") + " " + new DataPushProfileHelper(ret).getDetail());
		byte[] body = ret.toString().getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(200, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	private static Ret_value result(int result, int detail_code, String detail) {
		Ret_value ret = new Ret_value();
		DataPushProfileHelper helper = new DataPushProfileHelper(ret);
		helper.setResult(result);
		helper.setDetailCode(detail_code);
		helper.setDetail(detail);
		return ret;
	}

	// The robot's waiting request: answered with the next push, or empty after 20 s.
	private Ret_value await(Ret_value req) {
		Conversation conv = open.get(Long.parseLong(req.get("conv_id")));
		try {
			Ret_value push = conv == null ? null : conv.pushes.poll(20, TimeUnit.SECONDS);
			return push != null ? push : answer(req);
		} catch(InterruptedException e) {
			return answer(req);
		}
	}

	private synchronized Ret_value answer(Ret_value req) {
		if(req.get("op").equals("open")) {
			if(!account.equals(req.get("account")) || !password.equals(req.get("password")))
				return result(FAILURE, 1, "Account or password rejected");
			open.put(++last_conv_id, new Conversation());
			return result(RESULT.SUCCESS.getResult(), 0, "").set("conv_id", last_conv_id);
		}
		long conv_id = Long.parseLong(req.get("conv_id"));
		Conversation conv = open.get(conv_id);
		if(conv == null) return result(FAILURE, 2, "No open conversation " + conv_id);
		String detail = "";
		if(req.get("op").equals("close")) {
			open.remove(conv_id);
			conv.pushes.add(result(FAILURE, 2, "Conversation " + conv_id + " closed"));
		} else if(req.get("op").equals("reply")) {
			replies.add(req.get("data"));
		} else if(req.get("op").equals("push_data")) {
			if(req.get("reply") == null) conv.commands.add(req.get("data"));
			else detail = reply(conv, req.get("data"));
		}
		return result(RESULT.SUCCESS.getResult(), 0, detail);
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
