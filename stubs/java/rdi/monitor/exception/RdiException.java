// Stand-in for the first-check rules library (not served by any registry).
package rdi.monitor.exception;

public class RdiException extends Exception {
    public RdiException(String message) {
        super(message);
    }
}
