/*
 * Checkbox handler that, while SDMmain.unlocked is false, unchecks search.optionCheckBox and shows
 * dialog 0. When unlocked, the change is left as the user made it.
 */
package eu.lorvebex.sdm;

import android.widget.CompoundButton;

class SearchToggleListener implements CompoundButton.OnCheckedChangeListener {
    final SDMsearch search;

    SearchToggleListener(SDMsearch sdmsearch) {
        search = sdmsearch;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Without unlock, revert the option and show dialog 0
        if (!SDMmain.unlocked) {
            search.optionCheckBox.setChecked(false);
            search.showDialog(0);
        }
    }
}
