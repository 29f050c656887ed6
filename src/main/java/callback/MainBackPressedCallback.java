/*
 * Handles back presses on MainActivity in two steps. A first press with a photo loaded only
 * returns the screen to its start layout. A press with nothing loaded hands the event back to the
 * dispatcher, so the usual back behaviour runs.
 */
package callback;

import android.view.View;

import androidx.activity.OnBackPressedCallback;

import binding.MainBinding;

import com.pelmetia.stamp.CanvasView;
import com.pelmetia.stamp.activity.MainActivity;

/**
 * Back on activity/MainActivity: with a photo loaded it drops it and restores the start controls;
 * with none it passes the back press on, so the activity finishes.
 */
public final class MainBackPressedCallback extends OnBackPressedCallback {
    private final MainActivity activity;

    public MainBackPressedCallback(MainActivity activity) {
        // Passing true registers the callback as enabled, so it intercepts back from the first
        // press.
        super(true);
        this.activity = activity;
    }

    @Override
    public void handleOnBackPressed() {
        MainBinding binding = activity.getBinding();
        CanvasView canvasView = binding.canvasView;
        if (canvasView.state != null) {
            // Clearing state is what the rest of the screen tests for "no photo"; invalidate makes
            // the canvas redraw without it at once.
            canvasView.state = null;
            canvasView.invalidate();
            binding.saveButton.setVisibility(View.GONE);
            binding.emptyView.setVisibility(View.VISIBLE);
            binding.editToolbar.setVisibility(View.INVISIBLE);
        } else {
            // Disabling first is required: otherwise the dispatcher would hand the re-sent press
            // straight back to this callback and loop. It stays disabled afterwards.
            setEnabled(false);
            activity.getOnBackPressedDispatcher().onBackPressed();
        }
    }
}
