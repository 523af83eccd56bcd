/*
 * Checks that the game's expansion files are present and intact, and starts a download dialog when
 * they are not. sendCommand with func 5 stores the request code and calls doLoad. doLoad shows a
 * GpObbDialog on the UI thread while a background thread tests each entry of xAPKS against its
 * expected size and MD5. If every entry passes, the dialog is closed and the file paths are
 * reported as JSON with status 0. Otherwise the dialog's realStartDownload is called, and the
 * dialog reports back into afterLoad through three runnables. Each constructed object becomes the
 * static instance that getInstance returns.
 */
package com.velverel.plugin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.velverel.lib.GpObbDialog;
import com.velverel.support.MD5;
import com.facebook.CallbackManager;
import com.facebook.login.LoginFragment;
import com.facebook.share.widget.ShareDialog;
import com.google.android.vending.expansion.downloader.Helpers;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginApkObb implements InterfacePlugin {
    private Runnable getXpks;
    public int item_id;
    public String name;
    public String price;
    private Activity mContext;
    private GpObbDialog mDialog;
    private ProgressDialog mSpinner;
    private String generateUrl, verifyUrl;
    private int clientId;
    private Bundle requestInfos = null;
    private boolean m_loginInited = false;
    private boolean m_shareInited = false;
    private int curRequestType;
    private boolean isGetFriends;
    LoginFragment uiHelper;
    ShareDialog shareDialog;
    private boolean m_bNeedPublish;
    private boolean inited = false;
    private CallbackManager callbackManager;
    private static PluginApkObb mPluginApk;
    private int curRequestCode = -1;
    private String loadType = null;
    /**
     * The version, size and MD5 below describe the one expected main file. The version and the
     * main flag feed the file-name lookup; the size and MD5 feed the two checks.
     */
    private static int obbVersion = 5;
    private static long mainSize = 46542848L;
    private static String mainMd5 = "7f03ce7c010462eeaedf1afc1fc02c13";
    private static long patchSize = 14606336L;
    private static String patchMd5 = "e8cd6ed94bee7057b60d90cd5ae81896";

    /**
     * A single entry, the main file. Every check and the result JSON loop over this array, so each
     * added entry adds a file to verify and a key to the result.
     */
    private static final XAPKFile[] xAPKS = {
            new XAPKFile(
                    true, // true signifies a main file
                    obbVersion, // the version of the APK that the file was uploaded
                    // against
                    mainSize, // the length of the file in bytes
                    "main",
                    mainMd5),
    };

    private Runnable continueGame, showDialog, quitGame;

    private final static String PayFunc = "alipay";
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;

    private final static String LOG_TAG="SocialFacebook";
    /**
     * Gates LogD only; LogE and the Log.d calls in the file checks log regardless.
     */
    protected static boolean bDebug=false;
    protected static void LogE(final String msg, final Exception e) {
        Log.e(LOG_TAG, msg, e);
        e.printStackTrace();
    }
    protected static void LogD(final String msg) {
        if (bDebug) Log.d(LOG_TAG, msg);
    }

    /**遊戯インタフェース: デバグログを設置する*/
    @Override
    public void setDebugMode(boolean debug) {
        bDebug=debug;
    }
    @Override
    public int getPluginFunc() {
        // Plugin function id 32; sendCommand acts only on func 5.
        return 32;
    }

    /**遊戯インタフェース: 版本書き込み 名前 機能 開発者 その他*/
    @Override
    public String getPluginInfo() {
         return "Brief:Android PluginQianxun Plugin; PluginVersion:0.1; SDK Version:1.0; Platform:Android; Programmer:rowan";
    }

    @Override
    public void changeConfigs(JSONObject configs) {
        if(configs.has("loadType")){
            loadType = configs.optString("loadType");
        }
    }

    /**
     * Each new object overwrites the static instance, so getInstance returns the most recently
     * constructed plugin. mContext is captured once here, so the main activity must already exist.
     */
    public PluginApkObb()
    {
        mPluginApk=this;
        mContext = PluginUtils.getInstance().getMainActivity();
    }

    //取得this（现有类对象）
    public static PluginApkObb getInstance(){
        // Creates an instance lazily only when none has been constructed yet.
        if(mPluginApk==null){
            mPluginApk=new PluginApkObb();
        }
        return mPluginApk;
    }

    //取得文件
    public static XAPKFile[] getXapks(){
        return xAPKS;
    }

    /**
     * 氨游戯以来インデックスファイルがyesかno
     */
    public boolean expansionFilesDelivered() {
        for (XAPKFile xf : xAPKS) {
            String fileName = Helpers.getExpansionAPKFileName(mContext, xf.mIsMain, xf.mFileVersion);
            boolean missing = !Helpers.doesFileExist(mContext, fileName, xf.mFileSize, false);
            Log.d(LOG_TAG, "fileName:" + fileName + " size:" + xf.mFileSize + missing);
            if (missing) {
                return false;
            }
        }
        return true;
    }

    /**
     * 監験インデックスファイルのmd5値が限定値と一致するかどうか
     */
    public boolean checkMd5(){
        boolean allMatch = true;
        for(XAPKFile xf : xAPKS){
            String fileName = Helpers.getExpansionAPKFileName(mContext, xf.mIsMain, xf.mFileVersion);
            String path = Helpers.generateSaveFileName(mContext, fileName);
            boolean matches =MD5.checkMD5Sum(path,xf.mFileMd5);
            Log.d(LOG_TAG, "md5:"+xf.mFileMd5+" md5:"+MD5.md5sum(path));
            if(!matches){
                allMatch = false;
            }
        }
        return allMatch;
    }

    public boolean fileIsOk(){
        // The size check runs first and && short-circuits, so the costly hashing only happens when
        // every file is present with the right size.
        return expansionFilesDelivered() && checkMd5();
    }

    /**
     * Flag 1 reports status 0 with an object mapping each mFileType to its saved path, for example
     * {"main": path}. Flag 2 reports status 4 with an empty string. Any other flag, such as the 3
     * sent by quitGame, reports nothing.
     */
    private void afterLoad(int flag){
        if(flag==1){
            JSONObject json=new JSONObject();
            for(XAPKFile xf : xAPKS){
                String fileName=Helpers.getExpansionAPKFileName(mContext, xf.mIsMain, xf.mFileVersion);
                String path=Helpers.generateSaveFileName(mContext, fileName);
                try {
                    json.put(xf.mFileType,path);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            PluginUtils.onPluginResultAsync(curRequestCode, 0, json.toString());
        }else if (flag == 2) {
            PluginUtils.onPluginResultAsync(curRequestCode, 4, "");
        }
    }

    private void doLoad(){
        // These callbacks are handed to GpObbDialog; each one routes to afterLoad with flag 1, 2
        // or 3.
        continueGame=new Runnable() {
            @Override
            public void run() {
                afterLoad(1);
            }
        };
        showDialog=new Runnable() {
            @Override
            public void run() {
                afterLoad(2);
            }
        };
        quitGame=new Runnable() {
            @Override
            public void run() {
                afterLoad(3);
            }
        };
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The activity may have closed before this post runs; in that case no dialog is
                // shown.
                if (mContext == null || mContext.isDestroyed() || mContext.isFinishing()) {
                    return;
                }
                mDialog = new GpObbDialog(mContext,continueGame,showDialog,quitGame);
                mDialog.show();
            }
        });
        // Hashing large files happens off the UI thread. This check runs concurrently with the
        // dialog post above, so mDialog may not exist yet when the result arrives, which the null
        // checks cover.
        new Thread(new Runnable(){
            @Override
            public void run() {
                boolean filesOk = fileIsOk();
                Log.d(LOG_TAG, "falg=" + filesOk);
                if (filesOk) {
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mDialog != null && mDialog.isShowing()) {
                                mDialog.dismiss();
                            }
                        }
                    });
                    // The result is reported from this background thread once the dismissal has
                    // been posted.
                    afterLoad(1);
                } else {
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mDialog != null) {
                                // When no dialog exists, for example because the activity had
                                // closed, nothing starts the download.
                                mDialog.realStartDownload();
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Immutable description of one expected expansion file: whether it is the main file, the
     * version used in its name, its exact byte size, the key used in the result JSON, and its
     * expected MD5 hex string.
     */
    public static class XAPKFile {
        public final boolean mIsMain;
        public final int mFileVersion;
        public final long mFileSize;
        public final String mFileType;
        public final String mFileMd5;
        XAPKFile(boolean isMain, int fileVersion, long fileSize, String fileType, String md5) {
            mIsMain = isMain;
            mFileVersion = fileVersion;
            mFileSize = fileSize;
            mFileType = fileType;
            mFileMd5 = md5;
        }
    }


    @Override
    public void sendCommand(int requestCode,int func, JSONObject param) {
        Log.e("QianxunSdk","QianxunSdkSendCommand"+func);
        // Other func values are ignored. A repeated func 5 replaces curRequestCode and shows
        // another dialog.
        if (func == 5) {
            curRequestCode = requestCode;
            doLoad();
        }
    }

    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data) {

    }

    @Override
    public void onLifeCycle(ActivityLifeCycle lifeCycle, Bundle bundle) {

    }
}
