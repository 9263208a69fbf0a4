/*
 * Draws each folder-tree node as a row with a label, an icon, an expand arrow and add/delete
 * buttons, using the IconTreeItem stored as the node's value. The bg code picks the drawable: 1
 * for internal storage, 2 for SD card, and anything else for a folder.
 */
package com.th.ringtone.maker.folder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.github.johnkil.print.PrintView;
import com.th.ringtone.maker.R;
import com.unnamed.b.atv.model.TreeNode;

public class IconTreeItemHolder extends TreeNode.BaseNodeViewHolder<IconTreeItemHolder.IconTreeItem> {
    private TextView tvValue;
    private PrintView arrowView;

    public IconTreeItemHolder(Context context) {
        super(context);
    }

    @Override
    public View createNodeView(final TreeNode node, IconTreeItem value) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.layout_icon_node, null, false);
        tvValue = (TextView) view.findViewById(R.id.node_value);
        tvValue.setText(value.text);

        final PrintView iconView = (PrintView) view.findViewById(R.id.icon);
        iconView.setIconText(context.getResources().getString(value.icon));
        if (value.bg == 1) {
            iconView.setImageResource(R.drawable.ic_internal_storage);
        } else if (value.bg == 2) {
            iconView.setImageResource(R.drawable.ic_sd_card);
        } else {
            iconView.setImageResource(R.drawable.ic_folder);
        }
        arrowView = (PrintView) view.findViewById(R.id.arrow_icon);
        final View btnAdd = view.findViewById(R.id.btn_addFolder);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The added node has a null path and no directory is created for it.
                TreeNode child = new TreeNode(new IconTreeItemHolder.IconTreeItem(R.string.ic_folder, "New Folder", null));
                getTreeView().addNode(node, child);
            }
        });
        final View btnDelete = view.findViewById(R.id.btn_delete);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getTreeView().removeNode(node);
            }
        });
        if (node.getLevel() == 1) {
            btnDelete.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void toggle(boolean active) {
        arrowView.setIconText(context.getResources().getString(active ? R.string.ic_keyboard_arrow_down : R.string.ic_keyboard_arrow_right));
    }

    /**
     * icon is a string resource id whose text the icon font draws; path is null for nodes added
     * with the add button; the three-argument constructor sets bg to 0, the plain folder icon.
     */
    public static class IconTreeItem {
        public int icon;
        public String text;
        public String path;
        public int bg;

        public IconTreeItem(int icon, String text, String path) {
            this.icon = icon;
            this.text = text;
            this.path = path;
            this.bg = 0;
        }
        public IconTreeItem(int icon, String text, String path, int bg) {
            this.icon = icon;
            this.text = text;
            this.path = path;
            this.bg = bg;
        }
    }
}
