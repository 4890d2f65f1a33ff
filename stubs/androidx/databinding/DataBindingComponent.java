// Stand-in for the DataBindingComponent that the data-binding compiler generates for an app (no binding adapters here).
package androidx.databinding;

public interface DataBindingComponent {
}
