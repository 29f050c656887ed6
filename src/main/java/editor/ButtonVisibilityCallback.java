/*
 * Shows or hides MainActivity's stamp controls as one group, fetching the binding on each call.
 */
package editor;

import android.view.View;

import com.pelmetia.stamp.MainActivity;

import databinding.ActivityMainBinding;

import listener.ButtonVisibilityListener;

/**
 * Shows or hides MainActivity's stamp controls.
 */
public final class ButtonVisibilityCallback implements ButtonVisibilityListener {
    private final MainActivity activity;

    public ButtonVisibilityCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onButtonVisibilityChanged(boolean visible) {
        // INVISIBLE keeps the controls' space in the layout. The three views always change
        // together, so reading any one of them tells the state of all.
        int visibility = visible ? View.VISIBLE : View.INVISIBLE;
        ActivityMainBinding binding = activity.getBinding();
        binding.sizeLabel.setVisibility(visibility);
        binding.sizeSeekBar.setVisibility(visibility);
        binding.stampPanel.setVisibility(visibility);
    }
}
