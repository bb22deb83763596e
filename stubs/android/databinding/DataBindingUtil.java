/*
 * Stand-in for the data binding runtime (android.databinding), which no registry serves at a
 * version with the members the app's binding classes call. Only those members are here.
 */
package android.databinding;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds views to their binding classes through the app's DataBinderMapperImpl (found in the
 * app's package) and the mappers it lists.
 */
public class DataBindingUtil {

    private DataBindingUtil() {
    }

    /** The app sets no default component. */
    public static DataBindingComponent getDefaultComponent() {
        return null;
    }

    static ViewDataBinding bind(DataBindingComponent component, View root, int layoutId) {
        for (DataBinderMapper mapper : mappers(root.getContext().getPackageName())) {
            ViewDataBinding binding = mapper.getDataBinder(component, root, layoutId);
            if (binding != null)
                return binding;
        }
        throw new IllegalArgumentException("No binding for layout " + layoutId);
    }

    private static List<DataBinderMapper> mappers(String appPackage) {
        List<DataBinderMapper> result = new ArrayList<>();
        try {
            add((DataBinderMapper) Class.forName(appPackage + ".DataBinderMapperImpl")
                    .getDeclaredConstructor().newInstance(), result);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("The app has no DataBinderMapperImpl", e);
        }
        return result;
    }

    private static void add(DataBinderMapper mapper, List<DataBinderMapper> result) {
        for (DataBinderMapper known : result)
            if (known.getClass() == mapper.getClass())
                return;
        result.add(mapper);
        for (DataBinderMapper dependency : mapper.collectDependencies())
            add(dependency, result);
    }
}
