/*
 * Holds typed references to the activity_main layout's views for com.pelmetia.stamp.MainActivity,
 * which the editor listeners reach through getBinding(). As with the other bindings, inflate()
 * builds the detached tree and the private constructor resolves each child by id once.
 */
package databinding;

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
 * Views of the layout activity_main.
 */
public final class ActivityMainBinding {
    public final RelativeLayout root;
    public final CanvasView canvasView;
    public final Button pickImageButton;
    public final Button saveButton;
    public final Button helpButton;
    public final Button infoButton;
    public final Button shareButton;
    public final Button appLinkButton;
    public final LinearLayout editPanel;
    public final TextView sizeLabel;
    public final SeekBar sizeSeekBar;
    public final FrameLayout stampPanel;
    public final RecyclerView stampList;
    public final Button closeButton;

    /**
     * findViewById returns null for an id that activity_main lacks, so a missing view surfaces
     * later as a null field.
     */
    private ActivityMainBinding(RelativeLayout root) {
        this.root = root;
        this.canvasView = root.findViewById(R.id.canvasView);
        this.pickImageButton = root.findViewById(R.id.pickImageButton);
        this.saveButton = root.findViewById(R.id.saveButton);
        this.helpButton = root.findViewById(R.id.helpButton);
        this.infoButton = root.findViewById(R.id.infoButton);
        this.shareButton = root.findViewById(R.id.shareButton);
        this.appLinkButton = root.findViewById(R.id.appLinkButton);
        this.editPanel = root.findViewById(R.id.editPanel);
        this.sizeLabel = root.findViewById(R.id.sizeLabel);
        this.sizeSeekBar = root.findViewById(R.id.sizeSeekBar);
        this.stampPanel = root.findViewById(R.id.stampPanel);
        this.stampList = root.findViewById(R.id.stampList);
        this.closeButton = root.findViewById(R.id.closeButton);
    }

    /**
     * Inflated with no parent and not attached; the caller attaches root. The cast needs a
     * RelativeLayout at the top of activity_main, else ClassCastException.
     */
    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        return new ActivityMainBinding((RelativeLayout) inflater.inflate(R.layout.activity_main, null, false));
    }
}
