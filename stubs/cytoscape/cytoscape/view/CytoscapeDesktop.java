/* Stand-in for Cytoscape 2: the main window. */
package cytoscape.view;

import cytoscape.CyEdge;
import cytoscape.CyNetwork;
import cytoscape.CyNode;
import cytoscape.Cytoscape;
import cytoscape.view.cytopanels.CytoPanel;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

/**
 * The window: a "Plugins" menu, the current network drawn in a circle in the centre, and one
 * side panel at the east. It does not exit on close; CyMain sets that.
 */
public class CytoscapeDesktop extends JFrame {
    private static final long serialVersionUID = 1L;
    private static final double NODE_RADIUS = 18;
    private static final Color HIGHLIGHT = new Color(255, 210, 0);

    // The latest desktop, whose drawing redrawGraph repaints.
    private static volatile CytoscapeDesktop latest;

    private final CyMenus menus;
    private final CytoPanel eastPanel;
    private final JComponent graph = new JComponent() {
        private static final long serialVersionUID = 1L;

        @Override
        protected void paintComponent(Graphics g) {
            drawNetwork((Graphics2D) g, getWidth(), getHeight());
        }
    };

    public CytoscapeDesktop() {
        super("Cytoscape");
        JMenu plugins = new JMenu("Plugins");
        JMenuBar bar = new JMenuBar();
        bar.add(plugins);
        setJMenuBar(bar);
        menus = new CyMenus(plugins);
        getContentPane().add(graph, BorderLayout.CENTER);
        eastPanel = new CytoPanel(this);
        setSize(1000, 700);
        latest = this;
    }

    public CyMenus getCyMenus() {
        return menus;
    }

    /** The east panel, whatever the direction: it is the only one. */
    public CytoPanel getCytoPanel(int compassDirection) {
        // The direction is ignored here, unlike Cytoscape, which keeps separate side panels for
        // the other compass directions.
        return eastPanel;
    }

    static void repaintGraph() {
        CytoscapeDesktop desktop = latest;
        if (desktop != null) {
            desktop.graph.repaint();
        }
    }

    /**
     * Cytoscape shows each network view in its own window inside the desktop, drawn by its own
     * renderer; this stub paints only the current network, straight into the centre of the frame.
     */
    private void drawNetwork(Graphics2D g, int w, int h) {
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        CyNetwork network = Cytoscape.getCurrentNetwork();
        CyNetworkView view = Cytoscape.getCurrentNetworkView();
        g.setColor(Color.DARK_GRAY);
        if (network == null || view == null) {
            g.drawString("No network", 10, 20);
            return;
        }
        g.drawString(network.getTitle(), 10, 20);

        // Nodes evenly spaced on a circle, in network order.
        List<CyNode> nodes = network.nodesList();
        Map<CyNode, Point2D> at = new HashMap<>();
        double radius = Math.max(40, Math.min(w, h) / 2.0 - 60);
        for (int i = 0; i < nodes.size(); i++) {
            double angle = 2 * Math.PI * i / nodes.size() - Math.PI / 2;
            at.put(nodes.get(i), new Point2D.Double(w / 2.0 + radius * Math.cos(angle),
                    h / 2.0 + radius * Math.sin(angle)));
        }

        Map<String, Integer> parallel = new HashMap<>();
        for (CyEdge edge : network.edgesList()) {
            boolean selected = network.isSelected(edge);
            g.setPaint(selected ? HIGHLIGHT : view.getEdgeView(edge).getUnselectedPaint());
            g.setStroke(new BasicStroke(selected ? 4f : 1.5f));
            Point2D s = at.get(edge.getSource());
            Point2D t = at.get(edge.getTarget());
            if (s == t) {
                g.draw(new Ellipse2D.Double(s.getX(), s.getY() - 2 * NODE_RADIUS,
                        2 * NODE_RADIUS, 2 * NODE_RADIUS));
                continue;
            }
            // Each edge is shifted 5 px to its right per edge already drawn with the same ends,
            // so reverse and repeated edges stay apart.
            int k = parallel.merge(edge.getSource().getRootGraphIndex() + ">"
                    + edge.getTarget().getRootGraphIndex(), 1, Integer::sum);
            double dx = t.getX() - s.getX(), dy = t.getY() - s.getY();
            double len = Math.hypot(dx, dy), ux = dx / len, uy = dy / len;
            double ox = -uy * 5 * k, oy = ux * 5 * k;
            double x1 = s.getX() + ux * NODE_RADIUS + ox, y1 = s.getY() + uy * NODE_RADIUS + oy;
            double x2 = t.getX() - ux * NODE_RADIUS + ox, y2 = t.getY() - uy * NODE_RADIUS + oy;
            g.draw(new Line2D.Double(x1, y1, x2, y2));
            Path2D head = new Path2D.Double();
            head.moveTo(x2, y2);
            head.lineTo(x2 - ux * 12 - uy * 5, y2 - uy * 12 + ux * 5);
            head.lineTo(x2 - ux * 12 + uy * 5, y2 - uy * 12 - ux * 5);
            head.closePath();
            g.fill(head);
        }

        FontMetrics fm = g.getFontMetrics();
        for (CyNode node : nodes) {
            Point2D p = at.get(node);
            Ellipse2D shape = new Ellipse2D.Double(p.getX() - NODE_RADIUS, p.getY() - NODE_RADIUS,
                    2 * NODE_RADIUS, 2 * NODE_RADIUS);
            boolean selected = network.isSelected(node);
            g.setPaint(selected ? HIGHLIGHT : view.getNodeView(node).getUnselectedPaint());
            g.fill(shape);
            g.setColor(Color.DARK_GRAY);
            g.setStroke(new BasicStroke(selected ? 3f : 1f));
            g.draw(shape);
            g.setColor(Color.BLACK);
            String label = node.getIdentifier();
            g.drawString(label, (float) (p.getX() - fm.stringWidth(label) / 2.0),
                    (float) (p.getY() + fm.getAscent() / 2.0 - 1));
        }
    }
}
