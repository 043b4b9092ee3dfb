package edu.berkeley.misc;

/**
 * IntHeap is a class that represents a heap of ints with the
 * guarantee that the maximum size of the heap is known
 * beforehand. This class is meant to be extended to provide
 * the required functionality
 *
 */
public class IntHeap {
  protected final int[] theSet;
  protected int size;
  public IntHeap(int maxSize) {
    theSet = new int[maxSize];
    size = 0;
  }

  protected final int parent(int i) {
    // The usual 0-based heap layout: the root is at 0 and the children of i at 2i+1 and 2i+2.
    return (i-1)/2;
  }

  protected final int left(int i) {
    return (2*i)+1;
  }

  protected final int right(int i) {
    return (2*i)+2;
  }

}
