/*
 * Stand-in for the data binding runtime (android.databinding), which no registry serves at a
 * version with the members the app's binding classes call. Only those members are here.
 */
package android.databinding;

import android.view.View;

import java.util.List;

/**
 * Finds the binding class of a layout. Each module's generated DataBinderMapperImpl extends it.
 */
public abstract class DataBinderMapper {

    public abstract ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId);

    public abstract ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId);

    public abstract int getLayoutId(String tag);

    public abstract String convertBrIdToString(int id);

    /** The mappers of the libraries this one depends on. */
    public List<DataBinderMapper> collectDependencies() {
        return java.util.Collections.emptyList();
    }
}
