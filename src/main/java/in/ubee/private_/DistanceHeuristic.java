/*
 * Supplies Pathfinder's guess of the remaining cost between two nodes.
 */
package in.ubee.private_;

/**
 * Estimate of the cost from one node to another, for Pathfinder. It must not exceed the real cost
 * for the path found to be the shortest.
 */
public interface DistanceHeuristic {

    double estimate(Node origin, Node target);
}
