// Stand-in for the RSNP client library's Ret_value: named values of a call or its reply,
// carried over HTTP as an application/x-www-form-urlencoded body.
package org.robotservices.v02.profile.common;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

public class Ret_value {
	private final Map<String, String> values = new TreeMap<>();

	public String get(String name) {
		return values.get(name);
	}

	public Ret_value set(String name, Object value) {
		values.put(name, String.valueOf(value));
		return this;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		for(Map.Entry<String, String> e : values.entrySet()) {
			if(sb.length() > 0) sb.append('&');
			sb.append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)).append('=')
				.append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
		}
		return sb.toString();
	}

	public static Ret_value parse(String form) {
		Ret_value ret = new Ret_value();
		for(String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if(eq > 0) ret.set(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
				URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return ret;
	}
}
