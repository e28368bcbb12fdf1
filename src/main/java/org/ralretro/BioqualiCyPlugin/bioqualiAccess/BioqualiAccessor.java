package org.ralretro.BioqualiCyPlugin.bioqualiAccess;

import cytoscape.CyNode;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.ralretro.BioqualiCyPlugin.EdgeNode;

/**
 * The Bioquali analyses: each call fills the given maps and lists from the server's result.
 */
public interface BioqualiAccessor {

    /**
     * Tests the graph alone; true when it is consistent, else the subgraph is filled.
     */
    boolean treatGraph(File file, HashMap<EdgeNode, String> incoherentSubgraph, HashMap<String, String> result) throws IOException;

    /**
     * Tests the graph with observations; true when consistent, with its predictions, else the
     * local inconsistencies or the subgraph are filled.
     */
    boolean treatGraphData(File fileGraph, File fileObs, HashMap<EdgeNode, String> incoherentSubgraph, HashMap<String, String> result, HashMap<CyNode, String> predictions, List<CyNode> lc) throws Exception;

    /**
     * Fills the core of the graph; fileObs may be null.
     */
    void getCoreGraph(File file, File fileObs, HashMap<EdgeNode, String> coreGraph, HashMap<String, String> result) throws IOException;

    /**
     * Fills the list with every inconsistent subgraph of the graph.
     */
    void treatGraphWithMultiInc(File file, List<HashMap<EdgeNode, String>> incoherentSubgraphList, HashMap<String, String> result) throws IOException;

    /**
     * Fills the list with every inconsistent subgraph of the graph with observations.
     */
    void treatGraphDataWithMultiInc(File fileGraph, File fileObs, List<HashMap<EdgeNode, String>> incoherentSubgraphList, HashMap<String, String> result) throws Exception;

    /**
     * Ends the running analysis.
     */
    void stop();
}
