/*
 * Holds typed references to a measurement layout made of a root FrameLayout and a single text
 * view. Only bind is offered, and it expects an already inflated view. It casts the root first,
 * finds tv_measurement, and throws a NullPointerException naming that id if it is absent. Several
 * accessors below return these same two views under different names.
 */
package app.ui.binding;

import androidx.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.apa.pdfwlclient.whitelabel.R;

public final class ViewMeasurementBinding implements ViewBinding {
    private final FrameLayout rootView;

    public final FrameLayout container;

    public final TextView measurementText;

    private ViewMeasurementBinding(FrameLayout rootView,
            FrameLayout container, TextView measurementText) {
        this.rootView = rootView;
        this.container = container;
        this.measurementText = measurementText;
    }

    @Override
    public FrameLayout getRoot() {
        return this.rootView;
    }

    public static ViewMeasurementBinding bind(View view) {
        // Cast before the lookup, so a root that is not a FrameLayout throws ClassCastException
        // before the text view is checked.
        FrameLayout frameLayout = (FrameLayout) view;
        int id = R.id.tv_measurement;
        TextView textView = (TextView) ViewBindings.findChildViewById(view, id);
        if (textView != null) {
            return new ViewMeasurementBinding(frameLayout, frameLayout, textView);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    /**
     * getText, getTvMeasurement and getSizeText all return this same measurementText.
     */
    @NonNull
    public TextView getText() {
        return measurementText;
    }

    /**
     * getWidgetMeasurement and getDebugLayout both return container, which is also the object
     * getRoot returns.
     */
    @NonNull
    public FrameLayout getWidgetMeasurement() {
        return container;
    }

    @NonNull
    public TextView getTvMeasurement() {
        return measurementText;
    }

    @NonNull
    public FrameLayout getDebugLayout() {
        return container;
    }

    @NonNull
    public TextView getSizeText() {
        return measurementText;
    }
}
