/*
 * Stand-in for the data binding runtime (android.databinding), which no registry serves at a
 * version with the members the app's binding classes call. Only those members are here.
 */
package android.databinding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The base of the generated binding classes: inflates or takes a layout's root, maps its views
 * with ids into the binding's slots and runs the bindings.
 */
public abstract class ViewDataBinding {

    /** Layouts included into the bound one; the app's layouts include none. */
    protected static class IncludedLayouts {
    }

    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
    }

    public abstract void invalidateAll();

    public abstract boolean hasPendingBindings();

    public abstract boolean setVariable(int variableId, Object value);

    protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

    protected abstract void executeBindings();

    /** Runs the pending bindings at once. */
    protected void requestRebind() {
        executeBindings();
    }

    /** Marks the root as bound by this binding. */
    protected void setRootTag(View view) {
        view.setTag(com.android.databinding.library.R.id.dataBinding, this);
    }

    protected static ViewDataBinding bind(Object bindingComponent, View view, int layoutId) {
        return DataBindingUtil.bind((DataBindingComponent) bindingComponent, view, layoutId);
    }

    protected static <T extends ViewDataBinding> T inflateInternal(LayoutInflater inflater, int layoutId,
            ViewGroup parent, boolean attachToParent, Object bindingComponent) {
        View view = inflater.inflate(layoutId, parent, attachToParent);
        if (attachToParent)
            view = parent.getChildAt(parent.getChildCount() - 1);
        @SuppressWarnings("unchecked")
        T binding = (T) bind(bindingComponent, view, layoutId);
        return binding;
    }

    /**
     * Slot 0 holds the root; each view whose id is in viewsWithIds goes into its slot.
     */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root, int numBindings,
            IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        bindings[0] = root;
        map(root, bindings, viewsWithIds);
        return bindings;
    }

    private static void map(View view, Object[] bindings, SparseIntArray viewsWithIds) {
        int slot = viewsWithIds == null ? -1 : viewsWithIds.get(view.getId(), -1);
        if (slot > 0 && slot < bindings.length && bindings[slot] == null)
            bindings[slot] = view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                map(group.getChildAt(i), bindings, viewsWithIds);
        }
    }
}
