// Stand-in for the IMIX client library (not served by any registry), built on QuickFIX/J.
package imix;

public class ConfigError extends quickfix.ConfigError {
    public ConfigError(String message) {
        super(message);
    }
}
