/*
 * Holds direct references to the views of the home screen layout, so callers can reach its two
 * cards, the statistic text views, the protection switch and the status text without repeated id
 * lookups. An instance comes only from bind, called either directly on an already inflated view or
 * through inflate, which first expands R.layout.fragment_home. bind resolves each required child
 * by id in a fixed order and throws if any is absent, so a returned binding never holds a null
 * field. getRoot exposes the scrolling root for the caller to place on screen.
 */
package app.belsanix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.belsanix.R;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.switchmaterial.SwitchMaterial;

public final class FragmentHomeBinding implements ViewBinding {
  /**
   * Private and typed as ScrollView because bind casts the inflated root to that type; callers
   * reach it only through getRoot.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialCardView cardFamily;

  @NonNull
  public final MaterialCardView cardProtection;

  @NonNull
  public final TextView iconProtection;

  @NonNull
  public final TextView statAlertsWeek;

  @NonNull
  public final TextView statDomainsChecked;

  @NonNull
  public final TextView statFamilyAlerts;

  @NonNull
  public final TextView statFamilyMembers;

  @NonNull
  public final TextView statGlobalReports;

  @NonNull
  public final TextView statGlobalThreats;

  @NonNull
  public final TextView statThreatsBlocked;

  @NonNull
  public final TextView statTrustScore;

  @NonNull
  public final SwitchMaterial switchProtection;

  @NonNull
  public final TextView textProtectionStatus;

  /**
   * Private so that every instance is created by bind after all of its null checks have passed; it
   * only stores the views it is given.
   */
  private FragmentHomeBinding(@NonNull ScrollView rootView, @NonNull MaterialCardView cardFamily,
      @NonNull MaterialCardView cardProtection, @NonNull TextView iconProtection,
      @NonNull TextView statAlertsWeek, @NonNull TextView statDomainsChecked,
      @NonNull TextView statFamilyAlerts, @NonNull TextView statFamilyMembers,
      @NonNull TextView statGlobalReports, @NonNull TextView statGlobalThreats,
      @NonNull TextView statThreatsBlocked, @NonNull TextView statTrustScore,
      @NonNull SwitchMaterial switchProtection, @NonNull TextView textProtectionStatus) {
    this.rootView = rootView;
    this.cardFamily = cardFamily;
    this.cardProtection = cardProtection;
    this.iconProtection = iconProtection;
    this.statAlertsWeek = statAlertsWeek;
    this.statDomainsChecked = statDomainsChecked;
    this.statFamilyAlerts = statFamilyAlerts;
    this.statFamilyMembers = statFamilyMembers;
    this.statGlobalReports = statGlobalReports;
    this.statGlobalThreats = statGlobalThreats;
    this.statThreatsBlocked = statThreatsBlocked;
    this.statTrustScore = statTrustScore;
    this.switchProtection = switchProtection;
    this.textProtectionStatus = textProtectionStatus;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's XML layout parameters are not resolved against any container, and
    // the view is returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so LayoutInflater can create layout parameters that suit it, but
    // attaching is declined here. With attachToRoot true, inflate would return the parent itself,
    // and bind would then be searching from the wrong root.
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Each step sets id before its lookup, so after a break id still holds the view that was not
    // found. For example, if card_family exists but card_protection does not, the block exits with
    // id equal to R.id.card_protection.
    missingId: {
      id = R.id.card_family;
      // Searches the children of rootView for this id; a null result means the inflated layout has
      // no such view.
      MaterialCardView cardFamily = ViewBindings.findChildViewById(rootView, id);
      if (cardFamily == null) {
        break missingId;
      }

      id = R.id.card_protection;
      MaterialCardView cardProtection = ViewBindings.findChildViewById(rootView, id);
      if (cardProtection == null) {
        break missingId;
      }

      id = R.id.icon_protection;
      TextView iconProtection = ViewBindings.findChildViewById(rootView, id);
      if (iconProtection == null) {
        break missingId;
      }

      id = R.id.stat_alerts_week;
      TextView statAlertsWeek = ViewBindings.findChildViewById(rootView, id);
      if (statAlertsWeek == null) {
        break missingId;
      }

      id = R.id.stat_domains_checked;
      TextView statDomainsChecked = ViewBindings.findChildViewById(rootView, id);
      if (statDomainsChecked == null) {
        break missingId;
      }

      id = R.id.stat_family_alerts;
      TextView statFamilyAlerts = ViewBindings.findChildViewById(rootView, id);
      if (statFamilyAlerts == null) {
        break missingId;
      }

      id = R.id.stat_family_members;
      TextView statFamilyMembers = ViewBindings.findChildViewById(rootView, id);
      if (statFamilyMembers == null) {
        break missingId;
      }

      id = R.id.stat_global_reports;
      TextView statGlobalReports = ViewBindings.findChildViewById(rootView, id);
      if (statGlobalReports == null) {
        break missingId;
      }

      id = R.id.stat_global_threats;
      TextView statGlobalThreats = ViewBindings.findChildViewById(rootView, id);
      if (statGlobalThreats == null) {
        break missingId;
      }

      id = R.id.stat_threats_blocked;
      TextView statThreatsBlocked = ViewBindings.findChildViewById(rootView, id);
      if (statThreatsBlocked == null) {
        break missingId;
      }

      id = R.id.stat_trust_score;
      TextView statTrustScore = ViewBindings.findChildViewById(rootView, id);
      if (statTrustScore == null) {
        break missingId;
      }

      id = R.id.switch_protection;
      SwitchMaterial switchProtection = ViewBindings.findChildViewById(rootView, id);
      if (switchProtection == null) {
        break missingId;
      }

      id = R.id.text_protection_status;
      TextView textProtectionStatus = ViewBindings.findChildViewById(rootView, id);
      if (textProtectionStatus == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups succeed. The cast requires the passed view to be a
      // ScrollView, so a different root type fails here even if every child was found.
      return new FragmentHomeBinding((ScrollView) rootView, cardFamily, cardProtection,
          iconProtection, statAlertsWeek, statDomainsChecked, statFamilyAlerts, statFamilyMembers,
          statGlobalReports, statGlobalThreats, statThreatsBlocked, statTrustScore, switchProtection,
          textProtectionStatus);
    }
    // Turns the numeric id into its full package:id/entry resource name, so the message names the
    // missing view instead of showing an integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing here exposes a mismatch between layout and binding at bind time, rather than as a
    // later null dereference in calling code.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
