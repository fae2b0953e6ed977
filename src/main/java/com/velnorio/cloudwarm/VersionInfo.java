/*
 * Combines facts about the installed build, read once at construction, with fields describing a
 * newer version that are filled in later through the setters. Construction needs a Context, so
 * MainApplication creates the instance in onCreate.
 */
package com.velnorio.cloudwarm;

import android.content.Context;
import android.content.pm.PackageManager;

import com.comfort.me.R;

/**
 * The installed version, and the newest one that the portal offers.
 */
public class VersionInfo {
    private final int versionCode;
    private final boolean mainlandVersion;

    /**
     * These start as false, 0 or null and stay so until something calls their setters.
     */
    private boolean existNewVersion;
    private boolean forcedUpdate;
    private int newVersionCode;
    private String newVersionName;
    private String downloadURL;
    private String updateContent;

    public VersionInfo(Context context) {
        try {
            // Looks up this app's own package, so NameNotFoundException is not expected; it is
            // rethrown unchecked, since the final field must be assigned or the constructor must
            // fail.
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // Read from a boolean resource, so the value comes with the build rather than from the
        // portal.
        mainlandVersion = context.getResources().getBoolean(R.bool.mainland_version);
    }

    public int getVersionCode() {
        return versionCode;
    }

    /**
     * Whether this build is the mainland one, which downloads updates from the portal's URL
     * instead of the store.
     */
    public boolean isMainlandVersion() {
        return mainlandVersion;
    }

    public boolean isExistNewVersion() {
        return existNewVersion;
    }

    public void setExistNewVersion(boolean existNewVersion) {
        this.existNewVersion = existNewVersion;
    }

    public boolean isForcedUpdate() {
        return forcedUpdate;
    }

    public void setForcedUpdate(boolean forcedUpdate) {
        this.forcedUpdate = forcedUpdate;
    }

    public void setNewVersionCode(int newVersionCode) {
        this.newVersionCode = newVersionCode;
    }

    public void setNewVersionName(String newVersionName) {
        this.newVersionName = newVersionName;
    }

    public String getDownloadURL() {
        return downloadURL;
    }

    public void setDownloadURL(String downloadURL) {
        this.downloadURL = downloadURL;
    }

    public void setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
    }
}
