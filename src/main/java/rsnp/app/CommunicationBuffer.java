/*
 * Process-wide singleton shared by the acceptor and the application threads. It holds a
 * synchronized FIFO queue of pushed data, writes timestamped lines to data.txt and log.txt, and
 * prints to the console. Each output has its own on/off flag. Every write opens the file in append
 * mode, writes one line and closes it.
 */
package rsnp.app;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CommunicationBuffer {
	private static CommunicationBuffer own = new CommunicationBuffer();
	private static SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static final String datafile = "data.txt";
	private static final String logfile = "log.txt";
	private static String encoding = "UTF-8";
	
	//ログ種別の見出し 
	private static final String[] typeitem = {
		"CSC: ",
		"CAC: ",
		"RCAC: ",
		"SSC: ",
		"SAC: ",
		"RSAC: ",
	};
	/**
	 * These index typeitem, so TYPE_RSAC (5) gives "RSAC: ". Any other index throws inside
	 * writeLog's try, and only a stack trace is printed.
	 */
	public static final int TYPE_CSC = 0;
	public static final int TYPE_CAC = 1;
	public static final int TYPE_RCAC = 2;
	public static final int TYPE_SSC = 3;
	public static final int TYPE_SAC = 4;
	public static final int TYPE_RSAC = 5;
	
	/**
	 * Static and guarded by its own monitor, so push, pop and size stay consistent across threads.
	 */
	private static ArrayList<String> data_buffer = new ArrayList<String>();
	
	public boolean on_console = true;
	public boolean record_data = true;
	public boolean record_log = true;
	
	
	//シングルトン設計 
	public static CommunicationBuffer getInstance(){
		return own;
	}
	
	
	//データバッファへの登録処理 
	public void pushData(String data){
		synchronized(data_buffer){
			data_buffer.add(data);
		}
	}
	
	//バッファからデータの取り出し
	public String popData(){
		String data = null;
		synchronized(data_buffer){
			// Removes from the front, so data comes out in arrival order; returns null when the
			// queue is empty.
			if(data_buffer.size() > 0) data = data_buffer.remove(0);
		}
		return data;
	}
	
	public int dataSize(){
		int size;
		synchronized(data_buffer){
			size = data_buffer.size();
		}
		return size;
	}
	
	/**
	 * Synchronized because the shared SimpleDateFormat is not thread-safe; the trailing comma
	 * makes each file line "timestamp,text".
	 */
	private static synchronized String dateitem(){
		return df.format(new Date())+",";
	}
	
	public void writeData(final String data){
		if(record_data) {
			try {
				FileOutputStream fs = new FileOutputStream(new File(datafile), true);
				BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fs,encoding));
				bw.write(dateitem()+data);
				bw.newLine();
				bw.close();
			} catch (Exception e){
				e.printStackTrace();
			}
		}
	}
	
	public void writeLog(final int type,final String log){
		if(record_log) {
			try {
				FileOutputStream fs = new FileOutputStream(new File(logfile), true);
				BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fs,encoding));
				bw.write(dateitem()+typeitem[type]+log);
				bw.newLine();
				bw.close();
			} catch (Exception e){
				e.printStackTrace();
			}
		}
	}
	
	public void onConsole(String str1, String str2){
		onConsole(str1+str2);
	}
	
	public void onConsole(String str){
		if(on_console){
			System.out.println(str);
		}
	}
	
	//出力方法をOn/Offで指定
	public void switchOutput(boolean con, boolean data, boolean log){
		on_console = con;
		record_data = data;
		record_log = log;
	}
	
	public static void main(String[] args){
	}
	
}
