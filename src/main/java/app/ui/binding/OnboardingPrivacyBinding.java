/*
 * Binds the privacy onboarding layout to typed references: a header, a ScrollView, an info block
 * and a settings block each made of a LinearLayout plus its text, and seven pairs of a
 * SwitchCompat and a TextView, one pair per option named in the field names. inflate builds
 * fragment_onboarding_privacy and passes the root to bind, which performs twenty lookups in a
 * fixed order and throws naming the first id not found, so a returned instance has every field
 * set. The switches and their labels are separate fields; this class does not link them or read
 * any switch state.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.apa.pdfwlclient.whitelabel.R;

public final class OnboardingPrivacyBinding implements ViewBinding {
  /**
   * The view passed to bind, cast to ConstraintLayout and exposed only through getRoot.
   */
  @NonNull
  private final ConstraintLayout root;

  /**
   * Seven switches follow, declared in the same option order as their TextView labels further down
   * and as the lookups in bind.
   */
  @NonNull
  public final SwitchCompat crashlyticsSwitch;

  @NonNull
  public final SwitchCompat cxenseSwitch;

  @NonNull
  public final SwitchCompat firebaseSwitch;

  @NonNull
  public final SwitchCompat mappSwitch;

  @NonNull
  public final SwitchCompat mpsAnalyticsSwitch;

  @NonNull
  public final SwitchCompat oewaSwitch;

  @NonNull
  public final SwitchCompat pianoAnalyticsSwitch;

  /**
   * infoLayout and settingsLayout are LinearLayouts found under ids with a tv_ prefix; their text
   * lives in the separate infoText and settingsText views.
   */
  @NonNull
  public final LinearLayout infoLayout;

  @NonNull
  public final TextView infoText;

  @NonNull
  public final LinearLayout settingsLayout;

  @NonNull
  public final TextView settingsText;

  @NonNull
  public final TextView crashlyticsText;

  @NonNull
  public final TextView cxenseText;

  @NonNull
  public final TextView firebaseText;

  @NonNull
  public final TextView mappText;

  @NonNull
  public final TextView mpsAnalyticsText;

  @NonNull
  public final TextView oewaText;

  @NonNull
  public final TextView pianoAnalyticsText;

  /**
   * The header and scroll view are declared last but are the first two lookups in bind.
   */
  @NonNull
  public final TextView onboardingHeader;

  @NonNull
  public final ScrollView privacyScrollView;

  /**
   * Takes 21 views in the order bind passes them: root, header, scroll view, the seven switches,
   * the info and settings pairs, then the seven labels. This differs from field declaration order,
   * so adding a view means updating both this list and the call in bind.
   */
  private OnboardingPrivacyBinding(@NonNull ConstraintLayout root,
      @NonNull TextView onboardingHeader, @NonNull ScrollView privacyScrollView,
      @NonNull SwitchCompat crashlyticsSwitch, @NonNull SwitchCompat cxenseSwitch,
      @NonNull SwitchCompat firebaseSwitch, @NonNull SwitchCompat mappSwitch,
      @NonNull SwitchCompat mpsAnalyticsSwitch, @NonNull SwitchCompat oewaSwitch,
      @NonNull SwitchCompat pianoAnalyticsSwitch, @NonNull LinearLayout infoLayout,
      @NonNull TextView infoText, @NonNull LinearLayout settingsLayout,
      @NonNull TextView settingsText, @NonNull TextView crashlyticsText, @NonNull TextView cxenseText,
      @NonNull TextView firebaseText, @NonNull TextView mappText, @NonNull TextView mpsAnalyticsText,
      @NonNull TextView oewaText, @NonNull TextView pianoAnalyticsText) {
    this.root = root;
    this.onboardingHeader = onboardingHeader;
    this.privacyScrollView = privacyScrollView;
    this.crashlyticsSwitch = crashlyticsSwitch;
    this.cxenseSwitch = cxenseSwitch;
    this.firebaseSwitch = firebaseSwitch;
    this.mappSwitch = mappSwitch;
    this.mpsAnalyticsSwitch = mpsAnalyticsSwitch;
    this.oewaSwitch = oewaSwitch;
    this.pianoAnalyticsSwitch = pianoAnalyticsSwitch;
    this.infoLayout = infoLayout;
    this.infoText = infoText;
    this.settingsLayout = settingsLayout;
    this.settingsText = settingsText;
    this.crashlyticsText = crashlyticsText;
    this.cxenseText = cxenseText;
    this.firebaseText = firebaseText;
    this.mappText = mappText;
    this.mpsAnalyticsText = mpsAnalyticsText;
    this.oewaText = oewaText;
    this.pianoAnalyticsText = pianoAnalyticsText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static OnboardingPrivacyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed to false so the layout's own root comes back; parent, if given, only
    // supplies layout params here.
    View root = inflater.inflate(at.apa.pdfwlclient.whitelabel.R.layout.fragment_onboarding_privacy, parent, false);
    // attachToParent true with a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OnboardingPrivacyBinding bind(@NonNull View rootView) {
    // Assigned before every lookup, so after a break it still holds the id of the view that was
    // not found.
    int id;
    // Any break skips construction and falls through to the error path after the block.
    missingId: {
      id = R.id.onboarding_header;
      TextView onboardingHeader = ViewBindings.findChildViewById(rootView, id);
      if (onboardingHeader == null) {
        break missingId;
      }

      id = R.id.onboarding_privacy_scrollview;
      // findChildViewById walks each child subtree of the root, so views nested in containers are
      // found by the same call as direct children.
      ScrollView privacyScrollView = ViewBindings.findChildViewById(rootView, id);
      if (privacyScrollView == null) {
        break missingId;
      }

      id = R.id.switch_privacy_crashlytics;
      SwitchCompat crashlyticsSwitch = ViewBindings.findChildViewById(rootView, id);
      if (crashlyticsSwitch == null) {
        break missingId;
      }

      id = R.id.switch_privacy_cxense;
      SwitchCompat cxenseSwitch = ViewBindings.findChildViewById(rootView, id);
      if (cxenseSwitch == null) {
        break missingId;
      }

      id = R.id.switch_privacy_firebase;
      SwitchCompat firebaseSwitch = ViewBindings.findChildViewById(rootView, id);
      if (firebaseSwitch == null) {
        break missingId;
      }

      id = R.id.switch_privacy_mapp;
      SwitchCompat mappSwitch = ViewBindings.findChildViewById(rootView, id);
      if (mappSwitch == null) {
        break missingId;
      }

      id = R.id.switch_privacy_mps_analytics;
      SwitchCompat mpsAnalyticsSwitch = ViewBindings.findChildViewById(rootView, id);
      if (mpsAnalyticsSwitch == null) {
        break missingId;
      }

      id = R.id.switch_privacy_oewa;
      SwitchCompat oewaSwitch = ViewBindings.findChildViewById(rootView, id);
      if (oewaSwitch == null) {
        break missingId;
      }

      id = R.id.switch_privacy_pianoanalytics;
      SwitchCompat pianoAnalyticsSwitch = ViewBindings.findChildViewById(rootView, id);
      if (pianoAnalyticsSwitch == null) {
        break missingId;
      }

      // The tv_onboarding_info id names a LinearLayout, not a TextView; the generic return type
      // makes either assignment compile, and a type mismatch would fail with ClassCastException
      // here rather than through the missing-view error.
      id = R.id.tv_onboarding_info;
      LinearLayout infoLayout = ViewBindings.findChildViewById(rootView, id);
      if (infoLayout == null) {
        break missingId;
      }

      id = R.id.tv_onboarding_info_text;
      TextView infoText = ViewBindings.findChildViewById(rootView, id);
      if (infoText == null) {
        break missingId;
      }

      id = R.id.tv_onboarding_settings;
      LinearLayout settingsLayout = ViewBindings.findChildViewById(rootView, id);
      if (settingsLayout == null) {
        break missingId;
      }

      id = R.id.tv_onboarding_settings_text;
      TextView settingsText = ViewBindings.findChildViewById(rootView, id);
      if (settingsText == null) {
        break missingId;
      }

      // Labels are looked up after all switches, in the same option order as the switches.
      id = R.id.tv_privacy_crashlytics;
      TextView crashlyticsText = ViewBindings.findChildViewById(rootView, id);
      if (crashlyticsText == null) {
        break missingId;
      }

      id = R.id.tv_privacy_cxense;
      TextView cxenseText = ViewBindings.findChildViewById(rootView, id);
      if (cxenseText == null) {
        break missingId;
      }

      id = R.id.tv_privacy_firebase;
      TextView firebaseText = ViewBindings.findChildViewById(rootView, id);
      if (firebaseText == null) {
        break missingId;
      }

      id = R.id.tv_privacy_mapp;
      TextView mappText = ViewBindings.findChildViewById(rootView, id);
      if (mappText == null) {
        break missingId;
      }

      id = R.id.tv_privacy_mps_analytics;
      TextView mpsAnalyticsText = ViewBindings.findChildViewById(rootView, id);
      if (mpsAnalyticsText == null) {
        break missingId;
      }

      id = R.id.tv_privacy_oewa;
      TextView oewaText = ViewBindings.findChildViewById(rootView, id);
      if (oewaText == null) {
        break missingId;
      }

      id = R.id.tv_privacy_pianoanalytics;
      TextView pianoAnalyticsText = ViewBindings.findChildViewById(rootView, id);
      if (pianoAnalyticsText == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root and runs only after all twenty lookups have
      // succeeded.
      return new OnboardingPrivacyBinding((ConstraintLayout) rootView, onboardingHeader,
          privacyScrollView, crashlyticsSwitch, cxenseSwitch, firebaseSwitch, mappSwitch,
          mpsAnalyticsSwitch, oewaSwitch, pianoAnalyticsSwitch, infoLayout, infoText, settingsLayout,
          settingsText, crashlyticsText, cxenseText, firebaseText, mappText, mpsAnalyticsText,
          oewaText, pianoAnalyticsText);
    }
    // If, for example, switch_privacy_mapp were absent, id would still hold that value, the
    // message would end with its full resource name, and none of the later lookups would run.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
