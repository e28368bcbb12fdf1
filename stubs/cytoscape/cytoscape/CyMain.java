/* Stand-in for Cytoscape 2: the program's start. */
package cytoscape;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Starts the host: {@code -N network.sif}, {@code -n attributes.noa} (repeatable) and
 * {@code -p plugin.ClassName} (repeatable), each option followed by its value.
 */
public final class CyMain {
    private CyMain() {
    }

    public static void main(String[] args) {
        String network = null;
        List<String> nodeAttributes = new ArrayList<>();
        List<String> plugins = new ArrayList<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "-N" -> network = args[i + 1];
                case "-n" -> nodeAttributes.add(args[i + 1]);
                case "-p" -> plugins.add(args[i + 1]);
                // This stub knows only -N, -n and -p, so an -e edge attribute file, which
                // Cytoscape accepts, is only reported as ignored here, and no edge attributes are
                // loaded.
                default -> System.err.println("Ignored: " + args[i] + " " + args[i + 1]);
            }
        }
        if (network != null) {
            Cytoscape.createNetworkFromFile(network);
        }
        Cytoscape.loadAttributes(nodeAttributes.toArray(new String[0]), null);
        SwingUtilities.invokeLater(() -> {
            Cytoscape.getDesktop().setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            for (String name : plugins) {
                try {
                    Class.forName(name).getConstructor().newInstance();
                } catch (ReflectiveOperationException | RuntimeException e) {
                    System.err.println("Could not load plug-in " + name);
                    e.printStackTrace();
                }
            }
            Cytoscape.getDesktop().setVisible(true);
        });
    }
}
