/*
 * Inflates the license layout and keeps its root and its single button, looked up once by id.
 */
package databinding;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pelmetia.stamp.R;

/**
 * Views of the layout license.
 */
public final class LicenseBinding {
    public final LinearLayout root;
    public final Button button;

    private LicenseBinding(LinearLayout root) {
        this.root = root;
        this.button = root.findViewById(R.id.button);
    }

    public static LicenseBinding inflate(LayoutInflater inflater) {
        return new LicenseBinding((LinearLayout) inflater.inflate(R.layout.license, null, false));
    }
}
