/*
 * Uploads stored GPS records to the server in one batch over the TCP message client, running as a
 * sticky foreground service. onCreate opens the GpsInfoDBHelper and MessageClient and starts a
 * Timer whose task calls sendGpsMessage every 5 seconds. sendGpsMessage reads the rows returned by
 * queryGpsInfo and joins them into one body with createMessage. It then hands that body to the
 * client as a ByteMessage and connects. The isRun flag and the timer fields are shared between
 * onDestroy on the main thread and the timer thread, and onDestroy clears the flag before
 * cancelling the task and the Timer.
 */
package cn.obribex.jsdljyrrs.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;

import cn.obribex.jsdljyrrs.R;
import cn.obribex.jsdljyrrs.beans.GpsInfo;
import cn.obribex.jsdljyrrs.db.GpsInfoDBHelper;
import cn.obribex.jsdljyrrs.netty.message.MessageClient;
import cn.obribex.jsdljyrrs.netty.util.ByteMessage;
import cn.obribex.jsdljyrrs.utils.Gps;
import cn.obribex.jsdljyrrs.utils.PositionUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 功能描述 : gps批量上报服务
 */

public class GpsTcpReportService extends Service {

    /**
     * Source of each batch; LocationService adds a point to it through addGpsInfo when its own
     * live send fails.
     */
    private GpsInfoDBHelper gpsInfoDBHelper = null;

    private MessageClient client = null;

    private Timer sendGpsTimer = null;

    /**
     * Checked at the start of each timer run, so a run already dispatched when onDestroy clears it
     * skips the upload.
     */
    private boolean isRun = false;

    private Notification.Builder builder = null;

    Notification notification = null;

    private SendGpsTimerTask sendGpsTimerTask = null;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command rebuilds the notification and calls startForeground again.
        // START_STICKY asks the system to recreate the service if it is killed.
        super.onStartCommand(intent, flags, startId);
        buildNotification();
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        gpsInfoDBHelper = new GpsInfoDBHelper(this);

        client = new MessageClient(this);

        isRun = true;

        sendGpsTimer = new Timer();

        sendGpsTimerTask = new SendGpsTimerTask();

        // The first run happens at once (delay 0), then every 5000 ms, on the Timer's own
        // background thread rather than the main thread.
        sendGpsTimer.schedule(sendGpsTimerTask,0,5000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isRun = false;
        if(sendGpsTimerTask != null){
            // Cancelling the task alone would leave the Timer thread alive, so the Timer is
            // cancelled as well; neither call interrupts a send that is already running.
            sendGpsTimerTask.cancel();
            sendGpsTimerTask = null;
        }
        if(sendGpsTimer != null){
            sendGpsTimer.cancel();
            sendGpsTimer = null;
        }
    }

    /**
     * Each GpsInfo becomes one record whose fields are joined by "||||", and records are joined by
     * "@@@@". The list must be non-empty: for an empty list the trim below would call substring
     * with an end of -4 and throw, which is why sendGpsMessage checks the size first.
     */
    private String createMessage(List<GpsInfo> list) {
        StringBuffer stringBuffer = new StringBuffer();
        for(GpsInfo info : list){
            // The plate wins over the car number. A number "N7" with an empty plate gives "N7",
            // but any non-empty plate replaces it. If both are null or empty, the field is an
            // empty string.
            String carPlate = "";
            if(info.getCarNumber() != null && !"".equals(info.getCarNumber()) ){
                carPlate = info.getCarNumber();
            }
            if(info.getCarPlate() != null && !"".equals(info.getCarPlate()) ){
                carPlate = info.getCarPlate();
            }

            double lat = info.getLatitude();
            double lon = info.getLongitude();

            // The stored coordinates pass through PositionUtil.gcj_To_Gps84, and the raw values
            // are kept when it returns null. Longitude is written before latitude.
            Gps g = PositionUtil.gcj_To_Gps84(info.getLatitude(), info.getLongitude());
            if(g != null){
                lat = g.getWgLat();
                lon = g.getWgLon();
            }

            stringBuffer.append(carPlate);
            stringBuffer.append("||||");
            stringBuffer.append("0");
            stringBuffer.append("||||");
            stringBuffer.append(info.getTime());
            stringBuffer.append("||||");
            stringBuffer.append(lon);//处理过的纠偏
            stringBuffer.append("||||");
            stringBuffer.append(lat);//处理过的纠偏
            stringBuffer.append("||||");
            stringBuffer.append(info.getSpeed());
            stringBuffer.append("||||");
            stringBuffer.append(info.getOrientation());
            stringBuffer.append("||||");
            stringBuffer.append(info.getRecordSpeed());
            stringBuffer.append("||||");
            stringBuffer.append(info.getHeight());
            stringBuffer.append("||||");
            stringBuffer.append("1");

            String imei = info.getImei();

            // With a blank imei the record has ten fields; with one it has eleven.
            if(imei != null && !"".equals(imei)){//为空不拼接
                // 1.终端号
                stringBuffer.append("||||");
                stringBuffer.append(imei);
            }

            stringBuffer.append("@@@@");
        }
        String messageContent = stringBuffer.toString();
        // Removes the "@@@@" left after the last record, e.g. "r1@@@@r2@@@@" becomes "r1@@@@r2".
        messageContent = messageContent.substring(0,messageContent.length()-4);

        return messageContent;
    }

    /**
     * 功能描述 : 执行上传命令
     */
    public void sendGpsMessage() {

        // Exceptions are caught here because one escaping a TimerTask would end the Timer thread
        // and stop every later upload.
        try {
            List<GpsInfo> list = gpsInfoDBHelper.queryGpsInfo();
            if(list != null && list.size() > 0){
                String messageC = createMessage(list);

                ByteMessage message = new ByteMessage();

                // Batches are tagged with flag 1 and business type 'C'; the single live point sent
                // by LocationService uses flag 0 and 'D'.
                message.setMsgFlag(1);
                message.setBisType('C');
                message.setSendType('0');
                message.setMsgBody(messageC);

                client.setMessage(message);

                client.connect();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 功能描述 : 计时器任务类
     */
    class SendGpsTimerTask extends TimerTask{
        @Override
        public void run() {
            if(isRun){
                sendGpsMessage();
            }
        }
    }

    //生成前台服务通知
    private void buildNotification() {
        // On Android O and later a notification needs a channel, so the "GpsTcpReport" channel is
        // created and the builder is bound to it. Older versions use the constructor without a
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel(
                    "GpsTcpReport", "GpsTcpReport", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(getApplicationContext(), "GpsTcpReport");
        } else {
            builder = new Notification.Builder(getApplicationContext());
        }

        builder.setSmallIcon(R.mipmap.logo)
                .setContentTitle("道路救援")
                .setContentText("上报服务正在运行")
                .setWhen(System.currentTimeMillis());

        // Notification.Builder.build() exists from JELLY_BEAN; older versions use
        // getNotification().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification = builder.build();
        } else {
            notification = builder.getNotification();
        }

        // Uses notification id 1, while LocationService passes 2001 for its background-location
        // notification, so the two ids stay distinct.
        this.startForeground(1, notification);
    }
}
