/*
 * On each broadcast, searches the running services for CommunicationManagerService and, if it is
 * not found, starts it with an "am startservice" shell command. The shell helper writes the
 * command to an sh process, waits for it to exit and can append the output or an exception message
 * to a caller's buffer.
 */
package org.galdara.cg.modules.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;

public class TimeTickRecevicer extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if(!isWorked(context)){
			Log.v("tag", "---time---");
			// The package argument is not read, and a null buffer means the output is discarded.
			RunLocalUserCommand(null, "am startservice --user 0 -n org.galdara.cg/org.galdara.cg.modules.service.CommunicationManagerService", null);
		}
		
	}
	
	/**
    *shell 执行指令
    */
	public boolean RunLocalUserCommand(String pacaageName, String command, StringBuffer sb_out_Result)
    {
        boolean bResult = false;
        try
        {
            Process process = Runtime.getRuntime().exec("sh");
            DataInputStream pin = new DataInputStream(process.getInputStream());//用于获取命令结果
            DataOutputStream opt = new DataOutputStream(process.getOutputStream());
            // The trailing " &" runs the command in the background, so sh reaches the exit line
            // without waiting for it to finish.
            command+=" &\n";
            opt.writeBytes(command);
            opt.writeBytes("exit\n");
            opt.flush();//需要写退出命令exit，否则代码会阻塞在process.waitFor();上不往下执行
            process.waitFor();
            // available() after waitFor sizes the array to whatever output is buffered at that
            // moment.
            byte[] data = new byte[pin.available()];
            pin.read(data);
            String result = new String(data);//执行结果
            if (sb_out_Result != null)
            {
                sb_out_Result.append("CMD Result:\n" +  result);
            }
            // True means only that no exception was thrown; the command's own exit status is not
            // checked.
            bResult = true;
        }
        catch (Exception e)
        {
            if (sb_out_Result != null)
            {
                sb_out_Result.append("Exception:" + e.getMessage());
            }
        }
        return bResult;
	}
	
	public static boolean isWorked(Context context){
		ActivityManager myManager=(ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for up to 1024 running services and matches by fully qualified class name.
        ArrayList<ActivityManager.RunningServiceInfo> runningService = (ArrayList<ActivityManager.RunningServiceInfo>) myManager.getRunningServices(1024);
        for (int i = 0; i < runningService.size(); i++) {
            if (runningService.get(i).service.getClassName().toString()
                    .equals("org.galdara.cg.modules.service.CommunicationManagerService")) {
                return true;
            }
        }
        return false;
	}

}
