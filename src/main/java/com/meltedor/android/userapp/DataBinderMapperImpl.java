package com.meltedor.android.userapp;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.meltedor.android.userapp.databinding.CardDataFormBindingImpl;

/**
 * Makes the binding of each data-binding layout from its root view, checked by the root's
 * "layout/NAME_0" tag; card_data_form is the only such layout.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId != R.layout.card_data_form) return null;
        Object tag = view.getTag();
        if (tag == null) throw new RuntimeException("view must have a tag");
        if ("layout/card_data_form_0".equals(tag)) return new CardDataFormBindingImpl(component, view);
        throw new IllegalArgumentException("The tag for card_data_form is invalid. Received: " + tag);
    }
}
