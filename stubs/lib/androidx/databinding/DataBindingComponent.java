// Stand-in for the AndroidX data binding runtime: DataBindingComponent.
package androidx.databinding;

/** Holder of binding adapters; the app's bindings use none, so it declares nothing. */
public interface DataBindingComponent {
}
