/*
 * Entry point that runs session rounds. Each round connects with fixed credentials, runs an
 * ApplicationThread, joins it, closes the session and decides whether to go again. The argument
 * "monitor" runs one continuous monitor session until something connects to localhost port 9001.
 * "once" runs one retrieve and exits. Any other argument, or none, runs a retrieve every INTERVAL
 * seconds until a port connection arrives. A failed connect leaves execution true, so the loop
 * retries at once.
 */
package rsnp.app;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.logging.Logger;

public class WISclientMain {
	private static CommunicationBuffer commbuff = CommunicationBuffer.getInstance();
	private static Logger log = Logger.getLogger(WISclientMain.class.getName());
	//定数 
	private static String server = "http://rsnp.example:/RSNPservice/WIS/services";
	
	private static boolean REQUIRE_BASIC = true;
	private static String basic_user = "BASIC_USER";
	private static String basic_passwd = "BASIC_PASSWORD";
	
	private static String user = "ACCOUNT_ID";
	private static String password = "ACCOUNT_PASSWORD";
	
	private static ConnectAssistant con = null;
	private static long conv_id = -1;
	
	//プロセス終了用ポート 
	private static int port = 9001;
	
	private static boolean execution = true;
	
	//アプリ実行時間の設定 
	private static final int EXEC_CONT = 0;
	private static final int EXEC_ONCE = 1;
	private static final int EXEC_INVL = 2;
	private static int exec_type = EXEC_INVL;
	
	//インターバルの秒数
	private static final int INTERVAL = 150;
	private static final long INVL_SEC = 1000;
	
	
	public static void main(String[] args){
		// Console echo off, data and log files on.
		commbuff.switchOutput(false,true,true);
		
		do{
			if(REQUIRE_BASIC)
				con = new ConnectAssistant(server, basic_user, basic_passwd);
			else
				con = new ConnectAssistant(server);
			
			
			conv_id = con.connect(user, password);
			if(conv_id != -1) {
				
				//実行
				log.info("Start with conv_id "+conv_id);
				exec_type = EXEC_INVL;
				if(args.length > 0 && args[0].equals("monitor")) exec_type = EXEC_CONT;
				if(args.length > 0 && args[0].equals("once")) exec_type = EXEC_ONCE;
				// Monitor mode only for "monitor"; once and interval runs both use retrieve.
				ApplicationThread client = new ApplicationThread(exec_type == EXEC_CONT ? ApplicationThread.APP_MONITOR : ApplicationThread.APP_RETRIEVE);
				client.init(con);
				
				client.start();
				
				//次回実行の判断、クライアントクラスでは継続か終了を決められない

				if(exec_type == EXEC_CONT)
					execution = check_exec();

				//終了処理
				client.terminate();
				
				
				try{
					// Waits for run to finish before the session it uses is closed.
					client.join();
				}catch (Exception e){
					e.printStackTrace();
				}
				con.close();
				log.info("End of conv_id "+conv_id);
				if(exec_type != EXEC_CONT)
					execution = check_exec(exec_type);

			}
		} while(execution);
	}
	
	//終了チェック処理
	private static boolean check_exec(){
		// Calls run directly instead of start, so the main thread blocks until the exit port is
		// hit; the result ends the loop.
		PortWatcherThread watcher = new PortWatcherThread(port, log);
		//ポートに接続されるまでこのスレッドで待機
		watcher.run();
		return false;
		
	}
	/**
	 * Interval mode polls once per second for up to INTERVAL passes, about 150 seconds, and leaves
	 * early once the watcher has seen a connection.
	 */
	private static boolean check_exec(int exec_type){
		boolean continuous = true;
		if(exec_type == EXEC_ONCE){
			//単純に終了
			continuous = false;
		} else {
			PortWatcherThread watcher = new PortWatcherThread(port, log);
			
			//時間設定
			int time = 0;
			//watcher処理
			watcher.start();
			
			
			
			//スレッド起動・経過
			//ポートへの接続か経過時間が一定以上の時、適切に処理
			//INTERVALを基準としてwatcherの終了速度によってループ終了
			
			for(; watcher.is_watching() && time < INTERVAL; time++){
				try {
					Thread.sleep(INVL_SEC);
				} catch (Exception e){
					e.printStackTrace();
				}
			}
			// Still watching means the interval ran out, so kill_watcher connects to the port
			// itself; this makes accept return and frees the port before the next round.
			if(watcher.is_watching()){
				//間隔経過、watcherを終了させて継続
				kill_watcher();
				continuous = true;
			} else {
				//ポート接続による終了
				continuous = false;
			}
		}
		return continuous;
	}
	
	//watcherに接続して終了させる 
	public static void kill_watcher(){
		try{
			Socket soc = new Socket("localhost",port);
			soc.close();
		} catch (IOException e){
			e.printStackTrace();
		}
	}
	
	//アプリ終了ポートチェックのためのクラス
	private static class PortWatcherThread extends Thread {
		private int port;
		private Logger log;
		private volatile boolean watching = true;
		
		public PortWatcherThread(int port, Logger log){
			this.port = port;
			this.log = log;
		}

		public void run(){
			
			log.info("localhost の"+port+"番ポートに接続すると終了します。");
			try{
				// Bound to loopback with backlog 50, and accept blocks for one connection. If
				// binding fails, watching still drops to false, and the caller reads that as an
				// exit request.
				ServerSocket serversock = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
				serversock.accept().close();
				serversock.close();
			}catch (IOException e){
				e.printStackTrace();
			}
			log.info(port+"番ポート接続");
			watching = false;
		}
		
		public boolean is_watching(){
			return watching;
		}
	}
}
