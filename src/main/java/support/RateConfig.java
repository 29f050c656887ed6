/*
 * Holds options for the rating dialog; the flag is read elsewhere.
 */
package support;

/**
 * Options of the rating dialog.
 */
public final class RateConfig {
    public boolean showNeutralButton;
}
