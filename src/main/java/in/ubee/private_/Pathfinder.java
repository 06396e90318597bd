/*
 * Call initialize first to set the goal and the distance estimate. findPath may then be called any
 * number of times with different starts. Each call builds its own cost, predecessor and closed
 * maps, so calls share only the goal and the heuristic. The queue orders nodes by cost so far plus
 * the estimate, and the first time the goal leaves the queue, its path is rebuilt from the
 * predecessor chain.
 */
package in.ubee.private_;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

/**
 * A* search over a Graph toward one goal node, from any start node.
 */
public class Pathfinder {

    private final Graph graph;
    private Node goal;
    private DistanceHeuristic heuristic;

    public Pathfinder(Graph graph) {
        this.graph = graph;
    }

    public void initialize(Node goal, DistanceHeuristic heuristic) {
        this.goal = goal;
        this.heuristic = heuristic;
    }

    /**
     * @return the cheapest path as a new list from start to the goal, or null if none leads there
     */
    public List<Node> findPath(Node start) {
        // Before initialize, goal is null and the call returns null, so the unset heuristic is
        // never used.
        if (goal == null || start == null) {
            return null;
        }
        Map<Node, Double> cost = new HashMap<Node, Double>();
        Map<Node, Node> previous = new HashMap<Node, Node>();
        Set<Node> closed = new HashSet<Node>();
        // Queued as (node, estimated total cost), cheapest first.
        PriorityQueue<Map.Entry<Node, Double>> open = new PriorityQueue<Map.Entry<Node, Double>>(
                Math.max(1, graph.getNodes().size()), (a, b) -> Double.compare(a.getValue(), b.getValue()));

        cost.put(start, 0.0);
        open.add(new AbstractMap.SimpleEntry<Node, Double>(start, heuristic.estimate(start, goal)));
        while (!open.isEmpty()) {
            Node node = open.poll().getKey();
            // When start is the goal, the path is that single node.
            if (node == goal) {
                List<Node> path = new ArrayList<Node>();
                for (Node n = goal; n != null; n = previous.get(n)) {
                    path.add(n);
                }
                Collections.reverse(path);
                return path;
            }
            // A node that was already expanded is skipped. With a consistent estimate, its first
            // expansion already had the lowest cost.
            if (!closed.add(node)) {
                continue;
            }
            for (Edge edge : node.getEdges()) {
                Node next = edge.getTarget();
                double nextCost = cost.get(node) + edge.getWeight();
                if (!closed.contains(next) && (!cost.containsKey(next) || nextCost < cost.get(next))) {
                    cost.put(next, nextCost);
                    previous.put(next, node);
                    // A node may be queued more than once; the stale entries are skipped as closed.
                    open.add(new AbstractMap.SimpleEntry<Node, Double>(next, nextCost + heuristic.estimate(next, goal)));
                }
            }
        }
        return null;
    }

    /**
     * Forgets the goal; findPath finds nothing until initialize is called again.
     */
    public void reset() {
        goal = null;
    }
}
