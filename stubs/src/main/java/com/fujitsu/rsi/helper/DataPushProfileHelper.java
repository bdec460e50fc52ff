// Stand-in for the RSNP client library's DataPushProfileHelper: reads and writes the reply of a push_data.
package com.fujitsu.rsi.helper;

import org.robotservices.v02.profile.common.Ret_value;

public class DataPushProfileHelper {
	private final Ret_value ret;

	public DataPushProfileHelper(Ret_value ret) {
		this.ret = ret;
	}

	public void setResult(int result) {
		ret.set("result", result);
	}

	public void setDetailCode(int detail_code) {
		ret.set("detail_code", detail_code);
	}

	public void setDetail(String detail) {
		ret.set("detail", detail);
	}

	public String getDetail() {
		return ret.get("detail");
	}
}
