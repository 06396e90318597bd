/*
 * Holds the node list of a navigation graph exactly as given; the list is not copied.
 */
package in.ubee.private_;

import java.util.List;

/**
 * The nodes of a navigation graph; the edges are held by the nodes.
 */
public class Graph {

    private final List<Node> nodes;

    public Graph(List<Node> nodes) {
        this.nodes = nodes;
    }

    public List<Node> getNodes() {
        return nodes;
    }
}
