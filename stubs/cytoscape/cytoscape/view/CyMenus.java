/* Stand-in for Cytoscape 2: the desktop's menus. */
package cytoscape.view;

import javax.swing.JMenu;

/** Gives plug-ins the menu they add their items to. */
public class CyMenus {
    private final JMenu operations;

    CyMenus(JMenu operations) {
        this.operations = operations;
    }

    /** The "Plugins" menu. */
    public JMenu getOperationsMenu() {
        return operations;
    }
}
