/* Stand-in for Cytoscape 2: a side panel of the desktop. */
package cytoscape.view.cytopanels;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * Tabs shown at the desktop's east side while docked. Off the Swing thread, the Swing changes
 * are queued to it in call order; getState answers at once.
 */
public class CytoPanel {
    private final JFrame host;
    private final JTabbedPane tabs = new JTabbedPane();
    private volatile CytoPanelState state = CytoPanelState.HIDE;

    public CytoPanel(JFrame host) {
        this.host = host;
        tabs.setPreferredSize(new Dimension(380, 0));
    }

    public void add(String title, Component comp) {
        onSwing(() -> tabs.addTab(title, comp));
    }

    public void removeAll() {
        onSwing(tabs::removeAll);
    }

    /** HIDE removes the panel; DOCK shows it east (FLOAT too: there is no floating window). */
    public void setState(CytoPanelState newState) {
        state = newState;
        onSwing(() -> {
            Container pane = host.getContentPane();
            if (newState == CytoPanelState.HIDE) {
                pane.remove(tabs);
            } else if (tabs.getParent() != pane) {
                pane.add(tabs, BorderLayout.EAST);
            }
        });
    }

    public CytoPanelState getState() {
        return state;
    }

    // Runs the change on the Swing thread, then lays out and repaints the desktop.
    private void onSwing(Runnable change) {
        Runnable task = () -> {
            change.run();
            host.getContentPane().revalidate();
            host.repaint();
        };
        if (SwingUtilities.isEventDispatchThread()) {
            task.run();
        } else {
            SwingUtilities.invokeLater(task);
        }
    }
}
