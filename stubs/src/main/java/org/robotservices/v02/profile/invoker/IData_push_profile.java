// Stand-in for the RSNP client library's invoker IData_push_profile: sends commands to the service.
package org.robotservices.v02.profile.invoker;

import org.robotservices.v02.IAsyncCallBack;
import org.robotservices.v02.exception.RSiException;
import org.robotservices.v02.profile.common.AttachedFiles;
import org.robotservices.v02.profile.common.Ret_value;

public interface IData_push_profile {
	Ret_value start_profile(long conv_id) throws RSiException;
	Ret_value end_profile(long conv_id) throws RSiException;
	Ret_value push_data(long conv_id, String data, AttachedFiles attached_files) throws RSiException;
	void push_data(long conv_id, String data, AttachedFiles attached_files, IAsyncCallBack callback) throws RSiException;
}
