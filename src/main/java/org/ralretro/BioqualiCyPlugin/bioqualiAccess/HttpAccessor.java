/*
 * Runs Bioquali analyses through a remote web form and turns the returned HTML into the caller's
 * maps and lists. Each public analysis method sets the shared running flag and submits the graph
 * file, plus an optional observation file, with sendRequest. It then blocks in waitForResult,
 * which re-fetches the result page once per second until the page reports results, stop() clears
 * the flag, or the poll limit is reached. The finished page is scraped with regular expressions:
 * count lines go into the result map under nodesNb, edgesNb and sometimes predictionNb, and table
 * rows become EdgeNode-to-sign entries, node predictions or node lists. Because the analysis
 * methods block, stop() has to come from another thread while a poll is running.
 */
package org.ralretro.BioqualiCyPlugin.bioqualiAccess;

import com.meterware.httpunit.GetMethodWebRequest;
import com.meterware.httpunit.WebConversation;
import com.meterware.httpunit.WebForm;
import com.meterware.httpunit.WebRequest;
import com.meterware.httpunit.WebResponse;

import cytoscape.CyNode;
import cytoscape.Cytoscape;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ralretro.BioqualiCyPlugin.EdgeNode;
import org.xml.sax.SAXException;

/**
 * Beyond the running flag, no state is kept between calls: each request builds its own
 * WebConversation. Two analyses running at once on one instance therefore share only that flag,
 * and a single stop() ends both polls.
 */
public class HttpAccessor implements BioqualiAccessor {

    /**
     * Written by stop() and read by the polling loop, possibly on another thread; volatile makes
     * the cleared value visible to the loop without locking. Every public analysis method sets it
     * to true before sending, so a stop() issued before a call starts is overwritten and has no
     * effect on that call.
     */
    private volatile boolean _running = false;

    /**
     * Outcome of waitForResult: OK when the finished page contains the caller's expected text, NOK
     * when the page finished without that text, and STOPPED when stop() cleared the running flag
     * first.
     */
    private enum HttpResult {OK, NOK, STOPPED}

    /* (non-Javadoc)
         * @see org.ralretro.BioqualiCyPlugin.bioqualiAccess.BioqualiAccessor#treatGraph(java.io.File, java.util.HashMap, java.util.HashMap)
         */
    @Override
    public boolean treatGraph(File file, HashMap<EdgeNode, String> incoherentSubgraph, HashMap<String, String> result) throws IOException {
        HttpResult httpResult;
        try {
            System.out.println("Begin treatGraph");

            this._running = true;
            WebConversation wconv = this.sendRequest(file);

            // A page counts as coherent only when it contains "is coherent". Any other finished
            // page is NOK and is parsed for the inconsistency report below.
            httpResult = this.waitForResult(wconv, "is coherent");
            // Get response
            WebResponse resHtml = wconv.getCurrentPage();
            // On OK only the two counts are filled and true is returned; no inconsistency table is
            // read.
            if (httpResult == HttpResult.OK) {
                // nodesNb
                String nodesNumber = "";
                // The group runs up to the last "</li>" on the same line, because . does not cross
                // newlines. When the label is absent from the page, the key is simply left out of
                // result.
                Pattern pat = Pattern.compile("<li>Graph nodes number :(.*)</li>");
                Matcher mtc = pat.matcher(resHtml.getText());
                if (mtc.find()) {
                    nodesNumber = mtc.group(1);
                    result.put("nodesNb", nodesNumber);
                }

                // edgesNb
                String edgesNumber = "";
                Pattern pat2 = Pattern.compile("<li>Graph edges number :(.*)</li>");
                Matcher mtc2 = pat2.matcher(resHtml.getText());
                if (mtc2.find()) {
                    edgesNumber = mtc2.group(1);
                    result.put("edgesNb", edgesNumber);
                }

                System.out.println("End treatGraph");
                return true;

            } else if (httpResult == HttpResult.NOK) {

                // nodesNb
                String nodesNumber = "";
                Pattern pat = Pattern.compile("<li>Graph nodes number :(.*)</li>");
                Matcher mtc = pat.matcher(resHtml.getText());
                if (mtc.find()) {
                    nodesNumber = mtc.group(1);
                    result.put("nodesNb", nodesNumber);
                }

                // edgesNb
                String edgesNumber = "";
                Pattern pat2 = Pattern.compile("<li>Graph edges number :(.*)</li>");
                Matcher mtc2 = pat2.matcher(resHtml.getText());
                if (mtc2.find()) {
                    edgesNumber = mtc2.group(1);
                    result.put("edgesNb", edgesNumber);
                }

                // The server sends one of two report tables: an LC table, whose header row is
                // exactly "<tr><th>LC</th></tr>", or an Influence table. That header text decides
                // which parser runs.
                if (resHtml.getText().contains("<tr><th>LC</th></tr>")) {
                    // lc
                    String tabInconsNodes = "";
                    Pattern pat3 = Pattern.compile("LC</th></tr>(.*)</table>");
                    // Newlines are removed first because . in the table pattern does not match
                    // them. The greedy group then spans from the header to the last "</table>" on
                    // the page.
                    String strHtml = resHtml.getText().replaceAll("\n", "");
                    Matcher mtc3 = pat3.matcher(strHtml);
                    if (mtc3.find()) {
                        tabInconsNodes = mtc3.group(1);
                        // Splitting on "</td></tr>" leaves one chunk per row, each still starting
                        // with "<tr><td>". With limit 0, trailing empty chunks are dropped.
                        String res[] = tabInconsNodes.split("</td></tr>", 0);
                        for (int i = 0; i < res.length; i++) {
                            // substring(8) removes the eight characters of "<tr><td>". For the
                            // chunk "<tr><td>A</td><td>B</td><td>+" the cells are A, B and +,
                            // giving the key EdgeNode(A, B) with value +. A chunk needs at least
                            // eight characters and three cells, or the substring or the array
                            // index throws.
                            String inconsistentNodes[] = res[i].substring(8).split("</td><td>");
                            EdgeNode edgenode = new EdgeNode(inconsistentNodes[0], inconsistentNodes[1]);
                            if (incoherentSubgraph != null) {
                                incoherentSubgraph.put(edgenode, inconsistentNodes[2].replace("</td>", ""));
                            } else {
                                System.out.println("error : incoherentSubgraph is null");
                            }
                        }
                    }
                } else {
                    // inconsistences
                    String tabIncons = "";
                    Pattern pat3 = Pattern.compile("Influence</th></tr>(.*)</table>");
                    String strHtml = resHtml.getText().replaceAll("\n", "");
                    Matcher mtc3 = pat3.matcher(strHtml);
                    if (mtc3.find()) {
                        tabIncons = mtc3.group(1);
                        // Rows are split on "</tr>", so the last cell of each row keeps its
                        // closing "</td>", which is stripped before the value is stored.
                        String res[] = tabIncons.split("</tr>", 0);
                        for (int i = 0; i < res.length; i++) {
                            String inconsistences[] = res[i].substring(8).split("</td><td>");
                            // Rows whose second cell contains & are skipped entirely and add
                            // nothing to the map.
                            if (!inconsistences[1].contains("&")) {
                                // A first cell such as "A&C" is a combined source. Its first two
                                // &-separated parts each get an edge to the target, valued "&"
                                // instead of the sign cell. For the row A&C, B, + this stores
                                // EdgeNode(A, B) and EdgeNode(C, B), both mapped to "&".
                                if (inconsistences[0].contains("&")) {
                                    String complex[] = inconsistences[0].split("&");
                                    EdgeNode edgenode1 = new EdgeNode(complex[0], inconsistences[1]);
                                    EdgeNode edgenode2 = new EdgeNode(complex[1], inconsistences[1]);
                                    if (incoherentSubgraph != null) {
                                        incoherentSubgraph.put(edgenode1, "&");
                                        incoherentSubgraph.put(edgenode2, "&");
                                    } else {
                                        System.out.println("error : incoherentSubgraph is null");
                                    }
                                } else {
                                    // A plain row A, B, -</td> stores EdgeNode(A, B) mapped to -.
                                    // A later row with the same pair overwrites it, because put
                                    // replaces the earlier value.
                                    EdgeNode edgenode = new EdgeNode(inconsistences[0], inconsistences[1]);
                                    if (incoherentSubgraph != null) {
                                        incoherentSubgraph.put(edgenode, inconsistences[2].replace("</td>", ""));
                                    } else {
                                        System.out.println("error : incoherentSubgraph is null");
                                    }
                                }
                            }
                        }
                    }
                }
                System.out.println("End treatGraph");
                // NOK returns false even though the maps were filled, so the return value reports
                // coherence, not whether parsing worked.
                return false;
            } else {
                // STOPPED returns false without parsing, leaving result and incoherentSubgraph
                // untouched.
                return false;
            }
        } catch (MalformedURLException e) {
            // MalformedURLException is a subclass of IOException, so it must be caught before the
            // IOException clause. It ends the call with false instead of propagating.
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            // The polling timeout is recognised by its exact message; every IOException reaches
            // the caller.
            if ("Unable to retrieve bioquali results".equals(e.getMessage())) {
                throw new IOException("Unable to retrieve bioquali results");
            }
            throw e;
        } catch (SAXException e) {
            e.printStackTrace();
            // SAX parse errors from HttpUnit are rethrown as IOException with the original as
            // cause, matching this method's throws clause.
            throw new IOException(e.getMessage(), e);
        } catch (InterruptedException e) {
            e.printStackTrace();
            // An interrupt during the one-second polling sleep ends the call with false, the same
            // as a stop.
            return false;
        }

    }

    /* (non-Javadoc)
     * @see org.ralretro.BioqualiCyPlugin.bioqualiAccess.BioqualiAccessor#treatGraphData(java.io.File, java.io.File, java.util.HashMap, java.util.HashMap, java.util.HashMap, java.util.List)
     */
    @Override
    public boolean treatGraphData(File fileGraph, File fileObs, HashMap<EdgeNode, String> incoherentSubgraph, HashMap<String, String> result, HashMap<CyNode, String> predictions, List<CyNode> lc) throws Exception {
        HttpResult httpResult;
        // This method catches no IOException, so the polling timeout and any other IO error reach
        // the caller.
        try {
            System.out.println("Begin treatGraphData");

            this._running = true;
            WebConversation wconv = this.sendRequest(fileGraph, fileObs);

            // Uses the same "is coherent" test as treatGraph; predictions are read only on the OK
            // path.
            httpResult = this.waitForResult(wconv, "is coherent");

            // Get response
            WebResponse resHtml = wconv.getCurrentPage();
            if (httpResult == HttpResult.OK) {
                // nodesNb
                String nodesNumber = "";
                Pattern pat = Pattern.compile("<li>Graph nodes number :(.*)</li>");
                Matcher mtc = pat.matcher(resHtml.getText());
                if (mtc.find()) {
                    nodesNumber = mtc.group(1);
                    result.put("nodesNb", nodesNumber);
                }

                // edgesNb
                String edgesNumber = "";
                Pattern pat2 = Pattern.compile("<li>Graph edges number :(.*)</li>");
                Matcher mtc2 = pat2.matcher(resHtml.getText());
                if (mtc2.find()) {
                    edgesNumber = mtc2.group(1);
                    result.put("edgesNb", edgesNumber);
                }

                // predictionNb
                String predictionNumber = "";
                // Stored as predictionNb. The prediction table is parsed only when this captured
                // text is not exactly "0".
                Pattern pat3 = Pattern.compile("<li>Prediction number :(.*)</li>");
                Matcher mtc3 = pat3.matcher(resHtml.getText());
                if (mtc3.find()) {
                    predictionNumber = mtc3.group(1);
                    result.put("predictionNb", predictionNumber);
                }

                // prediction
                if (!predictionNumber.equals("0")) {
                    String tabPrediction = "";
                    Pattern pat4 = Pattern.compile("Variation</th></tr>(.*)</table>");
                    String strHtml = resHtml.getText().replaceAll("\n", "");
                    Matcher mtc4 = pat4.matcher(strHtml);
                    if (mtc4.find()) {
                        tabPrediction = mtc4.group(1);
                        String res[] = tabPrediction.split("</tr>", 0);
                        for (int i = 0; i < res.length; i++) {
                            // The first cell is the node id and the second the value. For
                            // "<tr><td>G1</td><td>+</td>" the node G1 is resolved with
                            // Cytoscape.getCyNode and mapped to +. Keys are CyNode objects, so a
                            // repeated id overwrites the earlier prediction.
                            String predictionsTmp[] = res[i].substring(8).split("</td><td>");
                            CyNode node = Cytoscape.getCyNode(predictionsTmp[0]);
                            if (predictions != null) {
                                predictions.put(node, predictionsTmp[1].replace("</td>", ""));
                            } else {
                                System.out.println("error : predictions is null");
                            }
                        }
                    }

                }
                System.out.println("End treatGraphData");
                return true;
            } else if (httpResult == HttpResult.NOK) {

                // nodesNb
                String nodesNumber = "";
                Pattern pat = Pattern.compile("<li>Graph nodes number :(.*)</li>");
                Matcher mtc = pat.matcher(resHtml.getText());
                if (mtc.find()) {
                    nodesNumber = mtc.group(1);
                    result.put("nodesNb", nodesNumber);
                }

                // edgesNb
                String edgesNumber = "";
                Pattern pat2 = Pattern.compile("<li>Graph edges number :(.*)</li>");
                Matcher mtc2 = pat2.matcher(resHtml.getText());
                if (mtc2.find()) {
                    edgesNumber = mtc2.group(1);
                    result.put("edgesNb", edgesNumber);
                }

                // On this path the LC table yields plain node ids for lc instead of edges. Each
                // chunk has "<tr><td>" removed and is trimmed, so "<tr><td> G7 " gives G7. lc has
                // no null check here, so callers must pass a list.
                if (resHtml.getText().contains("<tr><th>LC</th></tr>")) {
                    // lc
                    String tabInconsNodes = "";
                    Pattern pat3 = Pattern.compile("LC</th></tr>(.*)</table>");
                    String strHtml = resHtml.getText().replaceAll("\n", "");
                    Matcher mtc3 = pat3.matcher(strHtml);
                    if (mtc3.find()) {
                        tabInconsNodes = mtc3.group(1);
                        String res[] = tabInconsNodes.split("</td></tr>", 0);
                        for (int i = 0; i < res.length; i++) {
                            String id = res[i].replace("<tr><td>", "");
                            id = id.trim();
                            CyNode node = Cytoscape.getCyNode(id);
                            lc.add(node);
                        }
                    }
                } else {
                    // inconsistences
                    String tabIncons = "";
                    Pattern pat3 = Pattern.compile("Influence</th></tr>(.*)</table>");
                    String strHtml = resHtml.getText().replaceAll("\n", "");
                    Matcher mtc3 = pat3.matcher(strHtml);
                    if (mtc3.find()) {
                        tabIncons = mtc3.group(1);
                        // A captured Influence table without any "</td><td>" has no data rows.
                        // This method reports that by throwing a plain Exception rather than
                        // returning an empty map.
                        if (!tabIncons.contains("</td><td>")) {
                            System.out.println("Error : subgraph result on web site is empty");
                            throw new Exception("Error : subgraph result on web site is empty");
                        }
                        String res[] = tabIncons.split("</tr>", 0);
                        for (int i = 0; i < res.length; i++) {
                            String inconsistences[] = res[i].substring(8).split("</td><td>");
                            if (!inconsistences[1].contains("&")) {
                                if (inconsistences[0].contains("&")) {
                                    String complex[] = inconsistences[0].split("&");
                                    EdgeNode edgenode1 = new EdgeNode(complex[0], inconsistences[1]);
                                    EdgeNode edgenode2 = new EdgeNode(complex[1], inconsistences[1]);
                                    if (incoherentSubgraph != null) {
                                        incoherentSubgraph.put(edgenode1, "&");
                                        incoherentSubgraph.put(edgenode2, "&");
                                    } else {
                                        System.out.println("error : incoherentSubgraph is null");
                                    }
                                } else {
                                    EdgeNode edgenode = new EdgeNode(inconsistences[0], inconsistences[1]);
                                    if (incoherentSubgraph != null) {
                                        incoherentSubgraph.put(edgenode, inconsistences[2].replace("</td>", ""));
                                    } else {
                                        System.out.println("error : incoherentSubgraph is null");
                                    }
                                }
                            }
                        }
                    }
                }
                System.out.println("End treatGraphData");
                return false;
            } else {
                return false;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        } catch (SAXException e) {
            e.printStackTrace();
            // Unlike treatGraph, the SAXException is rethrown unwrapped, which the throws
            // Exception clause allows.
            throw e;
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        }


    }

    /* (non-Javadoc)
     * @see org.ralretro.BioqualiCyPlugin.bioqualiAccess.BioqualiAccessor#getCoreGraph(java.io.File, java.io.File, java.util.HashMap, java.util.HashMap)
     */
    @Override
    public void getCoreGraph(File file, File fileObs, HashMap<EdgeNode, String> coreGraph, HashMap<String, String> result) throws IOException {

        // Declared outside the first try so that the second try can poll the same conversation.
        // Errors while sending reach the caller as IOException; the polling block handles its own
        // cases separately.
        WebConversation wconv = null;
        try {
            System.out.println("Begin getCoreGraph");
            this._running = true;
            // The core flag ticks the form's coreGraph box; both the graph and the observation
            // file are sent.
            wconv = this.sendRequest(file, fileObs, true);


        } catch (IOException e) {
            e.printStackTrace();
            if ("Unable to retrieve bioquali results".equals(e.getMessage())) {
                throw new IOException("Unable to retrieve bioquali results");
            }
            throw e;
        } catch (SAXException e) {
            e.printStackTrace();
            throw new IOException(e.getMessage(), e);
        }
        try {
            // Success here means the page contains "core". On NOK or STOPPED the method returns
            // normally with coreGraph and result untouched, so callers can tell failure only from
            // the missing keys. A polling timeout is not caught in this block and reaches the
            // caller.
            HttpResult httpResult = this.waitForResult(wconv, "core");

            if (httpResult == HttpResult.OK) {
                // Get response
                WebResponse resHtml = wconv.getCurrentPage();

                // nodesNb
                String nodesNumber = "";
                // Core counts use their own labels, "core nodes number" and "core edges number",
                // but are stored under the same nodesNb and edgesNb keys as the other methods.
                Pattern pat = Pattern.compile("<li>core nodes number :(.*)</li>");
                Matcher mtc = pat.matcher(resHtml.getText());
                if (mtc.find()) {
                    nodesNumber = mtc.group(1);
                    result.put("nodesNb", nodesNumber);
                }

                // edgesNb
                String edgesNumber = "";
                Pattern pat2 = Pattern.compile("<li>core edges number :(.*)</li>");
                Matcher mtc2 = pat2.matcher(resHtml.getText());
                if (mtc2.find()) {
                    edgesNumber = mtc2.group(1);
                    result.put("edgesNb", edgesNumber);
                }

                // tableau core
                String tabCore = "";
                // The core table ends in "</table></table>", so the greedy group runs to the last
                // such pair rather than the first "</table>".
                Pattern pat3 = Pattern.compile("Influence</th></tr>(.*)</table></table>");
                String strHtml = resHtml.getText().replaceAll("\n", "");
                Matcher mtc3 = pat3.matcher(strHtml);
                if (mtc3.find()) {
                    tabCore = mtc3.group(1);
                    String res[] = tabCore.split("</tr>", 0);
                    for (int i = 0; i < res.length; i++) {
                        // Rows are parsed like Influence rows: & in the target skips the row, & in
                        // the source makes two edges valued "&", and otherwise the third cell is
                        // the value.
                        String core[] = res[i].substring(8).split("</td><td>");
                        if (!core[1].contains("&")) {
                            if (core[0].contains("&")) {
                                String complex[] = core[0].split("&");
                                EdgeNode edgenode1 = new EdgeNode(complex[0], core[1]);
                                EdgeNode edgenode2 = new EdgeNode(complex[1], core[1]);
                                if (coreGraph != null) {
                                    coreGraph.put(edgenode1, "&");
                                    coreGraph.put(edgenode2, "&");
                                } else {
                                    System.out.println("error : coreGraph is null");
                                }
                            } else {
                                EdgeNode edgenode = new EdgeNode(core[0], core[1]);
                                if (coreGraph != null) {
                                    coreGraph.put(edgenode, core[2].replace("</td>", ""));
                                } else {
                                    System.out.println("error : coreGraph is null");
                                }
                            }
                        }
                    }
                }
                System.out.println("End getCoreGraph");
            }

        } catch (MalformedURLException e) {
            // A malformed URL while polling is only printed, and the method returns with nothing
            // filled.
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
            throw new IOException(e.getMessage(), e);
        } catch (InterruptedException e) {
            // An interrupt during polling is likewise only printed; the method returns with
            // whatever was filled, which is nothing if the sleep was interrupted.
            e.printStackTrace();
        }

    }

    /* (non-Javadoc)
     * @see org.ralretro.BioqualiCyPlugin.bioqualiAccess.BioqualiAccessor#treatGraphWithMultiInc(java.io.File, java.util.List, java.util.HashMap)
     */
    @Override
    public void treatGraphWithMultiInc(File file, List<HashMap<EdgeNode, String>> incoherentSubgraphList, HashMap<String, String> result) throws IOException {

        try {
            System.out.println("Begin treatGraphWithMultiInc");
            System.out.println("Begin treatGraphWithMultiInc");

            this._running = true;
            // Sends the graph alone with the incSubgraph box ticked and no observation file.
            WebConversation wconv = this.sendRequest(file, null, false, true);

            // Success here means the page contains "Inconsistent subgraphs". On NOK or STOPPED
            // nothing is parsed and no exception is raised.
            HttpResult httpResult = this.waitForResult(wconv, "Inconsistent subgraphs");
            if (httpResult == HttpResult.OK) {
                // Get response
                WebResponse resHtml = wconv.getCurrentPage();

                // nodesNb
                String nodesNumber = "";
                // This path reads its counts with the core labels.
                Pattern pat = Pattern.compile("<li>core nodes number :(.*)</li>");
                Matcher mtc = pat.matcher(resHtml.getText());
                if (mtc.find()) {
                    nodesNumber = mtc.group(1);
                    result.put("nodesNb", nodesNumber);
                }

                // edgesNb
                String edgesNumber = "";
                Pattern pat2 = Pattern.compile("<li>core edges number :(.*)</li>");
                Matcher mtc2 = pat2.matcher(resHtml.getText());
                if (mtc2.find()) {
                    edgesNumber = mtc2.group(1);
                    result.put("edgesNb", edgesNumber);
                }

                // inconsistences
                String tabIncons = "";
                Pattern pat3 = Pattern.compile("Influence</th></tr>(.*)</table>");
                String strHtml = resHtml.getText().replaceAll("\n", "");
                Matcher mtc3 = pat3.matcher(strHtml);
                if (mtc3.find()) {
                    tabIncons = mtc3.group(1);
                    /* split subgraph */
                    String listSubgraph[] = tabIncons.split("<tr><td>subgraph</td></tr>", 0);
                    for (int i = 1; i < listSubgraph.length; i++) {
                        // Example: the segment
                        // "<tr><td>A</td><td>B</td><td>+</td></tr><tr><td>C</td><td>D</td><td>-</td></tr>"
                        // splits into two rows, giving {(A,B)=+, (C,D)=-}; the trailing empty
                        // piece is dropped by split.
                        String res[] = listSubgraph[i].split("</tr>");
                        // Each subgraph gets a fresh map, so an edge that appears in two subgraphs
                        // is kept in both. The list gains one map per marker, in page order, even
                        // when every row of a segment was skipped.
                        HashMap<EdgeNode, String> incoherentSubgraph = new HashMap<EdgeNode, String>();
                        for (int j = 0; j < res.length; j++) {
                            String inconsistences[] = res[j].substring(8).split("</td><td>");
                            if (!inconsistences[1].contains("&")) {
                                if (inconsistences[0].contains("&")) {
                                    String complex[] = inconsistences[0].split("&");
                                    EdgeNode edgenode1 = new EdgeNode(complex[0], inconsistences[1]);
                                    EdgeNode edgenode2 = new EdgeNode(complex[1], inconsistences[1]);
                                    if (incoherentSubgraph != null) {
                                        incoherentSubgraph.put(edgenode1, "&");
                                        incoherentSubgraph.put(edgenode2, "&");
                                    } else {
                                        System.out.println("error : incoherentSubgraph is null");
                                    }
                                } else {
                                    EdgeNode edgenode = new EdgeNode(inconsistences[0], inconsistences[1]);
                                    if (incoherentSubgraph != null) {
                                        incoherentSubgraph.put(edgenode, inconsistences[2].replace("</td>", ""));
                                    } else {
                                        System.out.println("error : incoherentSubgraph is null");
                                    }
                                }
                            }
                        }
                        incoherentSubgraphList.add(incoherentSubgraph);
                    }
                }
                System.out.println("End treatGraphWithMultiInc");
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            if ("Unable to retrieve bioquali results".equals(e.getMessage())) {
                throw new IOException("Unable to retrieve bioquali results");
            }
            throw e;
        } catch (SAXException e) {
            e.printStackTrace();
            throw new IOException(e.getMessage(), e);
        } catch (InterruptedException e) {
            // An interrupt while polling is only printed, leaving incoherentSubgraphList and
            // result as they were.
            e.printStackTrace();
        }
    }

    /* (non-Javadoc)
     * @see org.ralretro.BioqualiCyPlugin.bioqualiAccess.BioqualiAccessor#treatGraphDataWithMultiInc(java.io.File, java.io.File, java.util.List, java.util.HashMap)
     */
    @Override
    public void treatGraphDataWithMultiInc(File fileGraph, File fileObs, List<HashMap<EdgeNode, String>> incoherentSubgraphList, HashMap<String, String> result) throws Exception {

        try {
            System.out.println("Begin treatGraphDataWithMultiInc");
            System.out.println("Begin treatGraphDataWithMultiInc");

            this._running = true;
            // Sends both files with the incSubgraph box ticked.
            WebConversation wconv = this.sendRequest(fileGraph, fileObs, false, true);

            HttpResult httpResult = this.waitForResult(wconv, "Inconsistent subgraphs");

            // Get response
            WebResponse resHtml = wconv.getCurrentPage();
            if (httpResult == HttpResult.OK) {
                // nodesNb
                String nodesNumber = "";
                // Unlike treatGraphWithMultiInc, this method reads the counts with the "Graph"
                // labels.
                Pattern pat = Pattern.compile("<li>Graph nodes number :(.*)</li>");
                Matcher mtc = pat.matcher(resHtml.getText());
                if (mtc.find()) {
                    nodesNumber = mtc.group(1);
                    result.put("nodesNb", nodesNumber);
                }

                // edgesNb
                String edgesNumber = "";
                Pattern pat2 = Pattern.compile("<li>Graph edges number :(.*)</li>");
                Matcher mtc2 = pat2.matcher(resHtml.getText());
                if (mtc2.find()) {
                    edgesNumber = mtc2.group(1);
                    result.put("edgesNb", edgesNumber);
                }

                // inconsistences
                String tabIncons = "";
                Pattern pat3 = Pattern.compile("Influence</th></tr>(.*)</table>");
                String strHtml = resHtml.getText().replaceAll("\n", "");
                Matcher mtc3 = pat3.matcher(strHtml);
                if (mtc3.find()) {
                    tabIncons = mtc3.group(1);
                    /* split subgraph */
                    String listSubgraph[] = tabIncons.split("<tr><td>subgraph</td></tr>", 0);
                    for (int i = 1; i < listSubgraph.length; i++) {
                        String res[] = listSubgraph[i].split("</tr>");
                        HashMap<EdgeNode, String> incoherentSubgraph = new HashMap<EdgeNode, String>();
                        for (int j = 0; j < res.length; j++) {
                            String inconsistences[] = res[j].substring(8).split("</td><td>");
                            if (!inconsistences[1].contains("&")) {
                                if (inconsistences[0].contains("&")) {
                                    String complex[] = inconsistences[0].split("&");
                                    EdgeNode edgenode1 = new EdgeNode(complex[0], inconsistences[1]);
                                    EdgeNode edgenode2 = new EdgeNode(complex[1], inconsistences[1]);
                                    if (incoherentSubgraph != null) {
                                        incoherentSubgraph.put(edgenode1, "&");
                                        incoherentSubgraph.put(edgenode2, "&");
                                    } else {
                                        System.out.println("error : incoherentSubgraph is null");
                                    }
                                } else {
                                    EdgeNode edgenode = new EdgeNode(inconsistences[0], inconsistences[1]);
                                    if (incoherentSubgraph != null) {
                                        incoherentSubgraph.put(edgenode, inconsistences[2].replace("</td>", ""));
                                    } else {
                                        System.out.println("error : incoherentSubgraph is null");
                                    }
                                }
                            }
                        }
                        incoherentSubgraphList.add(incoherentSubgraph);
                    }
                }
                System.out.println("End treatGraphDataWithMultiInc");
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
            // The SAXException is rethrown as is. IOException is not caught in this method, so the
            // polling timeout reaches the caller unchanged.
            throw e;
        } catch (InterruptedException e) {
            // An interrupt while polling is only printed, and the method returns without parsing.
            e.printStackTrace();
        }

    }

    /**
     * The shorter overloads fill in a null observation file and false flags, then forward to the
     * four-argument version.
     */
    private WebConversation sendRequest(File fileGraph) throws MalformedURLException, IOException, SAXException {
        return this.sendRequest(fileGraph, null, false, false);
    }

    private WebConversation sendRequest(File fileGraph, File fileObs) throws MalformedURLException, IOException, SAXException {
        return this.sendRequest(fileGraph, fileObs, false, false);
    }

    private WebConversation sendRequest(File fileGraph, File fileObs, boolean core) throws MalformedURLException, IOException, SAXException {
        return this.sendRequest(fileGraph, fileObs, core, false);
    }

    /**
     * Opens a fresh WebConversation, fetches the upload page with GET, fills the first form on it
     * and submits it. The submit response becomes the conversation's current page, which
     * waitForResult starts from. The page must contain at least one form, since forms[0] is used
     * without a check.
     */
    private WebConversation sendRequest(File fileGraph, File fileObs, boolean core, boolean multipleInc) throws MalformedURLException, IOException, SAXException {
        /* create first request */
        WebRequest req = new GetMethodWebRequest("http://bioquali-server.example/Serveur-GPO/outils/interactionNetwork/BIOQUALI/BioqCyPlugin/index.php");
        WebConversation wconv = new WebConversation();
        WebResponse res = wconv.getResponse(req);
        WebForm[] forms = res.getForms();
        // dataFileStep1 and dataFileStep2 are set with File values, so the files are attached to
        // the submission as uploads.
        forms[0].setParameter("dataFileStep1", fileGraph);
        if (fileObs != null) {
            forms[0].setParameter("dataFileStep2", fileObs);
        }
        // The checkboxes are set to "on" only when their flag is true; otherwise they keep the
        // state the page delivered.
        if (core) {
            forms[0].setParameter("coreGraph", "on");
        }
        if (multipleInc) {
            forms[0].setParameter("incSubgraph", "on");
        }

        /* send form */
        forms[0].submit();

        // The conversation is returned rather than the response so that polling continues in the
        // same HttpUnit session and starts from its current page.
        return wconv;
    }

    /**
     * Blocks until the current page contains "Bioquali results" by re-fetching the URL the
     * submission landed on, then classifies the final page against expectedText.
     */
    private HttpResult waitForResult(WebConversation wconv, String expectedText) throws MalformedURLException, IOException, InterruptedException, SAXException {
        System.out.println("begin waitForResult");

        // Counts checks. The counter starts at 1 and is tested before it is incremented, so the
        // 2000th check throws. That allows at most 1999 re-fetches, each followed by a one-second
        // sleep, roughly 33 minutes, before giving up.
        int maxWaititer = 1;
        String url = null;
        // Get response
        WebResponse res = wconv.getCurrentPage();

        if (res.getURL() == null) {
            System.out.println("URL is NULL");
        } else {
            url = res.getURL().toString();
        }
        // poll the result page once per second until results appear or the run is stopped
        while (!res.getText().contains("Bioquali results") && this._running) {
            // Callers recognise the timeout by this exact message, so it must stay identical to
            // the strings compared in the public methods' catch clauses.
            if (maxWaititer++ >= 2000) {
                throw new IOException("Unable to retrieve bioquali results");
            }
            System.out.println(maxWaititer);
            // Every poll requests the same URL, so progress and final results are expected at the
            // address the submission landed on.
            WebRequest req = new GetMethodWebRequest(url);
            res = wconv.getResponse(req);
            // The sleep comes after the fetch, so each new page is tested on the next loop check.
            // A stop() is therefore noticed after at most one fetch and one second.
            Thread.sleep(1000);
        }

        HttpResult result;
        // The stop check comes first, so a stop arriving after the results appeared still yields
        // STOPPED, and the results are ignored by every caller.
        if (!this._running) {
            result = HttpResult.STOPPED;
        } else {
            // A plain substring test on the whole page: "core", for example, counts as found
            // anywhere in the text, not only in a heading.
            if (res.getText().contains(expectedText)) {
                result = HttpResult.OK;
            } else {
                result = HttpResult.NOK;
            }
        }
        System.out.println("Fin waitForResult");
        return result;
    }

    @Override
    public void stop() {
        // Only clears the flag and does not cancel a request already in flight, so the poll ends
        // at its next loop check, after the current fetch and sleep.
        this._running = false;
    }
}
