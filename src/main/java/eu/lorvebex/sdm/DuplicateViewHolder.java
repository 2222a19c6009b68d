/*
 * Caches a duplicates row's child views in the row's tag, so recycled rows skip lookups.
 */
package eu.lorvebex.sdm;

import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

class DuplicateViewHolder
{
  LinearLayout layout;
  CheckedTextView checkBox;
  TextView sizeView;
  TextView pathView;
  TextView dateView;
}
