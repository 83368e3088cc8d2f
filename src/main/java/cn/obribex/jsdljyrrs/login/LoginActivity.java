/*
 * Login screen that first requires a stored privacy acceptance, then registers with the enterprise
 * WeChat SDK so a button press can fetch an auth code for login, and runs an app version check.
 * onCreate either shows the privacy dialog, whose doSure stores the flag and continues, or goes
 * straight to initView and registe. initView starts loginModule.versionCheck, and the
 * versionCheck(AppVersionBean) callback decides whether to offer an update after the storage
 * permissions are granted. onConfirm reuses a downloaded APK or starts downloadRunnable on a new
 * thread. That thread reports through downloadHandler on the main thread, which drives the
 * progress dialog and finally calls installApk, and installApk checks package name and signatures
 * before opening the installer.
 */
package cn.obribex.jsdljyrrs.login;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.obribex.jsdljyrrs.BaseActivity;
import cn.obribex.jsdljyrrs.R;
import cn.obribex.jsdljyrrs.beans.AppVersionBean;
import cn.obribex.jsdljyrrs.beans.UserInfoBean;
import cn.obribex.jsdljyrrs.constants.ApiConstant;
import cn.obribex.jsdljyrrs.login.module.ILoginModule;
import cn.obribex.jsdljyrrs.login.module.ILoginView;
import cn.obribex.jsdljyrrs.login.module.impl.LoginModuleImpl;
import cn.obribex.jsdljyrrs.utils.DialogUtils;
import cn.obribex.jsdljyrrs.utils.IOnClickListener;
import cn.obribex.jsdljyrrs.utils.LogUtils;
import cn.obribex.jsdljyrrs.utils.NetworkUtils;
import cn.obribex.jsdljyrrs.utils.PermissionUtils;
import cn.obribex.jsdljyrrs.utils.ToastUtils;

import com.tencent.wework.api.IWWAPI;
import com.tencent.wework.api.IWWAPIEventHandler;
import com.tencent.wework.api.WWAPIFactory;
import com.tencent.wework.api.model.BaseMessage;
import com.tencent.wework.api.model.WWAuthMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.UUID;

public class LoginActivity extends BaseActivity implements
        IOnClickListener, ILoginView,PrivacyServicesListener {
    private PrivacyServicesDialog privacyServicesDialog;
    private IWWAPI iwwapi;
    /**
     * Set from the application's label resource in registe.
     */
    private int stringId;
    private ILoginModule loginModule;
    private TextView versionName;
    private PackageInfo packageInfo = null;
    private ProgressDialog progressDialog = null;
    /**
     * The update URL from the server; the download thread reads it.
     */
    private String apkDownPath = "";
    /**
     * Last path segment of apkDownPath, so a URL ending in /dir/app.apk gives app.apk.
     */
    private String fileName = "";
    /**
     * Written by the download thread with the reported content length and read in the handler's
     * 302 case as the denominator for progress.
     */
    private int apkSize = 0;
    /**
     * Folder under ApiConstant.APK_PATH named after the installed versionName, so each installed
     * version keeps its downloads apart.
     */
    private String downloadPath = "";
    /**
     * Set only once the byte count matches the reported length, just before message 303 asks the
     * handler to install it.
     */
    private String apkPath = "";
    private AppVersionBean appVersionBean = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        // The dialog cannot be dismissed by back or outside touch, so initView and registe wait
        // until doSure runs.
        if(!acceptService()){
        	privacyServicesDialog = new PrivacyServicesDialog();
            privacyServicesDialog.setCancelable(false);
            privacyServicesDialog.show(getSupportFragmentManager(), "privacyServicesDialog");
            privacyServicesDialog.setPrivacyServicesListener(this);
        }else {
        	initView();
            registe();
		}
    }

    @Override
    public void doSure() {
    	// commit writes synchronously, so the flag is saved before setup starts and acceptService
    	// returns true on later launches.
    	SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);  
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("acceptService", true);
        editor.commit();
        privacyServicesDialog.dismiss();
        initView();
        registe();
    }
    
    /**
     * Runs once the privacy terms are accepted; the version label reads, for example, "v1.2.0".
     */
    void initView(){
    	loginModule = new LoginModuleImpl(this);
        LoginWithPasswordActivity.initImageLoader(this);
        packageInfo = getVersion();
        if (packageInfo != null) {
            versionName = findViewById(R.id.versionName);
            versionName.setText("v" + packageInfo.versionName);
        }
        // The version check needs packageInfo, which versionCheck(AppVersionBean) compares against
        // the server's version_code.
        loginModule.versionCheck();
    }

    void checkUpdate() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_btn_layout:
                wxLogin();
                break;
        }
    }

    /**
     * Checking GPS on every start means that coming back from the location settings screen
     * re-shows the prompt if GPS is still off.
     */
    @Override
    protected void onStart() {
        super.onStart();
        initGPS();
        LogUtils.d("LoginActivity:onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.d("LoginActivity:onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.d("LoginActivity:onDestroy");
        // 注销企业微信注册
        if (iwwapi != null) {
            iwwapi.unregisterApp();
        }
    }

    /**
     * Must run before wxLogin or onDestroy use iwwapi, because this is where it is created and
     * registered under the scheme.
     */
    private void registe() {
        stringId = getApplicationInfo().labelRes;
        // 向企业微信注册
        iwwapi = WWAPIFactory.createWWAPI(this);
        iwwapi.registerApp("YOUR_WWAUTH_SCHEME");
    }

    /**
     * 企业微信登陆验证
     */
    private void wxLogin() {
        if (iwwapi.isWWAppInstalled()
                && iwwapi.isWWAppSupportAPI()) {
            final WWAuthMessage.Req req = new WWAuthMessage.Req();
            req.sch = "YOUR_WWAUTH_SCHEME";
            req.appId = "YOUR_CORP_ID";
            req.agentId = "YOUR_AGENT_ID";
            // A random state per request; the handler compares it with rsp.state so that only the
            // answer to this request is accepted.
            req.state = UUID.randomUUID().toString();
            iwwapi.sendMessage(req, new IWWAPIEventHandler() {
                @Override
                public void handleResp(BaseMessage resp) {
                    if (resp instanceof WWAuthMessage.Resp) {
                        WWAuthMessage.Resp rsp = (WWAuthMessage.Resp) resp;
                        // errCode -1 means the user cancelled, 1 means failure, and 0 means
                        // success with an auth code passed on for login. An answer that does not
                        // carry back this request's state is a failure.
                        if (rsp.errCode == -1) {
                            ToastUtils.showLongToast(LoginActivity.this, "登陆取消");
                        } else if (rsp.errCode == 1 || !req.state.equals(rsp.state)) {
                            ToastUtils.showLongToast(LoginActivity.this, "登陆失败");
                        } else if (rsp.errCode == WWAuthMessage.ERR_OK) {
                            // The auth code goes to the login module with the fixed second
                            // argument 32.
                            loginModule.wxlogin(rsp.code, 32);
                        }
                    }
                }
            });
        } else {
            ToastUtils.showLongToast(this, "请先安装企业微信");
        }
    }

    /**
     * Returns null if the package lookup fails, after printing the stack trace.
     */
    private PackageInfo getVersion() {
        PackageInfo packageInfo = null;
        try {
            PackageManager packageManager = getPackageManager();
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

    @Override
    public void savePass(String userId, String passWord) {
    }

    @Override
    public void loginSuccess(UserInfoBean userInfoBean) {
    }

    @Override
    public void versionCheck(AppVersionBean versionBean) {
        appVersionBean = versionBean;
        Log.e("wc","appVersionBean = "+appVersionBean.getVersion_code()+":packageInfo.versionCode = "+packageInfo.versionCode);
        // For example, a server version_code of 12 against an installed versionCode of 11 offers
        // an update; 11 or lower only shows the up-to-date toast.
        if (appVersionBean.getVersion_code()>packageInfo.versionCode){
        	apkDownPath = appVersionBean.getApp_url();
        	fileName = apkDownPath.substring(apkDownPath.lastIndexOf("/") + 1);
        	//外部下载目录
        	downloadPath = ApiConstant.APK_PATH  + "/" + packageInfo.versionName + "/";
        	String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
			// Request code 1 matches the case in onRequestPermissionsResult that shows the same
			// update dialog once permission is granted.
			boolean flag = PermissionUtils.checkAndApplyfPermissionActivity(this, this,permissions, 1);
			if (flag){
                showDialog(appVersionBean,NetworkUtils.getNetworkType(this));
            }
        }else{
            ToastUtils.showLongToast(this, "当前版本已是最新");
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (PermissionUtils.checkPermission(grantResults)){
            switch (requestCode){
                case 1:
                    showDialog(appVersionBean,NetworkUtils.getNetworkType(this));
                    break;
            }
        }else{
            PermissionUtils.showPermissionsToast(this,permissions);
            this.finish();
            System.exit(0);
        }
    }

    //取消更新
    @Override
    public void onCancel() {
        // Leaving the update dialog this way ends the process, so an available update cannot be
        // skipped.
        finish();
        System.exit(0);
    }

    //确认更新
    @Override
    public void onConfirm() {
        File apkFile = new File(downloadPath+fileName);
        // A file with the same name in this version's folder is reused; installApk deletes it if
        // it fails validation, so the next confirm downloads it again.
        if (apkFile.exists() && apkFile.isFile()){
            installApk(apkFile);
        }else{
            // The thread starts before the dialog exists, but its messages are handled on the main
            // thread only after onConfirm returns, by which time progressDialog is set.
            new Thread(downloadRunnable).start();
            progressDialog = new ProgressDialog(LoginActivity.this);
            progressDialog.setTitle("正在下载升级文件");
            progressDialog.setProgress(0);
            progressDialog.setMax(100);
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    /**
     * Runs off the main thread and never touches views; every result is posted to downloadHandler,
     * with arg1 301 for start, 302 for progress and 303 for done.
     */
    private Runnable downloadRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                URL apkUrl = new URL(apkDownPath);
                URLConnection urlConnection = apkUrl.openConnection();
                urlConnection.connect();
                InputStream inputStream = urlConnection.getInputStream();
                int fileSize = urlConnection.getContentLength();//根据响应获取文件大小
                // getContentLength returns -1 when the length is unknown, so unknown lengths and
                // lengths of 0 or 1 take the 307 branch.
                if (fileSize > 1 && inputStream != null) {
                    File fileDownPath = new File(downloadPath);
                    if(!fileDownPath.exists() || !fileDownPath.isDirectory()){
                        fileDownPath.mkdirs();
                    }
                    apkSize = fileSize;
                    Message msg = new Message();
                    msg.arg1 = 301;
                    msg.arg2 = 0;
                    downloadHandler.sendMessage(msg);
                    FileOutputStream outputStream = new FileOutputStream(downloadPath + fileName);
                    // Reads 10 KB chunks and sends one 302 message with the running byte total
                    // after each chunk.
                    byte[] buffer = new byte[1024 * 10];
                    int length = 0;
                    int count = 0;
                    while ((length = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, length);
                        outputStream.flush();
                        count += length;
                        msg = new Message();
                        msg.arg1 = 302;
                        msg.arg2 = count;
                        downloadHandler.sendMessage(msg);
                    }
                    outputStream.close();
                    inputStream.close();
                    // msg is the last 302 message, so this compares total bytes read with the
                    // reported length; if nothing was read, msg is the 301 message with arg2 0,
                    // and no 303 is sent.
                    if (msg.arg2 == fileSize) {
                        apkPath = downloadPath + fileName;
                        apkSize = fileSize;
                        msg = new Message();
                        msg.arg1 = 303;
                        downloadHandler.sendMessage(msg);
                    }
                }else{
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    Message msg = new Message();
                    msg.arg1 = 307;
                    downloadHandler.sendMessage(msg);
                }
            } catch (MalformedURLException e) {
                Message msg = new Message();
                // These messages set only what, so arg1 stays 0 and the handler's default branch
                // shows the error toast.
                msg.what = 304;
                downloadHandler.sendMessage(msg);
            } catch (IOException e) {
                Message msg = new Message();
                msg.what = 305;
                downloadHandler.sendMessage(msg);
            }
        }
    };
    /**
     * Created while the activity is built on the main thread, so handleMessage runs there and may
     * update the dialog and start the installer.
     */
    private Handler downloadHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.arg1){
                case 301:
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setProgress(0);
                    break;
                case 302:
                    // For example, 5,000,000 of 10,000,000 bytes gives 0.5 × 100 = 50 percent; the
                    // doubles keep the division from truncating to 0.
                    double downloaded = Double.valueOf(msg.arg2);
                    double total = Double.valueOf(apkSize);
                    progressDialog.setProgress((int) ((downloaded / total) * 100));

                    break;
                case 303:
                    progressDialog.dismiss();
                    installApk(new File(apkPath));
                    break;
                // Catches 307 and the exception messages, whose arg1 is 0.
                default:
                    ToastUtils.showLongToast(LoginActivity.this, "下载地址出错，无法下载文件");
                    progressDialog.dismiss();
                    break;
            }
        }
    };

    private void showDialog(AppVersionBean appVersionBean, int type){
        String net = "";
        // Network type 1 is shown as WIFI; every other value is shown as non-WIFI.
        if (type == 1){
            net = "(WIFI网络)";
        }else{
            net = "(非WIFI网络)";
        }
        String title = "app更新"+ net;
        String message = "版本号:"+appVersionBean.getVersion_name()+"\n"+"更新内容:"+appVersionBean.getUpdate_desc();
        // The activity is passed as the listener, so the dialog's buttons reach onCancel and
        // onConfirm.
        DialogUtils.showdDoublelickPromptExist(this,title,message,"退出","更新",this);
    }

    public void installApk(File file) {
        if (getUninatllApkInfo(this,file.getPath())) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            // The new-task flag lets the package installer open as its own task.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri imageUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imageUri = FileProvider.getUriForFile(LoginActivity.this,
                        "cn.obribex.jsdljyrrs.fileProvider",
                        file);
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                imageUri = Uri.fromFile(file);
            }
            i.setDataAndType(imageUri,
                    "application/vnd.android.package-archive");
            startActivity(i);
        } else {
            // 删除无效apk
            if (file != null && file.exists()) {
                file.delete();
            }
            ToastUtils.showLongToast(LoginActivity.this, "apk文件破损,请点击更新重新下载");
        }
    }

    private void initGPS(){
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if(!(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))){
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("请打开GPS连接");
            dialog.setMessage("请先打开GPS");
            dialog.setPositiveButton("设置", new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialogInterface,int i){
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    //设置完成后返回到原来的界面
                    startActivityForResult(intent,0);
                }
            });
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Returns true only when the file parses as a package with this app's package name and the
     * same signatures as the installed app; any exception leaves the result false.
     */
    public boolean getUninatllApkInfo(Context context, String filePath){
        boolean result = false;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(filePath,PackageManager.GET_ACTIVITIES | PackageManager.GET_SIGNATURES);
            if (info != null && context.getPackageName().equals(info.packageName)){
                PackageInfo current = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                result = hasSameSignatures(info.signatures, current.signatures);
            }
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Arrays.equals compares element by element and in order, and an empty or null array from the
     * archive is rejected.
     */
    private static boolean hasSameSignatures(Signature[] archive, Signature[] installed) {
        return archive != null && installed != null && archive.length > 0
                && Arrays.equals(archive, installed);
    }
    
    /**
     * Defaults to false when nothing has been stored yet, so the privacy dialog appears on first
     * launch.
     */
    private boolean acceptService(){
    	SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);  
    	return sharedPreferences.getBoolean("acceptService", false);
    }
}
