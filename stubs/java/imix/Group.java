// Stand-in for the IMIX client library (not served by any registry), built on QuickFIX/J.
package imix;

public class Group extends quickfix.Group {
    public Group(int field, int delim) {
        super(field, delim);
    }
}
