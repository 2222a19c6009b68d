/*
 * Stand-in for apps installed on the device, for the app control and clean-apps tabs. Robolectric's
 * package manager lists only the app under test; install() adds an app the way the device has it:
 * registered with the package manager (label, version, optional launcher activity), an APK file at
 * $ANDROID_DATA/app/<pkg>.apk, a data folder $ANDROID_DATA/data/<pkg> and an entry in
 * $ANDROID_DATA/system/packages.xml (the file the "pm" stand-in in stubs/ and the app's freeze
 * code read and write). Environment.getDataDirectory() is $ANDROID_DATA under Robolectric.
 */
package eu.lorvebex.sdm.host;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;

import static org.robolectric.Shadows.shadowOf;

public final class FakeApps {
    private FakeApps() {
    }

    /** Installs an app and returns its data folder. */
    public static File install(Context context, String pkg, String label, String version,
                               boolean launcher) throws IOException {
        File dataDir = new File(Environment.getDataDirectory(), "data/" + pkg);
        File apk = new File(Environment.getDataDirectory(), "app/" + pkg + ".apk");
        dataDir.mkdirs();
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), ("APK of " + pkg).getBytes(StandardCharsets.UTF_8));

        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = version;
        info.versionCode = 1;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = apk.getAbsolutePath();
        info.applicationInfo.publicSourceDir = apk.getAbsolutePath();
        info.applicationInfo.dataDir = dataDir.getAbsolutePath();
        info.applicationInfo.processName = pkg;
        info.applicationInfo.enabled = true;
        shadowOf(context.getPackageManager()).installPackage(info);
        if (launcher) {
            ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
            shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, filter);
        }
        addToPackagesXml(pkg, apk);
        return dataDir;
    }

    /** Writes size bytes of random content (so no file system compresses it) to file. */
    public static File writeFile(File file, int size) throws IOException {
        file.getParentFile().mkdirs();
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        return file;
    }

    /** A few apps with data and cache folders, for a started app to show. */
    public static void installSamples(Context context) throws IOException {
        File notes = install(context, "org.example.notes", "Notes", "2.1", true);
        writeFile(new File(notes, "cache/thumbs/t1.img"), 64 * 1024);
        writeFile(new File(notes, "databases/notes.db"), 16 * 1024);
        File browser = install(context, "org.example.browser", "Browser", "5.0", true);
        writeFile(new File(browser, "cache/http/page1"), 128 * 1024);
        writeFile(new File(Environment.getExternalStorageDirectory(),
                "Android/data/org.example.browser/cache/images/i1"), 32 * 1024);
        install(context, "org.example.widget", "Clock widget", "1.0", false);
    }

    private static void addToPackagesXml(String pkg, File apk) throws IOException {
        File xml = new File(Environment.getDataDirectory(), "system/packages.xml");
        xml.getParentFile().mkdirs();
        String text = xml.exists()
                ? new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8)
                : "<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<packages>\n</packages>\n";
        if (text.contains("name=\"" + pkg + "\"")) {
            return;
        }
        String entry = "<package name=\"" + pkg + "\" codePath=\"" + apk.getAbsolutePath()
                + "\" enabled=\"1\" />\n";
        int end = text.lastIndexOf("</packages>");
        Files.write(xml.toPath(), (text.substring(0, end) + entry + text.substring(end))
                .getBytes(StandardCharsets.UTF_8));
    }
}
