/* Stand-in for Cytoscape 2: the base class of plug-ins. */
package cytoscape.plugin;

/** A plug-in; CyMain builds it with its public no-arg constructor. */
public abstract class CytoscapePlugin {
    public CytoscapePlugin() {
    }
}
