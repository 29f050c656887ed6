/*
 * Holds typed references to the main screen's views, so the back and click handlers in callback
 * reach them through fields of the object that MainActivity.getBinding() returns. inflate() is the
 * only way to make one: it inflates the layout, and the private constructor then resolves every
 * child by its id once, so later code does no lookups of its own.
 */
package binding;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelmetia.stamp.CanvasView;
import com.pelmetia.stamp.R;

/**
 * Views of the layout main (activity/MainActivity).
 */
public final class MainBinding {
    public final RelativeLayout root;
    public final CanvasView canvasView;
    public final Button selectImageButton;
    public final Button privacyButton;
    public final Button saveButton;
    public final TextView emptyView;
    public final LinearLayout editToolbar;
    public final Button undoButton;
    public final Button backButton;
    public final Button stampButton;
    public final FrameLayout stampListLayout;
    public final RecyclerView stampRecyclerView;
    public final SeekBar stampSizeSeekBar;
    public final TextView sizeLabel;

    /**
     * Each lookup searches the whole inflated tree under root; findViewById returns null for an id
     * the layout lacks, so a renamed or removed view shows up as a null field, not as an error
     * here.
     */
    private MainBinding(RelativeLayout root) {
        this.root = root;
        this.canvasView = root.findViewById(R.id.canvasView);
        this.selectImageButton = root.findViewById(R.id.selectImageButton);
        this.privacyButton = root.findViewById(R.id.privacyButton);
        this.saveButton = root.findViewById(R.id.saveButton);
        this.emptyView = root.findViewById(R.id.emptyView);
        this.editToolbar = root.findViewById(R.id.editToolbar);
        this.undoButton = root.findViewById(R.id.undoButton);
        this.backButton = root.findViewById(R.id.backButton);
        this.stampButton = root.findViewById(R.id.stampButton);
        this.stampListLayout = root.findViewById(R.id.stampListLayout);
        this.stampRecyclerView = root.findViewById(R.id.stampRecyclerView);
        this.stampSizeSeekBar = root.findViewById(R.id.stampSizeSeekBar);
        this.sizeLabel = root.findViewById(R.id.sizeLabel);
    }

    /**
     * The layout is inflated with no parent and not attached, so the caller must attach root
     * itself. The cast needs the layout's top element to be a RelativeLayout, or it throws
     * ClassCastException.
     */
    public static MainBinding inflate(LayoutInflater inflater) {
        return new MainBinding((RelativeLayout) inflater.inflate(R.layout.main, null, false));
    }
}
