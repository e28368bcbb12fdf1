/*
 * Turns a Double node attribute of expression ratios into a "+"/"-" String attribute named after
 * it, then launches the data test on that attribute. showWind restores the dataset and precision
 * kept for the network's title. OK checks the precision, keeps it per title, rewrites the sign
 * attribute of every node and makes it the current expression attribute.
 */
package org.ralretro.BioqualiCyPlugin;

import cytoscape.CyNetwork;
import cytoscape.CyNode;
import cytoscape.Cytoscape;
import cytoscape.data.CyAttributes;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.ralretro.BioqualiCyPlugin.BioqualiPluginAction.Actions;

/**
 * The window that turns a dataset of gene expression ratios (a Double node attribute) into
 * +/- observations with a precision, then launches the test with data.
 */
public class MarrayPrecisionFrame extends JDialog {
	private static final long serialVersionUID = 1L;

	private Gui gui;
	private BioqualiPlugin bioqualiPlugin;
	private JComboBox<String> datasetBox = new JComboBox<String>();
	private JTextField precisionField = new JTextField(8);

	public MarrayPrecisionFrame(Gui owner, String title, boolean modal, BioqualiPlugin plugin) {
		super(owner, title, modal);
		gui = owner;
		bioqualiPlugin = plugin;

		JPanel jpChoice = new JPanel(new GridLayout(2, 2, 5, 5));
		jpChoice.add(new JLabel("Dataset :"));
		jpChoice.add(datasetBox);
		jpChoice.add(new JLabel("Precision :"));
		jpChoice.add(precisionField);
		EdgeSignDialog.addPanels(this, jpChoice, new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				validateChoice();
			}
		});
	}

	/**
	 * Offers the Double node attributes, filled from the precision kept for the network.
	 */
	public void showWind(String key) {
		datasetBox.setModel(new DefaultComboBoxModel<String>(BioqualiPluginAction
				.attributeNames(Cytoscape.getNodeAttributes(), CyAttributes.TYPE_FLOATING)));
		// Looked up by network title, so networks with the same title share it; with nothing kept,
		// the fields keep their previous content.
		MarrayPrecision p = bioqualiPlugin.getmArrayPrecisionMgr().getMarrayPrecision(
				bioqualiPlugin.getNetwork().getTitle());
		if (p != null) {
			datasetBox.setSelectedItem(p.getDataset());
			precisionField.setText(String.valueOf(p.getPrecision()));
		}
		pack();
		setLocationRelativeTo(gui);
		setVisible(true);
	}

	private void validateChoice() {
		String dataset = (String) datasetBox.getSelectedItem();
		double precision;
		try {
			// A text that is not a number becomes NaN, which the check below rejects along with
			// zero and negatives; "-1" shows the alert and leaves the dialog open.
			precision = Double.parseDouble(precisionField.getText().trim());
		} catch (NumberFormatException e) {
			precision = Double.NaN;
		}
		if (!(precision > 0)) {
			JOptionPane.showMessageDialog(this, "The precision must be a positive number",
					"Alert !", JOptionPane.WARNING_MESSAGE);
			return;
		}
		// Checked after the precision, so an empty dataset list with a valid precision does
		// nothing.
		if (dataset == null)
			return;
		CyNetwork network = bioqualiPlugin.getNetwork();
		bioqualiPlugin.getmArrayPrecisionMgr().setMarrayPrecision(network.getTitle(),
				new MarrayPrecision(dataset, precision));

		// A ratio at or above the precision gives +, at or below its opposite -, else no value.
		CyAttributes nAttr = Cytoscape.getNodeAttributes();
		// The dataset "laRatio" gives the attribute "laRatio signs".
		String expressionAtt = dataset + " signs";
		for (CyNode node : network.nodesList()) {
			String id = node.getIdentifier();
			// With precision 1, ratios -2.0 and -1.5 give "-", 0.5 gives no value and 2.0 gives
			// "+"; deleting the value clears a sign left by an earlier run with a smaller
			// precision.
			Double ratio = nAttr.getDoubleAttribute(id, dataset);
			if (ratio != null && ratio >= precision)
				nAttr.setAttribute(id, expressionAtt, "+");
			else if (ratio != null && ratio <= -precision)
				nAttr.setAttribute(id, expressionAtt, "-");
			else
				nAttr.deleteAttribute(id, expressionAtt);
		}
		// Made current before the launch, so the data test writes its observations from these
		// signs.
		bioqualiPlugin.setCurrentExpressionAtt(expressionAtt);
		setVisible(false);
		gui.launchTreatment(Actions.GRAPH_DATA);
	}
}
