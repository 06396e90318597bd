/*
 * Draws a route over the map and computes it on the graph given by setGraph. routeBetween gets
 * candidate nodes for each end from findNodes and joins each set to a new centroid node linked
 * both ways into the graph. It then builds a Pathfinder aimed at the end centroid, keeps the found
 * path without its artificial ends, and sets the bounds reported through MapGeometry. routeTo
 * later swaps only the start centroid and reuses that router. findNodes reads map and svgObject,
 * so setMap must come before routing.
 */
package in.ubee.api.maps.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposePathEffect;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.View;

import in.ubee.models.MapSvgObject;
import in.ubee.models.RetailMap;
import in.ubee.private_.DistanceHeuristic;
import in.ubee.private_.Edge;
import in.ubee.private_.GeometryUtils;
import in.ubee.private_.Graph;
import in.ubee.private_.MapGeometry;
import in.ubee.private_.MapInteraction;
import in.ubee.private_.MapNode;
import in.ubee.private_.Node;
import in.ubee.private_.Pathfinder;
import in.ubee.private_.SvgElement;
import in.ubee.private_.Validator;
import in.ubee.resources.ui.views.ScaleListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom view to draw routes on top of the map
 *
 */
public class RouteView extends View implements MapGeometry, MapInteraction, ScaleListener {

	private final Paint nodePaint = new Paint();
	private final Paint routePaint;
	/**
	 * Time of the last routeTo call that passed the throttle, in SystemClock.elapsedRealtime
	 * milliseconds.
	 */
	private long lastRouteTime;
	private Graph graph;
	private DistanceHeuristic distance = new RouteDistance();
	/**
	 * Built by routeBetween with endNode as its goal; routeTo returns -1 until it exists.
	 */
	private Pathfinder router;
	/**
	 * Artificial centroid nodes linked into the graph; each is unlinked before its replacement is
	 * made.
	 */
	private Node startNode;
	private Node endNode;
	/**
	 * Path nodes in drawing order; null means nothing is drawn.
	 */
	private List route;
	private RetailMap map;
	private MapSvgObject svgObject;
	private boolean drawGraph;
	/**
	 * Last value from onScaleChanged, used only to scale the bounds padding.
	 */
	private float scale;
	private final Path routePath;
	private float minX;
	private float minY;
	private float maxX;
	private float maxY;
	
	public RouteView(Context context) {
		super(context);
		
		nodePaint.setColor(Color.GREEN);
		nodePaint.setStrokeWidth(1);
		nodePaint.setStyle(Paint.Style.STROKE);
		nodePaint.setAntiAlias(true);
		
		routePaint = new Paint();
		// ComposePathEffect applies the inner corner effect first, so joins are rounded with
		// radius 100 and the result is then dashed 20 on, 4 off.
		CornerPathEffect cornerEffect = new CornerPathEffect(100);
		DashPathEffect dashEffect = new DashPathEffect(new float[] { 20, 4 }, 0);
		ComposePathEffect pathEffect = new ComposePathEffect(dashEffect, cornerEffect);
		routePaint.setPathEffect(pathEffect);
		routePaint.setColor(Color.RED);
		routePaint.setStrokeWidth(8);
		routePaint.setStyle(Paint.Style.STROKE);
		routePaint.setAntiAlias(true);
		
		drawGraph = false;
		scale = 1.0f;
		
		routePath = new Path();
	}
	
	/**
	 * Rebuilds the path on every draw from the current route. Only nodes on the floor being shown
	 * add points, and they keep route order: the first of them starts the path.
	 */
	private void drawRoute(Canvas canvas) {
		if (route == null || map == null) {
			return;
		}
		
		int nodeCount = route.size(); 
		float x;
		float y;
		
		routePath.reset();
		
		for (int i = 0; i < nodeCount; ++i) {
			MapNode node = (MapNode) ((Node) route.get(i)).getValue();
			int level = node.getLevel();
			
			// Skipped nodes don't break the path, so a route that leaves this floor and comes back
			// is joined by one straight line across the gap.
			if (level == map.getFloor()) {
				x = node.getPosX();
				y = node.getPosY();
				
				if (routePath.isEmpty()) {
					routePath.moveTo(x, y);
				} else {
					routePath.lineTo(x, y);
				}
			}
		}
		
		canvas.drawPath(routePath, routePaint);
	}

	/**
	 * For each neighbour the node has an edge to, removes the neighbour's edge back to it, undoing
	 * that side of connectNode; a null node, as before the first route, is ignored.
	 */
	private void unlinkNode(Node node) {
		if (node == null) {
			return;
		}
		
		Node reverse;
		List edges = node.getEdges();
		
		for (Object e : edges) {
			reverse = ((Edge) e).getTarget();
			reverse.removeEdgeTo(node);
		}
	}
	
	/**
	 * Box around the node positions grown on each side by 50 times the scale: for x from 100 to
	 * 300 at scale 2 the padding is 100 and x spans 0 to 400. A null list leaves every bound at
	 * zero.
	 */
	private void computeBounds(List points) {
		float padding;
		minX = maxX = minY = maxY = 0;
		
		if (points == null) {
			return;
		}
		
		minX = minY = Float.MAX_VALUE;
		maxX = maxY = 0;
		
		float x;
		float y;
		
		for (Object o : points) {
			x = ((MapNode) ((Node) o).getValue()).getPosX();
			y = ((MapNode) ((Node) o).getValue()).getPosY();
			
			minX = (x < minX) ? x : minX;
			maxX = (x > maxX) ? x : maxX;
			minY = (y < minY) ? y : minY;
			maxY = (y > maxY) ? y : maxY;
		}
		
		padding = 50 * scale;

		minX -= padding;
		maxX += padding;
		minY -= padding;
		maxY += padding;
	}
	
	/**
	 * Needs a non-empty list. Links the centroid to and from every point with one weight, the
	 * largest centroid-to-point distance, so entering through any member costs the same: for
	 * points (0,0) and (10,0) the centroid is (5,0) and all four edges weigh 5.
	 */
	private Node connectNode(List points) {
		double max = 0;
		double dist;
		
		Node center = new Node(centroid(points));

		PointF a = new PointF(((MapNode) center.getValue()).getPosX(), ((MapNode) center.getValue()).getPosY());
		PointF b;
		
		/* Compute max distance between center and all points */
		for (Object o : points) {
			b = new PointF(((MapNode) ((Node) o).getValue()).getPosX(), ((MapNode) ((Node) o).getValue()).getPosY());
			dist = GeometryUtils.pointDistance(a, b);
			max = (dist > max) ? dist : max;
		}
		
		/* Link center with all the other nodes */
		for (Object o : points) {
			center.addEdge(new Edge((Node) o, max));
			((Node) o).addEdge(new Edge(center, max));
		}
		
		return center;
	}
	
	/**
	 * Returns null without a graph or floor, else only nodes on that floor. If it is the shown
	 * floor and svgObject has a valid element at the point, that gives every node with the
	 * element's svg id, possibly none; otherwise the single nearest node, the first one found on
	 * ties.
	 */
	private List findNodes(PointF point, RetailMap floor) {
		List nodes = new ArrayList();
		
		if (graph == null || floor == null) {
			return null;
		}
		
		MapNode node;
		SvgElement element = (map.equals(floor)) ? svgObject.getFloorAt(point) : null;
		
		if (element == null || !element.isValid()) {
			element = null;
		}
		
		List nodeList = graph.getNodes();
		double dist;
		double min = Double.MAX_VALUE;
				
		for (Object o : nodeList) {
			node = (MapNode) ((Node) o).getValue();
			
			if (node.getLevel() != floor.getFloor()) {
				continue;
			} else if (element != null) {
				// With an element found, distances are never checked and the nearest-node search
				// is skipped.
				if (element.getId().equals(node.getSvgId())) {
					nodes.add(o);
				}
				continue;
			}
			
			dist = GeometryUtils.pointDistance(point, new PointF(node.getPosX(), node.getPosY()));
			
			if (dist < min) {
				nodes.clear();
				nodes.add(o);
				min = dist;
			}
		}
		
		return nodes;
	}
	
	/**
	 * Each node of the shown floor gets a circle as wide as the stroke and a line along each
	 * outgoing edge, even when the target is on another floor.
	 */
	private void drawGraph(Canvas canvas) {
		if (graph == null || map == null) {
			return;
		}
		
		List nodeList = graph.getNodes(); 
		
		for (Object n : nodeList) {
			MapNode node = (MapNode) ((Node) n).getValue();
			if (node.getLevel() != map.getFloor()) continue;
		
			canvas.drawCircle(node.getPosX(), node.getPosY(), nodePaint.getStrokeWidth() , nodePaint);
			
			List edges = ((Node) n).getEdges();
			
			for (Object e : edges) {
				MapNode target = (MapNode) ((Edge) e).getTarget().getValue();
				
				canvas.drawLine(node.getPosX(), node.getPosY(), target.getPosX(), target.getPosY(), nodePaint);
			}
		}
	}
	
	
	/**
	 * Needs a non-empty list; level, station id and svg id come from the first point.
	 */
	private MapNode centroid(List points) {
		float x = 0;
		float y = 0;
		
		MapNode centroid = new MapNode();
		
		for (Object o : points) {
			x += ((MapNode) ((Node) o).getValue()).getPosX();
			y += ((MapNode) ((Node) o).getValue()).getPosY();
		}
		
		centroid.setPosX(x / points.size());
		centroid.setPosY(y / points.size());
		centroid.setLevel(((MapNode) ((Node) points.get(0)).getValue()).getLevel());
		centroid.setStationId(((MapNode) ((Node) points.get(0)).getValue()).getStationId());
		centroid.setSvgId(((MapNode) ((Node) points.get(0)).getValue()).getSvgId());
		
		return centroid;
	}
	
	/**
	 * Moves only the start. It reuses the router and end node set by routeBetween. Returns -1 when
	 * throttled, when no routeBetween has built a router, when no nodes are found and when there is
	 * no path. Otherwise it returns the number of route nodes kept.
	 */
	public int routeTo(PointF target, RetailMap floor) {
		List nodes;
		
		long now = SystemClock.elapsedRealtime();
		
		/* throttle route changes */
		if (now <= lastRouteTime + 125) {
			return -1;
		} else {
			lastRouteTime = now;
		}
		
		nodes = findNodes(target, floor);
		
		// Clearing route makes a failed lookup stop drawing the old path at the next draw.
		if (router == null || Validator.isEmpty(nodes)) {
			route = null;
			return -1;
		}
		
		unlinkNode(startNode);
		
		startNode = connectNode(nodes);
		
		List route = router.findPath(startNode);
		
		/* Don't draw the last segment because it uses an artificial node. */
		if (route != null) {
			route.remove(route.size() - 1);
			this.route = route;
			
			/* Update screen */
			invalidate();
		} else {
			return -1;
		}
		
		// Bounds are not recomputed here, so they still cover the last routeBetween result.
		return this.route.size();
	}
	
	/**
	 * Returns 0 when either end finds no nodes or no path exists. With no path the old route stays
	 * drawn, though both centroids were already replaced.
	 */
	public int routeBetween(PointF startPos, RetailMap startMap, PointF endPos, RetailMap endMap) {
		List startNodes = findNodes(startPos, startMap);
		List endNodes = findNodes(endPos, endMap);
		
		if (Validator.isEmpty(startNodes) || Validator.isEmpty(endNodes)) {
			return 0;
		}
		
		/* Unlink previous start and end nodes */
		unlinkNode(startNode);
		unlinkNode(endNode);
		
		/* Create artificial nodes */
		startNode = connectNode(startNodes);
		endNode = connectNode(endNodes);
		// A new router per call, aimed at the end centroid with RouteDistance as its estimate.
		router = new Pathfinder(graph);
		router.initialize(endNode, distance);
		
		List route = router.findPath(startNode);
		
		/* Don't draw first and last segments because they use artificial nodes. */
		if (route != null) {
			route.remove(0);
			route.remove(route.size() - 1);
			
			// Bounds include every candidate node at both ends, so whole start and end areas stay
			// inside them.
			ArrayList boundsNodes = new ArrayList(route);
			boundsNodes.addAll(startNodes);
			boundsNodes.addAll(endNodes);
			
			computeBounds(boundsNodes);
			
			this.route = route;
			
			/* Update screen */
			invalidate();
		} else {
			return 0;
		}
		
		return this.route.size();
	}
	
	public void setMap(RetailMap map, MapSvgObject svgObject) {
		this.map = map;
		this.svgObject = svgObject;
	}
	
	public void clearRoute() {
		// No router exists before the first routeBetween has found its nodes.
		if (router != null) {
			router.reset();
		}
		route = null;
		
		/* Update screen */
		invalidate();
	}
	
	public void setGraph(Graph graph) {
		this.graph = graph;
	}
	
	public boolean hasGraph() {
		return (graph != null);
	}
	
	
	public void setRouteColor(int color) {
		routePaint.setColor(color);
	}
	
	public void setDrawGraphEnabled(boolean enabled) {
		drawGraph = enabled;
	}

	/**
	 * The graph is drawn first so the route lies on top.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (drawGraph) {
			drawGraph(canvas);
		}
		
		drawRoute(canvas);
	}

	@Override
	public float getXOnMap() {
		return 0;
	}

	@Override
	public float getYOnMap() {
		return 0;
	}

	@Override
	public float getXOffset() {
		return 0;
	}

	@Override
	public float getYOffset() {
		return 0;
	}

	/**
	 * Width and height of the computeBounds box; zero until a route is found.
	 */
	@Override
	public float getRealHeight() {
		return maxY - minY;
	}
	
	@Override
	public float getRealWidth() {
		return maxX - minX;
	}

	@Override
	public boolean isTouchable() {
		return true;
	}

	@Override
	public boolean isZoomable() {
		return true;
	}

	@Override
	public boolean isRotatable() {
		return false;
	}

	@Override
	public float getRealX() {
		return minX;
	}

	@Override
	public float getRealY() {
		return minY;
	}

	/**
	 * Only stored for the next padding; nothing is redrawn.
	 */
	@Override
	public boolean onScaleChanged(float scale) {
		this.scale = scale;
		return false;
	}
	
	public float getScale() {
		return scale;
	}
}
