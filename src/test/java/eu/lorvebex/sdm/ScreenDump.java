package eu.lorvebex.sdm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.CallLog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import eu.lorvebex.sdm.host.CallLogProvider;
import eu.lorvebex.sdm.host.FakeApps;
import eu.lorvebex.sdm.host.SmsProvider;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Starts the app as its launcher does (SDMmain under Robolectric), lets startup finish, prints the
 * text a person sees and writes a screenshot. Runs only on request:
 * mvn test -Dtest=ScreenDump [-Dtab=explorer] [-Dscreenshot=target/screen.png]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenDump {

    @Test
    public void show() throws Exception {
        // an installed app always has a signature; the start page reads it
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .signatures = new Signature[] {new Signature("0102")};
        // a device's SD card is mounted: Robolectric's own temporary folder stands for it
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        System.out.println("==== SD card: " + android.os.Environment.getExternalStorageDirectory());
        // StatFs answers what the host says about the nearest existing folder
        for (java.io.File f : new java.io.File[] {android.os.Environment.getDataDirectory(),
                android.os.Environment.getExternalStorageDirectory(), android.os.Environment.getRootDirectory()}) {
            java.io.File on = f;
            while (!on.exists()) {
                on = on.getParentFile();
            }
            ShadowStatFs.registerStats(f, (int) (on.getTotalSpace() / 4096), (int) (on.getFreeSpace() / 4096),
                    (int) (on.getUsableSpace() / 4096));
        }
        // the host's call log and SMS providers and a few installed apps, as a device has them
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        FakeApps.installSamples(RuntimeEnvironment.getApplication());
        SDMmain main = CoreTest.start();
        // the start dialogs sit over the window; close them to look at it
        java.util.List<android.app.Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (android.app.Dialog d : dialogs) {
            if (d.isShowing()) {
                StringBuilder text = new StringBuilder();
                collect(d.getWindow().getDecorView(), text);
                System.out.println("==== dialog\n" + text);
                d.dismiss();
            }
        }
        String tab = System.getProperty("tab");
        if (tab != null && tab.length() > 0) {
            main.getTabHost().setCurrentTabByTag(tab);
        }
        CoreTest.settle();
        View root = main.getWindow().getDecorView();
        Activity current = main.getCurrentActivity();
        StringBuilder text = new StringBuilder();
        collect(root, text);
        System.out.println("==== " + main.getClass().getName() + " (" + root.getWidth() + "x" + root.getHeight()
                + " px), tab " + main.getTabHost().getCurrentTabTag() + ": "
                + (current == null ? "-" : current.getClass().getName()) + "\n" + text);
        String out = System.getProperty("screenshot", "target/screen.png");
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new java.io.File(out).getAbsoluteFile().getParentFile().mkdirs();
        FileOutputStream png = new FileOutputStream(out);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        png.close();
        System.out.println("==== screenshot: " + out);
    }

    private static void collect(View v, StringBuilder text) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            text.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), text);
            }
        }
    }
}
