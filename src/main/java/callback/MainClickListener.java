/*
 * Dispatches every button of MainActivity's screen from one class, choosing the action by the
 * index given at construction. It works only through the activity's public members and the
 * canvas's state, and leaves the permission, saving and loading work to the activity and
 * ImagePicker. An index outside 0 to 6 does nothing.
 */
package callback;

import android.content.Intent;
import android.view.View;

import com.pelmetia.stamp.CanvasView;
import com.pelmetia.stamp.activity.MainActivity;
import com.pelmetia.stamp.activity.PrivacyActivity;

import core.StampState;

import editor.ImagePicker;

/**
 * activity/MainActivity's buttons: 0 select image, 1 privacy, 2 save, 3 undo, 4 back, 5 stamp
 * (toggles the stamp controls), 6 the empty view (select image).
 */
public final class MainClickListener implements View.OnClickListener {
    private final MainActivity activity;
    private final int index;

    public MainClickListener(MainActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        // The binding is fetched on each click, so the listener always sees the activity's current
        // views.
        CanvasView canvasView = activity.getBinding().canvasView;
        switch (index) {
            case 0:
            case 6:
                // The picker's result comes back through the galleryRequest launcher's callback,
                // not here.
                activity.imagePicker.launch(activity, activity.galleryRequest);
                break;
            case 1:
                activity.startActivity(new Intent(activity, PrivacyActivity.class));
                break;
            case 2:
                // When maySave returns false it has only asked for the permission; this click
                // saves nothing, and the save is left to the permission result.
                if (ImagePicker.maySave(activity)) {
                    activity.saveStamp();
                }
                break;
            case 3:
                StampState state = canvasView.state;
                if (state != null) {
                    // Undo drops only the placement. Photo and chosen stamp stay, and with no
                    // touch point the stamp layer that prepare() builds is empty.
                    state.touchPoint = null;
                    canvasView.invalidate();
                }
                break;
            case 4:
                // Going through the dispatcher makes the on-screen back button behave exactly like
                // the system back, so any back callbacks registered on the activity run first.
                activity.getOnBackPressedDispatcher().onBackPressed();
                break;
            case 5:
                // The new state is the opposite of the list's current one: a VISIBLE list is
                // hidden, and an INVISIBLE or GONE list is shown.
                canvasView.getButtonVisibilityListener().onButtonVisibilityChanged(
                        activity.getBinding().stampListLayout.getVisibility() != View.VISIBLE);
                break;
        }
    }
}
