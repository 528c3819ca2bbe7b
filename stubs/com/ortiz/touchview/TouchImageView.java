// Stand-in for com.ortiz.touchview.TouchImageView (MikeOrtiz TouchImageView, not served by any
// registry here): a plain AppCompatImageView without pinch zoom, so there is never a zoom to reset.
package com.ortiz.touchview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class TouchImageView extends AppCompatImageView {
    public TouchImageView(Context context) {
        super(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void resetZoom() {
    }
}
