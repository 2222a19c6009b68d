package eu.lorvebex.sdm;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holds the views of one app control row (appcontrol_line).
 */
class AppViewHolder {
    ImageView icon;
    TextView nameView;
    TextView packageView;
    /**
     * "System app" badge.
     */
    TextView sizeView;
    /**
     * "Frozen" badge.
     */
    TextView descriptionView;
    /**
     * "APK missing" badge.
     */
    TextView countView;
    LinearLayout container;
}
