/*
 * Parses navigation-graph nodes from JSON into MapNode values, then turns them into linked graph
 * Nodes for path search. parseNodes keeps edge targets only as id strings. toGraphNodes resolves
 * them in a second pass once every node exists, so an edge may name a node listed later in the
 * array. Edge weights are plain planar distance; level plays no part in the weight.
 */
package in.ubee.private_;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Point of a retail's navigation graph: its position and floor, and the map element (svg id) or
 * station it stands for. Read from the "nodes" of the navigation_graph answer, each with "id", "x",
 * "y", "level", optional "svg_id" and "station_id", and "edges", the ids of the nodes it joins.
 */
public class MapNode {

    private String id;
    private float posX;
    private float posY;
    private int level;
    private String stationId;
    private String svgId;
    /**
     * Ids read from "edges". Only toGraphNodes reads them, and nothing else exposes them.
     */
    private final List<String> neighbourIds = new ArrayList<String>();

    public MapNode() {
    }

    /**
     * Throws JSONException when "nodes" or a required field is missing. A missing "edges" array
     * just means the node has no neighbours.
     */
    public static List<MapNode> parseNodes(JSONObject json) throws JSONException {
        JSONArray array = json.getJSONArray("nodes");
        List<MapNode> nodes = new ArrayList<MapNode>(array.length());
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            MapNode node = new MapNode();
            node.id = item.getString("id");
            node.posX = (float) item.getDouble("x");
            node.posY = (float) item.getDouble("y");
            node.level = item.getInt("level");
            // Passing null as the optString fallback leaves absent keys null instead of turning
            // them into an empty string.
            node.svgId = item.optString("svg_id", null);
            node.stationId = item.optString("station_id", null);
            JSONArray edges = item.optJSONArray("edges");
            for (int k = 0; edges != null && k < edges.length(); k++) {
                node.neighbourIds.add(edges.getString(k));
            }
            nodes.add(node);
        }
        return nodes;
    }

    /**
     * Wraps each map node in a graph Node and joins them both ways along their edges, each edge
     * weighing the distance between its ends.
     */
    public static List<Node> toGraphNodes(List<MapNode> mapNodes) {
        // A repeated id keeps only its last node in this lookup, though every node stays in the
        // returned list.
        Map<String, Node> byId = new HashMap<String, Node>();
        List<Node> nodes = new ArrayList<Node>(mapNodes.size());
        for (MapNode mapNode : mapNodes) {
            // Each Node holds its MapNode as its value, which the loop below casts back to read
            // positions and edge ids.
            Node node = new Node(mapNode);
            byId.put(mapNode.id, node);
            nodes.add(node);
        }
        for (Node node : nodes) {
            MapNode from = (MapNode) node.getValue();
            for (String neighbourId : from.neighbourIds) {
                Node neighbour = byId.get(neighbourId);
                // Ids that match no node, and edges from a node to itself, are dropped.
                if (neighbour != null && neighbour != node) {
                    double weight = GeometryUtils.pointDistance(new PointF(from.posX, from.posY),
                            new PointF(((MapNode) neighbour.getValue()).posX, ((MapNode) neighbour.getValue()).posY));
                    // An edge listed by both ends is added once each way.
                    node.removeEdgeTo(neighbour);
                    neighbour.removeEdgeTo(node);
                    // For example, if A at (0,0) and B at (3,4) list each other, each pass removes
                    // the old edges and adds new ones. A and B each end with one edge of weight 5.
                    node.addEdge(new Edge(neighbour, weight));
                    neighbour.addEdge(new Edge(node, weight));
                }
            }
        }
        // The returned list keeps the input order, with one Node per MapNode.
        return nodes;
    }

    public float getPosX() {
        return posX;
    }

    public void setPosX(float posX) {
        this.posX = posX;
    }

    public float getPosY() {
        return posY;
    }

    public void setPosY(float posY) {
        this.posY = posY;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public String getSvgId() {
        return svgId;
    }

    public void setSvgId(String svgId) {
        this.svgId = svgId;
    }
}
