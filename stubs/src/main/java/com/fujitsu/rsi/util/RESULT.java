// Stand-in for the RSNP client library's RESULT: the result code of a call.
package com.fujitsu.rsi.util;

public enum RESULT {
	SUCCESS(0);

	private final int result;

	RESULT(int result) {
		this.result = result;
	}

	public int getResult() {
		return result;
	}
}
