/*
 * Passes each size slider step straight to MainActivity.updateStampSize.
 */
package editor;

import android.widget.SeekBar;

import com.pelmetia.stamp.MainActivity;

/**
 * The size slider: each change sets the stamp size.
 */
public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    private final MainActivity activity;

    public SeekBarListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        activity.updateStampSize(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
