// Stand-in for androidx.databinding:databinding-runtime (not served by the registry): inflates or
// sets a layout and hands back its generated binding, found through the module's
// DataBinderMapperImpl (named after the application package) and the mappers it depends on.
package androidx.databinding;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class DataBindingUtil {

    private static final List<DataBinderMapper> sMappers = new ArrayList<>();
    private static final List<String> sLoadedPackages = new ArrayList<>();
    private static DataBindingComponent sDefaultComponent;

    private DataBindingUtil() {
    }

    public static DataBindingComponent getDefaultComponent() {
        return sDefaultComponent;
    }

    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId,
            ViewGroup parent, boolean attachToParent, DataBindingComponent bindingComponent) {
        if (attachToParent && parent != null) {
            int startChildren = parent.getChildCount();
            inflater.inflate(layoutId, parent, true);
            return bindToAddedViews(bindingComponent, parent, startChildren, layoutId);
        }
        View root = inflater.inflate(layoutId, parent, false);
        return bind(bindingComponent, root, layoutId);
    }

    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup contentView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        return bindToAddedViews(sDefaultComponent, contentView, 0, layoutId);
    }

    @SuppressWarnings("unchecked")
    static <T extends ViewDataBinding> T bind(DataBindingComponent component, View root, int layoutId) {
        for (DataBinderMapper mapper : mappers(root.getContext())) {
            ViewDataBinding binding = mapper.getDataBinder(component, root, layoutId);
            if (binding != null) {
                return (T) binding;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T extends ViewDataBinding> T bindToAddedViews(DataBindingComponent component,
            ViewGroup parent, int startChildren, int layoutId) {
        int added = parent.getChildCount() - startChildren;
        if (added == 1) {
            return bind(component, parent.getChildAt(startChildren), layoutId);
        }
        View[] views = new View[added];
        for (int i = 0; i < added; i++) {
            views[i] = parent.getChildAt(startChildren + i);
        }
        for (DataBinderMapper mapper : mappers(parent.getContext())) {
            ViewDataBinding binding = mapper.getDataBinder(component, views, layoutId);
            if (binding != null) {
                return (T) binding;
            }
        }
        return null;
    }

    /** Loads the mapper of the application's package once, then every mapper it depends on. */
    private static synchronized List<DataBinderMapper> mappers(Context context) {
        String packageName = context.getPackageName();
        if (!sLoadedPackages.contains(packageName)) {
            sLoadedPackages.add(packageName);
            try {
                Class<?> mapperClass = Class.forName(packageName + ".DataBinderMapperImpl");
                addMapper((DataBinderMapper) mapperClass.getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("No data binding mapper for " + packageName, e);
            }
        }
        return sMappers;
    }

    private static void addMapper(DataBinderMapper mapper) {
        for (DataBinderMapper known : sMappers) {
            if (known.getClass() == mapper.getClass()) {
                return;
            }
        }
        sMappers.add(mapper);
        for (DataBinderMapper dependency : mapper.collectDependencies()) {
            addMapper(dependency);
        }
    }
}
