// Stand-in for the RSNP client library's InvokerProfileFactory: talks HTTP to the ConnectionInfo endpoint,
// through its proxy or the JVM's http.proxyHost/http.proxyPort, with its basic credentials,
// and sends every call in call order on one thread. While a conversation is open, a request waits at the
// service for its pushes and hands each to the acceptor factory registered for java.util.ServiceLoader.
package org.robotservices.v02.profile.invoker;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.ServiceLoader;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.fujitsu.rsi.client.acceptor.base.AcceptorProfileFactoryBase;
import com.fujitsu.rsi.helper.BasicProfileHelper;
import com.fujitsu.rsi.helper.DataPushProfileHelper;
import com.fujitsu.rsi.util.RESULT;

import org.robotservices.v02.IAsyncCallBack;
import org.robotservices.v02.exception.RSiException;
import org.robotservices.v02.profile.common.AttachedFiles;
import org.robotservices.v02.profile.common.Ret_value;
import org.robotservices.v02.util.ConnectionInfo;

public class InvokerProfileFactory implements IBasic_profile, IData_push_profile {
	private final ConnectionInfo ci;
	private ExecutorService sender;
	private volatile boolean listening;

	private InvokerProfileFactory(ConnectionInfo ci) {
		this.ci = ci;
	}

	public static InvokerProfileFactory newInstance(ConnectionInfo ci) {
		return new InvokerProfileFactory(ci);
	}

	public void connect() {
		sender = Executors.newSingleThreadExecutor(r -> {
			Thread t = new Thread(r, "rsnp-sender");
			t.setDaemon(true);
			return t;
		});
	}

	// Calls already queued are still sent.
	public void disconnect() throws RSiException {
		listening = false;
		sender.shutdown();
	}

	public IBasic_profile getBasic_profile() {
		return this;
	}

	public IData_push_profile getData_push_profile() {
		return this;
	}

	public Ret_value open(String account, String password) throws RSiException {
		Ret_value ret = send(new Ret_value().set("op", "open").set("account", account).set("password", password));
		if(ret.get("conv_id") != null) listen(new BasicProfileHelper(ret).getConv_id());
		return ret;
	}

	public Ret_value close(long conv_id) throws RSiException {
		listening = false;
		return send(call("close", conv_id));
	}

	public Ret_value start_profile(long conv_id) throws RSiException {
		return send(call("start_profile", conv_id));
	}

	public Ret_value end_profile(long conv_id) throws RSiException {
		return send(call("end_profile", conv_id));
	}

	public Ret_value push_data(long conv_id, String data, AttachedFiles attached_files) throws RSiException {
		return send(call("push_data", conv_id).set("data", data));
	}

	public void push_data(long conv_id, String data, AttachedFiles attached_files, IAsyncCallBack callback) {
		Ret_value req = call("push_data", conv_id).set("data", data).set("reply", 1);
		sender.execute(() -> {
			try {
				callback.doEvent(post(req), true);
			} catch(RSiException e) {
				callback.doException(e);
			}
		});
	}

	// Ends when the service answers with a failure, as it does for a closed conversation.
	private void listen(long conv_id) {
		AcceptorProfileFactoryBase acceptor = ServiceLoader.load(AcceptorProfileFactoryBase.class).findFirst().get();
		listening = true;
		Thread listener = new Thread(() -> {
			try {
				while(listening) {
					Ret_value push = post(call("wait", conv_id));
					if(new BasicProfileHelper(push).getResult() != RESULT.SUCCESS.getResult()) break;
					String text = new DataPushProfileHelper(push).getDetail();
					if("operation".equals(push.get("push")))
						acceptor.getData_push_profile().push_data(conv_id, text, null,
							ret -> post(call("reply", conv_id).set("data", new DataPushProfileHelper(ret).getDetail())));
					else if("data".equals(push.get("push")))
						acceptor.getData_push_profile().push_data(conv_id, text, null);
				}
			} catch(RSiException e) {
				e.printStackTrace();
			}
		}, "rsnp-listener");
		listener.setDaemon(true);
		listener.start();
	}

	private static Ret_value call(String op, long conv_id) {
		return new Ret_value().set("op", op).set("conv_id", conv_id);
	}

	private Ret_value send(Ret_value req) throws RSiException {
		try {
			return sender.submit(() -> post(req)).get();
		} catch(ExecutionException e) {
			throw (RSiException)e.getCause();
		} catch(InterruptedException e) {
			throw new RSiException("Interrupted", e);
		}
	}

	private Ret_value post(Ret_value req) throws RSiException {
		try {
			URL url = new URL(ci.endpointname);
			HttpURLConnection http;
			if(ci.proxy != null) {
				int colon = ci.proxy.lastIndexOf(':');
				http = (HttpURLConnection)url.openConnection(new Proxy(Proxy.Type.HTTP,
					new InetSocketAddress(ci.proxy.substring(0, colon), Integer.parseInt(ci.proxy.substring(colon + 1)))));
			} else {
				http = (HttpURLConnection)url.openConnection();
			}
			if(ci.username != null) http.setRequestProperty("Authorization", "Basic "
				+ Base64.getEncoder().encodeToString((ci.username + ":" + ci.password).getBytes(StandardCharsets.UTF_8)));
			http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			http.setDoOutput(true);
			try(OutputStream out = http.getOutputStream()) {
				out.write(req.toString().getBytes(StandardCharsets.UTF_8));
			}
			if(http.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new RSiException("HTTP " + http.getResponseCode() + " from " + ci.endpointname, null);
			return Ret_value.parse(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		} catch(IOException | RuntimeException e) {
			throw new RSiException(e.toString(), e);
		}
	}
}
