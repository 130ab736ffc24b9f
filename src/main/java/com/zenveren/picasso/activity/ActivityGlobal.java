/*
 * Keeps app-wide state in static fields: onCreate stores the application context and, if a user id
 * was saved in shared preferences, rebuilds a User from it. Static helpers then read that user,
 * track which activity names await a refresh, and read or write strings in one private preferences
 * file. The preference helpers depend on onCreate having stored the context first.
 */
package com.zenveren.picasso.activity;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.zenveren.picasso.BuildConfig;
import com.zenveren.picasso.model.User;
import com.zenveren.picasso.property.Constants;
import com.qihoo.linker.logcollector.LogCollector;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import java.util.ArrayList;

/**
 * application级变量
 */
public class ActivityGlobal extends Application {
    /**
     * Set in onCreate; getSpString and setSpString call through it, so calling them earlier throws
     * a NullPointerException.
     */
    private static Context context;
    private static User user=null;
    /**
     * addRefresh keeps each name at most once, so a single refreshed call clears the flag.
     */
    private static ArrayList<String> refreshList = new ArrayList<String>();

    /**
     * 微信事件接收处理对象
     */
    private IWXAPIEventHandler weixinHandler = null;

    public IWXAPIEventHandler getWeixinHandler() {
        return weixinHandler;
    }

public void setWeixinHandler(IWXAPIEventHandler ih) {
    this.weixinHandler = ih;
}

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        //获取当前登录用户user_id进行初始化
        String user_id = ActivityGlobal.getSpString(Constants.USER_ID,null);
        // With no saved id, user stays null and getUserID returns its fixed fallback id.
        if(user_id != null) {
            user = new User();
            user.setId(user_id);
        }
        //360垂直统计
        LogCollector.setDebugMode(BuildConfig.DEBUG);

        LogCollector.init(getApplicationContext(), "" ,null);
    }

    public static Context getContext() {
        return context;
    }

    public static User getCurrentUser() {
        return user;
    }

    public static void setUser(User u)
    {
        user = u;
    }

    public static boolean needRefresh(String activityName)
    {
        return refreshList.contains(activityName);
    }

    public static void refreshed(String activityName)
    {
        int idx = refreshList.indexOf(activityName);
        // indexOf gives -1 for a name that is not flagged, so nothing is removed.
        if (-1 < idx)
            refreshList.remove(idx);
    }

    public static void addRefresh(String activityName)
    {
        if (!refreshList.contains(activityName))
            refreshList.add(activityName);
    }

    public static String getUserID()
    {
        if (user != null)
            return user.getId();
        // Returned while no user is set, in place of a null id.
        return "2984FAC6-1267-4405-AE89-7261E30598E2";
    }

    /**
     * Clears both the saved id and the in-memory user, so the next onCreate also starts with no
     * user. Writing null for a key removes it, so later reads get the caller's default.
     */
    public static void clearUser(){
        //清空user_id
        ActivityGlobal.setSpString(Constants.USER_ID, null);
        //清空User对象
        ActivityGlobal.setUser(null);
        //清空preference
        ActivityGlobal.setSpString("defaultLevel",null);
        ActivityGlobal.setSpString("defaultCls",null);
        ActivityGlobal.setSpString("defaultFilter",null);
        ActivityGlobal.setSpString("versionCode",null);
    }

    public static void setSpString(String key, String value)
    {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(Constants.SP_DATA, Context.MODE_PRIVATE);
        // commit writes synchronously and blocks the calling thread until the file is saved.
        sharedPreferences.edit().putString(key,value).commit();
    }

    public static String getSpString(String key, String defaultValue)
    {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(Constants.SP_DATA, Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, defaultValue);
    }
}
