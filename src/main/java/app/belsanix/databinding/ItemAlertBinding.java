/*
 * Binds the views of one alert entry: a card root holding six text views. inflate expands
 * R.layout.item_alert and passes its root to bind, which finds each child by id and throws, naming
 * the first absent one. Calling the three-argument inflate with a parent and attachToParent false
 * gives the card layout parameters from that parent while leaving it unattached.
 */
package app.belsanix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.belsanix.R;

import com.google.android.material.card.MaterialCardView;

public final class ItemAlertBinding implements ViewBinding {
  /**
   * Typed as MaterialCardView, so the layout's root must be a card; bind casts to this type.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView alertDomain;

  @NonNull
  public final TextView alertExplanation;

  @NonNull
  public final TextView alertIcon;

  @NonNull
  public final TextView alertScore;

  @NonNull
  public final TextView alertSource;

  @NonNull
  public final TextView alertTime;

  private ItemAlertBinding(@NonNull MaterialCardView rootView, @NonNull TextView alertDomain,
      @NonNull TextView alertExplanation, @NonNull TextView alertIcon, @NonNull TextView alertScore,
      @NonNull TextView alertSource, @NonNull TextView alertTime) {
    this.rootView = rootView;
    this.alertDomain = alertDomain;
    this.alertExplanation = alertExplanation;
    this.alertIcon = alertIcon;
    this.alertScore = alertScore;
    this.alertSource = alertSource;
    this.alertTime = alertTime;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAlertBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAlertBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the card itself is returned; passing the parent only shapes its
    // layout parameters.
    View root = inflater.inflate(R.layout.item_alert, parent, false);
    // parent must not be null when attachment is requested.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAlertBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // The six lookups run in order, and id tracks the current one. If alert_score is missing, for
    // instance, id equals R.id.alert_score when the block exits.
    missingId: {
      id = R.id.alert_domain;
      TextView alertDomain = ViewBindings.findChildViewById(rootView, id);
      if (alertDomain == null) {
        break missingId;
      }

      id = R.id.alert_explanation;
      TextView alertExplanation = ViewBindings.findChildViewById(rootView, id);
      if (alertExplanation == null) {
        break missingId;
      }

      id = R.id.alert_icon;
      TextView alertIcon = ViewBindings.findChildViewById(rootView, id);
      if (alertIcon == null) {
        break missingId;
      }

      id = R.id.alert_score;
      TextView alertScore = ViewBindings.findChildViewById(rootView, id);
      if (alertScore == null) {
        break missingId;
      }

      id = R.id.alert_source;
      TextView alertSource = ViewBindings.findChildViewById(rootView, id);
      if (alertSource == null) {
        break missingId;
      }

      id = R.id.alert_time;
      TextView alertTime = ViewBindings.findChildViewById(rootView, id);
      if (alertTime == null) {
        break missingId;
      }

      // All six children were found; the cast fails if the view given to bind is not a
      // MaterialCardView.
      return new ItemAlertBinding((MaterialCardView) rootView, alertDomain, alertExplanation,
          alertIcon, alertScore, alertSource, alertTime);
    }
    // Resolves the id to its package:id/entry name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
