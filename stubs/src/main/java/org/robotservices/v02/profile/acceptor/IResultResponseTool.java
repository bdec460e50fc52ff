// Stand-in for the RSNP client library's IResultResponseTool: sends the reply to a pushed operation back to the service.
package org.robotservices.v02.profile.acceptor;

import org.robotservices.v02.exception.RSiException;
import org.robotservices.v02.profile.common.Ret_value;

public interface IResultResponseTool {
	void returnValue(Ret_value ret) throws RSiException;
}
