/*
 * Inflates the native login form and holds typed references to its username and password inputs,
 * login button, forgot-password and register links, free-days text and form container. inflate
 * always inflates detached, adds the root to the parent only when asked, and then calls bind. bind
 * finds the seven children in a fixed order, form first and free-days text last. It throws an
 * exception naming the first id it cannot find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.textfield.TextInputEditText;

import at.apa.pdfwlclient.whitelabel.R;

/**
 * Binding for fragment_login.xml, the native login form: user name, password, login button,
 * forgot-password and register links and the free-days note.
 */
public final class FragmentLoginBinding implements ViewBinding {
  /**
   * The root is a ScrollView, so the whole form scrolls when it is taller than the space it is
   * given.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView forgotPasswordLink;

  @NonNull
  public final TextView freeDaysText;

  @NonNull
  public final Button loginButton;

  @NonNull
  public final LinearLayout loginForm;

  @NonNull
  public final TextInputEditText passwordInput;

  @NonNull
  public final TextView registerLink;

  @NonNull
  public final TextInputEditText usernameInput;

  private FragmentLoginBinding(@NonNull ScrollView rootView, @NonNull TextView forgotPasswordLink,
      @NonNull TextView freeDaysText, @NonNull Button loginButton, @NonNull LinearLayout loginForm,
      @NonNull TextInputEditText passwordInput, @NonNull TextView registerLink,
      @NonNull TextInputEditText usernameInput) {
    this.rootView = rootView;
    this.forgotPasswordLink = forgotPasswordLink;
    this.freeDaysText = freeDaysText;
    this.loginButton = loginButton;
    this.loginForm = loginForm;
    this.passwordInput = passwordInput;
    this.registerLink = registerLink;
    this.usernameInput = usernameInput;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLoginBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each search, so a break out of this labelled block leaves the missing
    // view's id for the message below.
    missingId: {
      id = R.id.login_form;
      LinearLayout loginForm = ViewBindings.findChildViewById(rootView, id);
      if (loginForm == null) {
        break missingId;
      }

      id = R.id.login_username;
      // Both inputs are TextInputEditText views. If either id points at another view type, the
      // assignment throws ClassCastException instead of the missing-view exception.
      TextInputEditText usernameInput = ViewBindings.findChildViewById(rootView, id);
      if (usernameInput == null) {
        break missingId;
      }

      id = R.id.login_password;
      TextInputEditText passwordInput = ViewBindings.findChildViewById(rootView, id);
      if (passwordInput == null) {
        break missingId;
      }

      id = R.id.login_button;
      Button loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.login_forgotpassword;
      TextView forgotPasswordLink = ViewBindings.findChildViewById(rootView, id);
      if (forgotPasswordLink == null) {
        break missingId;
      }

      id = R.id.login_register;
      TextView registerLink = ViewBindings.findChildViewById(rootView, id);
      if (registerLink == null) {
        break missingId;
      }

      id = R.id.login_freedays;
      TextView freeDaysText = ViewBindings.findChildViewById(rootView, id);
      if (freeDaysText == null) {
        break missingId;
      }

      // Arguments follow the constructor's alphabetical parameter order. Several share the
      // TextView or TextInputEditText type, so swapping them would still compile and bind the
      // wrong views.
      return new FragmentLoginBinding((ScrollView) rootView, forgotPasswordLink, freeDaysText,
          loginButton, loginForm, passwordInput, registerLink, usernameInput);
    }
    // getResourceName gives the readable name of the id that was not found, and the exception
    // message ends with that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
