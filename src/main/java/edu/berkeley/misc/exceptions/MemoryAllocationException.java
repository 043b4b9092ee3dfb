package edu.berkeley.misc.exceptions;

/**
 * Class for indicating that some was unable to allocate enough memory for the application.
 */
public class MemoryAllocationException extends RuntimeException {
    /**
     * Unchecked, so callers need not declare it; all four constructors simply forward to
     * RuntimeException.
     */
    private static final long serialVersionUID = -5674053625032194962L;

    public MemoryAllocationException() {
        super();
    }

    public MemoryAllocationException(String message) {
        super(message);
    }

    public MemoryAllocationException(Throwable cause) {
        super(cause);
    }

    public MemoryAllocationException(String message, Throwable cause) {
        super(message, cause);
    }
}
