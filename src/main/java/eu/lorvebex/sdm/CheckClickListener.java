/*
 * Toggles the checked flag of the DuplicateEntry at the position captured when getView bound the
 * row, shows the new state on the tapped CheckedTextView, then asks the adapter whether every row
 * sharing that entry's hash is now checked.
 */
package eu.lorvebex.sdm;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.Toast;

class CheckClickListener implements View.OnClickListener {
  final DuplicatesAdapter owner;
  private final ViewGroup parent;
  private final int position;

  CheckClickListener(DuplicatesAdapter duplicatesAdapter, int position, ViewGroup parent)
  {
    this.owner = duplicatesAdapter;
    this.position = position;
    this.parent = parent;
  }

  @Override
  public void onClick(View v)
  {
    if (((DuplicateEntry)this.owner.items.get(this.position)).checked)
      ((DuplicateEntry)this.owner.items.get(this.position)).checked = false;
    else {
      ((DuplicateEntry)this.owner.items.get(this.position)).checked = true;
    }
    CheckedTextView cb = (CheckedTextView)v;
    cb.setChecked(((DuplicateEntry)this.owner.items.get(this.position)).checked);
    // Keeps one copy of each set unchecked: with three copies and two checked, checking the third
    // is undone and a toast is shown.
    if (this.owner.isGroupFullyChecked(this.position)) {
      Toast.makeText(this.parent.getContext(), DuplicatesAdapter.context.getText(R.string.sdmduplicates_one_unselected), Toast.LENGTH_LONG).show();
      ((DuplicateEntry)this.owner.items.get(this.position)).checked = false;
      cb.setChecked(((DuplicateEntry)this.owner.items.get(this.position)).checked);
    }
    if (SDMmain.debug)
      Log.d("eu.lorvebex.sdm.duplicates", "x: " + ((DuplicateEntry)this.owner.items.get(this.position)).name + " " + ((DuplicateEntry)this.owner.items.get(this.position)).checked);
  }
}
