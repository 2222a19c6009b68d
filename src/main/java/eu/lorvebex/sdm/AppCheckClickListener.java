/*
 * Click handler for one cleaner row. It flips the selected flag of the shownEntries item at the
 * position fixed at construction, mirrors the flag onto the CheckedTextView, then calls
 * adapter.refresh. When SDMmain.debug is set, it logs the entry's subtitle and its new state.
 */
package eu.lorvebex.sdm;

import android.util.Log;
import android.view.View;
import android.widget.CheckedTextView;

class AppCheckClickListener implements View.OnClickListener {
	
	final AppCleaner adapter;
    private final int position;

    AppCheckClickListener(AppCleaner adapter, int position){
        this.adapter = adapter;
        this.position = position;
    }
    
	public void onClick(final View view) {
		if(adapter.shownEntries.get(position).selected){
			adapter.shownEntries.get(position).selected = false;
		} else {
				adapter.shownEntries.get(position).selected = true;
		}
		((CheckedTextView)view).setChecked( adapter.shownEntries.get(position).selected );
		adapter.refresh();

        if(SDMmain.debug){
            Log.d("eu.lorvebex.sdm.appcleaner", "x: "+adapter.shownEntries.get(position).subtitle+
                    " "+adapter.shownEntries.get(position).selected);
        }

	}
}
