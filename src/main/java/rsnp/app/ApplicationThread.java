/*
 * Drives the client side of a session. It starts the data push profile, sends a fixed setup
 * sequence and a status query, and then runs one of two modes. Monitor mode loops, showing pushed
 * data and forwarding console commands. Retrieve mode sends one retrieve request. Commands that
 * expect a reply go out with the asynchronous callback, whose doEvent prints and logs the reply
 * and keeps it in message_buffer. init must get a connected ConnectAssistant before start, because
 * run uses its dpp and conversation id.
 */
package rsnp.app;

import com.fujitsu.rsi.helper.DataPushProfileHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.logging.Logger;

import org.robotservices.v02.IAsyncCallBack;
import org.robotservices.v02.profile.common.Ret_value;

public class ApplicationThread extends Thread {
	private static CommunicationBuffer commbuff = CommunicationBuffer.getInstance();
	private static Logger log = Logger.getLogger(WISclientMain.class.getName());
	
	private boolean continuous = true;
	private static final long INVL_SEC = 1000;  //転送間隔ミリ秒 
	private ConnectAssistant con = null;
	private long conv_id = -1;
	
	
	public static final int APP_MONITOR = 1;
	/**
	 * Setup commands for monitor mode, sent in this order before the status query.
	 */
	private static String seq1[] = {
		"<format>1</format>",
		"<insert><filter><word>ALL</word></filter></insert>",
		"<forward>1</forward>"
	};
	private static ArrayList<String> buffer = new ArrayList<String>();
	public static final int APP_RETRIEVE = 2;
	private static String seq2[]= {
		"<format>0</format>",
		"<insert><subscribe><keys><key>気象庁</key></keys><values><value>府県天気予報</value></values></subscribe></insert>",
		"<forward>0</forward>"
	};
	String message_buffer = null;
	
	private int app_type = APP_MONITOR;
	/**
	 * Defaults to the monitor sequence; an unknown app_type passed to the constructor keeps it,
	 * and run then takes neither mode branch after setup.
	 */
	private String[] init_sequence = seq1;
	private String CMD_RETRIEVE = "<retrieve></retrieve>";
	
	public ApplicationThread(){
		
	}
	
	public ApplicationThread(int app_type){
		switch(app_type) {
		case APP_MONITOR:
			init_sequence = seq1;
			break;
		case APP_RETRIEVE:
			init_sequence = seq2;
			break;
		default:
		}
		this.app_type = app_type;
	}
	
	public void init(ConnectAssistant con) {
		this.con = con;
		conv_id = con.get_conv_id();
	}
	
	
	
	public void run(){
		IAsyncCallBack callback = new IAsyncCallBack(){

			@Override
			public void doEvent(Ret_value ret, boolean b) {
				DataPushProfileHelper helper = new DataPushProfileHelper(ret);
				String message = helper.getDetail();
				commbuff.onConsole("Res.: ",message);
				commbuff.writeLog(CommunicationBuffer.TYPE_RCAC, message);
				// Keeps the latest reply text for the print that follows each asynchronous send.
				message_buffer = message;
			}

			@Override
			public void doException(Exception e) {
			}
			
		};
		
		String operation = "";
		try{
			// Failures here are caught below, so run still goes on to the mode branch even if the
			// profile did not start.
			con.dpp.start_profile(conv_id);
			System.out.println("◆データプッシュプロファイルによるコマンド送信");
			
			//初期化操作の実行 
			System.out.println("◆初期化コマンドの送信");
			for(String op : init_sequence){
				con.dpp.push_data(conv_id, op, null);
				commbuff.writeLog(CommunicationBuffer.TYPE_CSC, op);
			}
			
			//ステータス問い合わせ 
			System.out.println("◆ステータス問い合わせコマンドの送信");
			operation = "<subscription></subscription>";
			commbuff.writeLog(CommunicationBuffer.TYPE_CAC, operation);
			con.dpp.push_data(conv_id, operation, null, callback);
			System.out.println(message_buffer);
		
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		switch(app_type) {
		case APP_MONITOR:
			exec_monitor(callback);
			break;
		case APP_RETRIEVE:
			exec_retrieve(callback);
			break;
		}


	}
	
	//ユーザ操作中心 
	private void exec_monitor(IAsyncCallBack callback){
		System.out.println("◆データプッシュプロファイルによるデータ受信開始");
		System.out.println("・コマンドを入力して送信できます");
		BufferedReader bf = new BufferedReader(new InputStreamReader(System.in));
		// Queued pushed data is drained first. Stdin is polled, with a one-second pause, only
		// while the queue is empty, and the continuous flag is checked only on that path.
		while(true) {
			//監視データの転送 
			if(commbuff.dataSize() > 0){
				String data = commbuff.popData();
				buffer.add(data);
				System.out.println("Arrived: "+data);
			} else {
				//コマンド入力処理
				String comd = null;
				try {
					if(bf.ready()){
							comd = bf.readLine();
							// For example, "<status></status>" is sent with the callback and
							// logged as CAC, while a line without the reply tags is sent one way
							// and logged as CSC.
							if (has_response(comd)){
								commbuff.writeLog(CommunicationBuffer.TYPE_CAC, comd);
								con.dpp.push_data(conv_id, comd, null, callback);
								System.out.println(message_buffer);
							}
							else {
								con.dpp.push_data(conv_id, comd, null);
								commbuff.writeLog(CommunicationBuffer.TYPE_CSC, comd);								
							}
					}
					Thread.sleep(INVL_SEC);				
				} catch (Exception e){
					e.printStackTrace();
				}
				if(!continuous) break;
			}
		}
	}
	
	//情報の取得要求 
	private void exec_retrieve(IAsyncCallBack callback){
		try {
			commbuff.writeLog(CommunicationBuffer.TYPE_CAC, CMD_RETRIEVE);
			con.dpp.push_data(conv_id, CMD_RETRIEVE, null, callback);
			System.out.println(message_buffer);
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	
	
	public void terminate() {
		continuous = false;
	}
	
	
	/**
	 * True when <status>, <subscription> or <retrieve> appears anywhere in the command.
	 */
	private boolean has_response(String op) {
		if(op.indexOf("<status>") != -1) return true;
		if(op.indexOf("<subscription>") != -1) return true;
		if(op.indexOf("<retrieve>") != -1) return true;
		return false;
	}
}
