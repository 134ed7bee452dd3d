// Stand-in for the IMIX client library (not served by any registry), built on QuickFIX/J.
package imix;

public class IncorrectDataFormat extends quickfix.IncorrectDataFormat {
    public IncorrectDataFormat(String message) {
        super(message);
    }
}
