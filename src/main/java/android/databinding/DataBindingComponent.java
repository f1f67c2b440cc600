/*
 * Stands for the interface that the data binding compiler generates: no layout of this app names a
 * binding adapter, so it has no members.
 */
package android.databinding;

public interface DataBindingComponent {
}
