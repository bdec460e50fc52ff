/*
 * Handles data pushed to this client over the data push profile. The plain form prints the data,
 * appends it to the data file, queues it in the shared CommunicationBuffer for the application
 * thread to pop, and logs the receipt. The form with a response tool replies through the tool with
 * the operation text itself, or with an empty detail when the operation contains <terminate>. Both
 * forms return a success result.
 */
package rsnp.acceptor;

import com.fujitsu.rsi.client.acceptor.base.DataPushProfileBase;
import com.fujitsu.rsi.helper.DataPushProfileHelper;
import com.fujitsu.rsi.util.RESULT;

import org.robotservices.v02.exception.RSiException;
import org.robotservices.v02.profile.acceptor.IResultResponseTool;
import org.robotservices.v02.profile.common.AttachedFiles;
import org.robotservices.v02.profile.common.Ret_value;

import rsnp.app.CommunicationBuffer;

public class Data_push_profile_impl extends DataPushProfileBase {

	/**
	 * Shared singleton, so data queued here is what ApplicationThread.exec_monitor later pops.
	 */
	private static CommunicationBuffer combuff = CommunicationBuffer.getInstance();

	public Data_push_profile_impl(){
	}

	/* (非 Javadoc)
	 * @see com.fujitsu.rsi.client.acceptor.base.DataPushProfileBase#push_data(long, java.lang.String, org.robotservices.v02.profile.common.AttachedFiles)
	 */
	@Override
	public Ret_value push_data(final long conv_id, final String data, final AttachedFiles attached_files){
		Ret_value ret = new Ret_value();
		DataPushProfileHelper helper = new DataPushProfileHelper(ret);
		
		// データの表示 
		combuff.onConsole("Data Received: ",data);
		// データの格納 
		combuff.writeData(data);
		// データ列の登録 
		combuff.pushData(data);
		// ログの保存 
		combuff.writeLog(CommunicationBuffer.TYPE_SSC, "");

		// Success is reported whatever the buffer calls did, since the file writers catch their
		// own exceptions.
		helper.setResult(RESULT.SUCCESS.getResult());
		helper.setDetailCode(0);
		helper.setDetail("依頼結果=正常終了");
		return ret;
	}

	/* (非 Javadoc)
	 * @see com.fujitsu.rsi.client.acceptor.base.DataPushProfileBase#push_data(long, java.lang.String, org.robotservices.v02.profile.common.AttachedFiles, org.robotservices.v02.profile.acceptor.IResultResponseTool)
	 */
	@Override
	public Ret_value push_data(final long conv_id, final String operation, final AttachedFiles attached_files,
			final IResultResponseTool tools){
		Ret_value ret = new Ret_value();
		DataPushProfileHelper helper = new DataPushProfileHelper(ret);
		helper.setResult(RESULT.SUCCESS.getResult());
		helper.setDetailCode(0);
		helper.setDetail("依頼結果=正常終了");
		//実行する前に必ずレスポンス
		combuff.onConsole("Operation Arrived: ",operation);
		combuff.writeLog(CommunicationBuffer.TYPE_SAC, operation);

		//<terminate>を含む場合は空の応答を返す
		boolean resubmit = true;
		// Any occurrence counts, not only an exact match, so "<terminate>now" also gets an empty
		// reply.
		if(operation.indexOf("<terminate>") != -1) resubmit = false;
		try{
			String respons = "";
			if(resubmit) respons = operation;
			
			combuff.writeLog(CommunicationBuffer.TYPE_RSAC, operation);
			helper.setDetail(respons);
			// The reply carries the echoed text as its detail, and the same ret is also returned
			// to the caller.
			tools.returnValue(ret);
		} catch(RSiException e) {
			e.printStackTrace();
		}
		return ret;
	}
}
