// Stands in for com.unnamed.b.atv.model.TreeNode (AndroidTreeView library, not served): one node
// of the tree, with its value, children, expanded state and the holder that draws it.
package com.unnamed.b.atv.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.unnamed.b.atv.R;
import com.unnamed.b.atv.view.AndroidTreeView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TreeNode {
    private final Object value;
    private boolean isRootNode;
    private TreeNode parent;
    private final List<TreeNode> children = new ArrayList<>();
    private boolean expanded;
    private BaseNodeViewHolder viewHolder;
    private TreeNodeClickListener clickListener;

    public TreeNode(Object value) {
        this.value = value;
    }

    public static TreeNode root() {
        TreeNode root = new TreeNode(null);
        root.isRootNode = true;
        root.expanded = true;
        return root;
    }

    public TreeNode addChild(TreeNode child) {
        child.parent = this;
        children.add(child);
        return this;
    }

    public TreeNode addChildren(TreeNode... nodes) {
        for (TreeNode node : nodes) {
            addChild(node);
        }
        return this;
    }

    public int deleteChild(TreeNode child) {
        int index = children.indexOf(child);
        if (index >= 0) {
            children.remove(index);
            child.parent = null;
        }
        return index;
    }

    public List<TreeNode> getChildren() {
        return Collections.unmodifiableList(children);
    }

    public TreeNode getParent() {
        return parent;
    }

    public Object getValue() {
        return value;
    }

    /**
     * True for a node made by root() and for a node without a parent. A root added under another
     * node has no view of its own: its children are shown in its parent's place.
     */
    public boolean isRoot() {
        // The library's isRoot checks only for a missing parent, so there a node from root() added
        // under another node is not a root.
        return isRootNode || parent == null;
    }

    /** A root is level 0, its children level 1; roots nested in the tree add no level. */
    public int getLevel() {
        if (isRoot()) {
            return 0;
        }
        // Example: root > nested root > node gives level 1 here, while the library, counting every
        // ancestor, gives 2.
        int level = 1;
        for (TreeNode node = parent; node != null; node = node.parent) {
            if (!node.isRoot()) {
                level++;
            }
        }
        return level;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public TreeNode setExpanded(boolean expanded) {
        this.expanded = expanded;
        return this;
    }

    public BaseNodeViewHolder getViewHolder() {
        return viewHolder;
    }

    public TreeNode setViewHolder(BaseNodeViewHolder viewHolder) {
        this.viewHolder = viewHolder;
        if (viewHolder != null) {
            viewHolder.mNode = this;
        }
        return this;
    }

    public TreeNodeClickListener getClickListener() {
        return clickListener;
    }

    public TreeNode setClickListener(TreeNodeClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    public interface TreeNodeClickListener {
        void onClick(TreeNode node, Object value);
    }

    /**
     * Draws one node: a vertical LinearLayout holding the header (node_header, the view from
     * createNodeView) and the children container (node_items, hidden while collapsed).
     */
    public static abstract class BaseNodeViewHolder<E> {
        protected AndroidTreeView tView;
        protected TreeNode mNode;
        protected int containerStyle;
        protected Context context;
        private View mView;

        public BaseNodeViewHolder(Context context) {
            this.context = context;
        }

        public View getView() {
            if (mView == null) {
                LinearLayout nodeView = new LinearLayout(context);
                nodeView.setOrientation(LinearLayout.VERTICAL);
                FrameLayout header = new FrameLayout(context);
                header.setId(R.id.node_header);
                header.addView(createNodeView(mNode, (E) mNode.getValue()));
                nodeView.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                LinearLayout items = new LinearLayout(context, null, 0, containerStyle);
                items.setId(R.id.node_items);
                items.setOrientation(LinearLayout.VERTICAL);
                items.setVisibility(mNode.isExpanded() ? View.VISIBLE : View.GONE);
                nodeView.addView(items, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                mView = nodeView;
            }
            return mView;
        }

        public boolean isInitialized() {
            return mView != null;
        }

        public ViewGroup getNodeItemsView() {
            return (ViewGroup) getView().findViewById(R.id.node_items);
        }

        public void setTreeView(AndroidTreeView treeView) {
            this.tView = treeView;
        }

        public AndroidTreeView getTreeView() {
            return tView;
        }

        public void setContainerStyle(int style) {
            containerStyle = style;
        }

        public abstract View createNodeView(TreeNode node, E value);

        /** Called with true when the node expands and false when it collapses. */
        public void toggle(boolean active) {
        }
    }
}
