package eu.lorvebex.sdm;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Filters the app list by the text typed into the search box.
 */
class SearchWatcher implements TextWatcher {
    final SDMappcontrol owner;

    SearchWatcher(SDMappcontrol owner) {
        this.owner = owner;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        owner.adapter.getFilter().filter(s);
    }

    public void afterTextChanged(Editable s) {
    }
}
