// Stand-in for the AndroidX data binding runtime: DataBinderMapper, the form of the app's generated-style mapper.
package androidx.databinding;

import android.view.View;

/** Makes the binding for a layout's root view; the app's own subclass knows its layouts. */
public abstract class DataBinderMapper {
    /** Returns null when layoutId is not a binding layout of this mapper. */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId);
}
