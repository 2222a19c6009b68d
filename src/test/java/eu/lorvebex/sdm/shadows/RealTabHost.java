package eu.lorvebex.sdm.shadows;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Replaces Robolectric's ShadowTabHost, which never starts the Intent content of a tab. */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}
