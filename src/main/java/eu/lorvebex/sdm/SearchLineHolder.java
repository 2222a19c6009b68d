/*
 * Holds the views of one search result row so that each row looks them up only once.
 */
package eu.lorvebex.sdm;

import android.widget.CheckedTextView;
import android.widget.TextView;

class SearchLineHolder {
   CheckedTextView checkBox;
   TextView dateView;
   TextView nameView;
   TextView pathView;
   TextView permsView;
   TextView sizeView;
}
