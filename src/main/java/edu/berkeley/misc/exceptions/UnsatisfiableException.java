/*
 * Unchecked exception whose four constructors pass an optional message and cause straight to
 * RuntimeException and add no state beyond a serialization id.
 */
package edu.berkeley.misc.exceptions;

public class UnsatisfiableException extends RuntimeException {
	  private static final long serialVersionUID = -5041446785329882100L;
	  public UnsatisfiableException() {
		  super();
	  }
	  public UnsatisfiableException(String toPropagate) {
		  super(toPropagate);
	  }
	  public UnsatisfiableException(String toPropagate, Throwable cause) {
		  super(toPropagate,cause);
	  }
	  public UnsatisfiableException(Throwable cause) {
			super(cause);
	  }
	}
