// Stands in for the Bioquali server: the sign-consistency computations, meant for small networks.
package bioqualiserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * A signed regulatory graph with optional +/- observations, and the analyses run on it:
 * consistency, predictions, local inconsistencies, inconsistent subgraphs and core. The
 * search for labellings is a backtracking one, so only small networks are practical.
 */
final class SignNetwork {

    /** One edge {@code source -> target sign}; sign is '+', '-' or '?'. */
    record Edge(int source, int target, char sign) {
    }

    private final Map<String, Integer> index = new LinkedHashMap<>();
    /** Node names by number, in order of first appearance. */
    final List<String> names = new ArrayList<>();
    /** Edges in input order. */
    final List<Edge> edges = new ArrayList<>();
    private final List<List<Edge>> incoming = new ArrayList<>();
    /** Observed sign per node: +1, -1, or 0 when unobserved. */
    private final int[] observed;

    /**
     * Reads the graph ({@code SOURCE -> TARGET SIGN} a line) and the observations
     * ({@code NODE = SIGN} a line, or null). Lines that do not parse, repeated edges and
     * observations of nodes outside the graph are skipped; an edge without a sign counts as '?'.
     */
    SignNetwork(String graph, String observations) {
        Set<String> seen = new LinkedHashSet<>();
        for (String line : graph.split("\r?\n")) {
            int arrow = line.indexOf("->");
            if (arrow < 0 || !seen.add(line.trim())) {
                continue;
            }
            String source = line.substring(0, arrow).trim();
            String target = line.substring(arrow + 2).trim();
            char sign = '?';
            if (target.matches(".*\\s[-+?]")) {
                sign = target.charAt(target.length() - 1);
                target = target.substring(0, target.length() - 1).trim();
            }
            if (!source.isEmpty() && !target.isEmpty()) {
                Edge e = new Edge(node(source), node(target), sign);
                edges.add(e);
                incoming.get(e.target()).add(e);
            }
        }
        observed = new int[names.size()];
        for (String line : observations == null ? new String[0] : observations.split("\r?\n")) {
            int eq = line.lastIndexOf('=');
            Integer n = eq < 0 ? null : index.get(line.substring(0, eq).trim());
            String sign = eq < 0 ? "" : line.substring(eq + 1).trim();
            if (n != null && (sign.equals("+") || sign.equals("-"))) {
                observed[n] = sign.equals("+") ? 1 : -1;
            }
        }
    }

    private int node(String name) {
        return index.computeIfAbsent(name, k -> {
            names.add(k);
            incoming.add(new ArrayList<>());
            return names.size() - 1;
        });
    }

    /** Nodes with at least one incoming edge: the ones that carry a condition. */
    List<Integer> conditionNodes() {
        return IntStream.range(0, names.size()).filter(n -> !incoming.get(n).isEmpty()).boxed()
                .collect(Collectors.toCollection(ArrayList::new));
    }

    boolean isConsistent() {
        return satisfiable(conditionNodes(), observed);
    }

    /** Unobserved nodes with the same sign (+1 or -1) in every satisfying labelling. */
    Map<Integer, Integer> predictions() {
        Map<Integer, Integer> result = new LinkedHashMap<>();
        for (int n = 0; n < names.size(); n++) {
            if (observed[n] == 0) {
                int[] fixed = observed.clone();
                fixed[n] = 1;
                boolean plus = satisfiable(conditionNodes(), fixed);
                fixed[n] = -1;
                if (plus != satisfiable(conditionNodes(), fixed)) {
                    result.put(n, plus ? 1 : -1);
                }
            }
        }
        return result;
    }

    /**
     * Observed nodes none of whose incoming edges can satisfy them: each is signed, comes from
     * an observed node, and disagrees with the target's observed sign.
     */
    List<Integer> localInconsistencies() {
        return conditionNodes().stream().filter(v -> observed[v] != 0 && incoming.get(v).stream()
                .allMatch(e -> e.sign() != '?' && sign(e) * observed[e.source()] == -observed[v]))
                .toList();
    }

    /**
     * Minimal sets of nodes whose conditions cannot be met together, each found by dropping
     * conditions one at a time while the rest stays unsatisfiable. With {@code all}, the search
     * repeats on the conditions not used yet until those left are satisfiable.
     */
    List<List<Integer>> inconsistentSubgraphs(boolean all) {
        List<List<Integer>> result = new ArrayList<>();
        List<Integer> left = conditionNodes();
        while (!satisfiable(left, observed) && (all || result.isEmpty())) {
            List<Integer> found = new ArrayList<>(left);
            for (Integer n : left) {
                found.remove(n);
                if (satisfiable(found, observed)) {
                    found.add(n);
                }
            }
            result.add(found);
            left.removeAll(found);
        }
        return result;
    }

    /** Nodes kept when unobserved nodes with no outgoing edge are removed until there are none. */
    boolean[] core() {
        boolean[] kept = new boolean[names.size()];
        Arrays.fill(kept, true);
        for (boolean changed = true; changed; ) {
            changed = false;
            boolean[] hasOut = new boolean[kept.length];
            for (Edge e : edges) {
                hasOut[e.source()] |= kept[e.target()];
            }
            for (int n = 0; n < kept.length; n++) {
                if (kept[n] && observed[n] == 0 && !hasOut[n]) {
                    kept[n] = false;
                    changed = true;
                }
            }
        }
        return kept;
    }

    private static int sign(Edge e) {
        return e.sign() == '-' ? -1 : 1;
    }

    /**
     * Backtracking search for a labelling that meets the conditions of the given nodes and keeps
     * the signs in {@code fixed} (0 = free). Labels forced by the conditions are set before each
     * choice, and conditions that share no unlabelled node are solved apart, so that a failure
     * in one part does not retry the choices made in another.
     */
    boolean satisfiable(List<Integer> conds, int[] fixed) {
        int[] label = fixed.clone();
        if (!propagate(conds, label)) {
            return false;
        }
        List<Integer> open = new ArrayList<>(conds.stream().filter(v -> !met(v, label)).toList());
        if (open.isEmpty()) {
            return true;
        }
        List<Integer> part = new ArrayList<>(List.of(open.remove(0)));
        Set<Integer> nodes = new HashSet<>();
        for (int i = 0; i < part.size(); i++) {
            nodes.addAll(unlabelled(part.get(i), label));
            for (Iterator<Integer> it = open.iterator(); it.hasNext(); ) {
                int w = it.next();
                if (unlabelled(w, label).stream().anyMatch(nodes::contains)) {
                    part.add(w);
                    it.remove();
                }
            }
        }
        if (!open.isEmpty()) {
            return satisfiable(part, label) && satisfiable(open, label);
        }
        // Branch on an unlabelled node of the first condition not met yet.
        int x = unlabelled(part.get(0), label).get(0);
        for (int s = 1; s >= -1; s -= 2) {
            label[x] = s;
            if (satisfiable(part, label)) {
                return true;
            }
        }
        return false;
    }

    /** The unlabelled nodes among v and its sources. */
    private List<Integer> unlabelled(int v, int[] label) {
        List<Integer> result = new ArrayList<>();
        if (label[v] == 0) {
            result.add(v);
        }
        incoming.get(v).stream().map(Edge::source).filter(u -> label[u] == 0).forEach(result::add);
        return result;
    }

    /** Whether v's condition holds whatever the labels still unset (0) become. */
    private boolean met(int v, int[] label) {
        return incoming.get(v).stream().anyMatch(e -> e.sign() == '?'
                || label[v] != 0 && sign(e) * label[e.source()] == label[v]);
    }

    /**
     * Sets the labels the conditions force: the one source left that could satisfy a labelled
     * node, or the sign all the labelled sources of a node agree on. False when a condition
     * fails.
     */
    private boolean propagate(List<Integer> conds, int[] label) {
        for (boolean changed = true; changed; ) {
            changed = false;
            for (int v : conds) {
                if (met(v, label)) {
                    continue;
                }
                List<Edge> open = incoming.get(v).stream().filter(e -> label[e.source()] == 0).toList();
                if (label[v] != 0 && open.isEmpty()) {
                    return false;
                } else if (label[v] != 0 && open.size() == 1) {
                    label[open.get(0).source()] = sign(open.get(0)) * label[v];
                    changed = true;
                } else if (label[v] == 0 && open.isEmpty() && incoming.get(v).stream()
                        .mapToInt(e -> sign(e) * label[e.source()]).distinct().count() == 1) {
                    label[v] = sign(incoming.get(v).get(0)) * label[incoming.get(v).get(0).source()];
                    changed = true;
                }
            }
        }
        return true;
    }
}
