package eu.lorvebex.sdm.shadows;

import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * LocalActivityManager starts tab activities through ActivityThread.startActivityNow(), which
 * asks SdkSandboxActivityAuthority with a context that is null under Robolectric.
 */
@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
public class NoSdkSandboxActivities {
    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        return intent != null
                && "android.app.sdksandbox.action.START_SANDBOXED_ACTIVITY".equals(intent.getAction());
    }
}
