/*
 * Gives typed access to the settings screen's buttons, protection radio choices, switches and text
 * views. inflate expands R.layout.fragment_settings and forwards its root to bind. bind resolves
 * all twelve children by id and refuses to build a binding if any is missing. Every field is final
 * and set once in the private constructor, so a binding keeps the same view references for its
 * whole life.
 */
package app.belsanix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.belsanix.R;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;

public final class FragmentSettingsBinding implements ViewBinding {
  /**
   * Exposed only through getRoot; bind requires the layout's root to be a ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton btnClearCache;

  @NonNull
  public final MaterialButton btnLogout;

  @NonNull
  public final RadioButton radioBalanced;

  /**
   * The group and its three buttons are bound as separate fields. Each id is searched for
   * independently from the root, so bind does not check that the buttons actually sit inside this
   * group.
   */
  @NonNull
  public final RadioGroup radioGroupProtection;

  @NonNull
  public final RadioButton radioRelaxed;

  @NonNull
  public final RadioButton radioStrict;

  @NonNull
  public final SwitchMaterial switchAutoStart;

  @NonNull
  public final SwitchMaterial switchNotifications;

  @NonNull
  public final TextView textCacheCount;

  @NonNull
  public final TextView textUserEmail;

  @NonNull
  public final TextView textUserName;

  @NonNull
  public final TextView textVersion;

  /**
   * Only bind calls this, after confirming each argument is non-null.
   */
  private FragmentSettingsBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton btnClearCache, @NonNull MaterialButton btnLogout,
      @NonNull RadioButton radioBalanced, @NonNull RadioGroup radioGroupProtection,
      @NonNull RadioButton radioRelaxed, @NonNull RadioButton radioStrict,
      @NonNull SwitchMaterial switchAutoStart, @NonNull SwitchMaterial switchNotifications,
      @NonNull TextView textCacheCount, @NonNull TextView textUserEmail,
      @NonNull TextView textUserName, @NonNull TextView textVersion) {
    this.rootView = rootView;
    this.btnClearCache = btnClearCache;
    this.btnLogout = btnLogout;
    this.radioBalanced = radioBalanced;
    this.radioGroupProtection = radioGroupProtection;
    this.radioRelaxed = radioRelaxed;
    this.radioStrict = radioStrict;
    this.switchAutoStart = switchAutoStart;
    this.switchNotifications = switchNotifications;
    this.textCacheCount = textCacheCount;
    this.textUserEmail = textUserEmail;
    this.textUserName = textUserName;
    this.textVersion = textVersion;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root's layout parameters are not resolved against a container and
    // the view stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so inflate returns the layout's own root, which bind needs;
    // attachment, if requested, is done separately by addView.
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    // parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Lookups run in the listed order, so when several views are missing, the error names the
    // earliest one. For example, with both btn_logout and text_version absent, the block exits at
    // btn_logout with id equal to R.id.btn_logout.
    missingId: {
      id = R.id.btn_clear_cache;
      MaterialButton btnClearCache = ViewBindings.findChildViewById(rootView, id);
      if (btnClearCache == null) {
        break missingId;
      }

      id = R.id.btn_logout;
      MaterialButton btnLogout = ViewBindings.findChildViewById(rootView, id);
      if (btnLogout == null) {
        break missingId;
      }

      id = R.id.radio_balanced;
      RadioButton radioBalanced = ViewBindings.findChildViewById(rootView, id);
      if (radioBalanced == null) {
        break missingId;
      }

      id = R.id.radio_group_protection;
      RadioGroup radioGroupProtection = ViewBindings.findChildViewById(rootView, id);
      if (radioGroupProtection == null) {
        break missingId;
      }

      id = R.id.radio_relaxed;
      RadioButton radioRelaxed = ViewBindings.findChildViewById(rootView, id);
      if (radioRelaxed == null) {
        break missingId;
      }

      id = R.id.radio_strict;
      RadioButton radioStrict = ViewBindings.findChildViewById(rootView, id);
      if (radioStrict == null) {
        break missingId;
      }

      id = R.id.switch_auto_start;
      SwitchMaterial switchAutoStart = ViewBindings.findChildViewById(rootView, id);
      if (switchAutoStart == null) {
        break missingId;
      }

      id = R.id.switch_notifications;
      SwitchMaterial switchNotifications = ViewBindings.findChildViewById(rootView, id);
      if (switchNotifications == null) {
        break missingId;
      }

      id = R.id.text_cache_count;
      TextView textCacheCount = ViewBindings.findChildViewById(rootView, id);
      if (textCacheCount == null) {
        break missingId;
      }

      id = R.id.text_user_email;
      TextView textUserEmail = ViewBindings.findChildViewById(rootView, id);
      if (textUserEmail == null) {
        break missingId;
      }

      id = R.id.text_user_name;
      TextView textUserName = ViewBindings.findChildViewById(rootView, id);
      if (textUserName == null) {
        break missingId;
      }

      id = R.id.text_version;
      TextView textVersion = ViewBindings.findChildViewById(rootView, id);
      if (textVersion == null) {
        break missingId;
      }

      // Reached only after all twelve views were found; the cast throws if the root passed to bind
      // is not a ScrollView.
      return new FragmentSettingsBinding((ScrollView) rootView, btnClearCache, btnLogout,
          radioBalanced, radioGroupProtection, radioRelaxed, radioStrict, switchAutoStart,
          switchNotifications, textCacheCount, textUserEmail, textUserName, textVersion);
    }
    // The id is still the one set just before the failed lookup, so the resolved name identifies
    // exactly which view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported immediately rather than leaving a null in a field declared
    // @NonNull.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
