// Stand-in for the RSNP client library's AcceptorProfileFactoryBase: the robot's factory of handlers for pushes,
// found by InvokerProfileFactory through java.util.ServiceLoader.
package com.fujitsu.rsi.client.acceptor.base;

import org.robotservices.v02.profile.acceptor.IData_push_profile;

public abstract class AcceptorProfileFactoryBase {
	public abstract IData_push_profile getData_push_profile();
}
