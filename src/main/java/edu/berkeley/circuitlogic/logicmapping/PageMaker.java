package edu.berkeley.circuitlogic.logicmapping;

/**
   A class which allocates lists of the form [][], with a shared instance core.
   These lists are arrays of arrays which ensure that no single array 
   allocated is of length greater than MAX_PAGE_SZ.
*/
public final class PageMaker {
  
  /**
   * The shared instance has a page limit of Integer.MAX_VALUE, which is the largest Java array
   * length, so it splits only sizes beyond that.
   */
  public static final PageMaker core = new PageMaker(Integer.MAX_VALUE);

  public final int MAX_PAGE_SZ;
  
  public PageMaker(int maxPageSz) { 
    assert maxPageSz > 0; 
    MAX_PAGE_SZ = maxPageSz;
  }
  
  /**
     Allocates memory for a bit array of the appropriate width.
     All of the pages will be of the default size except the last page
     which will be the size needed to accom. the rest of the bits
     so that the sum total of the pages lengths will = size.
     @param size The total number of bits desired.
  */
  public final boolean[][] allocateBPages(long size) {
    // Clamping to 0 means a size of 0 still yields one page, and that page has length 0.
    long lastAddr = Math.max(size - 1, 0);
    boolean[][] ret = new boolean[getPage(lastAddr)+1][];
    long allocSize = 0; //To Ensure Consistency During Allocation
    for(int p = 0; p < ret.length; p++) {
      // All pages hold MAX_PAGE_SZ entries except the last, which holds the remainder. With
      // MAX_PAGE_SZ 4 and size 10, the pages are 4, 4 and 2.
      int pgSz = getPageSize(size,p);
      ret[p] = new boolean[pgSz];
      allocSize+=pgSz;
    }
    assert allocSize == size;
    return ret;
  }
  
  /**
     Allocates memory for an int  array of the appropriate width.
     All of the pages will be of the default size except the last page
     which will be the size needed to accom. the rest of the bits
     so that the sum total of the pages lengths will = size.
     @param size The total number of bits desired.
  */
  public final int[][] allocateIPages(long size) {
    long lastAddr = Math.max(size - 1, 0);
    int[][] ret = new int[getPage(lastAddr)+1][];
    long allocSize = 0; //To Ensure Consistency During Allocation
    for(int p = 0; p < ret.length; p++) {
      int pgSz = getPageSize(size,p);
      ret[p] = new int[pgSz];
      allocSize+=pgSz;
    }
    assert allocSize == size;
    return ret;
  }
  
  /**
     Allocates memory for a long array of the appropriate width,
     split into pages as given by getPageSize.
     @param size The total number of longs desired.
  */
  public final long[][] allocateLPages(long size) {
    // Same page layout as the other allocators; the page count comes from blankLPages.
    long[][] ret = blankLPages(size);
    long allocSize = 0; //To Ensure Consistency During Allocation
    for(int p = 0; p < ret.length; p++) {
      int pgSz = getPageSize(size,p);
      ret[p] = new long[pgSz];
      allocSize+=pgSz;
    }
    assert allocSize == size;
    return ret;
  }
    
  /**
     Allocates memory for a Value array of the appropriate width,
     split into pages as given by getPageSize, with every entry Unknown.
     @param size The total number of Values desired.
  */
  public final Value[][] allocateVPages(long size) {
    long lastAddr = Math.max(size - 1, 0);
    Value[][] ret = new Value[getPage(lastAddr)+1][];
    long allocSize = 0; //To Ensure Consistency During Allocation
    for(int p = 0; p < ret.length; p++) {
      int pgSz = getPageSize(size,p);
      ret[p] = new Value[pgSz];
      // New Value arrays start as null, so every entry is set to Unknown explicitly.
      for(int i = 0; i < ret[p].length; i++) {
	ret[p][i] = Value.Unknown;
      }
      allocSize+=pgSz;
    }
    assert allocSize == size;
    return ret;
  }
    
  /**
     Allocates memory for an array of int arrays of the appropriate width.
     All of the pages will be of the default size except the last page
     which will be the size needed to accom. the rest of the entries
     so that the sum total of the pages lengths will = size.
     The inner int arrays are left unallocated.
     @param size The total number of entries desired.
  */
  public final int[][][] allocateIAPages(long size) {
    long lastAddr = Math.max(size - 1, 0);
    int[][][] ret = new int[getPage(lastAddr)+1][][];
    long allocSize = 0; //To Ensure Consistency During Allocation
    for(int p = 0; p < ret.length; p++) {
      int pgSz = getPageSize(size,p);
      ret[p] = new int[pgSz][];
      allocSize+=pgSz;
    }
    assert allocSize == size;
    return ret;
  }
 
  /**
     Changes the size of a 2-D array. 
     @param pages The 2-D array to be resized according to MAX_PAGE_SZ.
     @param newSize The new desired size of the array, _must be_ >= 0.
  */
  public final long[][] reSize(long[][] pages, long newSize) {
    assert( newSize >= 0);
    assert( pagesProper(pages) );
    long oldSize = getCap(pages);
    if(oldSize == newSize) {
      return pages; //If there are no changes, return the original.
    }
    long[][] ret = blankLPages(newSize);
    //Copy over any leftover pages
    int oldLastFullPg = getPage(oldSize) - 1;
    int newLastFullPg = getPage(newSize) - 1;
    int fullPgsToCopy = Math.min(oldLastFullPg,newLastFullPg)+1;
    System.arraycopy(pages,0,ret,0,fullPgsToCopy);
    //Allocate any other pages necessary
    for(int unAlloc = fullPgsToCopy; unAlloc < ret.length; unAlloc++) {
      ret[unAlloc] = new long[getPageSize(newSize,unAlloc)];
    }
    //Finally resize any "tail" changes
    int lstPg = fullPgsToCopy;
    // The first page that was not shared is copied only up to the shorter of its old and new
    // lengths. Entries beyond that stay zero.
    if(lstPg < Math.min(pages.length,ret.length)) {
      //Only the case that we haven't copied it over in the above
      //and the arrays overlap
      System.arraycopy(pages[lstPg],0,ret[lstPg],0,
		       Math.min(pages[lstPg].length,ret[lstPg].length));
    }
    return ret;
  }

  /** 
      Returns the capacity for a given properly formed set of pages.
   */
  public final long getCapacity(long[][] pages) {
    assert( pagesProper(pages) );
    return getCap(pages);
  }

  /**
     Returns the page number for the specified address.
  */
  public final int getPage(long address) {
    return (int)(address / (MAX_PAGE_SZ));
  }

  /**
     Returns the size of the given page of a memory structure of size size.
  */
  public final int getPageSize(long size, int pageNum) {
    // pageNum is widened to long first, so the page start does not overflow int.
    return (int)Math.min(size - ((long)pageNum * MAX_PAGE_SZ),MAX_PAGE_SZ);
  }

  /**
     Return the address offset for the given page.
  */
  public final int getPageOffset(long address) {
    return (int)(address % (MAX_PAGE_SZ));
  }
  
  ////UTILITY METHODS
  /** Returns a 2-D array with the number of pages needed for the given size,
      leaving the pages themselves unallocated.*/
  private final long[][] blankLPages(long size) {
    return new long[getPage(Math.max(size - 1, 0))+1][];
  }

  /** Returns the total capacity of the given pages, assuming all pages but
      the last are of maximum size.*/
  private final long getCap(long[][] pages) {
    // This relies on pagesProper: only the last page can be shorter than MAX_PAGE_SZ.
    return (pages[pages.length-1].length) + (long)(MAX_PAGE_SZ) * (pages.length-1);
  }

  /** Checks that the pages are properly ordered.*/
  private final boolean pagesProper(long[][] pages) {
    if(pages == null) { return false; } //Ensure not null
    //Ensure all but last page are full
    for(int i = 0; i < pages.length - 1; i++) {
      if(pages[i] == null || pages[i].length != MAX_PAGE_SZ) {return false;}
    }
    //Ensure last page exists and is not oversized
    if(pages[pages.length -1] == null || pages[pages.length - 1].length > MAX_PAGE_SZ) { return false; }
    return true;
  }

}
