/*
 * Loads the image a picker returned into com.pelmetia.stamp.MainActivity, through loadImage.
 */
package editor;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.pelmetia.stamp.MainActivity;

/**
 * Loads the photo that a picker returns. Both of MainActivity's launchers (0 and 1) use it.
 */
public final class LauncherCallback implements ActivityResultCallback<ActivityResult> {
    private final MainActivity activity;

    public LauncherCallback(MainActivity activity, int launcher) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        Intent data = result.getData();
        // Cancelled results, or results without a Uri, are dropped silently.
        if (result.getResultCode() == Activity.RESULT_OK && data != null && data.getData() != null) {
            activity.loadImage(data.getData());
        }
    }
}
