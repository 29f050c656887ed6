/*
 * Pads a view by the system-bar insets it is given and returns the same insets unconsumed, so
 * child views and other listeners still receive them.
 */
package ui;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Pads the view by the system bars' insets, so its content stays clear of them. Every screen
 * (3 the main screen, 4 the privacy screen) is padded the same way.
 */
public final class InsetsListener implements OnApplyWindowInsetsListener {
    public InsetsListener(int screen) {
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        // setPadding replaces all four sides, so any padding the view had from its layout is
        // overwritten by the bar sizes.
        view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        return insets;
    }
}
