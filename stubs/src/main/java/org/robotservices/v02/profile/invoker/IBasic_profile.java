// Stand-in for the RSNP client library's invoker IBasic_profile: opens and closes a conversation with the service.
package org.robotservices.v02.profile.invoker;

import org.robotservices.v02.exception.RSiException;
import org.robotservices.v02.profile.common.Ret_value;

public interface IBasic_profile {
	Ret_value open(String account, String password) throws RSiException;
	Ret_value close(long conv_id) throws RSiException;
}
