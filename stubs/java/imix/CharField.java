// Stand-in for the IMIX client library (not served by any registry), built on QuickFIX/J.
package imix;

public class CharField extends quickfix.CharField {
    public CharField(int field, char data) {
        super(field, data);
    }
}
