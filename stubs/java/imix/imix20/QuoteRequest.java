// Stand-in for the IMIX client library (not served by any registry), built on QuickFIX/J.
package imix.imix20;

public class QuoteRequest extends imix.Message {
    public QuoteRequest() {
        getHeader().setString(35, "R");
    }
}
