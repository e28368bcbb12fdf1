/*
 * Runs one Bioquali job at a time on Cytoscape's current network, dispatching in run() on the
 * action given through setAction. Each server job writes the graph, and when needed the
 * observations, to temporary text files and hands them to the accessor. It then deletes the files
 * and, unless stopAction cleared the running flag meanwhile, shows the result in the Gui and
 * repaints the network view. Because a job whose flag is false drops its result, setRunning(true)
 * must come before run(). Corrections rewrite edge signs to "?" in the shared edge attributes and
 * then repeat the last kind of test, which is kept between runs together with its inconsistent
 * subgraph.
 */
package org.ralretro.BioqualiCyPlugin;

import cytoscape.CyEdge;
import cytoscape.CyNetwork;
import cytoscape.CyNode;
import cytoscape.Cytoscape;
import cytoscape.data.CyAttributes;
import cytoscape.view.CyNetworkView;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.ralretro.BioqualiCyPlugin.bioqualiAccess.BioqualiAccessor;
import org.ralretro.BioqualiCyPlugin.bioqualiAccess.HttpAccessor;

/**
 * Runs the analysis chosen in the Bioquali window on the current network through the Bioquali
 * server, and shows its result as text, result panels and colours on the network.
 */
public class BioqualiPluginAction implements Runnable {

	/**
	 * The analyses that the Bioquali window and its dialogs launch.
	 */
	public enum Actions {
		/**
		 * Each value has its own case in run(); AUTOMATIC_CORRECTION, MULTIPLE_CORRECTION and
		 * LC_CORRECTION rewrite signs and then repeat the last test.
		 */
		GRAPH, GRAPH_DATA, CORE_GRAPH, VSTYLE, AUTOMATIC_CORRECTION, MULTIPLE_INCONSISTENCE, LC_CORRECTION, MULTIPLE_CORRECTION
	}

	/**
	 * Default node paint: resetColors restores it, and visualStyle keeps it for nodes with no + or
	 * - observation.
	 */
	private static final Color NODE_COLOR = Color.LIGHT_GRAY;
	/**
	 * Default edge paint restored by resetColors; edges outside a result keep it.
	 */
	private static final Color EDGE_COLOR = Color.BLACK;

	private BioqualiPlugin plugin;
	/**
	 * One accessor serves every run, so stopAction stops whichever job is polling it.
	 */
	private BioqualiAccessor accessor = new HttpAccessor();
	private Actions action;
	// The last consistency test (GRAPH or GRAPH_DATA), run again after a correction.
	private Actions lastTest = Actions.GRAPH;
	/**
	 * Edges of the inconsistent subgraph from the last completed test; while it is empty,
	 * AUTOMATIC_CORRECTION neutralizes nothing and only tests again.
	 */
	private HashMap<EdgeNode, String> lastSubgraph = new HashMap<EdgeNode, String>();
	/**
	 * Volatile so that a change made on one thread, such as stopAction's, is seen by the job when
	 * it checks the flag after its server call.
	 */
	private volatile boolean running = false;

	public BioqualiPluginAction(BioqualiPlugin plugin) {
		this.plugin = plugin;
	}

	public void setAction(Actions action) {
		this.action = action;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	public boolean isRunning() {
		return running;
	}

	/**
	 * Ends the poll of the running analysis; its result is not shown.
	 */
	public void stopAction() {
		// The accessor is stopped before the flag is cleared; the job then finds running false
		// after its server call and returns without showing anything, which is why the STOP test
		// expects an empty text.
		accessor.stop();
		running = false;
	}

	/**
	 * Runs the set action on the current network, then clears the running state.
	 */
	public void run() {
		System.out.println("Begin action " + action);
		Gui gui = plugin.getGui();
		try {
			// Must come first: hasNoEmptyEdgeAttribute and the dialogs read plugin.getNetwork(),
			// not the network passed around here.
			plugin.initNetwork();
			CyNetwork network = plugin.getNetwork();
			switch (action) {
			case GRAPH:
			case GRAPH_DATA:
				// Remembered so that corrections and the multiple-inconsistency search repeat the
				// same kind of test, with or without observations.
				lastTest = action;
				test(network);
				break;
			case CORE_GRAPH:
				coreGraph(network);
				break;
			case VSTYLE:
				visualStyle(network);
				break;
			case AUTOMATIC_CORRECTION:
				// lastSubgraph is matched by source and target in this network, so the edges the
				// last test painted orange are the ones set to "?".
				neutralize(edges(network, lastSubgraph));
				test(network);
				break;
			case MULTIPLE_INCONSISTENCE:
				multipleInconsistence(network);
				break;
			case MULTIPLE_CORRECTION:
				// Here the ids name the child networks made by multipleInconsistence; their edges
				// are the same CyEdge objects with the same identifiers, so "?" set through the
				// global edge attributes also changes the analysed network's signs.
				for (String id : gui.getSelectedIds())
					neutralize(Cytoscape.getNetwork(id).edgesList());
				test(network);
				break;
			case LC_CORRECTION:
				List<CyEdge> incoming = new ArrayList<CyEdge>();
				// Here the ids are node identifiers; for each, the directed edges coming into it
				// are collected, so the edges acting on that node are neutralized while its
				// outgoing edges keep their signs.
				for (String id : gui.getSelectedIds())
					for (int index : network.getAdjacentEdgeIndicesArray(Cytoscape
							.getCyNode(id).getRootGraphIndex(), false, true, false))
						incoming.add(network.getEdge(index));
				neutralize(incoming);
				test(network);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			gui.displayText(e.getMessage());
		} finally {
			// Cleared on every path, including the early return for unsigned edges and failures,
			// so another job can start.
			running = false;
			System.out.println("End action " + action);
		}
	}

	/**
	 * Runs the last test, with the observations when it used data, and shows its result.
	 */
	private void test(CyNetwork network) throws Exception {
		// An unsigned edge stops the job before any file is written; the message with the sign
		// button is already shown.
		if (!hasNoEmptyEdgeAttribute(plugin.getCurrentSignAtt()))
			return;
		HashMap<String, String> result = new HashMap<String, String>();
		HashMap<EdgeNode, String> subgraph = new HashMap<EdgeNode, String>();
		HashMap<CyNode, String> predictions = new HashMap<CyNode, String>();
		List<CyNode> lc = new ArrayList<CyNode>();
		boolean coherent;
		File graph = writeGraph(network);
		// Observations go with the graph only after a GRAPH_DATA test, so corrections keep using
		// data exactly when the last test did.
		File obs = lastTest == Actions.GRAPH_DATA ? writeObservations(network) : null;
		try {
			if (obs == null)
				coherent = accessor.treatGraph(graph, subgraph, result);
			else
				coherent = accessor.treatGraphData(graph, obs, subgraph, result, predictions, lc);
		} finally {
			// The temporary files go even when the accessor throws; obs may be null.
			delete(graph, obs);
		}
		// A stopped job leaves the text, panels and colours as they were.
		if (!running)
			return;
		Gui gui = plugin.getGui();
		// Stored only for a run that completed, so a stopped or failed test keeps the previous
		// subgraph for AUTOMATIC_CORRECTION.
		lastSubgraph = subgraph;
		gui.displayResult(coherent, result, subgraph, predictions, lc);
		// Colours of the previous job are cleared first; then subgraph edges and
		// local-inconsistency nodes go orange and predicted nodes cyan.
		resetColors(network);
		if (!subgraph.isEmpty()) {
			gui.showResultIncPanel(subgraph, network);
			paintEdges(edges(network, subgraph), Color.ORANGE);
		}
		if (!predictions.isEmpty()) {
			gui.showResultPredPanel(predictions);
			paintNodes(predictions.keySet(), Color.CYAN);
		}
		if (!lc.isEmpty()) {
			gui.showResultLCPanel(lc, network);
			paintNodes(lc, Color.ORANGE);
		}
		// One redraw after all paint changes.
		Cytoscape.getCurrentNetworkView().redrawGraph(true, true);
	}

	private void coreGraph(CyNetwork network) throws IOException {
		if (!hasNoEmptyEdgeAttribute(plugin.getCurrentSignAtt()))
			return;
		HashMap<String, String> result = new HashMap<String, String>();
		HashMap<EdgeNode, String> core = new HashMap<EdgeNode, String>();
		File graph = writeGraph(network);
		// Unlike test(), the core graph sends observations whenever an expression attribute has
		// been chosen, whatever the last test was.
		File obs = plugin.getCurrentExpressionAtt() != null ? writeObservations(network) : null;
		try {
			accessor.getCoreGraph(graph, obs, core, result);
		} finally {
			delete(graph, obs);
		}
		if (!running)
			return;
		// Core edges are painted green on a freshly reset network.
		plugin.getGui().displayCoreResult(result, core);
		resetColors(network);
		paintEdges(edges(network, core), Color.GREEN);
		Cytoscape.getCurrentNetworkView().redrawGraph(true, true);
	}

	/**
	 * Finds every inconsistent subgraph and makes a network of each, child of the analysed one.
	 */
	private void multipleInconsistence(CyNetwork network) throws Exception {
		if (!hasNoEmptyEdgeAttribute(plugin.getCurrentSignAtt()))
			return;
		HashMap<String, String> result = new HashMap<String, String>();
		List<HashMap<EdgeNode, String>> subgraphs = new ArrayList<HashMap<EdgeNode, String>>();
		File graph = writeGraph(network);
		File obs = lastTest == Actions.GRAPH_DATA ? writeObservations(network) : null;
		try {
			if (obs == null)
				accessor.treatGraphWithMultiInc(graph, subgraphs, result);
			else
				accessor.treatGraphDataWithMultiInc(graph, obs, subgraphs, result);
		} finally {
			delete(graph, obs);
		}
		if (!running)
			return;
		List<String> ids = new ArrayList<String>();
		resetColors(network);
		// For each subgraph i, its edges in the network and their end nodes form a child network
		// titled with its 1-based number, so i = 1 gives "... inconsistent subgraph 2"; the
		// LinkedHashSet keeps a node shared by two edges once, in first-seen order.
		for (int i = 0; i < subgraphs.size(); i++) {
			List<CyEdge> edges = edges(network, subgraphs.get(i));
			Set<CyNode> nodes = new LinkedHashSet<CyNode>();
			for (CyEdge edge : edges) {
				nodes.add(edge.getSource());
				nodes.add(edge.getTarget());
			}
			ids.add(Cytoscape.createNetwork(nodes, edges,
					network.getTitle() + " inconsistent subgraph " + (i + 1), network)
					.getIdentifier());
			// Every subgraph is painted orange on the analysed network, not on the children.
			paintEdges(edges, Color.ORANGE);
		}
		Cytoscape.getCurrentNetworkView().redrawGraph(true, true);
		// These child network ids come back through gui.getSelectedIds for MULTIPLE_CORRECTION.
		plugin.getGui().showResultMultipleIncPanel(ids, network);
		plugin.getGui().displayText(ids.size() + " inconsistent subgraph(s) found.\r\n"
				+ "Tick the ones to neutralize in the results panel, then Apply.");
	}

	/**
	 * Colours edges by sign and nodes by the current expression attribute.
	 */
	private void visualStyle(CyNetwork network) {
		CyNetworkView view = Cytoscape.getCurrentNetworkView();
		CyAttributes eAttr = Cytoscape.getEdgeAttributes();
		CyAttributes nAttr = Cytoscape.getNodeAttributes();
		String expressionAtt = plugin.getCurrentExpressionAtt();
		resetColors(network);
		// Sign "+" gives green, "-" red, and "?", no value or any other text grey.
		for (CyEdge edge : network.edgesList())
			view.getEdgeView(edge).setUnselectedPaint(signColor(
					eAttr.getAttribute(edge.getIdentifier(), plugin.getCurrentSignAtt()), Color.GRAY));
		// Without a chosen expression attribute, nodes keep NODE_COLOR from resetColors.
		if (expressionAtt != null)
			for (CyNode node : network.nodesList())
				view.getNodeView(node).setUnselectedPaint(signColor(
						nAttr.getAttribute(node.getIdentifier(), expressionAtt), NODE_COLOR));
		view.redrawGraph(true, true);
		plugin.getGui().displayText("Bioquali visual style applied :\r\n"
				+ "edges + green, - red, ? grey\r\n"
				+ (expressionAtt == null ? "" : "nodes of " + expressionAtt + " + green, - red\r\n"));
	}

	private static Color signColor(Object sign, Color other) {
		if ("+".equals(sign))
			return Color.GREEN;
		if ("-".equals(sign))
			return Color.RED;
		return other;
	}

	/**
	 * True when every edge of the network has a sign (+, - or ?) in this attribute; else shows how
	 * many have none, with the button that adds signs.
	 */
	public boolean hasNoEmptyEdgeAttribute(String signAtt) {
		CyAttributes eAttr = Cytoscape.getEdgeAttributes();
		int missing = 0;
		// Counts edges whose value is anything but exactly "+", "-" or "?", such as no value or
		// "pp" from a SIF file; one such edge gives "1 edge(s) have no sign". A network without
		// edges counts none and passes.
		for (CyEdge edge : plugin.getNetwork().edgesList())
			if (!isSign(eAttr.getAttribute(edge.getIdentifier(), signAtt)))
				missing++;
		if (missing > 0)
			plugin.getGui().displayTextSignButton(missing + " edge(s) have no sign (+, - or ?) in the attribute "
					+ signAtt + ".\r\nAdd signs to the graph before running Bioquali.");
		return missing == 0;
	}

	/**
	 * True when the node attributes hold a String attribute to take the observations from.
	 */
	public boolean hasExpressionAttribute() {
		// Only the presence of a String node attribute is checked, not its values.
		return attributeNames(Cytoscape.getNodeAttributes(), CyAttributes.TYPE_STRING).length > 0;
	}

	/**
	 * Exact matches only; null, other types and padded strings are not signs.
	 */
	static boolean isSign(Object value) {
		return "+".equals(value) || "-".equals(value) || "?".equals(value);
	}

	/**
	 * The names of the attributes of this type, offered by the dialogs.
	 */
	static String[] attributeNames(CyAttributes attributes, byte type) {
		// Names keep the order of getAttributeNames and serve as combo-box models in the dialogs.
		List<String> names = new ArrayList<String>();
		for (String name : attributes.getAttributeNames())
			if (attributes.getType(name) == type)
				names.add(name);
		return names.toArray(new String[0]);
	}

	/**
	 * Writes the graph, an edge a line: "SOURCE -> TARGET SIGN".
	 */
	private File writeGraph(CyNetwork network) throws IOException {
		// Example: an edge from a to b whose sign is "-" gives the line "a -> b -"; the sign is
		// written unchecked, so callers check hasNoEmptyEdgeAttribute first.
		CyAttributes eAttr = Cytoscape.getEdgeAttributes();
		StringBuilder text = new StringBuilder();
		for (CyEdge edge : network.edgesList())
			text.append(edge.getSource().getIdentifier() + " -> " + edge.getTarget().getIdentifier()
					+ " " + eAttr.getAttribute(edge.getIdentifier(), plugin.getCurrentSignAtt()) + "\n");
		return write(text);
	}

	/**
	 * Writes the observations, a node a line: "NODE = SIGN"; nodes without + or - are left out.
	 */
	private File writeObservations(CyNetwork network) throws IOException {
		CyAttributes nAttr = Cytoscape.getNodeAttributes();
		StringBuilder text = new StringBuilder();
		// Example: nodes x with "+" and y with "?" give the single line "x = +".
		for (CyNode node : network.nodesList()) {
			Object sign = nAttr.getAttribute(node.getIdentifier(), plugin.getCurrentExpressionAtt());
			if ("+".equals(sign) || "-".equals(sign))
				text.append(node.getIdentifier() + " = " + sign + "\n");
		}
		return write(text);
	}

	private static File write(StringBuilder text) throws IOException {
		// A new temporary file on each call, removed by delete after the server call;
		// Files.writeString encodes the text as UTF-8.
		File file = File.createTempFile("bioquali", ".txt");
		Files.writeString(file.toPath(), text);
		return file;
	}

	/**
	 * Null entries are skipped so that an absent observations file can be passed.
	 */
	private static void delete(File... files) {
		for (File file : files)
			if (file != null)
				file.delete();
	}

	/**
	 * The network's edges that the map names by source and target.
	 */
	private static List<CyEdge> edges(CyNetwork network, Map<EdgeNode, String> edgeNodes) {
		// An edge matches when its ordered source and target pair is a key of the map; every edge
		// between that pair matches, whatever its sign, and the map's values are not used.
		List<CyEdge> edges = new ArrayList<CyEdge>();
		for (CyEdge edge : network.edgesList())
			if (edgeNodes.containsKey(new EdgeNode(edge.getSource().getIdentifier(),
					edge.getTarget().getIdentifier())))
				edges.add(edge);
		return edges;
	}

	/**
	 * Gives these edges the sign "?", so that they no longer constrain their targets.
	 */
	private void neutralize(List<CyEdge> edges) {
		// The "?" goes into the current sign attribute, keyed by edge identifier, so every network
		// holding the edge sees it.
		for (CyEdge edge : edges)
			Cytoscape.getEdgeAttributes().setAttribute(edge.getIdentifier(),
					plugin.getCurrentSignAtt(), "?");
	}

	private void resetColors(CyNetwork network) {
		// Nodes and edges go back to their default paints before a result is painted.
		paintNodes(network.nodesList(), NODE_COLOR);
		paintEdges(network.edgesList(), EDGE_COLOR);
	}

	private void paintNodes(Collection<CyNode> nodes, Color color) {
		// Paints in the current network view, which run assumes shows the analysed network; only
		// the unselected paint changes.
		CyNetworkView view = Cytoscape.getCurrentNetworkView();
		for (CyNode node : nodes)
			view.getNodeView(node).setUnselectedPaint(color);
	}

	private void paintEdges(Collection<CyEdge> edges, Color color) {
		CyNetworkView view = Cytoscape.getCurrentNetworkView();
		for (CyEdge edge : edges)
			view.getEdgeView(edge).setUnselectedPaint(color);
	}
}
