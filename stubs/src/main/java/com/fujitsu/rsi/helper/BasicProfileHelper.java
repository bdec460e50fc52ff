// Stand-in for the RSNP client library's BasicProfileHelper: reads the reply of Basic_profile#open.
package com.fujitsu.rsi.helper;

import org.robotservices.v02.profile.common.Ret_value;

public class BasicProfileHelper {
	private final Ret_value ret;

	public BasicProfileHelper(Ret_value ret) {
		this.ret = ret;
	}

	public int getResult() {
		return Integer.parseInt(ret.get("result"));
	}

	public long getConv_id() {
		return Long.parseLong(ret.get("conv_id"));
	}

	public int getDetailCode() {
		return Integer.parseInt(ret.get("detail_code"));
	}

	public String getDetail() {
		return ret.get("detail");
	}
}
