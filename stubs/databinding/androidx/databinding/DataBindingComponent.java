/*
 * Stand-in for androidx data binding's runtime: the component that generated bindings carry.
 */
package androidx.databinding;

public interface DataBindingComponent {
}
