/*
 * Passes every size slider change straight to MainActivity.updateStampSize.
 */
package callback;

import android.widget.SeekBar;

import com.pelmetia.stamp.activity.MainActivity;

/**
 * activity/MainActivity's size slider: each change sets the stamp size.
 */
public final class StampSizeChangeListener implements SeekBar.OnSeekBarChangeListener {
    private final MainActivity activity;

    public StampSizeChangeListener(MainActivity activity) {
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
