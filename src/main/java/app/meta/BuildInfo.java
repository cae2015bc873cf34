/*
 * Holds one compile-time constant with the version name, readable from any other code.
 */
package app.meta;

public final class BuildInfo {
    public static final String VERSION_NAME = "9.1.0";
}
