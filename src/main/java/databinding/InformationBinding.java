/*
 * Inflates the information layout and keeps its three buttons, which ActionClickListener's indices
 * 0 to 2 can serve. Lookups happen once, in the constructor.
 */
package databinding;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pelmetia.stamp.R;

/**
 * Views of the layout information.
 */
public final class InformationBinding {
    public final LinearLayout root;
    public final Button firstButton;
    public final Button secondButton;
    public final Button thirdButton;

    /**
     * The fields follow the ids firstButton to thirdButton; a missing id leaves its field null.
     */
    private InformationBinding(LinearLayout root) {
        this.root = root;
        this.firstButton = root.findViewById(R.id.firstButton);
        this.secondButton = root.findViewById(R.id.secondButton);
        this.thirdButton = root.findViewById(R.id.thirdButton);
    }

    public static InformationBinding inflate(LayoutInflater inflater) {
        return new InformationBinding((LinearLayout) inflater.inflate(R.layout.information, null, false));
    }
}
