package eu.lorvebex.sdm.shadows;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Robolectric's ShadowActivity.getParent() returns only what a test gave setParent(), so a tab
 * of SDMmain (started by LocalActivityManager) would see no parent: answer the real mParent.
 * Its showDialog() calls onPrepareDialog() only when it creates a dialog; Android calls it on
 * every show, and the tabs rely on that to name the item chosen now.
 */
@Implements(Activity.class)
public class RealParentActivity extends ShadowActivity {
    @Implementation
    @Override
    protected Activity getParent() {
        Activity set = super.getParent();
        return set != null ? set : ReflectionHelpers.<Activity>getField(realActivity, "mParent");
    }

    @Implementation
    @Override
    protected boolean showDialog(int id, Bundle args) {
        Dialog shown = getDialogById(id);
        if (shown != null) {
            ReflectionHelpers.callInstanceMethod(Activity.class, realActivity, "onPrepareDialog",
                    ClassParameter.from(int.class, id), ClassParameter.from(Dialog.class, shown));
        }
        return super.showDialog(id, args);
    }
}
