package edu.berkeley.misc.graph;

import cern.colt.list.IntArrayList;

/**
 * Simple class for detecting cycles in graphs.
 */
public class CycleDetector {
    /**
     * Each node moves UNEXPLORED to UNDER_EXPLORATION to EXPLORED, never backwards, except that a
     * visit that finds a cycle returns early and leaves nodes UNDER_EXPLORATION.
     */
    protected enum NodeStatus {
        UNEXPLORED, // State = 0
        UNDER_EXPLORATION, // state = 1
        EXPLORED // state = 2
    }

    /**
     * Applies the DFS algorithm, labeling each node as either unexplored, under exploration, or explored.
     * If the same node is visited while still under exploration, a cycle is detected.
     * @param g The graph in which to detect cycles
     * @return True if a cycle is detected in g, false otherwise.
     */
    public static boolean hasCycle(WeightedDirectedGraph g) {

        NodeStatus[] marks = new NodeStatus[g.numVertices()];

        // labels all nodes as UNEXPELORED
        for (int i = 0; i < g.numVertices(); i++) {
            marks[i] = NodeStatus.UNEXPLORED;
        }

        // Visits each node that is UNEXPLORED
        for (int v = 0; v < g.numVertices(); v++) {
            // A node can already be EXPLORED here because an earlier root's search reached it.
            switch (marks[v]) {
            case UNEXPLORED:
                if (visit(g,v,marks)) return true;
                else break;
            // visit either marks its root EXPLORED or returns true, and true returns immediately,
            // so a root still under exploration is impossible.
            case UNDER_EXPLORATION:
                // We should never reach here, as this implies that visit(g,v,marks) did not finish.
                throw new IllegalStateException("State unproperly visited!");
            case EXPLORED:
                break;
            }
            assert marks[v] == NodeStatus.EXPLORED;
        }
        return false;
    }

    /**
     * DFS visits vertex v, using the labels in marks to prevent duplicate exploration.
     * @param g Directed graph in which to search for a cycle
     * @param v Node to visit
     * @param marks Mapping of marks of node status (cumulatively applies throughout the DFS algorithm)
     * @return True if v boots a cycle, false otherwise.
     */
    private static boolean visit(WeightedDirectedGraph g, int v, NodeStatus[] marks) {
        assert marks[v] == NodeStatus.UNEXPLORED;
        // Marking before recursing lets a back edge to any ancestor on the current path be seen as
        // a cycle, including a self-loop.
        marks[v] = NodeStatus.UNDER_EXPLORATION;

        IntArrayList kids = g.childrenOf(v);
        for (int k = 0; k < kids.size(); k++) {
            int u = kids.getQuick(k);
            switch (marks[u]) {
            case UNEXPLORED:
                if (visit(g,u,marks)) return true;
                break;
            // u is on the current DFS path, so the edge v to u closes a cycle.
            case UNDER_EXPLORATION:
                return true; // Cycle found!
            case EXPLORED:
                break;
            default:
                throw new IllegalStateException("Unknown state case!");
            }
        }
        // Only reached when no cycle runs through v's descendants, so later searches can skip v.
        marks[v] = NodeStatus.EXPLORED;
        return false;
    }
}
