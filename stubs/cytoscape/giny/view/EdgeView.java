/* Stand-in for Cytoscape 2 (giny): how one edge is drawn. */
package giny.view;

import java.awt.Color;
import java.awt.Paint;
import java.util.Objects;

/** The drawing of one edge; only its line paint is kept. */
public class EdgeView {
    private volatile Paint unselectedPaint = Color.DARK_GRAY;

    public void setUnselectedPaint(Paint paint) {
        unselectedPaint = Objects.requireNonNull(paint, "paint");
    }

    public Paint getUnselectedPaint() {
        return unselectedPaint;
    }
}
