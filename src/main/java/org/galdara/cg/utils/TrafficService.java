/*
 * Logs how many bytes this app's UID has received and sent, read from TrafficStats. A lazily
 * created singleton keeps the Context, while static fields keep the first total as a baseline plus
 * the last total, rx and tx. Each writeFlowKb call logs only when the total has changed since the
 * last log, giving rx and tx deltas since then and the growth since the baseline, all in whole
 * kilobytes.
 */
package org.galdara.cg.utils;

import android.content.Context;
import android.net.TrafficStats;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TrafficService{
	private static TrafficService _singleton;
    private Context context;
    private boolean isServiceStop=false;
    private static Long pre_flow=0l;
    private static Long last_flow=0l;
    //最后一次接收字节流量
    private static Long last_rx=0l;
    //最后一次发送字节流量
    private static Long last_tx=0l;
    /**
     * The first call creates the instance and resets the counters; later calls return that
     * instance and ignore their context argument.
     */
    public static TrafficService getInstance(Context context){
        if(_singleton ==null){
            _singleton = new TrafficService(context);
            pre_flow=0l;
            last_flow=0l;
            last_rx=0l;
            last_tx=0l;
        }
        return _singleton;
    }
    private TrafficService(Context context){
        super();
        this.context=context;
    }
    public void startService(){
    }
    public void stopService(){
    }
    public void writeFlowKb()
    {
        try{
            Class<?> tf =Class.forName("android.net.TrafficStats");
            if(null!=tf && !isServiceStop){
                //接收字节数
                long rx=TrafficStats.getUidRxBytes(context.getApplicationInfo().uid);
                //发送字节数
                long tx=TrafficStats.getUidTxBytes(context.getApplicationInfo().uid);
                // The sum is in bytes despite the name; it is divided by 1024 only when logged.
                long flow_kb=( rx+tx);
                // A zero baseline means this is the first reading, so the current counters become
                // the reference point.
                if(pre_flow==0l){
                    pre_flow=flow_kb;
                    last_rx=rx;
                    last_tx=tx;
                    Logger.i("流量记录开始","**********************************************************************");
                }
                if(last_flow!=flow_kb){
                    // E.g. baseline rx 2048000 and tx 1024000, then rx 2150400 and tx 1075200,
                    // logs rx=100kb, tx=50kb and 150kb; integer division drops remainders.
                    Logger.i("**********flowdata************",":runing:" +
                            "：rx="+((rx-last_rx)/(long)1024)+"kb," +
                            "tx="+((tx-last_tx)/(long)1024)+"kb," +
                            ""+((flow_kb-pre_flow)/(long)1024)+"kb");
                    last_flow=flow_kb;
                    last_rx=rx;
                    last_tx=tx;
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void writeFlowKb(Long rx,long tx,Long flow_kb)
    {
    }

    private void startWriteFlowKb(){
        try {
            // Appends the separator in rn, a timestamp and a start marker to the flowdata file,
            // keeping earlier records because the stream opens in append mode.
            String filepath=Contents.SDPATH+"flowdata";
            File file=new File(filepath);
            if(!file.exists())
                file.createNewFile();
            byte[] r=new byte[2];
            r[0]=13;
            r[1]=10;
            String rn=new String(r);
            FileOutputStream out = new FileOutputStream(file, true);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
            Date curDate = new Date(System.currentTimeMillis());//获取当前时间
            String str = formatter.format(curDate);
            Logger.i("流量记录开始","**********************************************************************");
            out.write((""+rn+str+"记录开始==================================").getBytes());
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
