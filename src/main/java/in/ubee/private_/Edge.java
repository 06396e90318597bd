/*
 * Immutable one-way link from the node that holds it to a target node, with a fixed weight.
 */
package in.ubee.private_;

/**
 * Directed edge of a Graph toward a target node, with the cost of taking it.
 */
public class Edge {

    private final Node target;
    private final double weight;

    public Edge(Node target, double weight) {
        this.target = target;
        this.weight = weight;
    }

    public Node getTarget() {
        return target;
    }

    public double getWeight() {
        return weight;
    }
}
