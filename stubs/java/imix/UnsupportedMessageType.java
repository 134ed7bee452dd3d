// Stand-in for the IMIX client library (not served by any registry), built on QuickFIX/J.
package imix;

public class UnsupportedMessageType extends quickfix.UnsupportedMessageType {
}
