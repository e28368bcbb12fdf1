/* Stand-in for Cytoscape 2: the host's global state. */
package cytoscape;

import cytoscape.data.CyAttributes;
import cytoscape.view.CyNetworkView;
import cytoscape.view.CytoscapeDesktop;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static access to the one root graph (nodes and edges shared by all networks), the networks,
 * their views, the attributes and the desktop.
 */
public final class Cytoscape {
    private static final Pattern TYPED_HEADER = Pattern.compile("(.*?)\\s*\\(class=([^)]*)\\)\\s*");

    private static final Map<String, CyNode> NODES = new HashMap<>();
    private static final Map<String, CyEdge> EDGES = new HashMap<>();
    private static final Map<String, CyNetwork> NETWORKS = new HashMap<>();
    private static final Map<CyNetwork, CyNetworkView> VIEWS = new ConcurrentHashMap<>();
    private static final CyAttributes NODE_ATTRIBUTES = new CyAttributes();
    private static final CyAttributes EDGE_ATTRIBUTES = new CyAttributes();
    // One counter for nodes and edges, so no node shares a root index with an edge.
    private static int nextRootIndex = 1;
    private static int nextNetworkId = 1;
    private static volatile CyNetwork current;
    private static CytoscapeDesktop desktop;

    private Cytoscape() {
    }

    /** The desktop, created on first use but not shown. */
    public static synchronized CytoscapeDesktop getDesktop() {
        if (desktop == null) {
            desktop = new CytoscapeDesktop();
        }
        return desktop;
    }

    public static CyNetwork getCurrentNetwork() {
        return current;
    }

    public static CyNetworkView getCurrentNetworkView() {
        CyNetwork network = current;
        return network == null ? null : VIEWS.get(network);
    }

    public static synchronized CyNetwork getNetwork(String id) {
        return NETWORKS.get(id);
    }

    public static synchronized CyNode getCyNode(String id) {
        return NODES.get(id);
    }

    public static CyAttributes getNodeAttributes() {
        return NODE_ATTRIBUTES;
    }

    public static CyAttributes getEdgeAttributes() {
        return EDGE_ATTRIBUTES;
    }

    /**
     * Reads a SIF file ({@code SOURCE INTERACTION TARGET...} a line) into a new network, which
     * becomes the current one with a new view.
     */
    public static synchronized CyNetwork createNetworkFromFile(String path) {
        List<String> lines = readLines(path);
        CyNetwork network = newNetwork(Paths.get(path).getFileName().toString());
        for (String line : lines) {
            String[] tokens = line.trim().split("\\s+");
            if (tokens[0].isEmpty()) {
                continue;
            }
            CyNode source = node(tokens[0]);
            network.addNode(source);
            // Every token after the interaction is a target.
            for (int i = 2; i < tokens.length; i++) {
                network.addEdge(edge(source, tokens[1], node(tokens[i])));
            }
        }
        VIEWS.put(network, new CyNetworkView());
        current = network;
        if (desktop != null) {
            desktop.repaint();
        }
        return network;
    }

    /**
     * Loads attribute files: a first line {@code NAME} or {@code NAME (class=java.lang.Double)},
     * then {@code ID = VALUE} lines. Either array may be null.
     */
    public static void loadAttributes(String[] nodeAttrFiles, String[] edgeAttrFiles) {
        load(nodeAttrFiles, NODE_ATTRIBUTES);
        load(edgeAttrFiles, EDGE_ATTRIBUTES);
    }

    /**
     * A new network over the given CyNode and CyEdge objects (an edge brings its end nodes). It
     * does not become current and has no view; the parent is ignored.
     */
    public static synchronized CyNetwork createNetwork(Collection<?> nodes, Collection<?> edges,
            String title, CyNetwork parent) {
        CyNetwork network = newNetwork(title);
        if (nodes != null) {
            for (Object node : nodes) {
                network.addNode((CyNode) node);
            }
        }
        if (edges != null) {
            for (Object edge : edges) {
                network.addEdge((CyEdge) edge);
            }
        }
        return network;
    }

    private static CyNetwork newNetwork(String title) {
        CyNetwork network = new CyNetwork(String.valueOf(nextNetworkId++), title);
        NETWORKS.put(network.getIdentifier(), network);
        return network;
    }

    private static CyNode node(String id) {
        return NODES.computeIfAbsent(id, i -> new CyNode(i, nextRootIndex++));
    }

    private static CyEdge edge(CyNode source, String interaction, CyNode target) {
        String id = source + " (" + interaction + ") " + target;
        CyEdge edge = EDGES.get(id);
        if (edge == null) {
            edge = new CyEdge(id, nextRootIndex++, source, target);
            EDGES.put(id, edge);
            EDGE_ATTRIBUTES.setAttribute(id, "interaction", interaction);
        }
        return edge;
    }

    private static List<String> readLines(String path) {
        try {
            return Files.readAllLines(Paths.get(path));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void load(String[] files, CyAttributes attributes) {
        if (files == null) {
            return;
        }
        for (String file : files) {
            List<String> lines = readLines(file);
            if (lines.isEmpty()) {
                continue;
            }
            String name = lines.get(0).trim();
            boolean floating = false;
            Matcher header = TYPED_HEADER.matcher(name);
            if (header.matches()) {
                name = header.group(1);
                floating = header.group(2).trim().endsWith("Double");
            }
            for (String line : lines.subList(1, lines.size())) {
                int eq = line.indexOf('=');
                if (eq < 0) {
                    continue;
                }
                String id = line.substring(0, eq).trim();
                String value = line.substring(eq + 1).trim();
                if (floating) {
                    attributes.setAttribute(id, name, Double.valueOf(value));
                } else {
                    attributes.setAttribute(id, name, value);
                }
            }
        }
    }
}
