/** Stand-in for the maio SDK (not served by any registry): the version. */
package jp.maio.sdk.android.v2;

public class Version {
    private static final Version INSTANCE = new Version();

    public static Version getInstance() { return INSTANCE; }

    /**
     * A fixed string here; the maio SDK gives its own version.
     */
    @Override
    public String toString() { return "1.0.0-stub"; }
}
