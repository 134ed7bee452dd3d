// Stand-in for the IMIX client library (not served by any registry), built on QuickFIX/J.
package imix.client.core;

public class ImixSessionExistingException extends Exception {
    public ImixSessionExistingException(String message) {
        super(message);
    }
}
