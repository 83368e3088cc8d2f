/*
 * Drives the password login screen. It fills the account and password fields from the "logininfo"
 * preferences, asks the login module for a version check, validates input and passes it to the
 * module, then opens the work or off-work screen on success. When the server reports a higher
 * version code, it asks for storage permission and shows an update prompt. The APK then downloads
 * on a background thread, which reports progress to a main-thread handler through shared fields,
 * and the file is installed only after its package name and signatures are checked. Choosing exit
 * on the prompt, or denying the permission, ends the process.
 */
package cn.obribex.jsdljyrrs.login;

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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.obribex.jsdljyrrs.BaseActivity;
import cn.obribex.jsdljyrrs.R;
import cn.obribex.jsdljyrrs.beans.AppVersionBean;
import cn.obribex.jsdljyrrs.beans.UserInfoBean;
import cn.obribex.jsdljyrrs.constants.ApiConstant;
import cn.obribex.jsdljyrrs.homepage.OffWorkActivity;
import cn.obribex.jsdljyrrs.homepage.WorkActivity;
import cn.obribex.jsdljyrrs.login.module.ILoginModule;
import cn.obribex.jsdljyrrs.login.module.ILoginView;
import cn.obribex.jsdljyrrs.login.module.impl.LoginModuleImpl;
import cn.obribex.jsdljyrrs.utils.ActivitySkipUtil;
import cn.obribex.jsdljyrrs.utils.DialogUtils;
import cn.obribex.jsdljyrrs.utils.IOnClickListener;
import cn.obribex.jsdljyrrs.utils.LogUtils;
import cn.obribex.jsdljyrrs.utils.MyApplication;
import cn.obribex.jsdljyrrs.utils.NetworkUtils;
import cn.obribex.jsdljyrrs.utils.PermissionUtils;
import cn.obribex.jsdljyrrs.utils.StringUtils;
import cn.obribex.jsdljyrrs.utils.ToastUtils;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import cn.obribex.jsdljyrrs.net.HttpConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Serves as the view for LoginModuleImpl, receiving its versionCheck, savePass and loginSuccess
 * callbacks, and is also passed as the listener for the update prompt's buttons.
 */
public class LoginWithPasswordActivity extends BaseActivity implements IOnClickListener, ILoginView, EditPasswordDialog.EditPassWordDialogListener {


    /**
     * 用户名和密码申明
     */
    private EditText name;
    private EditText password;
    /**
     * Checked in initView, so credentials are remembered unless the user unchecks it; its state
     * decides what both save paths write.
     */
    private CheckBox rem_pass;

    private EditPasswordDialog editPasswordDialog;

    /**
     * P层接口
     */
    private ILoginModule loginModule;

    /**
     * Installed package info, or null if the lookup fails; versionCheck reads versionCode and
     * versionName from it.
     */
    private PackageInfo packageInfo = null;
    private TextView versionName;
    private ProgressDialog progressDialog = null;
    //apk下载路径
    private String apkDownPath = "";
    /**
     * Last path segment of apkDownPath, e.g. a URL ending in /app/new.apk gives new.apk; it is
     * joined to downloadPath to name the local file.
     */
    private String fileName = "";
    //所要获取的文件大小
    private int apkSize = 0;
    //下载保存目录
    private String downloadPath = "";
    /**
     * Set by the download thread only after a complete download, then read by the handler's
     * completion branch to install.
     */
    private String apkPath = "";
    /**
     * Kept from versionCheck so onRequestPermissionsResult can still show the prompt after the
     * permission grant.
     */
    private AppVersionBean appVersionBean = null;

    /**
     * Preferences file for remembered credentials under LOGINNAME and LOGINPASSWORD; clearing it
     * removes both.
     */
    public static final String SHAREDPREFERENCESNAME = "logininfo";
    private SharedPreferences mSharePreferences = null;
    public static final String LOGINNAME = "loginname";
    public static final String LOGINPASSWORD = "loginpass";
    private PrivacyServicesDialog privacyServicesDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login_password);
        initView();

    }



    /**
     * 初始化各个控件
     */
    void initView() {
        //依次获取视图id
        name = findViewById( R.id.name );
        password = findViewById( R.id.password );
        rem_pass = findViewById( R.id.rem_pass );
        rem_pass.setChecked(true);
        // The module is created before versionCheck is requested on it below, and it reports back
        // through this activity's ILoginView methods.
        loginModule = new LoginModuleImpl(this);
        packageInfo = getVersion();
        if (packageInfo != null) {
            versionName = findViewById(R.id.versionName);
            versionName.setText("v" + packageInfo.versionName);
        }
        // versionCheck(AppVersionBean) reads packageInfo, so the lookup above must come first.
        loginModule.versionCheck();
        //记住密码功能
        mSharePreferences = getSharedPreferences(SHAREDPREFERENCESNAME, MODE_PRIVATE);
        // With nothing stored, the defaults are empty strings, so the fields start blank.
        name.setText(mSharePreferences.getString(LOGINNAME, ""));
        password.setText(mSharePreferences.getString(LOGINPASSWORD, ""));
        initImageLoader(this);
        createPicDir();

    }

    //保存用户名和密码
    private void saveNameAndPass(){
        // Stores the raw, untrimmed field text, unlike login(), which trims before sending.
        SharedPreferences.Editor editor = mSharePreferences.edit();

        if (rem_pass.isChecked())   {
            editor.putString(LOGINNAME, name.getText().toString());
            editor.putString(LOGINPASSWORD, password.getText().toString());
        }   else{
            //不保存用户名，密码
            editor.clear();
        }
        // commit writes synchronously, so the values are stored before loginSuccess opens the next
        // screen.
        editor.commit();
    }

    //登陆的逻辑处理方法
    private void login() {
        // Both inputs are trimmed, so whitespace-only entries count as empty and are rejected
        // before the module is called.
        String loginName = name.getText().toString().trim();
        String loginPass = password.getText().toString().trim();
        if (StringUtils.isEmpty(loginName)) {
            ToastUtils.showLongToast(this, "账号不能为空!");
        } else if (StringUtils.isEmpty(loginPass)) {
            ToastUtils.showLongToast(this, "密码不能为空!");
        } else {
            loginModule.login(loginName, loginPass);
        }
    }

    void checkUpdate() {

    }

    public void onClick(View v) {
        switch (v.getId()) {
            // Only the login button id is handled; other ids fall through and are ignored.
            case R.id.login_btn_layout://登陆按钮被点击
                login();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so after the user returns from the location settings screen the GPS
        // check repeats and the dialog reappears if GPS is still off.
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
    }

    /**
     * Returns null on NameNotFoundException; initView only sets the version label when the result
     * is non-null.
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
    public void versionCheck(AppVersionBean versionBean) {
        appVersionBean = versionBean;
        Log.e("wc", "appVersionBean = " + appVersionBean.getVersion_code() + ":packageInfo.versionCode = " + packageInfo.versionCode);
        // Only a strictly higher server version code starts the update path, e.g. server 12
        // against installed 11 prompts, while 11 against 11 shows the up-to-date toast.
        if (appVersionBean.getVersion_code() > packageInfo.versionCode) {
            apkDownPath = appVersionBean.getApp_url();
            fileName = apkDownPath.substring(apkDownPath.lastIndexOf("/") + 1);
            // The folder is named after the installed versionName, so a later tap for the same
            // update finds the earlier file there.
            downloadPath = ApiConstant.APK_PATH + "/" + packageInfo.versionName + "/";
            boolean flag = false;
            try {
                String[] permission = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
                // A true result shows the prompt at once; otherwise the prompt waits for
                // onRequestPermissionsResult with request code 1.
                flag = PermissionUtils.checkAndApplyfPermissionActivity(this,
                        this,
                        permission,
                        1);
            } catch (Exception e) {

            }
            // An exception from the permission check leaves flag false, so no prompt appears from
            // this path.
            if (flag) {
                showDialog(appVersionBean, NetworkUtils.getNetworkType(this));
            }
        } else {
            ToastUtils.showLongToast(this, "当前版本已是最新");
        }
    }

    @Override
    public void savePass(String userId, String passWord) {
        // Same remember logic as saveNameAndPass, but with the values passed in; it also copies
        // the password into the application-wide user info bean.
        SharedPreferences.Editor editor = mSharePreferences.edit();

        if (rem_pass.isChecked()) {
            editor.putString(LOGINNAME, userId);
            editor.putString(LOGINPASSWORD, passWord);
        } else {
            //不保存用户名，密码
            editor.clear();
        }

        editor.commit();
        MyApplication.getInstance().getUserInfoBean().setPassword(passWord);
    }

    @Override
    public void loginSuccess(UserInfoBean userInfoBean) {
        // Credentials are saved before navigating, using the checkbox state at that moment.
        saveNameAndPass();
        // A user whose bean reports isWorking goes to OffWorkActivity, any other user to
        // WorkActivity.
        if (userInfoBean.isWorking()) {
            ActivitySkipUtil.skipAnotherActivity(this, OffWorkActivity.class);
        } else {
            ActivitySkipUtil.skipAnotherActivity(this, WorkActivity.class);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If the check fails, a toast names the permissions, then the activity finishes and the
        // process exits.
        boolean flag = PermissionUtils.checkPermission(grantResults);
        if (flag) {
            switch (requestCode) {
                case 1:
                    showDialog(appVersionBean, NetworkUtils.getNetworkType(this));
                    break;
            }

        } else {
            PermissionUtils.showPermissionsToast(this, permissions);
            finish();
            System.exit(0);
        }
    }

    /**
     * 升级弹框点击事件
     */
    @Override
    public void onCancel() {
        // Choosing exit on the update prompt closes the activity and ends the process.
        finish();
        System.exit(0);
    }

    @Override
    public void onConfirm() {
        // A file left by an earlier complete download is reused and goes straight to installApk,
        // which deletes it if verification fails.
        File apkFile = new File(downloadPath + fileName);
        if (apkFile.exists() && apkFile.isFile()) {
            installApk(apkFile);
        } else {
            // The thread starts before the dialog exists, but handler messages run on the main
            // thread only after this method returns, when progressDialog is already assigned.
            new Thread(downloadRunnable).start();
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle("正在下载升级文件");
            progressDialog.setProgress(0);
            // Max 100 matches the percentage the handler computes from bytes read.
            progressDialog.setMax(100);
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    //子线程接口的实现
    private Runnable downloadRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                //根据地址创建URL对象
                URL url = new URL(apkDownPath);
                //创建URL链接对象
                URLConnection urlConn = url.openConnection();
                urlConn.connect();
                InputStream in = urlConn.getInputStream();
                // getContentLength returns -1 when the length is unknown; any value of 1 or less
                // takes the 307 branch below.
                int fileSize = urlConn.getContentLength();
                if (fileSize > 1 && in != null) {
                    File downloadPathDir = new File(downloadPath);
                    if (!downloadPathDir.exists() || !downloadPathDir.isDirectory()) {
                        downloadPathDir.mkdirs();
                    }
                    // Stored for the handler's percentage math.
                    apkSize = fileSize;
                    //发送开始下载信息
                    Message msg = new Message();
                    // Status codes travel in arg1: 301 start, 302 progress with the running byte
                    // count in arg2, 303 done and 307 not found; the handler switches on arg1.
                    msg.arg1 = 301;
                    msg.arg2 = 0;
                    downloadHandler.sendMessage(msg);

                    //写入本地文件
                    FileOutputStream out = new FileOutputStream(downloadPath + fileName);
                    // Reads in 10 KB chunks and posts a new Message per chunk, since a Message
                    // that has been sent must not be sent again.
                    byte[] buff = new byte[10240];
                    int curPos = 0;
                    while (true) {
                        int len = in.read(buff);
                        if (len == -1) {
                            break;
                        }
                        out.write(buff, 0, len);
                        out.flush();
                        curPos += len;
                        msg = new Message();
                        msg.arg1 = 302;
                        msg.arg2 = curPos;
                        downloadHandler.sendMessage(msg);
                    }
                    out.close();
                    in.close();
                    //加载完成，发送完成信息
                    if (msg.arg2 == fileSize) {
                        apkPath = downloadPath + fileName;
                        apkSize = fileSize;
                        msg = new Message();
                        msg.arg1 = 303;
                        downloadHandler.sendMessage(msg);
                    }
                } else {//文件大小无效或in=null，表示找不到所要下载的文件
                    if (in != null) {
                        in.close();
                    }
                    Message msg = new Message();
                    msg.arg1 = 307;
                    downloadHandler.sendMessage(msg);
                }
            } catch (MalformedURLException e) {
                // The exception paths put their code in what and leave arg1 at 0, so the handler's
                // default branch shows the bad-address toast.
                Message msg = new Message();
                msg.what = 304;
                downloadHandler.sendMessage(msg);
            } catch (IOException e) {
                Message msg = new Message();
                msg.what = 305;
                downloadHandler.sendMessage(msg);
            }
        }
    };

    //处理APK文件下载的handler
    private Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case 301://开始下载
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setProgress(0);
                    break;
                case 302://下载中
                    // Example: 500,000 of 2,000,000 bytes gives 0.25, shown as 25.
                    double curSize = Double.valueOf(msg.arg2);
                    double fileSize = Double.valueOf(apkSize);
                    double percent = curSize / fileSize;
                    progressDialog.setProgress((int) (100 * percent));
                    break;
                case 303://下载完成
                    progressDialog.dismiss();
                    installApk(new File(apkPath));
                    break;
                // Handles 307 and the exception messages, whose arg1 is 0.
                default:
                    ToastUtils.showLongToast(LoginWithPasswordActivity.this, "下载地址出错，无法下载文件");
                    progressDialog.dismiss();
                    break;
            }
        }
    };


    private void showDialog(AppVersionBean appVersionBean, int netType) {
        String type;
        // netType 1 labels the title as Wi-Fi; any other value labels it as non-Wi-Fi.
        if (netType == 1) {
            type = "(WIFI网络)";
        } else {
            type = "(非WIFI网络)";
        }
        String title = "app更新" + type;
        String subTitle = "版本号:" + appVersionBean.getVersion_name()
                + "\n" +
                "更新内容:" + appVersionBean.getUpdate_desc();
        // This activity is passed as the listener for the exit and update buttons.
        DialogUtils.showdDoublelickPromptExist(this, title, subTitle, "退出", "更新", this);

    }

    /**
     * 安装apk
     */
    public void installApk(File file) {
        // Both checks must pass: the file must parse as a package, and its package name and
        // signature set must match this app. Otherwise the file is deleted, so the next update tap
        // downloads it again.
        if (getUninatllApkInfo(this, file.getPath()) && isSignedAsThisApp(file)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri data;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                data = FileProvider.getUriForFile(this, "cn.obribex.jsdljyrrs.fileProvider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                data = Uri.fromFile(file);
            }
            intent.setDataAndType(data, "application/vnd.android.package-archive");
            startActivity(intent);
        } else {
            if (file != null && file.exists())
                file.delete();
            ToastUtils.showLongToast(this, "apk文件破损," + "请点击更新重新下载");
        }
    }

    private void initGPS() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked; network location alone does not satisfy it.
        boolean gpsIsConnected = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!gpsIsConnected) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(LoginWithPasswordActivity.this);
            dialog.setTitle("请打开GPS连接");
            dialog.setMessage("请先打开GPS");
            dialog.setPositiveButton("设置", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    //转到手机设置界面，用户设置GPS
                    Intent intent = new Intent(
                            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, 0); //设置完成后返回到原来的界面
                }
            });
            // The dialog cannot be cancelled and has only a settings button, so it closes only by
            // going to settings.
            dialog.setCancelable(false);
            dialog.show();
        }


    }

    /**
     * 检查apk文件的包名和签名是否与当前应用一致
     */
    private boolean isSignedAsThisApp(File file) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Missing or empty archive signatures, or a package name different from this app's,
            // reject the file.
            if (archive == null || installed == null || archive.signatures == null || installed.signatures == null
                    || archive.signatures.length == 0 || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            // Signatures are compared as sets, so order does not matter but the sets must be
            // equal; any exception counts as a mismatch.
            Set<Signature> archiveSigs = new HashSet<Signature>(Arrays.asList(archive.signatures));
            Set<Signature> installedSigs = new HashSet<Signature>(Arrays.asList(installed.signatures));
            return archiveSigs.equals(installedSigs);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 检查apk文件是否可以被解析
     */
    public boolean getUninatllApkInfo(Context context, String filePath) {
        boolean result = false;
        try {
            PackageManager pm = context.getPackageManager();
            // The result is true whenever the archive parses; an exception leaves it false.
            PackageInfo info = pm.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
            if (info != null) {
                result = true;
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 修改密码
     *
     * @param passWord 用户密码
     */
    @Override
    public void editPassWord(String passWord) {
        UserInfoBean userInfoBean = MyApplication.getInstance().getUserInfoBean();

    }


    /**
     * Configures the app-wide ImageLoader with memory caching and unlimited disk caching in the
     * app's external IMG_CACHE folder. It keeps one cached size per image in memory and processes
     * the newest requests first.
     */
    static void initImageLoader(final Context context) {
        File file = context.getApplicationContext().getExternalFilesDir(ApiConstant.IMG_CACHE);
        DisplayImageOptions defaulOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(defaulOptions)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCache(new UnlimitedDiskCache(file))
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .imageDownloader(new BaseImageDownloader(context) {
                    @Override
                    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
                        // Each network image URI is passed through HttpConfig.serverUrl, and the
                        // returned value is what gets fetched.
                        return super.getStreamFromNetwork(HttpConfig.serverUrl(imageUri), extra);
                    }
                })
                .build();

        // 初始化ImageLoader
        ImageLoader.getInstance().init(configuration);
    }

    private void createPicDir() {
        File file = getApplicationContext().getExternalFilesDir(ApiConstant.IMG_EVENT);
        // Creates the event image folder only when it is absent.
        if (!file.isDirectory() && !file.exists()) {
            file.mkdirs();
        }

    }

}
