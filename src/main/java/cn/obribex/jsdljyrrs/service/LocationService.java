/*
 * Tracks the device through the AMap location client and sends the newest point to the server over
 * the TCP message client. The listener builds a new GpsInfo for each successful fix when the user
 * has a plate or car number, and keeps it in the gpsInfo field. A Timer thread calls
 * sendGpsMessage every 400 ms, which sends that point only when its time string differs from the
 * last one sent. If connect reports failure, the point is stored with addGpsInfo for
 * GpsTcpReportService to batch. The first callback takes a partial wake lock that onDestroy
 * releases.
 */
package cn.obribex.jsdljyrrs.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.util.Log;

import cn.obribex.jsdljyrrs.R;
import cn.obribex.jsdljyrrs.beans.EventRescueUser;
import cn.obribex.jsdljyrrs.beans.GpsInfo;
import cn.obribex.jsdljyrrs.db.GpsInfoDBHelper;
import cn.obribex.jsdljyrrs.netty.message.MessageClient;
import cn.obribex.jsdljyrrs.netty.util.ByteMessage;
import cn.obribex.jsdljyrrs.utils.Gps;
import cn.obribex.jsdljyrrs.utils.MyApplication;
import cn.obribex.jsdljyrrs.utils.PositionUtil;
import cn.obribex.jsdljyrrs.utils.TimeUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.AMapLocationQualityReport;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 功能描述 : 定位服务
 */

public class LocationService extends Service {

    //定位
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;

    //数据库
    private GpsInfoDBHelper gpsInfoDBHelper = null;
    //gps对象
    private GpsInfo gpsInfo = null;

    //活动内容
    private static final String NOTIFICATION_CHANNEL_NAME = "BackgroundLocation";
    /**
     * Makes buildNotification create the channel only on its first call in this service instance.
     */
    boolean isCreateChannel = false;
    Notification notification = null;

    //车牌号
    private String carPlate = "";
    //车辆编号
    private String carNum = "";
    //imei
    private String imei = "";

    //通知
    private Notification.Builder builder = null;

    //当前用户
    private EventRescueUser eventRescueUser = null;

    //电源管理器
    private PowerManager pm = null;
    //唤醒锁
    private PowerManager.WakeLock wakeLock = null;

    //是否需要获取唤醒锁
    private boolean lockFlag = true;

    //保留两位小数格式
    private DecimalFormat fnum = null;

    //上报车辆位置信息消息对象
    private MessageClient client = null;
    //是否运行
    private boolean isRun = false;
    //上报计时器
    private Timer sendGpsTimer = null;
    //上报任务
    private GpsTimerTask gpsTimerTask = null;

    //临时上报的时间，用以和最新的时间做比较
    private String tempGpsTime = "";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCreate() {
        gpsInfoDBHelper = new GpsInfoDBHelper(this);
        // Read once when the service is created, so every point built afterwards carries this same
        // imei.
        imei = MyApplication.getInstance().getImei();
        initLocation();
        // The pattern gives two decimals, e.g. 36 becomes "36.00" and 3.6 becomes "3.60".
        fnum = new DecimalFormat("##0.00");

        client = new MessageClient(this);

        isRun = true;

        sendGpsTimer = new Timer();

        gpsTimerTask = new GpsTimerTask();

        // The period is much shorter than the 2-second location interval; the time check in
        // sendGpsMessage keeps each fix from being sent more than once.
        sendGpsTimer.schedule(gpsTimerTask,0,400);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // The return value asks the system to recreate the service after it is killed. onCreate
        // then rebuilds the client, the timer and the location setup.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Location updates are stopped first, then the wake lock is released, then sending is
        // disabled. The isRun flag makes a timer run that was already dispatched skip sending.
        destroyLocation();
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
        isRun = false;
        if(gpsTimerTask != null){
            gpsTimerTask.cancel();
            gpsTimerTask = null;
        }
        if(sendGpsTimer != null){
            sendGpsTimer.cancel();
            sendGpsTimer = null;
        }
    }

    /**
     * 功能描述 : 初始化定位
     */
    private void initLocation() {
        locationClient = new AMapLocationClient(getApplicationContext());

        locationOption = getDefaultOption();

        locationClient.setLocationOption(locationOption);

        locationClient.setLocationListener(locationListener);

        // The AMap client receives the notification built here together with id 2001 for
        // background location; this service never calls startForeground itself.
        locationClient.enableBackgroundLocation(2001,buildNotification());

        //启动定位
        locationClient.startLocation();
    }

    /**
     * 功能描述 : 设置定位参数
     */
    private AMapLocationClientOption getDefaultOption() {

        // The mode is Device_Sensors, so by the option comments below, the GPS-first flag and the
        // HTTP timeout have no effect. setLocationProtocol is static and applies to the class, not
        // to this option object.
        AMapLocationClientOption mOption = new AMapLocationClientOption();

        //可选，设置定位模式，可选的模式有高精度、仅设备、仅网络。默认为高精度模式
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);

        //可选，设置是否gps优先，只在高精度模式下有效。默认关闭
        mOption.setGpsFirst(true);

        //可选，设置网络请求超时时间。默认为30秒。在仅设备模式下无效
        mOption.setHttpTimeOut(30000);

        //可选，设置定位间隔。默认为2秒
        mOption.setInterval(2000);

        //可选，设置是否返回逆地理地址信息。默认是false
        mOption.setNeedAddress(false);

        //可选，设置是否单次定位。默认是false
        mOption.setOnceLocation(false);

        //可选，设置是否等待wifi刷新，默认为false.如果设置为true,会自动变为单次定位，持续定位时不要使用
        mOption.setOnceLocationLatest(false);

        //可选， 设置网络请求的协议。可选HTTP或者HTTPS。默认为HTTP
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);

        //可选，设置是否使用传感器。默认是false
        mOption.setSensorEnable(false);

        //可选，设置是否开启wifi扫描。默认为true，如果设置为false会同时停止主动刷新，停止以后完全依赖于系统刷新，定位位置可能存在误差
        mOption.setWifiScan(true);

        //可选，设置是否使用缓存定位，默认为true
        mOption.setLocationCacheEnable(false);

        //选，设置逆地理信息的语言，默认值为默认语言（根据所在地区选择语言）
        mOption.setGeoLanguage(AMapLocationClientOption.GeoLanguage.DEFAULT);

        return mOption;
    }

    /**
     * 功能描述 : 监听返回
     */
    AMapLocationListener locationListener = new AMapLocationListener() {
        // Called by the AMap client for each location result, about every 2 seconds given the
        // interval option. Only the gpsInfo field it sets feeds sending.
        @Override
        public void onLocationChanged(AMapLocation location) {
            //首次回调时获取唤醒锁
            if (lockFlag) {
                lightScreen(getApplicationContext());
                lockFlag = false;
            }
            // A null location skips everything, including the log.
            if (null != location) {

                StringBuffer sb = new StringBuffer();
                //errCode等于0代表定位成功，其他的为定位失败，具体的可以参照官网定位错误码说明
                if(location.getErrorCode() == AMapLocation.LOCATION_SUCCESS){
                    //获取当前用户
                    eventRescueUser = MyApplication.getInstance().getCarAndUser();

                    // If getCarAndUser returns null, the plate and number from an earlier callback
                    // stay in the fields and are used again.
                    if(eventRescueUser != null){
                        carPlate = eventRescueUser.getF_rescue_plate();
                        carNum = eventRescueUser.getF_rescue_carnumber();
                    }

                    //如果车牌和车辆编号都为空时，不生成gps对象
                    if(!"".equals(carPlate) || !"".equals(carNum)){
                        // Reached when either value is non-empty; a null plate or number also
                        // counts as non-empty, since "".equals(null) is false. When this is
                        // skipped, the old gpsInfo stays, and because its time is unchanged it is
                        // not sent again.
                        gpsInfo = new GpsInfo();

                        gpsInfo.setCarPlate(carPlate);//车牌

                        gpsInfo.setCarNumber(carNum);//车辆编号

                        gpsInfo.setImei(imei);//imei号

                        gpsInfo.setIsSend("");//是否已发送

                        gpsInfo.setIsWork("0");//是否正在派车执行任务

                        gpsInfo.setLatitude(location.getLatitude());//纬度

                        gpsInfo.setLongitude(location.getLongitude());//经度

                        gpsInfo.setOrientation(String.valueOf(location.getBearing()));//方向角

                        gpsInfo.setRecordSpeed("0");//行车记录仪速度

                        gpsInfo.setHeight("0");//高程

                        gpsInfo.setStatus(0);//上报是否是首次：1 首次、0非首次

                        // The time is the device clock at callback time shifted back 28,800,000 ms
                        // (eight hours) and formatted with TimeUtils.DEFAULT_SDF. This string, not
                        // location.getTime(), drives both the duplicate check and the message.
                        gpsInfo.setTime(TimeUtils.milliseconds2String(new Date().getTime() - 28800000, TimeUtils.DEFAULT_SDF));//时间

                        gpsInfo.setTimeMillisecond(location.getTime());//时间

                        // getSpeed is in metres per second, and multiplying by 3.6 gives km/h,
                        // e.g. 12.5 m/s gives 45.0, formatted as "45.00".
                        gpsInfo.setSpeed(fnum.format(location.getSpeed() * 3.6));//速度/km.h

                    }


                    // This may still be a point from an earlier fix if this callback built none.
                    if (gpsInfo != null) {
                        sb.append(gpsInfo.getTime()+"\n");
                        sb.append("车辆编号" + gpsInfo.getCarNumber() + "\n");
                        sb.append("车牌" + gpsInfo.getCarPlate() + "\n");
                    }
                    sb.append("定位成功" + "\n");
                    sb.append("定位类型: " + location.getLocationType() + "\n");
                    sb.append("经    度    : " + location.getLongitude() + "\n");
                    sb.append("纬    度    : " + location.getLatitude() + "\n");
                    sb.append("精    度    : " + location.getAccuracy() + "米" + "\n");
                    sb.append("提供者    : " + location.getProvider() + "\n");

                    sb.append("location.getTime    : " + location.getTime() + "\n");

                    sb.append("速    度    : " + location.getSpeed() + "米/秒" + "\n");
                    sb.append("角    度    : " + location.getBearing() + "\n");
                    // 获取当前提供定位服务的卫星个数
                    sb.append("星    数    : " + location.getSatellites() + "\n");
                    sb.append("国    家    : " + location.getCountry() + "\n");
                    sb.append("省            : " + location.getProvince() + "\n");
                    sb.append("市            : " + location.getCity() + "\n");
                    sb.append("城市编码 : " + location.getCityCode() + "\n");
                    sb.append("区            : " + location.getDistrict() + "\n");
                    sb.append("区域 码   : " + location.getAdCode() + "\n");
                    sb.append("地    址    : " + location.getAddress() + "\n");
                    sb.append("兴趣点    : " + location.getPoiName() + "\n");
                } else {
                    //定位失败
                    sb.append("定位失败" + "\n");
                    sb.append("错误码:" + location.getErrorCode() + "\n");
                    sb.append("错误信息:" + location.getErrorInfo() + "\n");
                    sb.append("错误描述:" + location.getLocationDetail() + "\n");
                }

                sb.append("***定位质量报告***").append("\n");
                // The quality report is logged on both the success and failure paths; the GPS
                // status code is turned into text by getGPSStatusString.
                sb.append("* WIFI开关：").append(location.getLocationQualityReport().isWifiAble() ? "开启":"关闭").append("\n");
                sb.append("* GPS状态：").append(getGPSStatusString(location.getLocationQualityReport().getGPSStatus())).append("\n");
                sb.append("* GPS星数：").append(location.getLocationQualityReport().getGPSSatellites()).append("\n");
                sb.append("* 网络类型：" + location.getLocationQualityReport().getNetworkType()).append("\n");
                sb.append("* 网络耗时：" + location.getLocationQualityReport().getNetUseTime()).append("\n");
                sb.append("****************").append("\n");
                //定位完成
                // This text is only logged and is not sent anywhere.
                Log.e("gps",sb.toString());

            }
        }
    };

    /**
     * 功能描述 : 获取GPS状态的字符串
     *
     * @param statusCode GPS状态码
     * @return GPS状态字符串
     */
    private String getGPSStatusString(int statusCode) {
        // Status codes not listed fall to default and return an empty string.
        String str = "";
        switch (statusCode) {
            case AMapLocationQualityReport.GPS_STATUS_OK:
                str = "GPS状态正常";
                break;
            case AMapLocationQualityReport.GPS_STATUS_NOGPSPROVIDER:
                str = "手机中没有GPS Provider，无法进行GPS定位";
                break;
            case AMapLocationQualityReport.GPS_STATUS_OFF:
                str = "GPS关闭，建议开启GPS，提高定位质量";
                break;
            case AMapLocationQualityReport.GPS_STATUS_MODE_SAVING:
                str = "选择的定位模式中不包含GPS定位，建议选择包含GPS定位的模式，提高定位质量";
                break;
            case AMapLocationQualityReport.GPS_STATUS_NOGPSPERMISSION:
                str = "没有GPS定位权限，建议开启gps定位权限";
                break;
            default:
                break;
        }
        return str;
    }

    /**
     * 功能描述 : 销毁定位
     */
    private void destroyLocation() {
        // The null check makes a second call do nothing. Both fields are cleared so the old client
        // is not used again.
        if (null != locationClient) {
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }

    /**
     * 创建通知栏
     */
    @SuppressLint("NewApi")
    private Notification buildNotification() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!isCreateChannel) {
                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel(
                        NOTIFICATION_CHANNEL_NAME, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT));
                isCreateChannel = true;
            }
            builder = new Notification.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_NAME);
        } else {
            builder = new Notification.Builder(getApplicationContext());
        }
        // With no content intent, tapping the notification opens nothing.
        builder.setContentIntent(null);

        builder.setSmallIcon(R.mipmap.logo)
                .setContentTitle("道路救援")
                .setContentText("定位服务正在运行")
                .setWhen(System.currentTimeMillis());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification = builder.build();
        } else {
            // Before JELLY_BEAN the notification is returned directly and not stored in the
            // notification field.
            return builder.getNotification();
        }

        return notification;
    }

    /**
     * 功能描述 : 获取唤醒锁，保持CPU运行
     */
    public void lightScreen(Context context) {

        // The PowerManager is looked up once and cached.
        if (pm == null) {
            pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        }

        // Each call creates a new lock and overwrites wakeLock. lockFlag limits this to the first
        // location callback, so one lock is held and onDestroy releases it.
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "CPUKeepRunning");

        // Acquired with no timeout, so the CPU stays awake until onDestroy releases the lock.
        wakeLock.acquire();
    }

    /**
     * 功能描述 : 执行上传命令
     */
    public void sendGpsMessage() {

        try {

            // tempGpsTime starts as "", so the first point is always sent. It is updated before
            // sending, so a failed point is not retried from here; it goes to the database
            // instead.
            if(gpsInfo != null && !tempGpsTime.equals(gpsInfo.getTime())){

                tempGpsTime = gpsInfo.getTime();

                String messageC = createMessage(gpsInfo);

                ByteMessage message = new ByteMessage();

                // Live points use flag 0 and business type 'D'; batch uploads from
                // GpsTcpReportService use flag 1 and 'C'.
                message.setMsgFlag(0);
                message.setBisType('D');
                message.setSendType('0');
                message.setMsgBody(messageC);

                client.setMessage(message);

                boolean flag = client.connect();
                Log.e("dd",flag+"");
                // A false result from connect means the point is kept through addGpsInfo, which is
                // the same helper GpsTcpReportService queries.
                if(!flag){//连接失败
                    gpsInfoDBHelper.addGpsInfo(gpsInfo);
                }

            }

        }catch (Exception e){
            // Caught so that an exception cannot end the Timer thread and stop later sends.
            e.printStackTrace();
        }
    }

    /**
     * 功能描述 : 创建发送信息
     */
    private String createMessage(GpsInfo gpsInfo) {

        // Same plate-over-number rule as the batch builder: a non-empty plate replaces the car
        // number, and if both are empty the field stays "".
        String carPlate = "";
        if(gpsInfo.getCarNumber() != null && !"".equals(gpsInfo.getCarNumber()) ){
            carPlate = gpsInfo.getCarNumber();
        }
        if(gpsInfo.getCarPlate() != null && !"".equals(gpsInfo.getCarPlate()) ){
            carPlate = gpsInfo.getCarPlate();
        }

        double lat = gpsInfo.getLatitude();
        double lon = gpsInfo.getLongitude();

        // The coordinates are converted with PositionUtil.gcj_To_Gps84, and the raw values are
        // kept if it returns null. Longitude goes first in the message.
        Gps g = PositionUtil.gcj_To_Gps84(gpsInfo.getLatitude(), gpsInfo.getLongitude());
        if(g != null){
            lat = g.getWgLat();
            lon = g.getWgLon();
        }

        // Builds one record in the same layout as GpsTcpReportService records, with no "@@@@"
        // separator, e.g.
        // "P1||||0||||T||||lon||||lat||||45.00||||90.0||||0||||0||||1||||imei||||clbaTopic".
        StringBuffer stringBuffer = new StringBuffer();

        // 1.车牌号码
        stringBuffer.append(carPlate);
        // 2.安全员手机号码
        stringBuffer.append("||||");
        stringBuffer.append("0");
        // 3.上报时间
        stringBuffer.append("||||");
        stringBuffer.append(gpsInfo.getTime());
        // 3.位置信息
        stringBuffer.append("||||");
        stringBuffer.append(lon);
        // 3.位置信息
        stringBuffer.append("||||");
        stringBuffer.append(lat);
        // 4.车辆位置速度
        stringBuffer.append("||||");
        stringBuffer.append(gpsInfo.getSpeed());
        // 5.车辆方向角度
        stringBuffer.append("||||");
        stringBuffer.append(gpsInfo.getOrientation());
        // 6.记录仪速度
        stringBuffer.append("||||");
        stringBuffer.append(gpsInfo.getRecordSpeed());
        // 7.高程
        stringBuffer.append("||||");
        stringBuffer.append(gpsInfo.getHeight());
        // 8.是否正在执行任务：0 否、1是
        stringBuffer.append("||||");
        stringBuffer.append("1");

        String imei = gpsInfo.getImei();

        if(imei != null && !"".equals(imei)){//为空不拼接
            // 1.终端号
            stringBuffer.append("||||");
            stringBuffer.append(imei);
        }

        // 2.topic
        stringBuffer.append("||||");
        // The topic is always the last field, after the optional imei, so a record has 11 fields
        // without an imei and 12 with one.
        stringBuffer.append("clbaTopic");

        return stringBuffer.toString();
    }


    /**
     * Stored on the instance, so gpsTest reuses these fields across calls.
     */
    URL url = null;
    HttpURLConnection connection = null;
    /**
     * 接口测试
     */
    public void gpsTest(String msg){

        // Appends msg to the query string of a fixed test endpoint and connects with 2-second
        // connect and read timeouts; the response body is never read.
        try {
            url = new URL("https://gps-test.example/myspringdemo/logGpsInfo?param=" + msg);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("Accept-Charset", "GBK");//设置字符集
            connection.setRequestProperty("contentType", "GBK");//返回的字符串编码
            connection.setConnectTimeout(2000);
            connection.setReadTimeout(2000);
            connection.connect();

        }catch (IOException e) {

            e.printStackTrace();

        }finally{
            //断开连接
            if(connection != null){
                // getInputStream can itself throw here, which the inner catch absorbs. disconnect
                // runs whenever a connection object exists.
                try {
                    if(connection.getInputStream() != null){
                        connection.getInputStream().close();//关闭输入流
                    }
                }catch(IOException e){
                    e.printStackTrace();
                }
                connection.disconnect();//关闭http连接
            }
        }
    }

    /**
     * 功能描述 : 计时器任务类
     */
    class GpsTimerTask extends TimerTask {
        @Override
        public void run() {
            // Runs every 400 ms on the Timer thread, and stops sending once onDestroy clears
            // isRun.
            if(isRun){
                    sendGpsMessage();
            }
        }
    }

}
