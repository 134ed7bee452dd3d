// Stand-in for the IMIX client library (not served by any registry), built on QuickFIX/J.
package imix.client.core;

import imix.ConfigError;
import imix.client.impl.ImixApplicationImpl;

public class ImixApplication {
    /** Reads the session settings at cfgPath and keeps the listener for every session. */
    public static void initialize(Listener listener, String cfgPath) throws ConfigError {
        ImixApplicationImpl.initialize(listener, cfgPath);
    }
}
