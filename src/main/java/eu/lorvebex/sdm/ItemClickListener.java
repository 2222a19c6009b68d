package eu.lorvebex.sdm;

import android.util.Log;
import android.view.View;
import android.widget.CheckedTextView;

/**
 * Flips the selected flag of one explorer row; the redraw gives the row its selection background.
 */
class ItemClickListener implements View.OnClickListener {

	final ExplorerAdapter adapter;
	private final int position;

	ItemClickListener(ExplorerAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	public void onClick(final View view) {
		adapter.items.get(position).selected = !adapter.items.get(position).selected;
		((CheckedTextView) view).setChecked(adapter.items.get(position).selected);
		adapter.notifyDataSetChanged();
		if (SDMmain.debug) {
			Log.d("eu.lorvebex.sdm.explorer", "x: " + adapter.items.get(position).name + " "
					+ adapter.items.get(position).selected);
		}
	}
}
