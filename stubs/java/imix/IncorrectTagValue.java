// Stand-in for the IMIX client library (not served by any registry), built on QuickFIX/J.
package imix;

public class IncorrectTagValue extends quickfix.IncorrectTagValue {
    public IncorrectTagValue(int field) {
        super(field);
    }
}
