/*
 * Binds the fragment_personal layout, a FrameLayout root with one required ViewPager2 found under
 * personal_viewpager. inflate builds the tree and always goes through bind, which throws a
 * NullPointerException naming that id if the pager is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import at.apa.pdfwlclient.whitelabel.R;

public final class PersonalFragmentBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ViewPager2 personalViewPager;

    private PersonalFragmentBinding(@NonNull FrameLayout rootView,
            @NonNull ViewPager2 personalViewPager) {
        this.rootView = rootView;
        this.personalViewPager = personalViewPager;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PersonalFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params here. Attaching is done separately, so
        // attachToParent true requires a non-null parent.
        View root = inflater.inflate(R.layout.fragment_personal, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PersonalFragmentBinding bind(@NonNull View rootView) {
        // A missing required view breaks out to the error below.
        int id;
        // With a single lookup, the error path can only report personal_viewpager.
        missingId: {
            id = R.id.personal_viewpager;
            ViewPager2 personalViewPager = ViewBindings.findChildViewById(rootView, id);
            if (personalViewPager == null) {
                break missingId;
            }

            // The root is cast to FrameLayout after the pager is found; any other root type throws
            // ClassCastException.
            return new PersonalFragmentBinding((FrameLayout) rootView, personalViewPager);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
