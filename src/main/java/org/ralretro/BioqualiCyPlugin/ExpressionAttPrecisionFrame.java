/*
 * Asks which String node attribute holds the +/- observations. showWind records the requesting key
 * and fills the list, and OK stores the choice in the plug-in, hides the dialog and launches the
 * data test, the core graph or the visual style according to the key.
 */
package org.ralretro.BioqualiCyPlugin;

import cytoscape.Cytoscape;
import cytoscape.data.CyAttributes;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.ralretro.BioqualiCyPlugin.BioqualiPluginAction.Actions;

/**
 * The window that chooses the node attribute holding the +/- observations, then launches the
 * treatment that asked for it.
 */
public class ExpressionAttPrecisionFrame extends JDialog {
	private static final long serialVersionUID = 1L;

	private Gui gui;
	private BioqualiPlugin bioqualiPlugin;
	private JComboBox<String> attributeBox = new JComboBox<String>();
	/**
	 * Set by each showWind; an unknown key only stores the attribute and launches nothing.
	 */
	private String key;

	public ExpressionAttPrecisionFrame(Gui owner, String title, boolean modal,
			BioqualiPlugin plugin) {
		super(owner, title, modal);
		gui = owner;
		bioqualiPlugin = plugin;

		JPanel jpChoice = new JPanel();
		jpChoice.add(new JLabel("Expression attribute :"));
		jpChoice.add(attributeBox);
		EdgeSignDialog.addPanels(this, jpChoice, new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				validateChoice();
			}
		});
	}

	/**
	 * Offers the String node attributes; the key ("literature", "CoreG" or "VStyle") names the
	 * treatment that OK launches.
	 */
	public void showWind(String key) {
		this.key = key;
		attributeBox.setModel(new DefaultComboBoxModel<String>(BioqualiPluginAction
				.attributeNames(Cytoscape.getNodeAttributes(), CyAttributes.TYPE_STRING)));
		// A previous choice is preselected, otherwise the first attribute of the list.
		if (bioqualiPlugin.getCurrentExpressionAtt() != null)
			attributeBox.setSelectedItem(bioqualiPlugin.getCurrentExpressionAtt());
		pack();
		setLocationRelativeTo(gui);
		setVisible(true);
	}

	private void validateChoice() {
		String att = (String) attributeBox.getSelectedItem();
		// With no String node attribute the dialog stays open and nothing runs.
		if (att == null)
			return;
		bioqualiPlugin.setCurrentExpressionAtt(att);
		setVisible(false);
		System.out.println("expression attribute " + att + " for " + key);
		// The attribute is stored before the launch, so the job writes its observations from it.
		if (key.equals("literature"))
			gui.launchTreatment(Actions.GRAPH_DATA);
		else if (key.equals("CoreG"))
			gui.launchTreatment(Actions.CORE_GRAPH);
		else if (key.equals("VStyle"))
			gui.launchTreatment(Actions.VSTYLE);
	}
}
