package eu.lorvebex.sdm;

import android.view.View;
import android.widget.TextView;

/**
 * Helper class for file descriptions in corpse finder lists
 */

class CorpseViewHolder {
    /**
     * Keeps one row's views so reused rows skip findViewById.
     */
    TextView label;
    View background;
}
