// Stand-in for the IMIX client library (not served by any registry), built on QuickFIX/J.
package imix;

public class IntField extends quickfix.IntField {
    public IntField(int field, int data) {
        super(field, data);
    }
}
