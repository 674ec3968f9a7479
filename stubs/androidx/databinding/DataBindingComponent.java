// Stand-in for androidx.databinding:databinding-runtime (not served by the registry): the component
// type that generated bindings pass around. This app's layouts use only static binding adapters.
package androidx.databinding;

public interface DataBindingComponent {
}
