package androidx.databinding;

/**
 * The interface the data-binding compiler generates in an app build; empty, as the app declares
 * no instance binding adapters.
 */
public interface DataBindingComponent {
}
