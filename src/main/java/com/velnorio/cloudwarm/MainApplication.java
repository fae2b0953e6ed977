/*
 * Keeps app-wide state: a static handle to the application set in onCreate, the signed-in user
 * held in memory, and the VersionInfo read at start-up. getInstance returns null until onCreate
 * has run.
 */
package com.velnorio.cloudwarm;

import android.app.Application;

import com.velnorio.model.User;

/**
 * The app: holds the signed-in user and the version info.
 */
public class MainApplication extends Application {
    private static MainApplication instance;

    /**
     * Null until setUser; held only in this field.
     */
    private User user;
    private VersionInfo versionInfo;

    public static MainApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        versionInfo = new VersionInfo(this);
    }

    /**
     * The signed-in user; not getUser(), which Context has for the UserHandle.
     */
    public User getCurrentUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public VersionInfo getVersionInfo() {
        return versionInfo;
    }
}
