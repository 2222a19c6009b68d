package eu.lorvebex.sdm;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * One installed app in the app control list.
 */
class AppItem2 {
    final AppControlAdapter owner;
    String packageName;
    String label;
    Drawable icon;
    /**
     * The APK path (sourceDir).
     */
    String apkPath;
    /**
     * Folders that an uninstall without keeping data deletes: the data dir and the app's
     * Android/data folders on the storages.
     */
    ArrayList<String> extras = new ArrayList<String>();
    /**
     * applicationInfo.enabled; false marks the app frozen.
     */
    boolean enabled;
    /**
     * Stays true while the APK exists; false shows "APK missing".
     */
    boolean apkExists = true;
    /**
     * Marks a system app (FLAG_SYSTEM), which is uninstalled by deleting its APK.
     */
    boolean systemApp = false;

    AppItem2(AppControlAdapter owner) {
        this.owner = owner;
    }
}
