/*
 * Adjacency-list vertex whose edges are one-way, so an undirected link needs an edge on each side,
 * as toGraphNodes adds.
 */
package in.ubee.private_;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Vertex of a Graph: a value and the edges that leave it.
 */
public class Node {

    private final Object value;
    private final List<Edge> edges = new ArrayList<Edge>();

    public Node(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public List<Edge> getEdges() {
        // Returns the node's own list, so a caller's changes alter this node's edges.
        return edges;
    }

    public void addEdge(Edge edge) {
        edges.add(edge);
    }

    /**
     * Removes every edge from this node to the given one.
     */
    public void removeEdgeTo(Node target) {
        // Removal goes through the iterator because list.remove inside a for-each loop would throw
        // ConcurrentModificationException. Targets are matched by identity.
        for (Iterator<Edge> iterator = edges.iterator(); iterator.hasNext(); ) {
            if (iterator.next().getTarget() == target) {
                iterator.remove();
            }
        }
    }
}
