// Stand-in for the RSNP client library's acceptor IData_push_profile: takes data and operations that the service pushes.
package org.robotservices.v02.profile.acceptor;

import org.robotservices.v02.profile.common.AttachedFiles;
import org.robotservices.v02.profile.common.Ret_value;

public interface IData_push_profile {
	Ret_value push_data(long conv_id, String data, AttachedFiles attached_files);
	Ret_value push_data(long conv_id, String operation, AttachedFiles attached_files, IResultResponseTool tools);
}
