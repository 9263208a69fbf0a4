// Stands in for com.unnamed.b.atv.view.AndroidTreeView (AndroidTreeView library, not served): a
// scrolling tree (tree_items) whose nodes expand and collapse on a click of their header.
package com.unnamed.b.atv.view;

import android.animation.LayoutTransition;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.unnamed.b.atv.R;
import com.unnamed.b.atv.model.TreeNode;

public class AndroidTreeView {
    private final Context context;
    private final TreeNode root;
    private boolean useDefaultAnimation;
    private int containerStyle;
    private Class<? extends TreeNode.BaseNodeViewHolder> defaultViewHolder;
    private TreeNode.TreeNodeClickListener nodeClickListener;
    private ViewGroup rootItems;
    private View view;

    public AndroidTreeView(Context context, TreeNode root) {
        this.context = context;
        this.root = root;
    }

    public void setDefaultAnimation(boolean defaultAnimation) {
        useDefaultAnimation = defaultAnimation;
    }

    public void setDefaultContainerStyle(int style) {
        containerStyle = style;
    }

    public void setDefaultViewHolder(Class<? extends TreeNode.BaseNodeViewHolder> viewHolder) {
        defaultViewHolder = viewHolder;
    }

    public void setDefaultNodeClickListener(TreeNode.TreeNodeClickListener listener) {
        nodeClickListener = listener;
    }

    /** The tree's view, built on the first call: the root's children, each collapsed. */
    public View getView() {
        // Later calls return the first view, whereas the library's getView builds a new scroll
        // view on each call.
        if (view != null) {
            return view;
        }
        ScrollView scrollView = new ScrollView(context);
        LinearLayout items = new LinearLayout(context, null, 0, containerStyle);
        items.setId(R.id.tree_items);
        items.setOrientation(LinearLayout.VERTICAL);
        if (useDefaultAnimation) {
            items.setLayoutTransition(new LayoutTransition());
        }
        scrollView.addView(items, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rootItems = items;
        for (TreeNode child : root.getChildren()) {
            addNodeView(items, child);
        }
        view = scrollView;
        return view;
    }

    public void addNode(TreeNode parent, TreeNode node) {
        parent.addChild(node);
        ViewGroup items = itemsOf(parent);
        if (items != null && (parent.isRoot() || parent.isExpanded())) {
            addNodeView(items, node);
        }
    }

    public void removeNode(TreeNode node) {
        TreeNode parent = node.getParent();
        if (parent == null) {
            return;
        }
        removeNodeView(node);
        parent.deleteChild(node);
    }

    public void expandNode(TreeNode node) {
        node.setExpanded(true);
        TreeNode.BaseNodeViewHolder holder = holderOf(node);
        ViewGroup items = holder.getNodeItemsView();
        // Only the direct children's views are added, while the library also expands again each
        // child whose node is marked expanded.
        for (TreeNode child : node.getChildren()) {
            addNodeView(items, child);
        }
        items.setVisibility(View.VISIBLE);
        holder.toggle(true);
    }

    public void collapseNode(TreeNode node) {
        node.setExpanded(false);
        TreeNode.BaseNodeViewHolder holder = holderOf(node);
        holder.getNodeItemsView().setVisibility(View.GONE);
        holder.toggle(false);
    }

    public void toggleNode(TreeNode node) {
        if (node.isExpanded()) {
            collapseNode(node);
        } else {
            expandNode(node);
        }
    }

    /** The children container of a node whose view exists, or null. */
    private ViewGroup itemsOf(TreeNode node) {
        if (node == root) {
            return rootItems;
        }
        if (node.isRoot()) {
            return node.getParent() == null ? null : itemsOf(node.getParent());
        }
        TreeNode.BaseNodeViewHolder holder = node.getViewHolder();
        return holder != null && holder.isInitialized() ? holder.getNodeItemsView() : null;
    }

    /** Adds the node's view to the container unless it is already there; a nested root adds its children instead. */
    private void addNodeView(ViewGroup container, final TreeNode node) {
        if (node.isRoot()) {
            for (TreeNode child : node.getChildren()) {
                addNodeView(container, child);
            }
            return;
        }
        TreeNode.BaseNodeViewHolder holder = holderOf(node);
        View view = holder.getView();
        if (view.getParent() == container) {
            return;
        }
        if (view.getParent() != null) {
            // Still shown by an earlier tree view over the same nodes.
            ((ViewGroup) view.getParent()).removeView(view);
        }
        if (useDefaultAnimation) {
            holder.getNodeItemsView().setLayoutTransition(new LayoutTransition());
        }
        view.findViewById(R.id.node_header).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TreeNode.TreeNodeClickListener listener = node.getClickListener() != null ? node.getClickListener() : nodeClickListener;
                if (listener != null) {
                    listener.onClick(node, node.getValue());
                }
                toggleNode(node);
            }
        });
        container.addView(view);
    }

    private void removeNodeView(TreeNode node) {
        if (node.isRoot()) {
            for (TreeNode child : node.getChildren()) {
                removeNodeView(child);
            }
            return;
        }
        TreeNode.BaseNodeViewHolder holder = node.getViewHolder();
        if (holder != null && holder.isInitialized() && holder.getView().getParent() != null) {
            ((ViewGroup) holder.getView().getParent()).removeView(holder.getView());
        }
    }

    private TreeNode.BaseNodeViewHolder holderOf(TreeNode node) {
        TreeNode.BaseNodeViewHolder holder = node.getViewHolder();
        if (holder == null) {
            try {
                holder = defaultViewHolder.getConstructor(Context.class).newInstance(context);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Could not create the view holder " + defaultViewHolder, e);
            }
            node.setViewHolder(holder);
        }
        if (!holder.isInitialized()) {
            holder.setContainerStyle(containerStyle);
        }
        holder.setTreeView(this);
        return holder;
    }
}
