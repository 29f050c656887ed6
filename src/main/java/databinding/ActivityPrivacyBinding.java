/*
 * Inflates the privacy layout and keeps its root and its single close button for the screen that
 * shows it.
 */
package databinding;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pelmetia.stamp.R;

/**
 * Views of the layout activity_privacy.
 */
public final class ActivityPrivacyBinding {
    public final LinearLayout root;
    public final Button closeButton;

    private ActivityPrivacyBinding(LinearLayout root) {
        this.root = root;
        this.closeButton = root.findViewById(R.id.closeButton);
    }

    /**
     * The layout's top element must be a LinearLayout for the cast; root comes back detached.
     */
    public static ActivityPrivacyBinding inflate(LayoutInflater inflater) {
        return new ActivityPrivacyBinding((LinearLayout) inflater.inflate(R.layout.activity_privacy, null, false));
    }
}
