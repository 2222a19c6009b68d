package eu.lorvebex.sdm.shadows;

import android.app.Activity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's ShadowActivity.getParent() returns only what a test gave setParent(), so a tab
 * of SDMmain (started by LocalActivityManager) would see no parent: answer the real mParent.
 */
@Implements(Activity.class)
public class RealParentActivity extends ShadowActivity {
    @Implementation
    @Override
    protected Activity getParent() {
        Activity set = super.getParent();
        return set != null ? set : ReflectionHelpers.<Activity>getField(realActivity, "mParent");
    }
}
