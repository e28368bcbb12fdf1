/*
 * Gives a sign to edges that lack one. init() loads the String edge attributes and selects the
 * current sign attribute, and showWind() shows the dialog. OK writes the chosen sign into each
 * edge of the analysed network whose value there is not +, - or ?, makes that attribute the sign
 * attribute, hides the add-sign button and reports the count. addPanels also lays out the
 * plug-in's other dialogs.
 */
package org.ralretro.BioqualiCyPlugin;

import cytoscape.CyEdge;
import cytoscape.Cytoscape;
import cytoscape.data.CyAttributes;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The window that gives a sign (+, - or ?) to every edge that has none in the chosen edge
 * attribute, which becomes the sign attribute.
 */
public class EdgeSignDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private Gui gui;
	private BioqualiPlugin bioqualiPlugin;
	private JComboBox<String> attributeBox = new JComboBox<String>();
	/**
	 * Choices "+", "-", "?", with "+" selected at first; it is the second combo box, which the
	 * missing-signs test picks.
	 */
	private JComboBox<String> signBox = new JComboBox<String>(new String[] { "+", "-", "?" });

	public EdgeSignDialog(Gui owner, String title, boolean modal, BioqualiPlugin plugin) {
		super(owner, title, modal);
		gui = owner;
		bioqualiPlugin = plugin;

		JPanel jpChoice = new JPanel(new GridLayout(2, 2, 5, 5));
		jpChoice.add(new JLabel("Sign attribute :"));
		jpChoice.add(attributeBox);
		jpChoice.add(new JLabel("Sign to add :"));
		jpChoice.add(signBox);
		addPanels(this, jpChoice, new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				addSigns();
			}
		});
	}

	/**
	 * Offers the String edge attributes, the current sign attribute selected.
	 */
	public void init() {
		// Call init before showWind so the list matches the attributes present now; if the current
		// sign attribute is not among them, the selection is not changed to it.
		attributeBox.setModel(new DefaultComboBoxModel<String>(BioqualiPluginAction
				.attributeNames(Cytoscape.getEdgeAttributes(), CyAttributes.TYPE_STRING)));
		attributeBox.setSelectedItem(bioqualiPlugin.getCurrentSignAtt());
	}

	/**
	 * Shows the window; it blocks until OK or Cancel.
	 */
	public void showWind() {
		setLocationRelativeTo(gui);
		setVisible(true);
	}

	private void addSigns() {
		String att = (String) attributeBox.getSelectedItem();
		String sign = (String) signBox.getSelectedItem();
		// With no attribute to pick nothing is signed and the dialog stays open.
		if (att == null)
			return;
		CyAttributes eAttr = Cytoscape.getEdgeAttributes();
		int added = 0;
		// Existing +, - or ? values are kept: edges "pp" and "+" with the sign "-" give one
		// change, the "pp" edge becoming "-".
		for (CyEdge edge : bioqualiPlugin.getNetwork().edgesList())
			if (!BioqualiPluginAction.isSign(eAttr.getAttribute(edge.getIdentifier(), att))) {
				eAttr.setAttribute(edge.getIdentifier(), att, sign);
				added++;
			}
		System.out.println(added + " edges signed " + sign);
		// The sign attribute switches even when no edge needed a sign.
		bioqualiPlugin.setCurrentSignAtt(att);
		setVisible(false);
		gui.setInvisibleAddAttBtn();
		gui.displayText(added + " edge(s) got the sign " + sign + " in the attribute " + att + ".");
	}

	/**
	 * Lays out a dialog of the plug-in: its choices above OK and Cancel; Cancel only closes.
	 */
	static void addPanels(final JDialog dialog, JPanel jpChoice, ActionListener ok) {
		// Cancel only hides the dialog, while the OK listener decides whether it closes; pack()
		// sizes the dialog once, to its fixed content.
		dialog.add(jpChoice, BorderLayout.CENTER);
		JPanel jpButtons = new JPanel();
		JButton okBtn = new JButton("OK");
		okBtn.addActionListener(ok);
		jpButtons.add(okBtn);
		JButton cancelBtn = new JButton("Cancel");
		cancelBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				dialog.setVisible(false);
			}
		});
		jpButtons.add(cancelBtn);
		dialog.add(jpButtons, BorderLayout.SOUTH);
		dialog.pack();
	}
}
