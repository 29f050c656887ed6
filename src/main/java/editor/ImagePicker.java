/*
 * Starts the image picker and the save path only once Android's storage permission allows them, on
 * versions that still require it. launch() and maySave() either act at once or make an
 * asynchronous permission request, whose answer reaches the activity's onRequestPermissionsResult
 * with code 1 or 2. The activity must then repeat the step itself.
 */
package editor;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.MediaStore;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.app.ActivityCompat;

/**
 * Asks for the storage permissions where the system needs them, and starts the photo picker.
 */
public final class ImagePicker {
    /**
     * Below API 33 without READ_EXTERNAL_STORAGE it requests it with code 1, and the activity's
     * onRequestPermissionsResult launches again; else it starts the picker through the launcher.
     */
    public void launch(Activity activity, ActivityResultLauncher launcher) {
        // From API 33 on, Android no longer grants image access through READ_EXTERNAL_STORAGE, so
        // the check is made only below it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Nothing is launched on this path; the activity must react to request code 1.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        } else {
            // ACTION_PICK on the images collection asks for one image; the launcher's callback
            // gets its content Uri in the result data.
            launcher.launch(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
        }
    }

    /**
     * True when a save may run now. Below API 29 without WRITE_EXTERNAL_STORAGE it requests it with
     * code 2 instead, and the activity's onRequestPermissionsResult saves.
     */
    public static boolean maySave(Activity activity) {
        // From API 29 on, an app can add its own entries to MediaStore without
        // WRITE_EXTERNAL_STORAGE, so below it alone is the permission needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            // False tells the caller to skip the save now; code 2 marks the request for the
            // activity.
            return false;
        }
        return true;
    }
}
