/*
 * Holds the full entry list and a filtered list. setItems and setFilter both rerun applyFilter,
 * which rebuilds the shown list and notifies the view, so getCount, getItem and getItemId always
 * work on filtered positions.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.th.ringtone.maker.main.browse.IconifiedTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shows FileBrowserFragment's entries as IconifiedTextView rows. With a filter set, only the
 * entries whose last path segment contains it, ignoring case, are shown, and positions count
 * those.
 */
public class FileListAdapter extends BaseAdapter {
    public final Context context;
    /**
     * setItems replaces this by reference and does not copy it. Later changes to the caller's list
     * appear only after the next applyFilter.
     */
    public List<FileItem> items = new ArrayList<>();
    public final List<FileItem> shown = new ArrayList<>();
    public String filter = "";

    public FileListAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<FileItem> items) {
        this.items = items;
        applyFilter();
    }

    public void setFilter(String filter) {
        // A null filter becomes "". Every string contains "", so an empty filter shows every
        // entry.
        this.filter = filter == null ? "" : filter;
        applyFilter();
    }

    public final void applyFilter() {
        shown.clear();
        String text = filter.toLowerCase(Locale.getDefault());
        for (FileItem item : items) {
            // Only the name after the last slash is matched. The filter "ring" matches
            // "/sd/MyRingtone.mp3" but not a file inside a folder named "ring".
            String name = item.getPath().substring(item.getPath().lastIndexOf("/") + 1);
            if (name.toLowerCase(Locale.getDefault()).contains(text)) {
                shown.add(item);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public FileItem getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row view is built on every call, from the filtered entry at that position.
        return new IconifiedTextView(context, getItem(position));
    }
}
