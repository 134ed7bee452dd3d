// Stand-in for the IMIX client library (not served by any registry), built on QuickFIX/J.
package imix.imix20;

public class Quote extends imix.Message {
    public Quote() {
        getHeader().setString(35, "S");
    }
}
