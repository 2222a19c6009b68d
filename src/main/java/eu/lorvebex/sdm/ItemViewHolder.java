package eu.lorvebex.sdm;

import android.widget.CheckedTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Caches the child views of one explorer row.
 */
class ItemViewHolder {
	CheckedTextView checkBox;
	TextView iconView;
	TextView titleView;
	TextView dateView;
	TextView permissionsView;
	RelativeLayout container;
}
