package com.elrorex.hispantv.Base;

import android.app.Application;
import android.content.Context;

import com.elrorex.hispantv.a.AppServices;
import com.elrorex.hispantv.a.MenuLoader;

public class MyApp extends Application {
    private static MyApp instance;
    public static AppServices services;
    public static MenuLoader state;
    /**
     * Runs before any activity, so services and state are set before DrawerActivity uses them.
     */
    public MyApp() {
        instance = this;
        services = new AppServices();
        state = new MenuLoader();
    }

    public static Context getContext() {
        return instance;
    }
}
