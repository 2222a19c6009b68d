package eu.lorvebex.sdm.shadows;

import android.app.ActivityGroup;
import org.robolectric.annotation.Implements;

/** Replaces Robolectric's ShadowActivityGroup (fake getCurrentActivity): the real code runs. */
@Implements(ActivityGroup.class)
public class RealActivityGroup extends RealParentActivity {
}
