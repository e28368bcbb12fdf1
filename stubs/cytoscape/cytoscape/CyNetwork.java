/* Stand-in for Cytoscape 2: a network over root-graph nodes and edges. */
package cytoscape;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A set of nodes and edges, kept in insertion order, with a selection. Methods are synchronized
 * because a worker thread may change the selection while the desktop draws.
 */
public class CyNetwork {
    private final String identifier;
    private final String title;
    private final Set<CyNode> nodes = new LinkedHashSet<>();
    private final Map<Integer, CyEdge> edges = new LinkedHashMap<>();
    private final Set<CyNode> selectedNodes = new HashSet<>();
    private final Set<CyEdge> selectedEdges = new HashSet<>();

    CyNetwork(String identifier, String title) {
        this.identifier = identifier;
        this.title = title;
    }

    synchronized void addNode(CyNode node) {
        nodes.add(node);
    }

    /** Adds the edge and, if missing, its two end nodes. */
    synchronized void addEdge(CyEdge edge) {
        nodes.add(edge.getSource());
        nodes.add(edge.getTarget());
        edges.put(edge.getRootGraphIndex(), edge);
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getTitle() {
        return title;
    }

    /** A copy of the nodes, in insertion order. */
    public synchronized List<CyNode> nodesList() {
        return new ArrayList<>(nodes);
    }

    /** A copy of the edges, in insertion order. */
    public synchronized List<CyEdge> edgesList() {
        return new ArrayList<>(edges.values());
    }

    public synchronized int getNodeCount() {
        return nodes.size();
    }

    public synchronized int getEdgeCount() {
        return edges.size();
    }

    public synchronized void unselectAllNodes() {
        selectedNodes.clear();
    }

    public synchronized void unselectAllEdges() {
        selectedEdges.clear();
    }

    /** Nodes outside this network are ignored. */
    public synchronized void setSelectedNodeState(CyNode node, boolean selected) {
        if (!selected) {
            selectedNodes.remove(node);
        } else if (nodes.contains(node)) {
            selectedNodes.add(node);
        }
    }

    /** Edges outside this network are ignored. */
    public synchronized void setSelectedEdgeState(CyEdge edge, boolean selected) {
        if (!selected) {
            selectedEdges.remove(edge);
        } else if (edges.containsValue(edge)) {
            selectedEdges.add(edge);
        }
    }

    public synchronized boolean isSelected(CyNode node) {
        return selectedNodes.contains(node);
    }

    public synchronized boolean isSelected(CyEdge edge) {
        return selectedEdges.contains(edge);
    }

    /**
     * Root indices of the node's incoming and/or outgoing edges in this network. All edges are
     * directed, so {@code undirected} is ignored; a self-loop is listed once.
     */
    public synchronized int[] getAdjacentEdgeIndicesArray(int nodeRootIndex, boolean undirected,
            boolean incoming, boolean outgoing) {
        return edges.values().stream()
                .filter(e -> incoming && e.getTarget().getRootGraphIndex() == nodeRootIndex
                        || outgoing && e.getSource().getRootGraphIndex() == nodeRootIndex)
                .mapToInt(CyEdge::getRootGraphIndex).toArray();
    }

    /** The edge with that root index, or null when it is not in this network. */
    public synchronized CyEdge getEdge(int rootIndex) {
        return edges.get(rootIndex);
    }
}
