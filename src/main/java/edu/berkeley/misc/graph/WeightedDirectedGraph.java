package edu.berkeley.misc.graph;

import cern.colt.list.IntArrayList;
import cern.colt.matrix.DoubleFactory2D;
import cern.colt.matrix.DoubleMatrix2D;

/**
 * Simple representation of directed, weighted graphs.  We assume no node is parent of
 * itself (although it can be -- for instance, to demonstrate that a negative-weighted
 * self-loop is allowed).
 */
public class WeightedDirectedGraph {
    /**
     * A NaN entry means no edge; any other value, including 0 or negative, is an edge weight.
     */
    protected final DoubleMatrix2D weights;
    protected final IntArrayList[] parents;
    protected final IntArrayList[] children;

    private WeightedDirectedGraph(DoubleMatrix2D weightMatrix, IntArrayList[] parentLists, IntArrayList[] childLists) {
        weights = weightMatrix;
        parents = parentLists;
        children = childLists;
    }


    public WeightedDirectedGraph(double[][] weightArray) {
        // The adjacency lists are filled by processEdges from the NaN pattern of the matrix.
        this(DoubleFactory2D.dense.make(weightArray),new IntArrayList[weightArray.length],new IntArrayList[weightArray.length]);
        processEdges();
    }

    public final WeightedDirectedGraph flipped() {
        // Transposed view and swapped lists share storage with this graph, so edits through either
        // are seen by both.
        return new WeightedDirectedGraph(weights.viewDice(),children,parents);
    }

    /**
     * Indicates whether or not the edge between from and to is in the graph.
     *
     * @param from Parent node that might have an edge to 'to'
     * @param to Child node that might have an edge from 'from'
     * @return True if the edge exists, false otherwise.
     */
    public final boolean edgeExists(int from, int to) {
        assert(from >= 0 && from < weights.rows());
        assert(to >= 0 && to < weights.columns());
        return !Double.isNaN(weights.getQuick(from,to));
    }

    public final double weight(int from, int to) {
        assert(from >= 0 && from < weights.rows());
        assert(to >= 0 && to < weights.columns());
        assert(!Double.isNaN(weights.getQuick(from,to)));
        return weights.getQuick(from,to);
    }

    public final int numVertices() {
        return weights.rows();
    }

    public final IntArrayList parentsOf(int v) {
        return parents[v];
    }

    public final IntArrayList childrenOf(int v) {
        return children[v];
    }

    /**
     * Adds an edge between index 'from' and index 'to' with weight 'weight'.  If an edge
     * already exists between 'from' and 'to', the weight will be changed, and any previous
     * weight amount will be returned.  Otherwise, the edge will be created and a NaN will
     * be returned.
     *
     * @param from Parent
     * @param to Child
     * @param weight Edge weight
     * @return NaN or previous edge weight, if it exists
     */
    public final double addEdge(int from,int to, double weight) {
        // Setting a NaN weight is treated as removing the edge.
        if (Double.isNaN(weight)) return removeEdge(from,to);
        assert(from >= 0 && from < weights.rows());
        assert(to >= 0 && to < weights.columns());
        // Lists grow only for a new edge; updating an existing weight leaves them unchanged so no
        // duplicates appear.
        if (!edgeExists(from,to)) {
            children[from].add(to);
            parents[to].add(from);
        }

        // For a new edge the old entry was NaN, which is what is returned.
        double ret = weights.getQuick(from, to);
        weights.setQuick(from,to,weight);
        return ret;
    }

    /**
     * Removes the edge between index 'from' and index 'to', if it exists.
     *
     * @param from Parent index
     * @param to Child index
     * @return NaN if no edge exists, or the weight of the edge that was
     * removed.
     */
    protected final double removeEdge(int from,int to) {
        assert(from >= 0 && from < weights.rows());
        assert(to >= 0 && to < weights.columns());

        if (edgeExists(from,to)) {
            int cInd = children[from].indexOf(to);
            int pInd = parents[to].indexOf(from);
            assert(cInd >= 0 && pInd >= 0);
            children[from].remove(cInd);
            parents[to].remove(pInd);
        }

        double ret = weights.getQuick(from, to);
        // Stored NaN is what marks the edge as absent from now on.
        weights.setQuick(from,to,Double.NaN);

        return ret;
    }

    /**
     * Counts first so each list is allocated at its exact size; lists come out in ascending index
     * order.
     */
    private void processEdges() {
        for (int v = 0; v < numVertices(); v++) {
            int pops = 0;
            for (int p =0; p < numVertices(); p++) {
                if (!Double.isNaN(weights.getQuick(p,v)))
                    pops ++;
            }
            parents[v] = new IntArrayList(pops);
            for (int p = 0; p < numVertices(); p++) {
                if (!Double.isNaN(weights.getQuick(p,v)))
                    parents[v].add(p);
            }
            int kids = 0;
            for (int c = 0; c < numVertices(); c++) {
                if (!Double.isNaN(weights.getQuick(v,c)))
                    kids++;
            }
            children[v] = new IntArrayList(kids);
            for (int c =0 ; c < numVertices(); c++) {
                if (!Double.isNaN(weights.getQuick(v,c)))
                    children[v].add(c);
            }
        }
    }
}
