// Stand-in for the RSNP client library's IMotion_profile: nothing fetches it, so it holds only end_profile.
package org.robotservices.v02.profile.invoker;

import org.robotservices.v02.exception.RSiException;
import org.robotservices.v02.profile.common.Ret_value;

public interface IMotion_profile {
	Ret_value end_profile(long conv_id) throws RSiException;
}
