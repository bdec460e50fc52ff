/*
 * Polls standard input once a second and echoes each available line, repeating until terminate
 * clears the continuous flag.
 */
package rsnp.app;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.logging.Logger;

public class ApplicationThreadBase extends Thread {
	private static CommunicationBuffer commbuff = CommunicationBuffer.getInstance();
	private static Logger log = Logger.getLogger(WISclientMain.class.getName());
	
	private ConnectAssistant con = null;
	private long conv_id = -1;
	private boolean continuous = true;
	
	
	public ApplicationThreadBase(){
		
	}
	
	public ApplicationThreadBase(ConnectAssistant con){
		init(con);
	}
	
	/**
	 * Passing false makes run do a single pass, because the loop is do-while.
	 */
	public ApplicationThreadBase(boolean continuous){
		this.continuous = continuous;
	}
	
	public ApplicationThreadBase(ConnectAssistant con, boolean continuous){
		init(con);
		this.continuous = continuous;
	}
	
	public void init(ConnectAssistant con) {
		this.con = con;
		conv_id = con.get_conv_id();
	}
	
	public void run(){
		BufferedReader bf = new BufferedReader(new InputStreamReader(System.in));
		do {
			try {
				// ready keeps the loop from blocking in readLine, so a terminate call takes effect
				// within about a second.
				if(bf.ready()){
					String comd = bf.readLine();
					System.out.println(comd);
				}
				Thread.sleep(1000);				
			} catch (Exception e){
				e.printStackTrace();
			}
		} while(continuous);
	}
	
	public void terminate() {
		continuous = false;
	}
}
