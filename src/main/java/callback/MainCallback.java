/*
 * Links MainActivity's results and choices to the activity and its views. Picker results go to
 * activity.loadImage, the stamp-control toggle sets three views' visibility, and a chosen stamp
 * goes to CanvasView.loadStamp. Every call fetches the binding from the activity anew and holds no
 * state of its own beyond the activity.
 */
package callback;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import binding.MainBinding;

import com.pelmetia.stamp.activity.MainActivity;

import java.util.function.IntConsumer;

import listener.ButtonVisibilityListener;

/**
 * activity/MainActivity's callbacks, one role each: 0 and 1 load the photo that a picker returns,
 * 2 shows or hides the stamp controls, 3 loads the stamp chosen in the list.
 */
public final class MainCallback implements ActivityResultCallback<ActivityResult>, ButtonVisibilityListener,
        IntConsumer {
    private final MainActivity activity;

    public MainCallback(MainActivity activity, int role) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        Intent data = result.getData();
        // A cancelled pick, a result with no Intent or an Intent without a content Uri is ignored
        // silently; only a Uri that is present is loaded.
        if (result.getResultCode() == Activity.RESULT_OK && data != null && data.getData() != null) {
            activity.loadImage(data.getData());
        }
    }

    @Override
    public void onButtonVisibilityChanged(boolean visible) {
        // INVISIBLE instead of GONE keeps the controls' space in the layout, so hiding them
        // doesn't shift the other views.
        int visibility = visible ? View.VISIBLE : View.INVISIBLE;
        MainBinding binding = activity.getBinding();
        binding.sizeLabel.setVisibility(visibility);
        binding.stampSizeSeekBar.setVisibility(visibility);
        binding.stampListLayout.setVisibility(visibility);
    }

    @Override
    public void accept(int stamp) {
        // The int is handed on unchanged; the list supplies it from its stamp ids.
        activity.getBinding().canvasView.loadStamp(stamp);
    }
}
