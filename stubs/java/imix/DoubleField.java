// Stand-in for the IMIX client library (not served by any registry), built on QuickFIX/J.
package imix;

public class DoubleField extends quickfix.DoubleField {
    public DoubleField(int field, double data) {
        super(field, data);
    }
}
