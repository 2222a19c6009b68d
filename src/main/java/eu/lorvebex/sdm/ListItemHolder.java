package eu.lorvebex.sdm;

import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ListItemHolder
 * 
 * List row view holder for dir list. It subsequently holds the Views that are
 * part of the Layout.
 */
class ListItemHolder {
    /**
     * Package-private and never set in this class, so every field is null until a row view is
     * bound.
     */
    CheckedTextView checkBox;
    TextView title;
    TextView subtitle;
    TextView date;
    ImageView icon;
    LinearLayout container;
}
