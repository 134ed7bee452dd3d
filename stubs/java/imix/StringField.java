// Stand-in for the IMIX client library (not served by any registry), built on QuickFIX/J.
package imix;

public class StringField extends quickfix.StringField {
    public StringField(int field, String data) {
        super(field, data);
    }
}
