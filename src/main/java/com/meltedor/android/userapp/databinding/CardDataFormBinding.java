/*
 * Declares the typed view handles for the card_data_form layout, as a data-binding base class.
 * Each view with an id appears as a public final field, filled once through the constructor by the
 * concrete subclass. The static inflate and bind methods pass the layout id to the ViewDataBinding
 * helpers; when no binding component is given, they use DataBindingUtil's default.
 */
package com.meltedor.android.userapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.meltedor.android.userapp.R;

/**
 * Fields are filled in the constructor and never reassigned, so a view handle stays valid for as
 * long as its binding exists.
 */
public abstract class CardDataFormBinding extends ViewDataBinding {
  @NonNull
  public final ImageView back;

  @NonNull
  public final EditText cardNumber;

  @NonNull
  public final EditText expiryMonth;

  @NonNull
  public final EditText expiryYear;

  @NonNull
  public final Guideline guidelineEnd;

  @NonNull
  public final Guideline guidelineIcons;

  @NonNull
  public final Guideline guidelineStart;

  @NonNull
  public final Button proceedButton;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final EditText securityCode;

  @NonNull
  public final TextView textView52;

  @NonNull
  public final TextView textView53;

  @NonNull
  public final TextView textView54;

  @NonNull
  public final TextView textView55;

  /**
   * _localFieldCount is the number of observable fields the binding tracks; the subclass passes 0
   * because this layout has no bound expressions.
   */
  protected CardDataFormBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView back, EditText cardNumber, EditText expiryMonth, EditText expiryYear,
      Guideline guidelineEnd, Guideline guidelineIcons, Guideline guidelineStart,
      Button proceedButton, ProgressBar progress, EditText securityCode, TextView textView52,
      TextView textView53, TextView textView54, TextView textView55) {
    super(_bindingComponent, _root, _localFieldCount);
    this.back = back;
    this.cardNumber = cardNumber;
    this.expiryMonth = expiryMonth;
    this.expiryYear = expiryYear;
    this.guidelineEnd = guidelineEnd;
    this.guidelineIcons = guidelineIcons;
    this.guidelineStart = guidelineStart;
    this.proceedButton = proceedButton;
    this.progress = progress;
    this.securityCode = securityCode;
    this.textView52 = textView52;
    this.textView53 = textView53;
    this.textView54 = textView54;
    this.textView55 = textView55;
  }

  /**
   * attachToRoot behaves as in LayoutInflater: when true, the inflated layout is added to root,
   * and root may be null only when it is false.
   */
  @NonNull
  public static CardDataFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static CardDataFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.card_data_form and returns the binding that data binding
    // creates for that layout, cast to this type.
    return ViewDataBinding.<CardDataFormBinding>inflateInternal(inflater, R.layout.card_data_form, root, attachToRoot, component);
  }

  @NonNull
  public static CardDataFormBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the layout params on the layout's root element get no parent to
    // resolve against.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static CardDataFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<CardDataFormBinding>inflateInternal(inflater, R.layout.card_data_form, null, false, component);
  }

  /**
   * The view must be the root of an inflated card_data_form layout; the binding is created for
   * that view instead of inflating a new one.
   */
  public static CardDataFormBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CardDataFormBinding bind(@NonNull View view, @Nullable Object component) {
    // ViewDataBinding.bind picks the binding class from the layout id, which is why the result is
    // cast back to CardDataFormBinding.
    return (CardDataFormBinding)bind(component, view, R.layout.card_data_form);
  }
}
