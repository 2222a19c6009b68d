package eu.lorvebex.sdm.shadows;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;

/** Replaces Robolectric's ShadowTabHost.ShadowTabSpec. */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
