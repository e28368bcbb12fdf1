package org.ralretro.BioqualiCyPlugin;

/**
 * The DNA microarray dataset (a Double node attribute) and the threshold that turns its ratios
 * into signs.
 */
public class MarrayPrecision {

	private String dataset;
	private double precision;

	public MarrayPrecision(String dataset, double precision) {
		this.dataset = dataset;
		this.precision = precision;
	}

	public String getDataset() {
		return dataset;
	}

	public double getPrecision() {
		return precision;
	}
}
