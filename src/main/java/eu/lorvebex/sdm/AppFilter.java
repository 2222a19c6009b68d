/*
 * Narrows the app control list to the typed text. Filter calls performFiltering on a worker
 * thread, which reads the adapter's full snapshot and builds a new kept list. publishResults then
 * runs on the UI thread, swaps that list in as the shown items and redraws.
 */
package eu.lorvebex.sdm;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Keeps the apps whose label or package name contains the typed text, ignoring case. It filters
 * the adapter's snapshot (all loaded apps) into the shown items.
 */
class AppFilter extends Filter {
    final AppControlAdapter adapter;

    AppFilter(AppControlAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        // Copied first, so the loop walks its own list and not the adapter's snapshot field.
        ArrayList<AppItem2> all = new ArrayList<AppItem2>((ArrayList<AppItem2>) adapter.snapshot);
        ArrayList<AppItem2> kept = new ArrayList<AppItem2>();
        // Null or blank text becomes empty, which keeps every item. For example, " CAM " becomes
        // "cam" and keeps an app labelled "Camera". Locale.ROOT makes the lowering the same in
        // every device locale.
        String text = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.ROOT);
        for (AppItem2 item : all) {
            if (text.length() == 0
                    || (item.label != null && item.label.toLowerCase(Locale.ROOT).contains(text))
                    || (item.packageName != null && item.packageName.toLowerCase(Locale.ROOT).contains(text))) {
                kept.add(item);
            }
        }
        FilterResults results = new FilterResults();
        results.values = kept;
        results.count = kept.size();
        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // Only the shown items are replaced; the snapshot stays whole for the next filter.
        adapter.items = (ArrayList) results.values;
        adapter.notifyDataSetChanged();
    }
}
