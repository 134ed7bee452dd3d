// Stand-in for the IMIX client library (not served by any registry), built on QuickFIX/J.
package imix.imix20;

/** The IMIX user-defined message type U1, cancelling a quote request. */
public class QuoteRequestCancel extends imix.Message {
    public QuoteRequestCancel() {
        getHeader().setString(35, "U1");
    }
}
