/*
 * Gives the pathfinder its distance estimate between two graph nodes: the straight-line distance
 * between the positions of their MapNode values.
 */
package in.ubee.api.maps.views;

import android.graphics.PointF;

import in.ubee.private_.DistanceHeuristic;
import in.ubee.private_.GeometryUtils;
import in.ubee.private_.MapNode;
import in.ubee.private_.Node;

class RouteDistance implements DistanceHeuristic {

	@Override
	public double estimate(Node origin, Node target) {
		// Both nodes must hold MapNode values, or the cast fails.
		PointF a = new PointF(((MapNode) origin.getValue()).getPosX(), ((MapNode) origin.getValue()).getPosY());
		PointF b = new PointF(((MapNode) target.getValue()).getPosX(), ((MapNode) target.getValue()).getPosY());
		
		return GeometryUtils.pointDistance(a, b);
	}
}
