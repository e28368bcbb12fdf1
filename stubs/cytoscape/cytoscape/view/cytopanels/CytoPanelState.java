/* Stand-in for Cytoscape 2: the states of a side panel. */
package cytoscape.view.cytopanels;

/** Whether a CytoPanel is hidden, docked in the desktop or floating. */
public enum CytoPanelState {
    HIDE, DOCK, FLOAT
}
