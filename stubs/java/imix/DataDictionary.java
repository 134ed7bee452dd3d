// Stand-in for the IMIX client library (not served by any registry), built on QuickFIX/J.
package imix;

/** Loads a dictionary from a file or from the class path. */
public class DataDictionary extends quickfix.DataDictionary {
    public DataDictionary(String location) throws quickfix.ConfigError {
        super(location);
    }
}
