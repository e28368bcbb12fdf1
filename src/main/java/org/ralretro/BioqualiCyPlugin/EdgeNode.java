package org.ralretro.BioqualiCyPlugin;

/**
 * An edge named by its source and target node identifiers; a HashMap key for edge results.
 */
public class EdgeNode {

	private String node1, node2;

	public EdgeNode(String node1, String node2) {
		this.node1 = node1;
		this.node2 = node2;
	}

	public String getNode1() {
		return node1;
	}

	public String getNode2() {
		return node2;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof EdgeNode))
			return false;
		EdgeNode other = (EdgeNode) o;
		return node1.equals(other.node1) && node2.equals(other.node2);
	}

	@Override
	public int hashCode() {
		return node1.hashCode() * 31 + node2.hashCode();
	}
}
