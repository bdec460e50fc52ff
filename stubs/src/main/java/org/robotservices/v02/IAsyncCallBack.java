// Stand-in for the RSNP client library's IAsyncCallBack: takes the reply of a push_data sent with it.
package org.robotservices.v02;

import org.robotservices.v02.profile.common.Ret_value;

public interface IAsyncCallBack {
	void doEvent(Ret_value ret, boolean last);
	void doException(Exception e);
}
