/*
 * The one call through which a screen's stamp controls are shown or hidden as a group.
 */
package listener;

/**
 * Shows or hides a screen's stamp controls.
 */
public interface ButtonVisibilityListener {
    void onButtonVisibilityChanged(boolean visible);
}
