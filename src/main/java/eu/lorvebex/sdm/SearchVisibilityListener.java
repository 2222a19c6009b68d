/*
 * Checkbox handler: when checked, it shows search.pathInput and a long toast with the footprint
 * search support text. When unchecked, it hides the field with GONE, so it takes no layout space.
 */
package eu.lorvebex.sdm;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

class SearchVisibilityListener implements CompoundButton.OnCheckedChangeListener {
    final SDMsearch search;

    SearchVisibilityListener(SDMsearch sdmsearch) {
        search = sdmsearch;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            search.pathInput.setVisibility(View.VISIBLE);
            Toast.makeText(search.context, search.context.getText(R.string.support_thread_enable_footprint_search), Toast.LENGTH_LONG).show();
        } else {
            search.pathInput.setVisibility(View.GONE);
        }
    }
}
