// Stand-in for the IMIX client library (not served by any registry), built on QuickFIX/J.
package imix;

/** An IMIX message; subclasses set their MsgType. */
public class Message extends quickfix.Message {
    public Message() {
        super();
    }
}
