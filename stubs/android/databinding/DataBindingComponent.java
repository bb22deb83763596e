/*
 * Stand-in for the data binding runtime (android.databinding), which no registry serves at a
 * version with the members the app's binding classes call. Only those members are here.
 */
package android.databinding;

/**
 * The binding adapters' component: the app names none, so it carries nothing.
 */
public interface DataBindingComponent {
}
