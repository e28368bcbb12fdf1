/* Stand-in for Cytoscape 2: a directed edge of the root graph. */
package cytoscape;

/** A directed edge shared by every network; there is one object per identifier. */
public class CyEdge {
    private final String identifier;
    private final int rootIndex;
    private final CyNode source;
    private final CyNode target;

    CyEdge(String identifier, int rootIndex, CyNode source, CyNode target) {
        this.identifier = identifier;
        this.rootIndex = rootIndex;
        this.source = source;
        this.target = target;
    }

    public String getIdentifier() {
        return identifier;
    }

    public int getRootGraphIndex() {
        return rootIndex;
    }

    public CyNode getSource() {
        return source;
    }

    public CyNode getTarget() {
        return target;
    }

    @Override
    public String toString() {
        return identifier;
    }
}
