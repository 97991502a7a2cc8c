/*
 * Keeps a mutable tree in which each node holds a parent link, an ordered child list that is
 * created lazily, and a user object, and it implements the Swing tree-node interfaces over that
 * tree. The insert and remove methods keep both sides of a parent/child link in step. By contrast,
 * setChildren and setParentX each change one side only. A tree assembled with setChildren
 * therefore needs fixChildrenParentLinks before getLevel, getPath or the sibling lookups can
 * follow parent links correctly. Each walk copies its nodes into a list up front, so an
 * enumeration that has already been returned does not see later changes to the tree.
 */
package scanclient.model;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.Enumeration;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * A node of a tree (a batch, an OCR result): a parent, ordered children and a user object, with
 * the walks over the tree. Children are kept in the raw list {@code children}, null until the
 * first one is added.
 */
public abstract class WNodeBase implements MutableTreeNode, Cloneable, Serializable {

    protected MutableTreeNode parent;
    @SuppressWarnings("rawtypes")
    protected Vector children;
    /**
     * Being transient, the user object is not written when the node is serialized, so a
     * deserialized node has a null user object and toString returns null.
     */
    protected transient Object userObject;
    /**
     * The isLeaf and getLeafCount methods look only at the child count, and insert does not
     * consult this flag.
     */
    protected boolean allowsChildren = true;

    // ------------------------------------------------------------------ MutableTreeNode

    @Override
    @SuppressWarnings("unchecked")
    public void insert(MutableTreeNode newChild, int childIndex) {
        if (newChild == null) {
            throw new IllegalArgumentException("new child is null");
        }
        // The check walks upward starting at this node, so it also rejects inserting a node into
        // itself; either case would form a cycle, and getRoot or getLevel would then never end.
        if (isNodeAncestor(newChild)) {
            throw new IllegalArgumentException("new child is an ancestor");
        }
        // The old parent must drop the child before setParent(this) runs, because WNodeBase.remove
        // clears the child's parent link; in the reverse order the child would be left with no
        // parent.
        MutableTreeNode oldParent = (MutableTreeNode) newChild.getParent();
        if (oldParent != null) {
            oldParent.remove(newChild);
        }
        newChild.setParent(this);
        if (children == null) {
            children = new Vector();
        }
        // The Vector checks childIndex: a value below 0 or above the current size throws
        // ArrayIndexOutOfBoundsException, by which point the child has already been detached from
        // its old parent and pointed at this node.
        children.insertElementAt(newChild, childIndex);
    }

    @Override
    public void remove(int childIndex) {
        // The getChildAt call throws when the list is null or the index is out of range, so a bad
        // index fails before any state changes.
        MutableTreeNode child = (MutableTreeNode) getChildAt(childIndex);
        children.removeElementAt(childIndex);
        child.setParent(null);
    }

    @Override
    public void remove(MutableTreeNode aChild) {
        // The getIndex lookup compares by identity, so a distinct node that merely looks equal is
        // not found and the call throws.
        int i = getIndex(aChild);
        if (i < 0) {
            throw new IllegalArgumentException("argument is not a child");
        }
        remove(i);
    }

    @Override
    public void setUserObject(Object object) {
        userObject = object;
    }

    public Object getUserObject() {
        return userObject;
    }

    @Override
    public void removeFromParent() {
        MutableTreeNode p = (MutableTreeNode) getParent();
        if (p != null) {
            p.remove(this);
        }
    }

    @Override
    public void setParent(MutableTreeNode newParent) {
        parent = newParent;
    }

    /** Sets the parent only (the parent's children are not changed). */
    public void setParentX(MutableTreeNode newParent) {
        parent = newParent;
    }

    public void add(MutableTreeNode newChild) {
        // When the node is already a child here, insert first removes it, which shrinks the list
        // by one; getChildCount() - 1 is computed before that removal and so equals the new end.
        // For example, with children X, Y, Z, add(X) passes 2, and insert turns Y, Z into Y, Z, X.
        if (newChild != null && newChild.getParent() == this) {
            insert(newChild, getChildCount() - 1);
        } else {
            insert(newChild, getChildCount());
        }
    }

    public void removeAllChildren() {
        // Removing from the end keeps the remaining indexes valid; counting upward would shift
        // later children down and skip every second one.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            remove(i);
        }
    }

    /** Sets the children (a copy of the list); their parent links are set by fixChildrenParentLinks. */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public void setChildren(List children) {
        // The list is copied into a new Vector, so later changes to the caller's list do not reach
        // this node; the children's own parent fields are left as they were.
        this.children = children == null ? null : new Vector(children);
    }

    /** Makes every node below this one point to its parent. */
    public void fixChildrenParentLinks() {
        // Children that are not WNodeBase are skipped along with their subtrees, and the recursion
        // goes as deep as the tree is tall.
        for (int i = 0; i < getChildCount(); i++) {
            TreeNode child = getChildAt(i);
            if (child instanceof WNodeBase) {
                ((WNodeBase) child).setParentX(this);
                ((WNodeBase) child).fixChildrenParentLinks();
            }
        }
    }

    // ------------------------------------------------------------------ TreeNode

    @Override
    public TreeNode getChildAt(int childIndex) {
        if (children == null) {
            throw new ArrayIndexOutOfBoundsException("node has no children");
        }
        return (TreeNode) children.elementAt(childIndex);
    }

    @Override
    public int getChildCount() {
        return children == null ? 0 : children.size();
    }

    @Override
    public TreeNode getParent() {
        return parent;
    }

    @Override
    public int getIndex(TreeNode node) {
        if (node == null || children == null) {
            return -1;
        }
        for (int i = 0; i < children.size(); i++) {
            if (children.get(i) == node) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean getAllowsChildren() {
        return allowsChildren;
    }

    public void setAllowsChildren(boolean allows) {
        allowsChildren = allows;
    }

    @Override
    public boolean isLeaf() {
        return getChildCount() == 0;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Enumeration<TreeNode> children() {
        return children == null ? Collections.emptyEnumeration() : children.elements();
    }

    /** The children, an empty list when there are none. */
    @SuppressWarnings("rawtypes")
    public List getChildren() {
        // With no children, a fresh empty Vector is returned and not stored, so adding to it does
        // not give this node children; otherwise the live list is returned, and changes made to it
        // bypass the parent links.
        return children == null ? new Vector() : children;
    }

    // ------------------------------------------------------------------ relations

    public TreeNode getFirstChild() {
        if (getChildCount() == 0) {
            throw new NoSuchElementException("node has no children");
        }
        return getChildAt(0);
    }

    public TreeNode getLastChild() {
        if (getChildCount() == 0) {
            throw new NoSuchElementException("node has no children");
        }
        return getChildAt(getChildCount() - 1);
    }

    public TreeNode getChildAfter(TreeNode child) {
        int i = getIndex(child);
        if (i < 0) {
            throw new IllegalArgumentException("node is not a child");
        }
        // The last child has no successor, so it yields null rather than an exception.
        return i < getChildCount() - 1 ? getChildAt(i + 1) : null;
    }

    public TreeNode getChildBefore(TreeNode child) {
        int i = getIndex(child);
        if (i < 0) {
            throw new IllegalArgumentException("argument is not a child");
        }
        return i > 0 ? getChildAt(i - 1) : null;
    }

    /** The last node without children below this one (this node when it has none). */
    public TreeNode getLastLeaf() {
        // Following the last child at each level reaches the final node of the preorder walk.
        TreeNode n = this;
        while (n.getChildCount() > 0) {
            n = n.getChildAt(n.getChildCount() - 1);
        }
        return n;
    }

    /** The number of nodes without children at or below this one. */
    public int getLeafCount() {
        int count = 0;
        // Counting runs over a full preorder copy, so the cost is linear in the subtree size; this
        // node counts itself when it has no children.
        Enumeration<TreeNode> e = preorderEnumeration();
        while (e.hasMoreElements()) {
            if (e.nextElement().isLeaf()) {
                count++;
            }
        }
        return count;
    }

    public WNodeBase getNextSibling() {
        // The cast requires the parent to be a WNodeBase, and any other MutableTreeNode parent
        // gives a ClassCastException; a root yields null.
        WNodeBase p = (WNodeBase) getParent();
        return p == null ? null : (WNodeBase) p.getChildAfter(this);
    }

    public WNodeBase getPreviousSibling() {
        WNodeBase p = (WNodeBase) getParent();
        return p == null ? null : (WNodeBase) p.getChildBefore(this);
    }

    public boolean isNodeAncestor(TreeNode anotherNode) {
        // The walk starts at this node, so a node counts as its own ancestor, and isNodeDescendant
        // inherits the same rule.
        for (TreeNode n = this; n != null; n = n.getParent()) {
            if (n == anotherNode) {
                return true;
            }
        }
        return false;
    }

    public boolean isNodeDescendant(WNodeBase anotherNode) {
        return anotherNode != null && anotherNode.isNodeAncestor(this);
    }

    public boolean isNodeChild(TreeNode aNode) {
        // The answer relies on the child's parent link rather than searching the list, so it
        // depends on the links having been set by insert or fixChildrenParentLinks.
        return aNode != null && getChildCount() > 0 && aNode.getParent() == this;
    }

    public boolean isRoot() {
        return getParent() == null;
    }

    public TreeNode getRoot() {
        TreeNode n = this;
        while (n.getParent() != null) {
            n = n.getParent();
        }
        return n;
    }

    /** The number of ancestors: 0 for the root. */
    public int getLevel() {
        int level = 0;
        // For example, the root gives 0, its child 1 and a grandchild 2.
        for (TreeNode n = getParent(); n != null; n = n.getParent()) {
            level++;
        }
        return level;
    }

    public TreeNode[] getPath() {
        return getPathToRoot(this, 0);
    }

    /**
     * The nodes from the root down to aNode, with depth more empty places at the end.
     */
    public static TreeNode[] getPathToRoot(TreeNode aNode, int depth) {
        if (aNode == null) {
            // The recursion reaches null one step above the root, with depth equal to the number
            // of nodes seen, and allocates the array there; each return then fills its slot
            // counted from the front. For root R, child A and node N, getPathToRoot(N, 0)
            // allocates length 3 and sets R at 0, A at 1 and N at 2; passing depth 1 instead gives
            // length 4, with index 3 left null.
            return depth == 0 ? null : new TreeNode[depth];
        }
        TreeNode[] nodes = getPathToRoot(aNode.getParent(), depth + 1);
        nodes[nodes.length - depth - 1] = aNode;
        return nodes;
    }

    // ------------------------------------------------------------------ walks

    public Enumeration<TreeNode> preorderEnumeration() {
        List<TreeNode> l = new ArrayList<TreeNode>();
        // The whole subtree is collected first, each parent before its children; for R with
        // children A and B, where A has child C, the order is R, A, C, B.
        preorder(this, l);
        return Collections.enumeration(l);
    }

    private static void preorder(TreeNode n, List<TreeNode> l) {
        l.add(n);
        for (int i = 0; i < n.getChildCount(); i++) {
            preorder(n.getChildAt(i), l);
        }
    }

    public Enumeration<TreeNode> postorderEnumeration() {
        List<TreeNode> l = new ArrayList<TreeNode>();
        // Children come before their parent, so the same tree gives C, A, B, R.
        postorder(this, l);
        return Collections.enumeration(l);
    }

    private static void postorder(TreeNode n, List<TreeNode> l) {
        for (int i = 0; i < n.getChildCount(); i++) {
            postorder(n.getChildAt(i), l);
        }
        l.add(n);
    }

    public Enumeration<TreeNode> depthFirstEnumeration() {
        return postorderEnumeration();
    }

    public Enumeration<TreeNode> breadthFirstEnumeration() {
        List<TreeNode> l = new ArrayList<TreeNode>();
        // The FIFO queue yields level order, so the same tree gives R, A, B, C.
        Deque<TreeNode> queue = new ArrayDeque<TreeNode>();
        queue.add(this);
        while (!queue.isEmpty()) {
            TreeNode n = queue.poll();
            l.add(n);
            for (int i = 0; i < n.getChildCount(); i++) {
                queue.add(n.getChildAt(i));
            }
        }
        return Collections.enumeration(l);
    }

    // ------------------------------------------------------------------ Object

    /**
     * A copy without parent and children.
     */
    @Override
    public WNodeBase clone() {
        try {
            // The super.clone call copies fields shallowly, so the user object is shared with the
            // original; clearing parent and children makes the copy a detached root and leaves the
            // original tree untouched.
            WNodeBase c = (WNodeBase) super.clone();
            c.parent = null;
            c.children = null;
            return c;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String toString() {
        // The result is null rather than a string when there is no user object.
        return userObject == null ? null : userObject.toString();
    }
}
