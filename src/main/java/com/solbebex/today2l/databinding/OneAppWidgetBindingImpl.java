/*
 * Concrete binding for one_app_widget that finds the widget's views by id and passes them to the
 * base constructor. The layout declares no variables or observed fields, so the dirty flag only
 * records whether a rebind is pending. executeBindings clears that flag and sets no view
 * properties.
 */
package com.solbebex.today2l.databinding;

import android.view.View;

import com.solbebex.today2l.R;

public class OneAppWidgetBindingImpl extends OneAppWidgetBinding  {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps each view id to its slot in the array mapBindings fills. Slot 0 holds the root, which
     * is why the root is absent here and the array length is 8.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.llayCalDay, 1);
        sViewsWithIds.put(R.id.lblDay, 2);
        sViewsWithIds.put(R.id.lblMon, 3);
        sViewsWithIds.put(R.id.llayCalTime, 4);
        sViewsWithIds.put(R.id.lblTime, 5);
        sViewsWithIds.put(R.id.pbarLoad, 6);
        sViewsWithIds.put(R.id.lblDow, 7);
    }

    public OneAppWidgetBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private OneAppWidgetBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // localFieldCount is 0 because nothing is observed; each cast index matches the slot given
        // in sViewsWithIds.
        super(bindingComponent, root, 0
            , (android.widget.TextClock) bindings[2]
            , (android.widget.TextClock) bindings[7]
            , (android.widget.TextClock) bindings[3]
            , (android.widget.TextClock) bindings[5]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.ProgressBar) bindings[6]
            );
        this.llayOneWidgetRoot.setTag(null);
        // setRootTag records this binding on the root view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0x1 is used, since there is a single binding pass and no per-field
                // bits.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields exist, so a field change never triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reading and clearing under the lock means a concurrent invalidateAll is either consumed
        // here or leaves the flag set for another pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    /**
     * This initializer runs after the base constructor returns. The constructor's invalidateAll
     * then lowers the value to 0x1L, so a new binding reports pending work until its first
     * executeBindings.
     */
    private  long mDirtyFlags = 0xffff_ffff_ffff_ffffL;
}
