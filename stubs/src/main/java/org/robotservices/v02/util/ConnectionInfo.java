// Stand-in for the RSNP client library's ConnectionInfo: where and as whom InvokerProfileFactory connects.
package org.robotservices.v02.util;

public class ConnectionInfo {
	public String endpointname, username, password, proxy;

	public void set_endpointname(String endpointname) {
		this.endpointname = endpointname;
	}

	public void set_username(String username) {
		this.username = username;
	}

	public void set_password(String password) {
		this.password = password;
	}

	// "host:port"
	public void set_proxy(String proxy) {
		this.proxy = proxy;
	}
}
