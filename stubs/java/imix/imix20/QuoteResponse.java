// Stand-in for the IMIX client library (not served by any registry), built on QuickFIX/J.
package imix.imix20;

public class QuoteResponse extends imix.Message {
    public QuoteResponse() {
        getHeader().setString(35, "AJ");
    }
}
