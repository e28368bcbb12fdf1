/*
 * Drives the plug-in end to end. One plug-in, window and desktop are built once, and HTTP calls
 * are routed through the proxy properties to a local BioqualiServer. Each test loads a SIF network
 * with optional node attributes, clicks through the window and dialogs, waits for the result text
 * and checks text, tables, signs and paints. Because the tests share this state, each uses its own
 * node names, leaves the data radio on "Literature data" and restores any changed proxy port in
 * finally. Clicks go through invokeLater, and checks poll until the job has ended.
 */
package org.ralretro.BioqualiCyPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.startsWith;
import static org.hamcrest.MatcherAssert.assertThat;

import bioqualiserver.BioqualiServer;
import cytoscape.CyEdge;
import cytoscape.CyNetwork;
import cytoscape.CyNode;
import cytoscape.Cytoscape;
import cytoscape.view.cytopanels.CytoPanelState;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Paint;
import java.awt.Window;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of the Bioquali window, clicked through the real Gui, plug-in and Cytoscape stand-in,
 * against the Bioquali server replacement reached through the proxy setting.
 */
public class BioqualiPluginActionTest {

	private static BioqualiServer server;
	private static BioqualiPlugin plugin;
	private static Gui gui;

	@BeforeClass
	public static void start() throws Exception {
		server = new BioqualiServer(0, 0);
		// From here on the plug-in's HTTP calls go through localhost at this server's port; tests
		// that change http.proxyPort put this one back.
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		// Built on the event thread, as Swing requires.
		SwingUtilities.invokeAndWait(() -> {
			plugin = new BioqualiPlugin();
			Cytoscape.getDesktop().setVisible(true);
		});
		gui = plugin.getGui();
		// Opened once through the menu item; every test then finds its buttons in this window.
		openBioquali();
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	@Test
	public void pluginsMenuOpensBioquali() throws Exception {
		// Hidden first, so that showing again proves the menu item opens it.
		SwingUtilities.invokeAndWait(() -> gui.setVisible(false));
		openBioquali();
		assertTrue(gui.isShowing());
	}

	private static void openBioquali() throws Exception {
		// The plug-in's item is expected first in that menu.
		JMenuItem item = (JMenuItem) Cytoscape.getDesktop().getCyMenus().getOperationsMenu()
				.getMenuComponent(0);
		SwingUtilities.invokeAndWait(item::doClick);
	}

	@Test
	public void consistentGraph() throws Exception {
		// Both paths from c1 to c3 carry -, so the graph is expected to be consistent.
		network("c1 + c2\nc2 - c3\nc1 - c3\n");
		// Index 0 is the Tests panel's first Run button, used here for the test without data.
		click(button("Tests", "Run", 0));
		assertThat(result(), startsWith("Your graph is consistent"));
	}

	@Test
	public void inconsistentGraphShowsSubgraph() throws Exception {
		// i1 and i2 act on each other with + and -, the two rows expected in the table; i2 + i3 is
		// outside them and stays black.
		CyNetwork net = network("i1 + i2\ni2 - i1\ni2 + i3\n");
		click(button("Tests", "Run", 0));
		String text = result();
		assertTrue(text, text.startsWith("Your graph is inconsistent"));
		assertTrue(text, text.contains("i2\ti1\t-"));
		JTable table = table();
		assertEquals(2, table.getRowCount());
		assertEquals(Color.ORANGE, edgePaint(net, "i2 (-) i1"));
		assertEquals(Color.BLACK, edgePaint(net, "i2 (+) i3"));
		// a row selects its edge on the network
		SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(0, 0));
		// Columns 1, 0 and 3 hold source, sign and target, rebuilt into the edge identifier
		// "source (sign) target".
		assertTrue(net.isSelected(edge(net, table.getValueAt(0, 1) + " (" + table.getValueAt(0, 0)
				+ ") " + table.getValueAt(0, 3))));
		click(panelButton("Close"));
		// waitFor needs a non-null value, so an empty string signals that the table has gone.
		waitFor(() -> table.isShowing() ? null : "");
	}

	@Test
	public void neutralizingInconsistentEdgesMakesConsistent() throws Exception {
		CyNetwork net = network("n1 + n2\nn2 - n1\n");
		click(button("Tests", "Run", 0));
		assertThat(result(), startsWith("Your graph is inconsistent"));
		// The correction neutralizes the last subgraph and repeats the graph-only test.
		click(button("Intervention on the graph", "neutralize inconsistent edges", 0));
		assertThat(result(), startsWith("Your graph is consistent"));
		assertEquals("?", sign(net, "n2 (-) n1"));
	}

	@Test
	public void literatureDataGivesPredictions() throws Exception {
		// The attribute file names obsP on its first line and observes only p1 as +; p2 and p3 are
		// the two expected predictions, and p1 keeps the default colour.
		network("p1 - p2\np2 + p3\n", "obsP\np1 = +\n");
		radio("Literature data");
		click(button("Tests", "Run", 1));
		// The data test starts only at OK, after the attribute is picked.
		ok(choose("Expression attribute precision", "obsP"));
		String text = result();
		assertTrue(text, text.contains("Prediction number = 2"));
		assertTrue(text, text.contains("p3\t-"));
		assertEquals(2, table().getRowCount());
		assertEquals(Color.CYAN, nodePaint("p2"));
		assertEquals(Color.LIGHT_GRAY, nodePaint("p1"));
	}

	@Test
	public void expressionRatiosGiveLocalInconsistency() throws Exception {
		// For la3, 0.5 is under the precision 1, so la3 gets no sign while la1 gets "-".
		ratiosNetwork("la", "0.5");
		String text = result();
		assertTrue(text, text.contains("Inconsistent nodes :\r\nla2\r\n"));
		assertEquals("la2", table().getValueAt(0, 0));
		assertEquals(Color.ORANGE, nodePaint("la2"));
		assertEquals("-", Cytoscape.getNodeAttributes().getStringAttribute("la1", "laRatio signs"));
		assertEquals(null, Cytoscape.getNodeAttributes().getStringAttribute("la3", "laRatio signs"));
	}

	@Test
	public void neutralizingLocalInconsistencyMakesConsistent() throws Exception {
		// lb3 observed too, so that no prediction panel replaces the local inconsistency panel
		CyNetwork net = ratiosNetwork("lb", "-2.0");
		// Waits for the job to end before the table is read.
		result();
		JTable table = table();
		// Column 2 is the tick box; ticking lb2 makes Apply neutralize its incoming edge lb1 (-)
		// lb2 only.
		SwingUtilities.invokeAndWait(() -> table.setValueAt(true, 0, 2));
		click(panelButton("Apply"));
		assertThat(result(), startsWith("Your graph is consistent"));
		assertEquals("?", sign(net, "lb1 (-) lb2"));
		assertEquals("+", sign(net, "lb2 (+) lb3"));
		// the sign put back, the panel shown again and the gene unticked: Apply neutralizes nothing
		restoreSigns(net, "lb1 (-) lb2");
		showResultsPanel();
		// With lb2 unticked, Apply neutralizes nothing and the restored - stays.
		SwingUtilities.invokeAndWait(() -> table.setValueAt(false, 0, 2));
		click(panelButton("Apply"));
		result();
		assertEquals("-", sign(net, "lb1 (-) lb2"));
	}

	@Test
	public void precisionMustBePositive() throws Exception {
		// The header declares ratioR as a Double attribute, so the precision dialog offers it.
		network("r1 + r2\n", "ratioR (class=java.lang.Double)\nr1 = 2.0\n");
		radio("Gene Expression Ratios");
		click(button("Tests", "Run", 1));
		JDialog dialog = choose("DNA Microarray precision", "ratioR");
		// -1 fails the positive check, so the alert opens and the dialog stays.
		components(dialog, JTextField.class).get(0).setText("-1");
		ok(dialog);
		JDialog alert = waitFor(() -> dialog("Alert !"));
		assertEquals("The precision must be a positive number",
				components(alert, JOptionPane.class).get(0).getMessage());
		SwingUtilities.invokeAndWait(alert::dispose);
		assertTrue(dialog.isShowing());
		// No job was started by the rejected OK.
		assertFalse(plugin.getAction().isRunning());
		// Cancel and the radio reset leave the window as the other tests expect it.
		click(button(dialog, "Cancel", 0));
		radio("Literature data");
	}

	@Test
	public void coreGraph() throws Exception {
		// k2 + k5 is expected outside the core and stays black.
		CyNetwork net = network("k1 + k2\nk2 - k3\nk3 + k4\nk2 + k5\n", "obsK\nk4 = +\n");
		click(button("Core graph", "Run", 0));
		ok(choose("Expression attribute precision", "obsK"));
		String text = result();
		assertTrue(text, text.contains("Core nodes number = 4\r\nCore edges number = 3"));
		assertEquals(Color.GREEN, edgePaint(net, "k3 (+) k4"));
		assertEquals(Color.BLACK, edgePaint(net, "k2 (+) k5"));
	}

	@Test
	public void visualStyleColoursSignsAndObservations() throws Exception {
		// v2 has no observation and keeps the default node colour; the "?" edge is grey.
		CyNetwork net = network("v1 + v2\nv2 - v3\nv3 ? v1\n", "obsV\nv1 = +\nv3 = -\n");
		click(button("Graph vizualisation", "Run", 0));
		ok(choose("Expression attribute precision", "obsV"));
		assertThat(result(), startsWith("Bioquali visual style applied"));
		assertEquals(Color.GREEN, edgePaint(net, "v1 (+) v2"));
		assertEquals(Color.RED, edgePaint(net, "v2 (-) v3"));
		assertEquals(Color.GRAY, edgePaint(net, "v3 (?) v1"));
		assertEquals(Color.GREEN, nodePaint("v1"));
		assertEquals(Color.RED, nodePaint("v3"));
		assertEquals(Color.LIGHT_GRAY, nodePaint("v2"));
	}

	@Test
	public void allInconsistentSubgraphsThenNeutralized() throws Exception {
		// Two separate two-edge cycles, m1/m2 and m3/m4; m2 + m5 belongs to neither and keeps its
		// +.
		CyNetwork net = network("m1 + m2\nm2 - m1\nm3 + m4\nm4 - m3\nm2 + m5\n");
		click(button("Tests", "Run", 0));
		assertThat(result(), startsWith("Your graph is inconsistent"));
		click(button("Intervention on the graph", "Show all inconsistent subgraphs", 0));
		assertThat(result(), startsWith("2 inconsistent subgraph(s) found"));
		JTable table = table();
		assertEquals(2, table.getRowCount());
		// Column 0 holds the titles of the child networks.
		String title = (String) table.getValueAt(0, 0);
		assertTrue(title, title.startsWith(net.getTitle() + " inconsistent subgraph"));
		click(panelButton("SelectAll"));
		click(panelButton("Apply"));
		assertThat(result(), startsWith("Your graph is consistent"));
		assertEquals("?", sign(net, "m4 (-) m3"));
		assertEquals("+", sign(net, "m2 (+) m5"));
		// the signs put back, the panel shown again and one graph unticked: only the other one is
		// neutralized
		restoreSigns(net, "m1 (+) m2", "m2 (-) m1", "m3 (+) m4", "m4 (-) m3");
		showResultsPanel();
		// Column 1 is the tick box; with one subgraph unticked, exactly one of the two - edges
		// stays -, whichever row order the panel used.
		SwingUtilities.invokeAndWait(() -> table.setValueAt(false, 1, 1));
		click(panelButton("Apply"));
		assertThat(result(), startsWith("Your graph is inconsistent"));
		assertEquals(1, Collections.frequency(List.of(sign(net, "m2 (-) m1"),
				sign(net, "m4 (-) m3")), "-"));
	}

	@Test
	public void missingSignsAreAdded() throws Exception {
		// "pp" is not a sign, so one edge counts as missing and the job stops before reaching the
		// server.
		CyNetwork net = network("s1 pp s2\ns2 + s3\n");
		click(button("Tests", "Run", 1));
		assertThat(result(), startsWith("1 edge(s) have no sign"));
		click(button("Intervention on the graph", "Add signs to the graph", 0));
		JDialog dialog = waitFor(() -> dialog("Add sign"));
		// The second combo box holds the sign, after the attribute.
		SwingUtilities.invokeAndWait(() -> components(dialog, JComboBox.class).get(1)
				.setSelectedItem("-"));
		ok(dialog);
		assertThat(result(), startsWith("1 edge(s) got the sign -"));
		assertEquals("-", sign(net, "s1 (pp) s2"));
		assertEquals("+", sign(net, "s2 (+) s3"));
	}

	@Test
	public void stopEndsTheRunningJob() throws Exception {
		BioqualiServer slow = new BioqualiServer(0, 3);
		System.setProperty("http.proxyPort", String.valueOf(slow.getPort()));
		try {
			network("t1 + t2\nt2 - t1\n");
			click(button("Tests", "Run", 0));
			// The job is expected still running 1.5 s after the click, so STOP meets a job in
			// progress.
			Thread.sleep(1500);
			assertTrue(plugin.getAction().isRunning());
			click(button(gui, "STOP", 0));
			Thread.sleep(4000);
			assertFalse(plugin.getAction().isRunning());
			// An empty text shows that the stopped job displayed no result.
			assertEquals("", components(gui, JTextArea.class).get(0).getText());
		} finally {
			System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
			slow.stop();
		}
	}

	@Test
	public void unreachableServerShowsTheError() throws Exception {
		// The first run, with the server reachable, sets the last test and its subgraph before the
		// connection is cut.
		network("u1 + u2\nu2 - u1\n", "obsU\nu1 = +\n");
		click(button("Tests", "Run", 0));
		assertThat(result(), startsWith("Your graph is inconsistent"));
		// A port just freed by closing its socket, so connections to it are refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		try {
			click(button("Intervention on the graph", "Show all inconsistent subgraphs", 0));
			assertThat(result(), containsString("Connection refused"));
			click(button("Tests", "Run", 0));
			assertThat(result(), containsString("Connection refused"));
			radio("Literature data");
			click(button("Tests", "Run", 1));
			ok(choose("Expression attribute precision", "obsU"));
			assertThat(result(), containsString("Connection refused"));
			click(button("Core graph", "Run", 0));
			ok(choose("Expression attribute precision", "obsU"));
			assertThat(result(), containsString("Connection refused"));
		} finally {
			System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		}
	}

	/**
	 * Runs the test with the ratios of nodes named n1, n2, n3 (n1 -| n2 -> n3; -2, -1.5 and
	 * ratio3), precision 1.
	 */
	private static CyNetwork ratiosNetwork(String n, String ratio3) throws Exception {
		// For n = "la": edges la1 - la2 and la2 + la3, and Double ratios -2.0, -1.5 and ratio3.
		CyNetwork net = network(n + "1 - " + n + "2\n" + n + "2 + " + n + "3\n", n
				+ "Ratio (class=java.lang.Double)\n" + n + "1 = -2.0\n" + n + "2 = -1.5\n" + n
				+ "3 = " + ratio3 + "\n");
		radio("Gene Expression Ratios");
		click(button("Tests", "Run", 1));
		JDialog dialog = choose("DNA Microarray precision", n + "Ratio");
		components(dialog, JTextField.class).get(0).setText("1");
		ok(dialog);
		// Selected again for the tests that follow.
		radio("Literature data");
		return net;
	}

	/** Gives the edges back the sign their identifiers hold. */
	private static void restoreSigns(CyNetwork net, String... edgeIds) {
		// "lb1 (-) lb2" gives back "-", the text between the brackets.
		for (String id : edgeIds)
			Cytoscape.getEdgeAttributes().setAttribute(edge(net, id).getIdentifier(), "interaction",
					id.substring(id.indexOf('(') + 1, id.indexOf(')')));
	}

	/** Shows the east panel again, as Cytoscape's View menu does. */
	private static void showResultsPanel() throws Exception {
		// Docked again so that the results table shows.
		SwingUtilities.invokeAndWait(() -> Cytoscape.getDesktop()
				.getCytoPanel(SwingConstants.EAST).setState(CytoPanelState.DOCK));
	}

	/** Loads a SIF network and node attributes into Cytoscape. */
	private static CyNetwork network(String sif, String... noa) throws Exception {
		// The SIF loader names edges "source (sign) target" and puts the sign into "interaction".
		CyNetwork net = Cytoscape.createNetworkFromFile(temp(sif, ".sif"));
		String[] files = new String[noa.length];
		for (int i = 0; i < noa.length; i++)
			files[i] = temp(noa[i], ".noa");
		// Also called with no files, for networks without observations.
		Cytoscape.loadAttributes(files, null);
		return net;
	}

	private static String temp(String text, String suffix) throws Exception {
		File file = File.createTempFile("bioquali-test", suffix);
		file.deleteOnExit();
		Files.writeString(file.toPath(), text);
		return file.getPath();
	}

	/** Waits for the job to end and returns the text it shows. */
	private static String result() throws Exception {
		JTextArea area = components(gui, JTextArea.class).get(0);
		return waitFor(() -> {
			String text = area.getText();
			// Empty text or a running notice means the job has not shown its result yet; click
			// cleared the text beforehand.
			boolean waiting = text.isEmpty() || text.startsWith("Bioquali is running")
					|| text.startsWith("Please wait");
			return plugin.getAction().isRunning() || waiting ? null : text;
		});
	}

	private interface Probe<T> {
		T get() throws Exception;
	}

	/**
	 * Polls every 100 ms, at most 300 times, so about 30 s before failing.
	 */
	private static <T> T waitFor(Probe<T> probe) throws Exception {
		for (int i = 0; i < 300; i++) {
			T value = probe.get();
			if (value != null)
				return value;
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}

	private static <T extends Component> List<T> components(Container root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component c : root.getComponents()) {
			// Only showing components count, and nested containers are searched too.
			if (type.isInstance(c) && c.isShowing())
				found.add(type.cast(c));
			if (c instanceof Container)
				found.addAll(components((Container) c, type));
		}
		return found;
	}

	private static AbstractButton button(String panel, String text, int index) {
		for (Component c : components(gui, Component.class))
			if (panel.equals(c.getName()))
				return button((Container) c, text, index);
		throw new AssertionError("no panel " + panel);
	}

	private static AbstractButton button(Container root, String text, int index) {
		List<AbstractButton> buttons = new ArrayList<AbstractButton>();
		for (AbstractButton b : components(root, AbstractButton.class))
			if (text.equals(b.getText()))
				buttons.add(b);
		// index picks among buttons with the same text, in layout order.
		return buttons.get(index);
	}

	private static AbstractButton panelButton(String text) throws Exception {
		return waitFor(() -> {
			List<AbstractButton> found = new ArrayList<AbstractButton>();
			// Result panels live in the Cytoscape desktop, not in the Bioquali window.
			for (AbstractButton b : components(Cytoscape.getDesktop(), AbstractButton.class))
				if (text.equals(b.getText()))
					found.add(b);
			return found.isEmpty() ? null : found.get(0);
		});
	}

	private static JTable table() throws Exception {
		return waitFor(() -> {
			List<JTable> tables = components(Cytoscape.getDesktop(), JTable.class);
			return tables.isEmpty() ? null : tables.get(0);
		});
	}

	/**
	 * Clears the result text and clicks once the button can be used; a modal dialog it opens does
	 * not block the test.
	 */
	private static void click(AbstractButton button) throws Exception {
		waitFor(() -> button.isEnabled() && button.isShowing() ? button : null);
		// Cleared first so that result() cannot return the previous job's text.
		gui.displayText("");
		// invokeLater, so that a modal dialog opened by the click does not block the test thread.
		SwingUtilities.invokeLater(button::doClick);
	}

	private static void radio(String text) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (AbstractButton b : components(gui, AbstractButton.class))
				if (text.equals(b.getText()))
					b.setSelected(true);
		});
	}

	private static JDialog dialog(String title) {
		// Returns any showing JDialog with this exact title, or null so that waitFor keeps
		// polling.
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
				return (JDialog) w;
		return null;
	}

	/** Waits for the dialog and picks the item in its first choice. */
	private static JDialog choose(String title, String item) throws Exception {
		JDialog dialog = waitFor(() -> dialog(title));
		// The first combo box holds the attribute or dataset.
		SwingUtilities.invokeAndWait(() -> components(dialog, JComboBox.class).get(0)
				.setSelectedItem(item));
		return dialog;
	}

	private static void ok(JDialog dialog) throws Exception {
		click(button(dialog, "OK", 0));
	}

	private static CyEdge edge(CyNetwork net, String id) {
		for (CyEdge edge : net.edgesList())
			if (edge.getIdentifier().equals(id))
				return edge;
		throw new AssertionError("no edge " + id);
	}

	private static String sign(CyNetwork net, String edgeId) {
		// Signs are read from "interaction", the plug-in's default sign attribute.
		return Cytoscape.getEdgeAttributes().getStringAttribute(edge(net, edgeId).getIdentifier(),
				"interaction");
	}

	private static Paint edgePaint(CyNetwork net, String id) {
		return Cytoscape.getCurrentNetworkView().getEdgeView(edge(net, id)).getUnselectedPaint();
	}

	private static Paint nodePaint(String id) {
		// Nodes are looked up by identifier across all of Cytoscape, so names must differ between
		// tests.
		CyNode node = Cytoscape.getCyNode(id);
		return Cytoscape.getCurrentNetworkView().getNodeView(node).getUnselectedPaint();
	}
}
