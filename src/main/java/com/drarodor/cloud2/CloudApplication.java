/*
 * Stores the Application object in a static field at onCreate so static helpers without a Context
 * can reach it; getInstance returns null before then.
 */
package com.drarodor.cloud2;

import android.app.Application;

/**
 * 应用入口，为不带 Context 的静态工具类提供 Context
 */
public class CloudApplication extends Application {
    private static CloudApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static CloudApplication getInstance() {
        return instance;
    }
}
