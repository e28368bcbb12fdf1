package org.ralretro.BioqualiCyPlugin;

import cytoscape.CyNetwork;
import cytoscape.Cytoscape;
import cytoscape.plugin.CytoscapePlugin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

/**
 * The plug-in's start: Cytoscape instantiates it. It builds the action and the Bioquali window,
 * and adds the "Bioquali" item to the Plugins menu.
 */
public class BioqualiPlugin extends CytoscapePlugin {

	private BioqualiPluginAction action;
	private Gui gui;
	private CyNetwork network;
	private MarrayPrecisionManager mArrayPrecisionMgr = new MarrayPrecisionManager();

	// The edge attribute holding the signs; Cytoscape fills "interaction" from SIF files.
	private String currentSignAtt = "interaction";
	// The node attribute holding the +/- observations, chosen in a window.
	private String currentExpressionAtt = null;

	public BioqualiPlugin() {
		action = new BioqualiPluginAction(this);
		gui = new Gui("Bioquali", this);
		JMenuItem item = new JMenuItem("Bioquali");
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				gui.setVisible(true);
			}
		});
		Cytoscape.getDesktop().getCyMenus().getOperationsMenu().add(item);
	}

	public BioqualiPluginAction getAction() {
		return action;
	}

	public Gui getGui() {
		return gui;
	}

	/**
	 * Takes the current network of Cytoscape as the one to analyse.
	 */
	public void initNetwork() {
		network = Cytoscape.getCurrentNetwork();
	}

	/**
	 * True when there is a network with at least one node.
	 */
	public boolean hasNetwork() {
		return network != null && network.getNodeCount() > 0;
	}

	public CyNetwork getNetwork() {
		return network;
	}

	public String getCurrentSignAtt() {
		return currentSignAtt;
	}

	public void setCurrentSignAtt(String currentSignAtt) {
		this.currentSignAtt = currentSignAtt;
	}

	public String getCurrentExpressionAtt() {
		return currentExpressionAtt;
	}

	public void setCurrentExpressionAtt(String currentExpressionAtt) {
		this.currentExpressionAtt = currentExpressionAtt;
	}

	public MarrayPrecisionManager getmArrayPrecisionMgr() {
		return mArrayPrecisionMgr;
	}
}
