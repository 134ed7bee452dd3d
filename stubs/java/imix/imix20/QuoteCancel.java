// Stand-in for the IMIX client library (not served by any registry), built on QuickFIX/J.
package imix.imix20;

public class QuoteCancel extends imix.Message {
    public QuoteCancel() {
        getHeader().setString(35, "Z");
    }
}
