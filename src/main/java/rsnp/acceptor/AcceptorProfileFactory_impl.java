/*
 * Supplies the acceptor side's data push profile by giving the base factory a new
 * Data_push_profile_impl each time one is requested.
 */
package rsnp.acceptor;

import com.fujitsu.rsi.client.acceptor.base.AcceptorProfileFactoryBase;

import org.robotservices.v02.profile.acceptor.IData_push_profile;

public class AcceptorProfileFactory_impl extends AcceptorProfileFactoryBase{


	public AcceptorProfileFactory_impl(){
		super();
	}
	
	public IData_push_profile getData_push_profile() {
		return new Data_push_profile_impl();
	}

}
