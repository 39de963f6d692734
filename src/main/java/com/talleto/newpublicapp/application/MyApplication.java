/*
 * Application subclass whose onCreate sets up the whole process. It publishes itself through
 * static fields, initialises the P2P, push, dialog and image-loading libraries, and sets a
 * platform hidden-API warning flag by reflection. It then registers a high-importance notification
 * channel and clears two SessionCache values. Everything happens once, in onCreate, on the main
 * thread, so instance and appInstance are null if read before that.
 */
package com.talleto.newpublicapp.application;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Handler;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;

import com.dou361.dialogui.DialogUIUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.talleto.newpublicapp.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import app.util.AppContext;
import p2p.session.ApDeviceSearcher;
import app.p2p.P2PLink;

import app.util.SessionCache;

public class MyApplication extends Application {

    /**
     * Filled by setInstance at the start of onCreate and read through getInstance; both return the
     * same object afterwards.
     */
    public static MyApplication instance;
    public static MyApplication getInstance() {
        return instance;
    }
    /**
     * Holds the same object as instance, but it is assigned later in onCreate, after the P2P and
     * push setup calls, so it is still null while those run.
     */
    public static MyApplication appInstance;

    public final void setInstance( MyApplication instance) {
        MyApplication.instance = instance;
    }
    //关闭隐藏API警告提示
    public final void disableHiddenApiWarning() {
        // Looks up the PackageParser$Package(String) constructor and marks it accessible; a
        // reflection failure is only printed, so startup continues.
        try {
            Class<?> clazz = Class.forName("android.content.pm.PackageParser$Package");
            Constructor<?> constructor = clazz.getDeclaredConstructor(String.class);
            constructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fetches the current ActivityThread through its static currentActivityThread method
        // (hence the null receiver) and sets its mHiddenApiWarningShown flag to true, so the
        // framework treats the hidden-API warning as already shown; any failure here is swallowed
        // silently.
        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread", new Class[0]);
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null, new Object[0]);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
        }
    }
    /**
     * A Handler built without a Looper argument binds to the thread that constructs the
     * Application, which is the main thread.
     */
    @SuppressLint("HandlerLeak")
    public Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){

            }
        }
    };
    /**NotificationChannel 属性设置*/
    public final void ensureNotificationChannel() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        String channelId;
        // Reuses the id of the first existing channel so that createNotificationChannel targets
        // that channel instead of adding a second one; with no channels yet it uses the fixed id
        // JPush_3_-1.
        if(notificationManager.getNotificationChannels().size()>0){
            channelId= notificationManager.getNotificationChannels().get(0).getId();
        }else{
            channelId="JPush_3_-1";
        }
        CharSequence name = getString(R.string.motion_detection);
        int importance = NotificationManager.IMPORTANCE_HIGH;// --- 通道的重要程度。
        // Creating a channel whose id already exists updates that channel rather than duplicating
        // it, so calling this on every start is harmless.
        NotificationChannel channel = new NotificationChannel(channelId, name, importance);
        notificationManager.createNotificationChannel(channel);
    }
    public  final int flag=1;
    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before DialogUIUtils.init below, which receives getInstance() and would
        // otherwise get null.
        setInstance(this);
        AppContext.init(this);
        P2PLink.initSdk();
        ApDeviceSearcher.initPpcs("EBGAEIBIKHJJGFJKEOGCFAEPHPMAHONDGJFPBKCPAJJMLFKBDBAGCJPBGOLKIKLKAJMJKFDOOFMOBECEJIMM");
        JPushInterface.setDebugMode(true);             // 设置开启日志,发布时请关闭日志
        JPushInterface.init(this);                     // 初始化 JPush
        appInstance = this;
        DialogUIUtils.init(MyApplication.getInstance());
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // Runs after all library setup, so a reflection failure in it cannot stop any library from
        // initialising.
        disableHiddenApiWarning();
        ensureNotificationChannel();
        // Each process starts with both SessionCache fields set to empty strings.
        SessionCache.primaryValue = "";
        SessionCache.secondaryValue = "";
    }
}
