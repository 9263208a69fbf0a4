/*
 * Keeps the recorder activity and the image view passed in; both are fixed for the object's life.
 */
package unnamed;

import android.app.Activity;
import android.widget.ImageView;

/**
 * Holds the recorder screen and the view it would animate.
 */
public class AnimationHelper {
    private final Activity activity;
    private final ImageView view;

    public AnimationHelper(Activity activity, ImageView view) {
        this.activity = activity;
        this.view = view;
    }
}
