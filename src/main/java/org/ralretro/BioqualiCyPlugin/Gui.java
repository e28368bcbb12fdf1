/*
 * Builds the plugin's main window and sends control between the Swing controls, the plugin's
 * action object and Cytoscape's east panel. The window has two columns: test and visualisation
 * buttons on the left, and a read-only result text area on the right with three small indicator
 * squares. Every test button first checks that a network is loaded. It then either opens a
 * precision dialog or calls launchTreatment, which locks the buttons, hands an Actions value to
 * the action object and starts three threads: a text animation, an indicator animation and the
 * action itself. Results come back through the display methods and the show*Panel methods, which
 * dock tables in the east panel; selecting table rows selects nodes or edges in the current
 * network. The _guiThreadRunning flag is shared: it ends both animations, and selectedIds carries
 * the rows ticked under Apply to whatever reads getSelectedIds.
 */
package org.ralretro.BioqualiCyPlugin;

import cytoscape.CyEdge;
import cytoscape.CyNetwork;
import cytoscape.CyNode;
import cytoscape.Cytoscape;
import cytoscape.data.CyAttributes;
import cytoscape.view.CyNetworkView;
import cytoscape.view.CytoscapeDesktop;
import cytoscape.view.cytopanels.CytoPanel;
import cytoscape.view.cytopanels.CytoPanelState;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import org.ralretro.BioqualiCyPlugin.BioqualiPluginAction.Actions;

/**
 * The main GUI Window with 2 panels :
 * - One for buttons (Run Tests, Vizualisation...)
 * - One for display results
 *
 */
public class Gui extends JFrame implements WindowListener {
	private static final long serialVersionUID = 1L;

	/**
	 * Set true by launchTreatment; both animation loops run only while this and the action's
	 * isRunning are true; displayText and the end of either loop set it false, so showing any text
	 * stops both animations.
	 */
	private boolean _guiThreadRunning = false;

	/**
	 * jpInterventionOnGraph is the third row of the action column and holds the intervention
	 * buttons; it is hidden at every launch and shown again by displayResult (inconsistent
	 * subgraph found) or displayTextSignButton.
	 */
	private JPanel jpResult, jpInterventionOnGraph;
	/**
	 * Besides showing results, jtResult is the lock shared by WaitTextThread and displayText,
	 * which orders the waiting messages against the final text.
	 */
	private JTextArea jtResult;
	/**
	 * runBtn1 to runBtn3 are 8x8 indicator squares that WaitThread lights green one after another.
	 */
	private JButton addSignAttribute, runBtn1, runBtn2, runBtn3;
	private JButton testGraph_btn, testGraphAndData, coreGraphBtn,
			VStyleGraphBtn, cancelBtn;
	/**
	 * These two buttons are revealed only by displayResult when an inconsistent subgraph is
	 * reported.
	 */
	private JButton automaticCorrection, multipleInc;
	private JRadioButton radio1, radio2;

	/**
	 * East panel of the Cytoscape desktop; each show*Panel method empties it, adds one result tab
	 * and docks it.
	 */
	private CytoPanel cytoPanel;

	/**
	 * These three dialogs are created once in the constructor and reused for every button press.
	 */
	private EdgeSignDialog addSignEdgeWin;
	private MarrayPrecisionFrame mArrayPrecisionWind;
	private ExpressionAttPrecisionFrame expAttPrecisionWind;
	private BioqualiPlugin bioqualiPlugin;

	/**
	 * Replaced by the Apply buttons of the local-inconsistency and multiple-subgraph panels just
	 * before launching the matching correction; stays null until one of them runs.
	 */
	private Vector<String> selectedIds;

	/**
	 * Lays out the whole window with absolute bounds inside null-layout panels and wires each
	 * listener; the dialogs are built first because the listeners below refer to them.
	 */
	public Gui(String title, BioqualiPlugin plugin) {
		super(title);
		bioqualiPlugin = plugin;
		CytoscapeDesktop desktop = Cytoscape.getDesktop();
		cytoPanel = desktop.getCytoPanel(SwingConstants.EAST);
		addSignEdgeWin = new EdgeSignDialog(this, "Add sign", true,
				bioqualiPlugin);
		mArrayPrecisionWind = new MarrayPrecisionFrame(this,
				"DNA Microarray precision", true, bioqualiPlugin);
		expAttPrecisionWind = new ExpressionAttPrecisionFrame(this,
				"Expression attribute precision", true, bioqualiPlugin);
		addWindowListener(this);

		// A fixed 700x560 size with resizing off keeps the hard-coded bounds below valid.
		this.setSize(700, 560);
		// Two equal columns give each side 350 px, which matches the 350-wide bounds used for the
		// left panels.
		this.setLayout(new GridLayout(1, 2));
		this.setResizable(false);

		JPanel jpWin = new JPanel();
		// With a null layout every child needs explicit bounds, or it would get zero size and not
		// appear.
		jpWin.setLayout(null);
		this.add(jpWin);

		// LEFT PART
		JPanel jpActions = new JPanel();
		// Three rows: the Tests panel, the visualisation panel and, added at the end of the
		// constructor, jpInterventionOnGraph.
		jpActions.setLayout(new GridLayout(3, 1));
		jpActions.setBackground(Color.lightGray);
		jpActions.setBounds(0, 0, 350, 500);
		jpWin.add(jpActions);

		JPanel jpCancel = new JPanel();
		jpCancel.setLayout(null);
		jpCancel.setBackground(Color.lightGray);
		// The STOP strip sits directly under the 500-px action panel, at y=500.
		jpCancel.setBounds(0, 500, 350, 30);

		// cancel button
		cancelBtn = new JButton("STOP");
		// On Mac a smaller font is used so the label fits the button.
		if (BioqualiConstants.MAC)
			cancelBtn.setFont(new Font("sansserif", Font.PLAIN, 9));
		cancelBtn.setBounds(120, 5, 70, 20);
		jpCancel.add(cancelBtn);
		cancelBtn.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent event) {
				// STOP asks the action to stop, then displayText("") clears the text and drops the
				// animation flag; the test buttons are re-enabled only when WaitTextThread leaves
				// its loop.
				bioqualiPlugin.getAction().stopAction();
				displayText("");
				jpInterventionOnGraph.setVisible(false);
			}
		});
		jpWin.add(jpCancel);

		// TEST PANEL
		JPanel jpTests = new JPanel();
		jpTests.setName("Tests");
		jpTests.setLocation(1, 1);
		jpTests.setLayout(null);
		jpTests.setBackground(Color.lightGray);
		jpTests.setBorder(BorderFactory.createTitledBorder("Tests"));

		// TEST 1
		JLabel testG_lbl = new JLabel("Test graph consistency :");
		testG_lbl.setBounds(10, 10, 200, 40);

		testGraph_btn = new JButton("Run");
		if (BioqualiConstants.MAC) {
			testGraph_btn.setFont(new Font("sansserif", Font.PLAIN, 9));
			testGraph_btn.setBounds(270, 20, 65, 35);
		} else
			testGraph_btn.setBounds(270, 20, 55, 30);
		testGraph_btn.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent event) {
				try {
					// Every test button repeats this gate: refresh the network, then warn and do
					// nothing else if none is loaded.
					bioqualiPlugin.initNetwork();
					if (!bioqualiPlugin.hasNetwork()) {
						System.out.println("no graph");
						JOptionPane
								.showMessageDialog(
										null,
										"You have to charge a network before to use Bioquali",
										"Alert !", JOptionPane.WARNING_MESSAGE);
					} else {
						System.out.println("graph loaded");
						// The plain graph test launches straight away, without the sign-attribute
						// check the other buttons make.
						launchTreatment(Actions.GRAPH);
					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		jpTests.add(testG_lbl);
		jpTests.add(testGraph_btn);

		// TEST 2
		JLabel testGraphAndData_lbl = new JLabel(
				"Test graph consistency with :");
		testGraphAndData_lbl.setBounds(10, 60, 200, 20);

		// The group makes the two choices exclusive, and radio1 starts selected, so one of them is
		// normally selected when Run is pressed.
		ButtonGroup groupeRadio = new ButtonGroup();
		radio1 = new JRadioButton("Literature data", true);
		radio1.setBackground(Color.LIGHT_GRAY);
		testGraphAndData = new JButton("Run");
		// The Mac and other branches differ only in label text, font and sizes; both add the same
		// two radio buttons to the group and panel.
		if (BioqualiConstants.MAC) {
			radio2 = new JRadioButton("Gene Expression", false);
			radio2.setBackground(Color.LIGHT_GRAY);
			groupeRadio.add(radio1);
			groupeRadio.add(radio2);
			radio1.setBounds(20, 80, 150, 20);
			radio2.setBounds(20, 100, 150, 20);
			jpTests.add(radio1);
			jpTests.add(radio2);
			testGraphAndData.setFont(new Font("sansserif", Font.PLAIN, 9));
			testGraphAndData.setBounds(270, 80, 65, 35);
		} else {
			radio2 = new JRadioButton("Gene Expression Ratios", false);
			radio2.setBackground(Color.LIGHT_GRAY);
			groupeRadio.add(radio1);
			groupeRadio.add(radio2);
			radio1.setBounds(20, 80, 150, 20);
			radio2.setBounds(20, 100, 175, 20);
			jpTests.add(radio1);
			jpTests.add(radio2);
			testGraphAndData.setBounds(270, 80, 55, 30);
		}

		testGraphAndData.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent event) {
				try {
					bioqualiPlugin.initNetwork();
					if (!bioqualiPlugin.hasNetwork()) {
						System.out.println("no graph");
						JOptionPane
								.showMessageDialog(
										null,
										"You have to charge a network before to use Bioquali",
										"Alert !", JOptionPane.WARNING_MESSAGE);
					} else {
						System.out.println("graph loaded");
						// Goes on only when the current sign attribute has no empty edge value;
						// nothing is launched here, because the chosen precision dialog is opened
						// with a mode string instead.
						if (bioqualiPlugin.getAction().hasNoEmptyEdgeAttribute(
								bioqualiPlugin.getCurrentSignAtt())) {
							if (radio1.isSelected())
								expAttPrecisionWind.showWind("literature");
							else if (radio2.isSelected())
								mArrayPrecisionWind.showWind("marray");
							else
								System.out.println("pblm radio button not selected");
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		jpTests.add(testGraphAndData_lbl);
		jpTests.add(testGraphAndData);
		jpActions.add(jpTests);

		// Graph visualisation panel
		JPanel jpVisual = new JPanel();
		// Two stacked rows: core graph on top, visual style below.
		jpVisual.setLayout(new GridLayout(2, 1));

		// Core Graph vizualisation panel
		JPanel jpCore = new JPanel();
		jpCore.setName("Core graph");
		jpCore.setLayout(null);
		jpCore.setBackground(Color.lightGray);
		jpCore.setBorder(BorderFactory.createTitledBorder("Core graph"));

		JLabel coreGraphLbl = new JLabel("Vizualise core graph :");
		coreGraphLbl.setBounds(10, 10, 200, 50);

		coreGraphBtn = new JButton("Run");
		if (BioqualiConstants.MAC) {
			coreGraphBtn.setFont(new Font("sansserif", Font.PLAIN, 9));
			coreGraphBtn.setBounds(270, 15, 65, 35);
		} else
			coreGraphBtn.setBounds(270, 20, 55, 30);
		coreGraphBtn.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent event) {
				bioqualiPlugin.initNetwork();
				if (!bioqualiPlugin.hasNetwork()) {
					System.out.println("no graph");
					JOptionPane
							.showMessageDialog(
									null,
									"You have to charge a network before to use Bioquali",
									"Alert !", JOptionPane.WARNING_MESSAGE);
				} else {
					// With an expression attribute present, the precision dialog is opened in
					// "CoreG" mode; without one, CORE_GRAPH is launched directly.
					if (bioqualiPlugin.getAction().hasNoEmptyEdgeAttribute(
							bioqualiPlugin.getCurrentSignAtt())) {
						if (bioqualiPlugin.getAction()
								.hasExpressionAttribute())
							expAttPrecisionWind.showWind("CoreG");
						else
							launchTreatment(Actions.CORE_GRAPH);
					}
				}
			}
		});
		jpCore.add(coreGraphLbl);
		jpCore.add(coreGraphBtn);
		jpVisual.add(jpCore);

		// VStyle Graph vizualisation panel
		JPanel jpVStyle = new JPanel();
		jpVStyle.setName("Graph vizualisation");
		jpVStyle.setLayout(null);
		jpVStyle.setBackground(Color.lightGray);
		jpVStyle
				.setBorder(BorderFactory.createTitledBorder("Graph vizualisation"));

		JLabel VStyleGraphLbl = new JLabel("Apply bioquali visual style :");
		VStyleGraphLbl.setBounds(10, 10, 200, 50);

		VStyleGraphBtn = new JButton("Run");
		if (BioqualiConstants.MAC) {
			VStyleGraphBtn.setFont(new Font("sansserif", Font.PLAIN, 9));
			VStyleGraphBtn.setBounds(270, 15, 65, 35);
		} else
			VStyleGraphBtn.setBounds(270, 20, 55, 30);
		VStyleGraphBtn.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent event) {
				bioqualiPlugin.initNetwork();
				if (!bioqualiPlugin.hasNetwork()) {
					System.out.println("no graph");
					JOptionPane
							.showMessageDialog(
									null,
									"You have to charge a network before to use Bioquali",
									"Alert !", JOptionPane.WARNING_MESSAGE);
				} else {
					if (bioqualiPlugin.getAction().hasNoEmptyEdgeAttribute(
							bioqualiPlugin.getCurrentSignAtt())) {
						// The same split as the core-graph button, with the "VStyle" dialog mode
						// or a direct VSTYLE launch.
						if (bioqualiPlugin.getAction()
								.hasExpressionAttribute())
							expAttPrecisionWind.showWind("VStyle");
						else
							launchTreatment(Actions.VSTYLE);
					}
				}
			}
		});
		jpVStyle.add(VStyleGraphLbl);
		jpVStyle.add(VStyleGraphBtn);
		jpVisual.add(jpVStyle);
		jpActions.add(jpVisual);

		// RIGHT PART
		JPanel jpRight = new JPanel();
		jpRight.setLayout(null);
		jpRight.setName("Bioquali results");
		jpRight.setBackground(Color.lightGray);
		jpRight.setBorder(BorderFactory.createTitledBorder("Bioquali results"));
		this.add(jpRight);

		// draw buttons
		runBtn1 = new JButton();
		runBtn2 = new JButton();
		runBtn3 = new JButton();
		// The three squares sit side by side in the top-right corner of the result panel, 10 px
		// apart.
		runBtn1.setBounds(310, 10, 8, 8);
		runBtn2.setBounds(320, 10, 8, 8);
		runBtn3.setBounds(330, 10, 8, 8);
		// Light grey 220 is the "off" colour; WaitThread resets the squares to the same value.
		Color initColor = new Color(220, 220, 220);
		runBtn1.setBackground(initColor);
		runBtn2.setBackground(initColor);
		runBtn3.setBackground(initColor);
		jpRight.add(runBtn1);
		jpRight.add(runBtn2);
		jpRight.add(runBtn3);

		// Panel which display results (Text Area)
		jpResult = new JPanel();
		jpResult.setLayout(new GridLayout(1, 1));
		jpResult.setBounds(10, 20, 330, 500);

		jtResult = new JTextArea();
		jtResult.setLineWrap(true);
		// Disabling the area keeps the user from editing the results.
		jtResult.setEnabled(false);
		jpResult.add(new JScrollPane(jtResult));
		jpRight.add(jpResult);

		jpInterventionOnGraph = new JPanel();
		jpInterventionOnGraph.setName("Intervention on the graph");
		jpInterventionOnGraph.setLayout(null);
		jpInterventionOnGraph.setBackground(Color.lightGray);
		jpInterventionOnGraph.setBorder(BorderFactory
				.createTitledBorder("Data Panel operation"));

		addSignAttribute = new JButton("Add signs to the graph");
		// addSignAttribute and automaticCorrection share these bounds; launchTreatment hides both
		// before each run.
		addSignAttribute.setBounds(50, 30, 250, 25);
		addSignAttribute.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent event) {
				// init is called before showWind on every press, so the dialog is refreshed each
				// time it opens.
				addSignEdgeWin.init();
				addSignEdgeWin.showWind();
			}
		});
		addSignAttribute.setVisible(false);
		jpInterventionOnGraph.add(addSignAttribute);
		
		automaticCorrection = new JButton("neutralize inconsistent edges");
		automaticCorrection.setBounds(50, 30, 250, 25);
		automaticCorrection.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				
				// Runs through the same launchTreatment path as the test buttons, so all buttons
				// lock during the correction.
				launchTreatment(Actions.AUTOMATIC_CORRECTION);
			}
		});
		automaticCorrection.setVisible(false);
		jpInterventionOnGraph.add(automaticCorrection);	
		
		multipleInc = new JButton("Show all inconsistent subgraphs");
		multipleInc.setBounds(50, 80, 250, 25);
		multipleInc.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				launchTreatment(Actions.MULTIPLE_INCONSISTENCE);
			}
		});
		multipleInc.setVisible(false);
		jpInterventionOnGraph.add(multipleInc);
	
		// Hidden until a result reveals it.
		jpInterventionOnGraph.setVisible(false);
		jpActions.add(jpInterventionOnGraph);
	}

	/**
	 * Hides the add-sign button together with its panel.
	 */
	public void setInvisibleAddAttBtn() {
		addSignAttribute.setVisible(false);
		jpInterventionOnGraph.setVisible(false);
	}

	/**
	 * Prepares the window, then starts a treatment: the east panel is hidden, the intervention
	 * buttons are hidden, and the four test buttons are disabled and made unfocusable so that only
	 * STOP keeps focus; WaitTextThread re-enables them.
	 */
	public void launchTreatment(Actions action) {
		System.out.println("launchtreatment ok");
		cytoPanel.setState(CytoPanelState.HIDE);
		jpInterventionOnGraph.setVisible(false);
		addSignAttribute.setVisible(false);
		automaticCorrection.setVisible(false);
		multipleInc.setVisible(false);
		testGraph_btn.setEnabled(false);
		testGraphAndData.setEnabled(false);
		coreGraphBtn.setEnabled(false);
		VStyleGraphBtn.setEnabled(false);
		radio1.setFocusable(false);
		radio2.setFocusable(false);
		testGraph_btn.setFocusable(false);
		testGraphAndData.setFocusable(false);
		coreGraphBtn.setFocusable(false);
		VStyleGraphBtn.setFocusable(false);
		cancelBtn.setFocusable(true);

		// The flag and the running state are set before any thread starts; otherwise both wait
		// loops could find isRunning false on their first check and exit at once.
		_guiThreadRunning = true;
		bioqualiPlugin.getAction().setAction(action);
		bioqualiPlugin.getAction().setRunning(true);

		// The text and indicator animations run on their own threads, and the action object, which
		// is a Runnable, runs on a third thread; each start call returns at once.
		Thread t = new Thread(new WaitTextThread());
		t.start();

		Thread t3 = new Thread(new WaitThread());
		t3.start();

		Thread t2 = new Thread(bioqualiPlugin.getAction());
		t2.start();

	}

	/**
	 * Alternates the status text every 2 s while the action runs: i=0 gives "Bioquali is
	 * running...", i=1 gives "Please wait a moment...", and so on. The lock on jtResult is held
	 * for the whole loop, so displayText waits until the loop ends and its text then replaces the
	 * blank written here.
	 */
	public class WaitTextThread implements Runnable {
		@Override
		public void run() {
			int i = 0;

			synchronized (jtResult) {
				while (bioqualiPlugin.getAction().isRunning()
						&& _guiThreadRunning) {
					if (i % 2 == 1)
						jtResult.setText("Please wait a moment...");
					else
						jtResult.setText("Bioquali is running...");

					i++;
					try {
						// The loop condition is rechecked only after this sleep, so the loop can
						// end up to 2 s after the flag or running state changes.
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				jtResult.setText("");
			}
			// Clearing the flag here also ends WaitThread's loop, then the four test buttons are
			// re-enabled.
			_guiThreadRunning = false;
			testGraph_btn.setEnabled(true);
			testGraphAndData.setEnabled(true);
			coreGraphBtn.setEnabled(true);
			VStyleGraphBtn.setEnabled(true);

		}
	}

	/**
	 * Moves a green light across the three squares, 500 ms each, so one sweep takes 1.5 s; the
	 * condition is checked only between sweeps, so a sweep always finishes and leaves all three
	 * squares grey.
	 */
	public class WaitThread implements Runnable {
		@Override
		public void run() {
			// buttons colour init
			Color initColor = new Color(220, 220, 220);
			runBtn1.setBackground(initColor);
			runBtn2.setBackground(initColor);
			runBtn3.setBackground(initColor);

			while (bioqualiPlugin.getAction().isRunning() && _guiThreadRunning) {
				try {
					runBtn1.setBackground(Color.GREEN);
					Thread.sleep(500);
					runBtn1.setBackground(initColor);
					runBtn2.setBackground(Color.GREEN);
					Thread.sleep(500);
					runBtn2.setBackground(initColor);
					runBtn3.setBackground(Color.GREEN);
					Thread.sleep(500);
					runBtn3.setBackground(initColor);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			_guiThreadRunning = false;
		}
	}

	/**
	 * Builds a five-column table of inconsistent edges, one row per EdgeNode key: sign, source,
	 * source expression, target, target expression. The selection listener reads source and target
	 * back from columns 1 and 3 of the same data vector.
	 */
	public void showResultIncPanel(
			HashMap<EdgeNode, String> incoherentSubgraph, final CyNetwork network) {

		JPanel resultPanel = new JPanel();
		resultPanel.setLayout(new BoxLayout(resultPanel, BoxLayout.Y_AXIS));
		JLabel titleJlb = new JLabel("Inconsistent subgraph regulations");
		resultPanel.add(titleJlb);

		Vector<Vector<String>> data = new Vector<Vector<String>>();
		final CyAttributes nAttr = Cytoscape.getNodeAttributes();

		Set<EdgeNode> cles = incoherentSubgraph.keySet();
		Iterator<EdgeNode> it = cles.iterator();
		while (it.hasNext()) {

			Vector<String> row = new Vector<String>();
			EdgeNode cle = it.next();
			String sign = incoherentSubgraph.get(cle);
			row.add(sign);

			String source = cle.getNode1();
			String target = cle.getNode2();
			row.add(source);

			StringBuilder exp = new StringBuilder("");
			StringBuilder val = new StringBuilder("");
			// Expression cells are filled only when an expression attribute is set; otherwise
			// empty strings keep all five columns present.
			String attName = bioqualiPlugin.getCurrentExpressionAtt();
			if (attName != null) {
				// define source expression
				if (nAttr.getStringAttribute(source, attName) != null
						&& !nAttr.getStringAttribute(source, attName).equals("")) {
					exp
							.append(nAttr.getStringAttribute(source,
									bioqualiPlugin.getCurrentExpressionAtt()));
					MarrayPrecision p = bioqualiPlugin.getmArrayPrecisionMgr()
							.getMarrayPrecision(network.getTitle());
					if (p != null && p.getDataset() != null
							&& !p.getDataset().equals("")
							&& nAttr.getDoubleAttribute(source, p.getDataset()) != null) {
						exp.append(" ("
								+ nAttr.getDoubleAttribute(source, p.getDataset())
										.toString() + ")");
					}
				}
				row.add(exp.toString());

				// define target expression
				row.add(target);
				// The target gets the same expression text as the source above.
				if (nAttr.getStringAttribute(target, attName) != null
						&& !nAttr.getStringAttribute(target, attName).equals("")) {
					val
							.append(nAttr.getStringAttribute(target,
									bioqualiPlugin.getCurrentExpressionAtt()));
					MarrayPrecision p = bioqualiPlugin.getmArrayPrecisionMgr()
							.getMarrayPrecision(network.getTitle());
					if (p != null && p.getDataset() != null
							&& !p.getDataset().equals("")
							&& nAttr.getDoubleAttribute(target, p.getDataset()) != null) {
						val.append(" ("
								+ nAttr.getDoubleAttribute(target, p.getDataset())
										.toString() + ")");
					}
				}
				row.add(val.toString());
			} else {
				row.add(exp.toString());
				row.add(target);
				row.add(val.toString());
			}

			data.add(row);
		}

		// Both expression columns share the heading "Expression"; position, not name, tells them
		// apart.
		Vector<String> columnNames = new Vector<String>();
		columnNames.add("Reg");
		columnNames.add("Source");
		columnNames.add("Expression");
		columnNames.add("Target");
		columnNames.add("Expression");

		// create a table model and set it in the JTable
		final JTable jtRes = new JTable(data, columnNames);
		// Put the table in a scroll pane
		JScrollPane scrollPane = new JScrollPane(jtRes);
		resultPanel.add(scrollPane);

		JButton jbClose = new JButton("Close");
		jbClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {

				// Close empties the east panel and hides it.
				cytoPanel.removeAll();
				cytoPanel.setState(CytoPanelState.HIDE);
			}
		});
		resultPanel.add(jbClose);

		// Emptying the panel first keeps only one results tab at a time.
		cytoPanel.removeAll();
		cytoPanel.add("Bioquali results", resultPanel);
		cytoPanel.setState(CytoPanelState.DOCK);

		// Ask to receive selection events from th JTable
		ListSelectionModel m = jtRes.getSelectionModel();
		m.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// If cell selection is enabled, both row and column change
				// events are fired
				ListSelectionModel lsm = (ListSelectionModel) e.getSource();
				if (!lsm.isSelectionEmpty()) {
					int rowIndexStart = jtRes.getSelectedRow();
					int rowIndexEnd = jtRes.getSelectionModel()
							.getMaxSelectionIndex();
					Vector<EdgeNode> selectedEdges = new Vector<EdgeNode>();

					for (int r = rowIndexStart; r <= rowIndexEnd; r++)
						if (jtRes.isRowSelected(r)) {
							selectedEdges.add(new EdgeNode(data.get(r).get(1),
									data.get(r).get(3)));
						}

					selectEdgesWithNode(selectedEdges);
				}
			}
		});
	}

	/**
	 * Clears all node and edge selection in the current network, then selects every edge whose
	 * source and target identifiers equal an EdgeNode's node1 and node2, along with both end
	 * nodes. Matching respects direction, so EdgeNode(A,B) does not select an edge B->A. The cost
	 * is edges times selected entries.
	 */
	private void selectEdgesWithNode(Vector<EdgeNode> selectedEdges) {
		CyNetwork network = Cytoscape.getCurrentNetwork();
		List<CyEdge> edges = network.edgesList();

		network.unselectAllEdges();
		network.unselectAllNodes();
		for (CyEdge edge : edges) {
			// for directed edge
			String source = edge.getSource().getIdentifier();
			String target = edge.getTarget().getIdentifier();

			for (EdgeNode obj : selectedEdges) {
				if (source != null && target != null) {
					if (obj.getNode1().equals(source)
							&& obj.getNode2().equals(target)) {
						network.setSelectedEdgeState(edge, true);
						network.setSelectedNodeState(edge.getSource(), true);
						network.setSelectedNodeState(edge.getTarget(), true);
					}
				}
			}
		}
		CyNetworkView networkView = Cytoscape.getCurrentNetworkView();
		networkView.redrawGraph(true, true);
	}

	/**
	 * Shows one row per predicted node (identifier and prediction); selecting rows selects those
	 * nodes by the identifier in column 0.
	 */
	public void showResultPredPanel(HashMap<CyNode, String> predictions) {

		JPanel resultPanel = new JPanel();
		resultPanel.setLayout(new BoxLayout(resultPanel, BoxLayout.Y_AXIS));
		JLabel titleJlb = new JLabel("Predictions");
		resultPanel.add(titleJlb);

		Vector<Vector<String>> data = new Vector<Vector<String>>();

		Set<Map.Entry<CyNode, String>> entrySet = predictions.entrySet();
		for (Map.Entry<CyNode, String> entry : entrySet) {
			Vector<String> row = new Vector<String>();
			row.add(entry.getKey().getIdentifier());
			row.add(entry.getValue());
			data.add(row);
		}

		Vector<String> columnNames = new Vector<String>();
		columnNames.add("Node ID");
		columnNames.add("Prediction");

		// create a table model and set it in the JTable
		final JTable jtRes = new JTable(data, columnNames);
		// Put the table in a scroll pane
		JScrollPane scrollPane = new JScrollPane(jtRes);
		resultPanel.add(scrollPane);

		// Multiple-interval mode lets non-adjacent rows be picked; the listener below walks the
		// whole min to max span.
		jtRes.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		JButton jbClose = new JButton("Close");
		jbClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				cytoPanel.removeAll();
				cytoPanel.setState(CytoPanelState.HIDE);
			}
		});
		resultPanel.add(jbClose);
		cytoPanel.removeAll();
		cytoPanel.add("Bioquali results", resultPanel);
		cytoPanel.setState(CytoPanelState.DOCK);

		// Ask to receive selection events from th JTable
		ListSelectionModel m = jtRes.getSelectionModel();
		m.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// If cell selection is enabled, both row and column change
				// events are fired
				ListSelectionModel lsm = (ListSelectionModel) e.getSource();
				if (!lsm.isSelectionEmpty()) {
					int rowIndexStart = jtRes.getSelectedRow();
					int rowIndexEnd = jtRes.getSelectionModel()
							.getMaxSelectionIndex();
					List<String> selectedIds = new ArrayList<String>();

					for (int r = rowIndexStart; r <= rowIndexEnd; r++)
						if (jtRes.isRowSelected(r))
							selectedIds.add(data.get(r).get(0));
					selectNodes(selectedIds);
				}
			}
		});
	}

	/**
	 * Clears node selection only, so any selected edges stay selected, then selects each node
	 * whose identifier is in the list; contains is a linear search per node.
	 */
	private void selectNodes(List<String> selectedIds) {
		CyNetwork network = Cytoscape.getCurrentNetwork();
		List<CyNode> nodes = network.nodesList();

		network.unselectAllNodes();
		for (CyNode node : nodes) {
			String id = node.getIdentifier();

			if (id != null && selectedIds.contains(id)) {
				network.setSelectedNodeState(node, true);

			}
		}
		CyNetworkView networkView = Cytoscape.getCurrentNetworkView();
		networkView.redrawGraph(true, true);
	}
	
	/**
	 * Lists locally inconsistent nodes with their expression and a Neutralize checkbox. Apply
	 * sends the ticked node identifiers to an LC_CORRECTION run, and selecting rows highlights
	 * each node with its incoming edges.
	 */
	public void showResultLCPanel(List<CyNode> lc, final CyNetwork network){
		JPanel resultPanel = new JPanel();
		resultPanel.setLayout(new BoxLayout(resultPanel, BoxLayout.Y_AXIS));
		JLabel titleJlb = new JLabel("Local inconsistencies");
		resultPanel.add(titleJlb);

		Vector<Vector<Object>> data = new Vector<Vector<Object>>();
		Vector<String> columnNames = new Vector<String>();
		columnNames.add("Gene");
		columnNames.add("Expression");
		columnNames.add("Neutralize");
		// DefaultTableModel keeps the data vector it is given, so rows added through dtm below
		// also appear in data, which the selection listener reads.
		final DefaultTableModel dtm = new DefaultTableModel(data, columnNames);
		
		// create a table model and set it in the JTable
		final JTable jtRes = new JTable(dtm);
		final CyAttributes nAttr = Cytoscape.getNodeAttributes();
		
		for (CyNode node : lc) {
			Vector<Object> row = new Vector<Object>();
			
			String nodeId = node.getIdentifier();
			row.add(nodeId);
			
			StringBuilder exp = new StringBuilder("");
			String attName = bioqualiPlugin.getCurrentExpressionAtt();
			if (attName != null) {
				if (nAttr.getStringAttribute(nodeId, attName) != null
						&& !nAttr.getStringAttribute(nodeId, attName).equals("")) {
					exp
							.append(nAttr.getStringAttribute(nodeId,
									attName));
					MarrayPrecision p = bioqualiPlugin.getmArrayPrecisionMgr()
							.getMarrayPrecision(network.getTitle());
					if (p != null && p.getDataset() != null
							&& !p.getDataset().equals("")
							&& nAttr.getDoubleAttribute(nodeId, p.getDataset()) != null) {
						exp.append(" ("
								+ nAttr.getDoubleAttribute(nodeId, p.getDataset())
										.toString() + ")");
					}
				}
			}
			row.add(exp.toString());
			// Each row starts unticked; the Boolean value is what the checkbox editor and the
			// Apply loop read.
			row.add(new Boolean(false));
			dtm.addRow(row);
		}
		
		
		// Put the table in a scroll pane
		JScrollPane scrollPane = new JScrollPane(jtRes);	
		// The model reports Object for every column, so column 2 is given the Boolean editor and
		// renderer explicitly to appear as a checkbox.
		TableColumn tc = jtRes.getColumnModel().getColumn(2);
        tc.setCellEditor(jtRes.getDefaultEditor(Boolean.class));
        tc.setCellRenderer(jtRes.getDefaultRenderer(Boolean.class));
        
		resultPanel.add(scrollPane);
		jtRes.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		JButton jbClose = new JButton("Close");
		jbClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				cytoPanel.removeAll();
				cytoPanel.setState(CytoPanelState.HIDE);
			}
		});
		resultPanel.add(jbClose);
		// The same vector is cleared and refilled on each Apply and then assigned to selectedIds,
		// so selectedIds always refers to this instance after the first Apply.
		final Vector<String> selectedIdsLC = new Vector<String>();
		JButton jbApply = new JButton("Apply");
		jbApply.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent event) {
				selectedIdsLC.clear();
				for (int i = 0; i < jtRes.getRowCount(); i++) {
					
					// The cast relies on column 2 holding only Boolean values: the initial false,
					// the checkbox editor, and SelectAll and Clear, whose literals autobox to
					// Boolean.
					if ((Boolean) (jtRes.getValueAt(i, 2)))
					{
						selectedIdsLC.add((String) (jtRes.getValueAt(i, 0)));
					}
				}
				selectedIds = selectedIdsLC;			
				// Unlike the multiple-subgraph panel, this launches even when no box is ticked,
				// which leaves selectedIds empty.
				launchTreatment(Actions.LC_CORRECTION);
				
			}
		});
		resultPanel.add(jbApply);
		
		JButton jbSelectAllLC = new JButton("SelectAll");
		jbSelectAllLC.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
								
				for (int i = 0; i < jtRes.getRowCount(); i++) {
					// SelectAll writes through the model, then fires a full data change and
					// revalidates so every checkbox repaints ticked.
					dtm.setValueAt(true,i,2);
				}
				dtm.fireTableDataChanged();
				scrollPane.validate();
				resultPanel.updateUI();
				
			}
		});
		resultPanel.add(jbSelectAllLC);
		
		// button to untick every "Neutralize" box
		JButton jbClearSelectLC = new JButton("Clear");
		jbClearSelectLC.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				
				for (int i = 0; i < jtRes.getRowCount(); i++) {
					// Clear writes through the table; with no sorter, view and model row indices
					// are the same, so this reaches the same cells.
					jtRes.setValueAt(false,i,2);
				}
				dtm.fireTableDataChanged();
			}
		});
		resultPanel.add(jbClearSelectLC);
		
		cytoPanel.removeAll();
		cytoPanel.add("Bioquali results", resultPanel);
		cytoPanel.setState(CytoPanelState.DOCK);

		// Ask to receive selection events from th JTable
		ListSelectionModel m = jtRes.getSelectionModel();
		m.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// If cell selection is enabled, both row and column change
				// events are fired
				ListSelectionModel lsm = (ListSelectionModel) e.getSource();
				if (!lsm.isSelectionEmpty()) {
					int rowIndexStart = jtRes.getSelectedRow();
					int rowIndexEnd = jtRes.getSelectionModel()
							.getMaxSelectionIndex();
					List<String> selectedIds = new ArrayList<String>();

					for (int r = rowIndexStart; r <= rowIndexEnd; r++)
						if (jtRes.isRowSelected(r))
							selectedIds.add((String) data.get(r).get(0));
					// Selected gene rows are highlighted with their upstream edges rather than
					// alone.
					selectNodesWithPred(selectedIds);
				}
			}
		});
		
	}
	
	/**
	 * Clears node and edge selection, then selects each listed node plus its incoming directed
	 * edges and their source nodes; the three flags passed to getAdjacentEdgeIndicesArray leave
	 * out undirected and outgoing edges.
	 */
	private void selectNodesWithPred(List<String> selectedIds) {
		CyNetwork network = Cytoscape.getCurrentNetwork();
		List<CyNode> nodes = network.nodesList();

		network.unselectAllNodes();
		network.unselectAllEdges();
		for (CyNode node : nodes) {
			String id = node.getIdentifier();

			if (id != null && selectedIds.contains(id)) {
		
				// select the incoming edges and their source nodes
				int nodeIndex = node.getRootGraphIndex();
				int[] edgesList = network.getAdjacentEdgeIndicesArray(nodeIndex,
						false, true, false);
				network.setSelectedNodeState(node, true);
				for (int index : edgesList) {
					CyEdge edge = (CyEdge) network.getEdge(index);
					network.setSelectedEdgeState(edge, true);
					network.setSelectedNodeState(edge.getSource(), true);
				}
	
			}
		}
		CyNetworkView networkView = Cytoscape.getCurrentNetworkView();
		networkView.redrawGraph(true, true);
	}


	/**
	 * Lists inconsistent subgraph networks by title with a Neutralize checkbox; Apply maps the
	 * ticked titles back to network ids and launches MULTIPLE_CORRECTION.
	 */
	public void showResultMultipleIncPanel(
			List<String> graphIdlist, CyNetwork network) {
		JPanel resultPanel = new JPanel();
		resultPanel.setLayout(new BoxLayout(resultPanel, BoxLayout.Y_AXIS));
		JLabel titleJlb = new JLabel("All inconsistent subgraph regulations");
		resultPanel.add(titleJlb);
		
		Vector<String> columnNames = new Vector<String>();
		columnNames.add("Inconsistent graph");
		columnNames.add("Neutralize");

		Vector<Vector<Object>> data = new Vector<Vector<Object>>();
		final DefaultTableModel dtm = new DefaultTableModel(data, columnNames);
		// create a table model and set it in the JTable
		final JTable jtRes = new JTable(dtm);
		final HashMap<String, String> NameIdGraph = new HashMap<String, String>();
		
		for (String graphID : graphIdlist) {
			CyNetwork net = Cytoscape.getNetwork(graphID);
			// Ids with no matching network are skipped, so the table can have fewer rows than
			// graphIdlist.
			if (net != null){
				String graphName = net.getTitle();
				// The map is keyed by title: if two networks share a title it keeps the later id,
				// and ticking either row adds that id.
				NameIdGraph.put(graphName, graphID);
				Vector<Object> row = new Vector<Object>();
				row.add(graphName);
				row.add(new Boolean(false));
				dtm.addRow(row);
			}
		}
		
		// Put the table in a scroll pane
		final JScrollPane scrollPane = new JScrollPane(jtRes);
		// Column 1 gets the Boolean editor and renderer so the Neutralize cells appear as
		// checkboxes.
		TableColumn tc = jtRes.getColumnModel().getColumn(1);
        tc.setCellEditor(jtRes.getDefaultEditor(Boolean.class));
        tc.setCellRenderer(jtRes.getDefaultRenderer(Boolean.class));
        
		
				
		resultPanel.add(scrollPane);

		JButton jbClose = new JButton("Close");
		jbClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				cytoPanel.removeAll();
				cytoPanel.setState(CytoPanelState.HIDE);
			}
		});
		resultPanel.add(jbClose);
		
		final Vector<String> selectedIdsGraph = new Vector<String>();
		JButton jbApply = new JButton("Apply");
		jbApply.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				selectedIdsGraph.clear();
				
				for (int i = 0; i < jtRes.getRowCount(); i++) {
										
					if ((Boolean) (jtRes.getValueAt(i, 1))){
						String selectedName = (String)(jtRes.getValueAt(i, 0));
						selectedIdsGraph.add(NameIdGraph.get(selectedName));
					}
				}
				
				// Same pattern as the local-inconsistency Apply: the reused vector becomes
				// selectedIds before the launch.
				selectedIds = selectedIdsGraph;
				
				// The correction is launched only when at least one row is ticked; otherwise
				// selectedIds is left empty and nothing runs.
				if (selectedIds.size()>0){
					launchTreatment(Actions.MULTIPLE_CORRECTION);	
				}			
			}
		});
		resultPanel.add(jbApply);
		
		// button to tick every "Neutralize" box
		JButton jbSelectAll = new JButton("SelectAll");
		jbSelectAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
								
				for (int i = 0; i < jtRes.getRowCount(); i++) {
					// SelectAll writes through the model and then refreshes the table and panel.
					dtm.setValueAt(true,i,1);
				}
				dtm.fireTableDataChanged();
				scrollPane.validate();
				resultPanel.updateUI();
				
			}
		});
		resultPanel.add(jbSelectAll);
		
		// button to untick every "Neutralize" box
		JButton jbClearSelect = new JButton("Clear");
		jbClearSelect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				
				for (int i = 0; i < jtRes.getRowCount(); i++) {
					// Clear writes each cell through the table, which has the same row indices as
					// the model here.
					jtRes.setValueAt(false,i,1);
				}
				dtm.fireTableDataChanged();
			}
		});
		resultPanel.add(jbClearSelect);
		
		
		cytoPanel.removeAll();
		cytoPanel.add("Bioquali results", resultPanel);
		cytoPanel.setState(CytoPanelState.DOCK);
	}

	/**
	 * Drops the flag before taking the lock: WaitTextThread holds the lock for its whole loop, so
	 * its loop must be allowed to end first. Once it clears the area and releases the lock, the
	 * text is written and stays.
	 */
	public void displayText(String text) {
		_guiThreadRunning = false;
		synchronized (jtResult) {
			jtResult.setText(text);
		}
	}

	public void displayResult(boolean isCoherent, HashMap<String, String> res,
			HashMap<EdgeNode, String> incoherentSubgraph) {
		
		// Inconsistent-subgraph overload; the predictions and local-inconsistency parts are
		// skipped.
		displayResult(isCoherent, res, incoherentSubgraph, null, null);
	}
	
	public void displayResult(boolean isCoherent, HashMap<String, String> res,
			List<CyNode> lc) {
		
		// Local-inconsistency overload; the subgraph and predictions parts are skipped.
		displayResult(isCoherent, res, null, null, lc);
	}

	/**
	 * Builds the result summary with CRLF line ends: a consistency verdict, an optional prediction
	 * count from res, and then one tab-separated section each for a non-empty inconsistent
	 * subgraph, prediction map or inconsistent-node list. res must be non-null; null or empty
	 * collections just leave out their section.
	 */
	public void displayResult(boolean isCoherent, HashMap<String, String> res,
			HashMap<EdgeNode, String> incoherentSubgraph,
			HashMap<CyNode, String> predictions, List<CyNode> lc) {

		StringBuffer text = new StringBuffer();

		if (isCoherent)
			text.append("Your graph is consistent\r\n\r\n");
		else
			text.append("Your graph is inconsistent\r\n\r\n");

		if (res.containsKey("predictionNb"))
			text.append("Prediction number = " + res.get("predictionNb") + "\r\n");

		if (incoherentSubgraph != null && !incoherentSubgraph.isEmpty()) {
			text
					.append("\r\nInconsistent subgraph : \r\nSource\tTarget\tInfluence \r\n");

			Set cles = incoherentSubgraph.keySet();
			Iterator it = cles.iterator();
			while (it.hasNext()) {
				EdgeNode cle = (EdgeNode) it.next();
				String sign = incoherentSubgraph.get(cle);
				// Each edge becomes one line: source, tab, target, tab, sign.
				text.append(cle.getNode1() + "\t" + cle.getNode2() + "\t" + sign
						+ "\r\n");
			}
			text
					.append("\r\nSee inconsistent subgraph in orange on the graph \r\n");
			// A non-empty inconsistent subgraph is the only case here that reveals the correction
			// and all-subgraphs buttons.
			jpInterventionOnGraph.setVisible(true);
			automaticCorrection.setVisible(true);
			multipleInc.setVisible(true);
		}

		if (predictions != null && !predictions.isEmpty()) {
			text.append("\r\nPredictions : \r\nGene Name\tVariation \r\n");
			Set cles = predictions.keySet();
			Iterator it2 = cles.iterator();
			while (it2.hasNext()) {
				CyNode cle = (CyNode) it2.next();
				String sign = predictions.get(cle);
				// Nodes are printed through their toString, not getIdentifier as in the node list
				// below.
				text.append(cle + "\t" + sign + "\r\n");
			}
			text.append("\r\nSee the predictions cyan-coloured in the graph \r\n");
		}
		
		
		if (lc != null && !lc.isEmpty()) {
			text.append("\r\nInconsistent nodes :\r\n");
			for (CyNode node : lc) {
				String nodeId = node.getIdentifier();
				text.append(nodeId + "\r\n");
			}
			text.append("\r\nSee inconsistent nodes in orange on the graph\r\n");
		}
		// Going through displayText also stops both animation loops.
		displayText(text.toString());
	}

	/**
	 * Reports core counts from res and lists the core edges; a missing count key prints "null" by
	 * string concatenation, and coreGraph must be non-null.
	 */
	public void displayCoreResult(HashMap<String, String> res,
			HashMap<EdgeNode, String> coreGraph) {
		StringBuffer text = new StringBuffer();

		text.append("Core of the graph :\r\n");
		text.append("\r\n");
		text.append("Core nodes number = " + res.get("nodesNb") + "\r\n");
		text.append("Core edges number = " + res.get("edgesNb") + "\r\n");

		if (!coreGraph.isEmpty()) {
			text.append("\r\n");
			text.append("Core graph : \r\n");
			text.append("Source\tTarget\tInfluence \r\n");

			Set cles = coreGraph.keySet();
			Iterator it = cles.iterator();
			while (it.hasNext()) {
				EdgeNode cle = (EdgeNode) it.next();
				String sign = coreGraph.get(cle);
				text.append(cle.getNode1() + "\t" + cle.getNode2() + "\t"
						+ sign + "\r\n");
			}
			text.append("\r\n");
			text.append("See core graph green-coloured in the graph \r\n");
		}
		displayText(text.toString());
	}

	/**
	 * Shows the text, then reveals the add-sign button with its panel so the user can add the
	 * missing signs.
	 */
	public void displayTextSignButton(String text) {
		displayText(text);
		jpInterventionOnGraph.setVisible(true);
		addSignAttribute.setVisible(true);
	}
	
	/**
	 * Returns the vector last set by an Apply button itself, not a copy, or null if no Apply has
	 * run.
	 */
	public Vector<String> getSelectedIds(){
		return selectedIds;
	}

	public MarrayPrecisionFrame getMArrayPrecisionWind() {
		return mArrayPrecisionWind;
	}

	/* METHODES DE WINDOWLISTENER */
	public void windowOpened(WindowEvent e) {
	}

	/**
	 * All WindowListener callbacks are empty, so registering the frame as its own listener adds no
	 * behaviour, and closing follows the JFrame default.
	 */
	public void windowClosing(WindowEvent e) {
	}

	public void windowClosed(WindowEvent e) {
	}

	public void windowIconified(WindowEvent e) {
	}

	public void windowDeiconified(WindowEvent e) {
	}

	public void windowActivated(WindowEvent e) {
	}

	public void windowDeactivated(WindowEvent e) {
	}
}
