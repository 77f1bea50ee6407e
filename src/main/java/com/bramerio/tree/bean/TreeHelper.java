package com.bramerio.tree.bean;

import com.beldavio.android.R;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns beans whose fields carry the TreeNode* annotations into a tree of Nodes, in row order.
 * A group (type 1) is the parent of the groups whose pId is its id and of the users and devices
 * whose gId is its id; every other node is a root.
 */
public class TreeHelper {

    /**
     * All nodes, each followed by its descendants (depth first, in the order of datas). Nodes
     * above defaultExpandLevel start expanded.
     */
    public static <T> List<Node> getSortedNodes(List<T> datas, int defaultExpandLevel)
            throws IllegalArgumentException, IllegalAccessException {
        List<Node> nodes = convertDatas2Nodes(datas);
        List<Node> result = new ArrayList<Node>();
        for (Node node : nodes) {
            if (node.isRoot()) {
                addNode(result, node, defaultExpandLevel, 0);
            }
        }
        return result;
    }

    /**
     * The nodes that show: roots, and nodes whose ancestors are all expanded.
     */
    public static List<Node> filterVisibleNode(List<Node> nodes) {
        List<Node> result = new ArrayList<Node>();
        for (Node node : nodes) {
            boolean visible = true;
            for (Node p = node.getParent(); p != null; p = p.getParent()) {
                if (!p.isExpand()) {
                    visible = false;
                    break;
                }
            }
            if (visible) {
                setNodeIcon(node);
                result.add(node);
            }
        }
        return result;
    }

    /**
     * tree_ex for an expanded node with children, tree_ec for a collapsed one, -1 for a leaf.
     */
    public static void setNodeIcon(Node node) {
        if (node.isLeaf()) {
            node.setIcon(-1);
        } else {
            node.setIcon(node.isExpand() ? R.drawable.tree_ex : R.drawable.tree_ec);
        }
    }

    private static <T> List<Node> convertDatas2Nodes(List<T> datas)
            throws IllegalArgumentException, IllegalAccessException {
        List<Node> nodes = new ArrayList<Node>();
        if (datas == null) {
            return nodes;
        }
        for (T bean : datas) {
            if (bean != null) {
                nodes.add(toNode(bean));
            }
        }

        // The first group with a given id takes the children of that id.
        Map<Integer, Node> groups = new HashMap<Integer, Node>();
        for (Node node : nodes) {
            if (node.getType() == 1 && !groups.containsKey(node.getId())) {
                groups.put(node.getId(), node);
            }
        }
        for (Node node : nodes) {
            Node parent = groups.get(node.getType() == 1 ? node.getpId() : node.getgId());
            if (parent == null || parent == node || isAncestor(node, parent)) {
                continue;
            }
            node.setParent(parent);
            parent.getChildren().add(node);
        }
        return nodes;
    }

    /**
     * True when node is parent itself or one of its ancestors, so linking would close a loop.
     */
    private static boolean isAncestor(Node node, Node parent) {
        for (Node p = parent; p != null; p = p.getParent()) {
            if (p == node) {
                return true;
            }
        }
        return false;
    }

    private static Node toNode(Object bean) throws IllegalArgumentException, IllegalAccessException {
        int id = 0;
        int pId = 0;
        int type = 0;
        int gId = 0;
        String label = null;
        String contactId = null;
        String hImage = null;
        boolean isSelected = false;
        for (Field field : bean.getClass().getDeclaredFields()) {
            for (Annotation annotation : field.getAnnotations()) {
                Class<? extends Annotation> kind = annotation.annotationType();
                if (kind != TreeNodeId.class && kind != TreeNodePid.class && kind != TreeNodeType.class
                        && kind != TreeNodeGroupId.class && kind != TreeNodeLabel.class
                        && kind != TreeNodeContactid.class && kind != TreeNodeHeadimage.class
                        && kind != TreeNodeIsSelected.class) {
                    continue;
                }
                field.setAccessible(true);
                if (kind == TreeNodeId.class) {
                    id = field.getInt(bean);
                } else if (kind == TreeNodePid.class) {
                    pId = field.getInt(bean);
                } else if (kind == TreeNodeType.class) {
                    type = field.getInt(bean);
                } else if (kind == TreeNodeGroupId.class) {
                    gId = field.getInt(bean);
                } else if (kind == TreeNodeLabel.class) {
                    label = (String) field.get(bean);
                } else if (kind == TreeNodeContactid.class) {
                    contactId = (String) field.get(bean);
                } else if (kind == TreeNodeHeadimage.class) {
                    hImage = (String) field.get(bean);
                } else {
                    isSelected = field.getBoolean(bean);
                }
            }
        }
        return new Node(id, pId, label, contactId, type, gId, hImage, isSelected);
    }

    private static void addNode(List<Node> result, Node node, int defaultExpandLevel, int currentLevel) {
        result.add(node);
        if (currentLevel < defaultExpandLevel) {
            node.setExpand(true);
        }
        for (Node child : node.getChildren()) {
            addNode(result, child, defaultExpandLevel, currentLevel + 1);
        }
    }
}
