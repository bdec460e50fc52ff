/*
 * Wraps one RSNP session as invoker. connect builds the ConnectionInfo, connects the profile
 * factory and opens the basic profile with the account. On success it keeps the conversation id
 * and fetches the data push profile into dpp. close ends each non-null profile, then closes the
 * basic profile and disconnects. get_conv_id returns -1 until a connect succeeds, and callers test
 * that value for failure.
 */
package rsnp.app;

import com.fujitsu.rsi.helper.BasicProfileHelper;
import com.fujitsu.rsi.util.RESULT;

import java.util.logging.Logger;

import org.robotservices.v02.exception.RSiException;
import org.robotservices.v02.profile.common.Ret_value;
import org.robotservices.v02.profile.invoker.IBasic_profile;
import org.robotservices.v02.profile.invoker.ICommand_profile;
import org.robotservices.v02.profile.invoker.IContents_profile;
import org.robotservices.v02.profile.invoker.IData_push_profile;
import org.robotservices.v02.profile.invoker.IInformation_profile;
import org.robotservices.v02.profile.invoker.IMotionPattern_profile;
import org.robotservices.v02.profile.invoker.IMotion_profile;
import org.robotservices.v02.profile.invoker.IMultimedia_profile;
import org.robotservices.v02.profile.invoker.ITask_profile;
import org.robotservices.v02.profile.invoker.InvokerProfileFactory;
import org.robotservices.v02.util.ConnectionInfo;

public class ConnectAssistant {
	private static Logger log = Logger.getLogger(ConnectAssistant.class.getName());
	
	private String server = null;
	private String basic_user = null;
	private String basic_passwd = null;
	
	private String proxy = null;

	private long conv_id = -1;
	private InvokerProfileFactory factory = null;
	private IBasic_profile bp = null;
	
	/**
	 * Public handles for other classes; set_invokers fills only dpp, so the others stay null and
	 * close skips them.
	 */
	public ConnectionInfo ci = null;
	public ICommand_profile cmp = null;
	public IContents_profile cp = null;
	public IData_push_profile dpp = null;
	public IInformation_profile ifp = null;
	public IMultimedia_profile mmp = null;
	public IMotion_profile mop = null;
	public IMotionPattern_profile mpp = null;
	public ITask_profile tkp = null;
	
	/**
	 * epn is the service endpoint; the constructors differ only in which of basic-auth user,
	 * password and proxy they set, and unset ones are left off the ConnectionInfo.
	 */
	public ConnectAssistant(String epn) {
		server = epn;
	}
	
	public ConnectAssistant(String epn, String proxy){
		server = epn;
		this.proxy = proxy;
	}
	
	public ConnectAssistant(String epn, String user, String passwd){
		server = epn;
		basic_user = user;
		basic_passwd = passwd;
	}
	
	public ConnectAssistant(String epn, String proxy, String user, String passwd){
		server = epn;
		basic_user = user;
		basic_passwd = passwd;
		this.proxy = proxy;
	}
	
	public long get_conv_id(){
		return conv_id;
	}
	
	//接続を確立させる 
	public long connect(String accountID, String password) {
		ci = new ConnectionInfo();
		ci.set_endpointname(server);
		if(basic_user != null) ci.set_username(basic_user);
		if(basic_passwd != null) ci.set_password(basic_passwd);
		if(proxy != null) ci.set_proxy(proxy);
		
		try {
			factory = InvokerProfileFactory.newInstance(ci);
			factory.connect();
			bp = factory.getBasic_profile();
			Ret_value ret = bp.open(accountID, password);
			BasicProfileHelper bphlp = new BasicProfileHelper(ret);
			// On failure the factory is disconnected and dropped, and conv_id keeps its previous
			// value, which is -1 on a fresh instance.
			if(bphlp.getResult() == RESULT.SUCCESS.getResult()){
				conv_id = bphlp.getConv_id();
				log.info("Connected with conv_id "+conv_id);
				set_invokers();
			} else {
				log.severe("Basic_profile#open() error["+bphlp.getDetailCode()+"]:"+bphlp.getDetail());
				if(factory != null) {
					try{
						factory.disconnect();
					} catch(RSiException e){
						log.severe(e.toString());
					}
					factory = null;
					bp = null;
				}
			}
		} catch (Exception e){
			// Exceptions from connecting or opening are only logged, so the caller learns the
			// outcome solely from the returned id.
			log.severe("Exception while connectiong "+e.toString());
			e.printStackTrace();
		}
		return conv_id;
	}
	/**
	 * Needs a connected factory, so it is called only after a successful open.
	 */
	private void set_invokers() {
		dpp = factory.getData_push_profile();
	}
	
	/**
	 * Profiles end before the basic profile closes and the factory disconnects; the first
	 * RSiException skips the remaining steps and is only logged.
	 */
	public void close(){
		try {
			if(cmp != null) cmp.end_profile(conv_id);
			if(cp != null) cp.end_profile(conv_id);
			if(dpp != null) dpp.end_profile(conv_id);
			if(ifp != null) ifp.end_profile(conv_id);
			if(mop != null) mop.end_profile(conv_id);
			if(mpp != null) mpp.end_profile(conv_id);
			if(mmp != null) mmp.end_profile(conv_id);
			if(tkp != null) tkp.end_profile(conv_id);
			if(bp != null) bp.close(conv_id);
			if(factory != null) factory.disconnect();		
		} catch (RSiException e){
			log.warning("Exception at closing "+e.toString());
		}
	}

}
