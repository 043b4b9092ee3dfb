/*
 * Computes shortest path estimates and predecessors over a WeightedDirectedGraph by repeated edge
 * relaxation, from one source or from every vertex at once. Each entry point builds its own
 * PredecessorNode table through initialize, copying any supplied estimates. It then sweeps every
 * edge from childrenOf up to numVertices-1 times, and stops early after a sweep that changes
 * nothing. One more sweep follows, and all updates go through relax.
 */
package edu.berkeley.misc.graph;

import cern.colt.list.IntArrayList;

/**
 * Bellman-Ford style shortest path computations, for a single source or for all pairs,
 * optionally starting from previously computed estimates.  Returns null when a
 * negative cycle is detected.
 */
public class ShortestPaths {
    /**
     * Only static methods are offered, so the class cannot be instantiated.
     */
    private ShortestPaths() {}
    /**
     * Mutable per-vertex record that relax overwrites in place; a predecessor of -1 with an
     * infinite estimate marks a vertex not yet reached.
     */
    public static class PredecessorNode {
        public double shortestPathEstimate;
        public int predecessor;
        public PredecessorNode(double estimate, int pred) {
            this.shortestPathEstimate = estimate;
            this.predecessor = pred;
        }
        public PredecessorNode copy() {
            return new PredecessorNode(shortestPathEstimate,predecessor);
        }
    }

    /**
     * A path without a cycle has at most numVertices-1 edges, so that many sweeps finish every
     * estimate unless a negative cycle is reachable.
     */
    public static PredecessorNode[] shortestDists(WeightedDirectedGraph graph, int source, PredecessorNode[] start) {
        assert start == null || start.length == graph.numVertices();
        PredecessorNode[] dists = initialize(graph,source,start);

        for (int i = 0; i < graph.numVertices()-1;i++) {
            boolean changed = false;
            for (int from = 0; from < graph.numVertices(); from++) {
                IntArrayList dests = graph.childrenOf(from);
                for (int toInd = 0; toInd < dests.size(); toInd++) {
                    if (relax(graph,from,dests.getQuick(toInd),dists)) {
                        changed = true;
                    }
                }
            }
            // A sweep that lowers nothing makes every later sweep identical. For example, the
            // chain 0->1->2 from source 0 settles in the first sweep and returns after the second.
            if (!changed) {
                return dists;
            }
        }

        // Any edge that can still shorten a path at this point shows that a negative cycle is
        // reachable from the source.
        for (int from = 0; from < graph.numVertices(); from++) {
            IntArrayList dests = graph.childrenOf(from);
            for (int toInd =0; toInd < dests.size(); toInd++) {
                if (relax(graph,from,dests.getQuick(toInd),dists)) {
                    return null;
                }
            }
        }

        return dists;
    }

    /**
     * Row v of the result holds estimates from source v, and all rows are relaxed together in each
     * sweep.
     */
    public static PredecessorNode[][] allShortest(WeightedDirectedGraph graph,PredecessorNode[][] start) {
        assert start == null || start.length == graph.numVertices();

        // converged[v] is set after a sweep leaves row v unchanged, and that row is skipped from
        // then on.
        boolean[] converged = new boolean[graph.numVertices()];
        PredecessorNode[][] dists = initialize(graph,start);

        for (int i = 0; i < graph.numVertices()-1; i++) {
            boolean[] changed = new boolean[graph.numVertices()];
            boolean anyChanged = false;
            for (int from = 0; from < graph.numVertices(); from++) {
                IntArrayList dests = graph.childrenOf(from);
                for (int toInd = 0; toInd < dests.size(); toInd++) {
                    for (int v =0; v < graph.numVertices(); v++) {
                        if (!converged[v] && relax(graph,from,dests.getQuick(toInd),dists[v])) {
                            changed[v]=true;
                            anyChanged = true;
                        }
                    }
                }
            }
            for (int v = 0; v < graph.numVertices(); v++) {
                if (!changed[v])
                    converged[v] = true;
            }
            if (!anyChanged) return dists;
        }

        // Only unconverged rows are checked, and a null return discards the rows of every source.
        for (int from = 0; from < graph.numVertices(); from++) {
            IntArrayList dests = graph.childrenOf(from);
            for (int toInd = 0; toInd < dests.size(); toInd++) {
                for (int v = 0; v < graph.numVertices(); v++) {
                    if (!converged[v] && relax(graph,from,dests.getQuick(toInd),dists[v])) {
                        return null;
                    }
                }
            }
        }

        return dists;
    }

    /**
     * The source is forced to estimate 0 and to be its own predecessor, overriding any copied
     * start value.
     */
    private static PredecessorNode[] initialize(WeightedDirectedGraph graph,int source, PredecessorNode[] start) {
        PredecessorNode[] ret = new PredecessorNode[graph.numVertices()];
        for (int v = 0; v < graph.numVertices(); v++) {
            if (start == null) {
                ret[v] = new PredecessorNode(Double.POSITIVE_INFINITY,-1);
            } else {
                ret[v] = start[v].copy();
            }
        }

        ret[source].shortestPathEstimate=0;
        ret[source].predecessor=source;

        return ret;
    }

    private static PredecessorNode[][] initialize(WeightedDirectedGraph graph, PredecessorNode[][] start) {
        assert start == null || start.length == graph.numVertices();

        PredecessorNode[][] ret = new PredecessorNode[graph.numVertices()][];

        for (int v = 0; v < graph.numVertices(); v++) {
            assert start == null || start[v].length == graph.numVertices();
            ret[v] = new PredecessorNode[graph.numVertices()];
            for (int w = 0; w < graph.numVertices(); w++) {
                if (start == null) {
                    ret[v][w] = new PredecessorNode(Double.POSITIVE_INFINITY,-1);
                } else {
                    ret[v][w] = start[v][w].copy();
                }
            }
        }
        for (int v = 0; v < graph.numVertices(); v++) {
            ret[v][v].shortestPathEstimate = 0;
            ret[v][v].predecessor = v;
        }

        return ret;
    }

    /**
     * For example, dv 5, du 2 and weight 1 give v the estimate 3 with predecessor u. If du is
     * infinite, the sum stays infinite and nothing changes.
     */
    private static boolean relax(WeightedDirectedGraph graph, int u,int v, PredecessorNode[] dists) {
        double dv = dists[v].shortestPathEstimate;
        double du = dists[u].shortestPathEstimate;

        if (dv > du+graph.weight(u,v)) {
            dists[v].shortestPathEstimate = du+graph.weight(u,v);
            dists[v].predecessor = u;
            return true;
        }
        else return false;
    }
}
