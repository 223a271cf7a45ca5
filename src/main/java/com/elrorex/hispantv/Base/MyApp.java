package com.elrorex.hispantv.Base;

import android.app.Application;
import android.content.Context;

import com.elrorex.hispantv.a.AppServices;
import com.elrorex.hispantv.a.MenuLoader;

public class MyApp extends Application {
    private static MyApp instance;
    public static AppServices config;
    public static MenuLoader state;
    /**
     * Runs before any activity, so config and state are set before DrawerActivity uses them.
     */
    public MyApp() {
        instance = this;
        config = new AppServices();
        state = new MenuLoader();
    }

    public static Context getContext() {
        return instance;
    }
}
