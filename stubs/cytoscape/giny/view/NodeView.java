/* Stand-in for Cytoscape 2 (giny): how one node is drawn. */
package giny.view;

import java.awt.Color;
import java.awt.Paint;
import java.util.Objects;

/** The drawing of one node; only its fill paint is kept. */
public class NodeView {
    private volatile Paint unselectedPaint = Color.LIGHT_GRAY;

    public void setUnselectedPaint(Paint paint) {
        unselectedPaint = Objects.requireNonNull(paint, "paint");
    }

    public Paint getUnselectedPaint() {
        return unselectedPaint;
    }
}
