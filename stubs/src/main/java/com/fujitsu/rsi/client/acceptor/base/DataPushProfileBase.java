// Stand-in for the RSNP client library's DataPushProfileBase: the base of the robot's handler for pushes.
package com.fujitsu.rsi.client.acceptor.base;

import org.robotservices.v02.profile.acceptor.IData_push_profile;

public abstract class DataPushProfileBase implements IData_push_profile {
}
