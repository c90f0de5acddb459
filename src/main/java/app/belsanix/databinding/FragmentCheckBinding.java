/*
 * Gives typed access to the eleven views of the fragment_check layout under a ScrollView root.
 * Either inflate overload parses the layout and passes the root to bind. bind finds each child by
 * id in a fixed order and reaches the private constructor only when all are present. Otherwise it
 * throws, naming the first missing id. Since only bind can construct a holder, every public field
 * of a built holder refers to a real view.
 */
package app.belsanix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.belsanix.R;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

/**
 * Holds the views of the fragment_check layout.
 */
public final class FragmentCheckBinding implements ViewBinding {
  /**
   * Returned by getRoot; its type comes from the cast in bind.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * All eleven view fields are final and set once in the constructor.
   */
  @NonNull
  public final MaterialButton btnCheck;

  @NonNull
  public final MaterialCardView cardResult;

  @NonNull
  public final EditText inputUrl;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView textResultDomain;

  @NonNull
  public final TextView textResultEducation;

  @NonNull
  public final TextView textResultExplanation;

  @NonNull
  public final TextView textResultIcon;

  @NonNull
  public final TextView textResultSafeUrl;

  @NonNull
  public final TextView textResultScore;

  @NonNull
  public final TextView textResultTitle;

  private FragmentCheckBinding(@NonNull ScrollView rootView, @NonNull MaterialButton btnCheck,
      @NonNull MaterialCardView cardResult, @NonNull EditText inputUrl,
      @NonNull ProgressBar progressBar, @NonNull TextView textResultDomain,
      @NonNull TextView textResultEducation, @NonNull TextView textResultExplanation,
      @NonNull TextView textResultIcon, @NonNull TextView textResultSafeUrl,
      @NonNull TextView textResultScore, @NonNull TextView textResultTitle) {
    this.rootView = rootView;
    this.btnCheck = btnCheck;
    this.cardResult = cardResult;
    this.inputUrl = inputUrl;
    this.progressBar = progressBar;
    this.textResultDomain = textResultDomain;
    this.textResultEducation = textResultEducation;
    this.textResultExplanation = textResultExplanation;
    this.textResultIcon = textResultIcon;
    this.textResultSafeUrl = textResultSafeUrl;
    this.textResultScore = textResultScore;
    this.textResultTitle = textResultTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // Returns the narrowed ScrollView type, so callers need no cast.
    return rootView;
  }

  @NonNull
  public static FragmentCheckBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the caller places the returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCheckBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false even when asked to attach: an attaching inflate would
    // return the parent, which bind could not cast to ScrollView.
    View root = inflater.inflate(R.layout.fragment_check, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true fails at this call.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCheckBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Each lookup sets id before searching, so a break leaves exactly the failing id for the
      // message.
      id = R.id.btn_check;
      MaterialButton btnCheck = ViewBindings.findChildViewById(rootView, id);
      if (btnCheck == null) {
        break missingId;
      }

      id = R.id.card_result;
      MaterialCardView cardResult = ViewBindings.findChildViewById(rootView, id);
      if (cardResult == null) {
        break missingId;
      }

      id = R.id.input_url;
      // The found view is cast to the declared type at this assignment. A view of another class
      // under input_url therefore throws ClassCastException here rather than being reported as
      // missing.
      EditText inputUrl = ViewBindings.findChildViewById(rootView, id);
      if (inputUrl == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.text_result_domain;
      TextView textResultDomain = ViewBindings.findChildViewById(rootView, id);
      if (textResultDomain == null) {
        break missingId;
      }

      id = R.id.text_result_education;
      TextView textResultEducation = ViewBindings.findChildViewById(rootView, id);
      if (textResultEducation == null) {
        break missingId;
      }

      id = R.id.text_result_explanation;
      TextView textResultExplanation = ViewBindings.findChildViewById(rootView, id);
      if (textResultExplanation == null) {
        break missingId;
      }

      id = R.id.text_result_icon;
      TextView textResultIcon = ViewBindings.findChildViewById(rootView, id);
      if (textResultIcon == null) {
        break missingId;
      }

      id = R.id.text_result_safe_url;
      TextView textResultSafeUrl = ViewBindings.findChildViewById(rootView, id);
      if (textResultSafeUrl == null) {
        break missingId;
      }

      id = R.id.text_result_score;
      TextView textResultScore = ViewBindings.findChildViewById(rootView, id);
      if (textResultScore == null) {
        break missingId;
      }

      id = R.id.text_result_title;
      TextView textResultTitle = ViewBindings.findChildViewById(rootView, id);
      if (textResultTitle == null) {
        break missingId;
      }

      // Arguments must follow the constructor's parameter order; seven are TextViews, so swapping
      // two would still compile but wire the wrong views.
      return new FragmentCheckBinding((ScrollView) rootView, btnCheck, cardResult, inputUrl,
          progressBar, textResultDomain, textResultEducation, textResultExplanation,
          textResultIcon, textResultSafeUrl, textResultScore, textResultTitle);
    }
    // getResourceName gives the package:type/name form, such as app.belsanix:id/btn_check.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
