// Stands in for the Bioquali server: the HTML pages it answers, meant for small networks.
package bioqualiserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Writes the form page, the page shown while a job runs, and the finished result page. Lines
 * are separated by '\n' only, rows of a table follow each other with nothing but '\n' between
 * them, the table a client reads is the last one of the page, and no table is written without
 * a row. Node names are written as received, since the client reads the raw text.
 */
final class ResultPage {

    private static final String INFLUENCE_HEADER =
            "<tr><th>Source</th><th>Target</th><th>Influence</th></tr>";

    private ResultPage() {
    }

    /** The upload form. */
    static String form() {
        return "<html><head><title>Bioquali</title></head><body>\n"
                + "<h1>Bioquali</h1>\n"
                + "<form method=\"post\" enctype=\"multipart/form-data\" action=\"index.php\">\n"
                + "<p>Graph: <input type=\"file\" name=\"dataFileStep1\"></p>\n"
                + "<p>Observations: <input type=\"file\" name=\"dataFileStep2\"></p>\n"
                + "<p><input type=\"checkbox\" name=\"coreGraph\" value=\"on\"> Core graph</p>\n"
                + "<p><input type=\"checkbox\" name=\"incSubgraph\" value=\"on\">"
                + " All subgraphs without a consistent labelling</p>\n"
                + "<p><input type=\"submit\" value=\"Run\"></p>\n"
                + "</form>\n</body></html>\n";
    }

    /** The page a job's address answers until the job is done. */
    static String pending(int job) {
        return "<html><head><title>Bioquali</title></head><body>\n"
                + "<p>Job " + job + " is running, please wait.</p>\n"
                + "</body></html>\n";
    }

    /**
     * The finished page. With {@code core} it shows the core graph; otherwise with
     * {@code allSubgraphs} every inconsistent subgraph; otherwise the plain test.
     */
    static String result(SignNetwork net, boolean withData, boolean core, boolean allSubgraphs) {
        StringBuilder b = new StringBuilder(head());
        b.append("<ul>\n<li>Graph nodes number :").append(net.names.size()).append("</li>\n");
        b.append("<li>Graph edges number :").append(net.edges.size()).append("</li>\n");
        List<String> coreRows = new ArrayList<>();
        if (core) {
            boolean[] kept = net.core();
            int n = 0;
            for (boolean k : kept) {
                n += k ? 1 : 0;
            }
            net.edges.stream().filter(e -> kept[e.source()] && kept[e.target()])
                    .forEach(e -> coreRows.add(row(net, e)));
            b.append("<li>core nodes number :").append(n).append("</li>\n");
            b.append("<li>core edges number :").append(coreRows.size()).append("</li>\n");
        }
        boolean consistent = net.isConsistent();
        Map<Integer, Integer> predictions = withData ? net.predictions() : Map.of();
        if (withData) {
            b.append("<li>Prediction number :").append(predictions.size()).append("</li>\n");
        }
        b.append("</ul>\n");

        if (core) {
            // The client reads the core table up to "</table></table>", so an outer table holds it.
            table(b, "<table><tr><td>\n<table>" + INFLUENCE_HEADER, coreRows, "</table></table>");
            return b.append("</body></html>\n").toString();
        }
        b.append("<p>The graph is ").append(consistent ? "" : "not ").append("coherent</p>\n");
        List<String> rows = new ArrayList<>();
        if (allSubgraphs) {
            List<List<Integer>> found = net.inconsistentSubgraphs(true);
            for (List<Integer> nodes : found) {
                rows.add("<tr><td>subgraph</td></tr>");
                rows.addAll(incomingRows(net, nodes));
            }
            if (!found.isEmpty()) {
                b.append("<p>Inconsistent subgraphs: ").append(found.size()).append("</p>\n");
            }
            table(b, "<table>" + INFLUENCE_HEADER, rows, "</table>");
        } else if (!predictions.isEmpty()) {
            predictions.forEach((n, s) -> rows.add("<tr><td>" + net.names.get(n) + "</td><td>"
                    + (s > 0 ? '+' : '-') + "</td></tr>"));
            table(b, "<table><tr><th>Node</th><th>Variation</th></tr>", rows, "</table>");
        } else if (!consistent) {
            for (int n : withData ? net.localInconsistencies() : List.<Integer>of()) {
                rows.add("<tr><td>" + net.names.get(n) + "</td></tr>");
            }
            if (!rows.isEmpty()) {
                table(b, "<table><tr><th>LC</th></tr>", rows, "</table>");
            } else {
                rows.addAll(incomingRows(net, net.inconsistentSubgraphs(false).get(0)));
                table(b, "<table>" + INFLUENCE_HEADER, rows, "</table>");
            }
        }
        return b.append("</body></html>\n").toString();
    }

    /** A finished page that reports a failure. */
    static String error(Exception e) {
        return head() + "<p>Error: " + e + "</p>\n</body></html>\n";
    }

    private static String head() {
        return "<html><head><title>Bioquali results</title></head><body>\n<h1>Bioquali results</h1>\n";
    }

    /** A table, one line a row; nothing when there is no row. */
    private static void table(StringBuilder b, String open, List<String> rows, String close) {
        if (!rows.isEmpty()) {
            b.append(open).append('\n').append(String.join("\n", rows)).append('\n')
                    .append(close).append('\n');
        }
    }

    /** Rows of the edges into the given nodes, in input order. */
    private static List<String> incomingRows(SignNetwork net, List<Integer> nodes) {
        return net.edges.stream().filter(e -> nodes.contains(e.target())).map(e -> row(net, e)).toList();
    }

    private static String row(SignNetwork net, SignNetwork.Edge e) {
        return "<tr><td>" + net.names.get(e.source()) + "</td><td>" + net.names.get(e.target()) + "</td><td>"
                + e.sign() + "</td></tr>";
    }
}
