/* Stand-in for Cytoscape 2: a node of the root graph. */
package cytoscape;

/** A node shared by every network; there is one object per identifier. */
public class CyNode {
    private final String identifier;
    private final int rootIndex;

    CyNode(String identifier, int rootIndex) {
        this.identifier = identifier;
        this.rootIndex = rootIndex;
    }

    public String getIdentifier() {
        return identifier;
    }

    public int getRootGraphIndex() {
        return rootIndex;
    }

    @Override
    public String toString() {
        return identifier;
    }
}
