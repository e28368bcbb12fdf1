/* Stand-in for Cytoscape 2: the view of one network. */
package cytoscape.view;

import cytoscape.CyEdge;
import cytoscape.CyNode;
import giny.view.EdgeView;
import giny.view.NodeView;

import java.util.HashMap;
import java.util.Map;

/** Keeps one NodeView/EdgeView per node/edge, made on first request, so paints stick. */
public class CyNetworkView {
    private final Map<CyNode, NodeView> nodeViews = new HashMap<>();
    private final Map<CyEdge, EdgeView> edgeViews = new HashMap<>();

    public synchronized NodeView getNodeView(CyNode node) {
        return nodeViews.computeIfAbsent(node, n -> new NodeView());
    }

    public synchronized EdgeView getEdgeView(CyEdge edge) {
        return edgeViews.computeIfAbsent(edge, e -> new EdgeView());
    }

    /** Repaints the desktop's drawing; there is no layout or visual style to apply. */
    public void redrawGraph(boolean layout, boolean vizmap) {
        CytoscapeDesktop.repaintGraph();
    }
}
