/*
 * Dispatches com.pelmetia.stamp.MainActivity's buttons by the index given at construction. The
 * actions toggle the stamp panel, start the picker, save after a permission check, open the
 * information screen, share or open the store link, or show help. They use only the activity's
 * public members and string resources. An index outside 0 to 6 does nothing.
 */
package editor;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.pelmetia.stamp.InformationActivity;
import com.pelmetia.stamp.MainActivity;
import com.pelmetia.stamp.R;

/**
 * MainActivity's buttons: 0 close (toggles the stamp controls), 1 pick image, 2 save, 3 info,
 * 4 share, 5 app link, 6 help.
 */
public final class ButtonClickListener implements View.OnClickListener {
    private final MainActivity activity;
    private final int index;

    public ButtonClickListener(MainActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        switch (index) {
            case 0:
                // The visibility listener comes from the canvas. The new state is the opposite of
                // stampPanel's current one, so that panel alone stands for all the stamp controls.
                activity.getBinding().canvasView.getButtonVisibilityListener()
                        .onButtonVisibilityChanged(activity.getBinding().stampPanel.getVisibility() != View.VISIBLE);
                break;
            case 1:
                // The picked image returns through pickPhotoLauncher's callback, not here.
                activity.imagePicker.launch(activity, activity.pickPhotoLauncher);
                break;
            case 2:
                // When maySave returns false only a permission request was made, and nothing is
                // saved on this click.
                if (ImagePicker.maySave(activity)) {
                    activity.saveStamp();
                }
                break;
            case 3:
                activity.startActivity(new Intent(activity, InformationActivity.class));
                break;
            case 4:
                // The share text is the store_link string; createChooser with a null title always
                // shows the system's chooser.
                Intent send = new Intent(Intent.ACTION_SEND)
                        .setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.store_link));
                activity.startActivity(Intent.createChooser(send, null));
                break;
            case 5:
                // If no installed app can view the link, startActivity throws
                // ActivityNotFoundException.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.store_link))));
                break;
            case 6:
                activity.showToast(activity.getString(R.string.help_message));
                break;
        }
    }
}
