/*
 * Gives typed access to the views of the one_app_widget layout, creating the binding either by
 * inflating that layout or by attaching to a view already inflated from it. Each overload without
 * a binding component passes DataBindingUtil's default component to the matching deprecated
 * overload. That overload hands the layout id to ViewDataBinding, which builds and returns the
 * concrete binding, and the result is cast to this type.
 */
package com.solbebex.today2l.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solbebex.today2l.R;

public abstract class OneAppWidgetBinding extends android.databinding.ViewDataBinding {

    /**
     * Each view field is final and set only by the constructor, so a binding keeps the same views
     * for its whole life.
     */
    public final android.widget.TextClock lblDay;
    public final android.widget.TextClock lblDow;
    public final android.widget.TextClock lblMon;
    public final android.widget.TextClock lblTime;
    public final android.widget.LinearLayout llayCalDay;
    public final android.widget.LinearLayout llayCalTime;
    public final android.widget.LinearLayout llayOneWidgetRoot;
    public final android.widget.ProgressBar pbarLoad;
    /**
     * Subclasses pass in the views they located in the inflated tree; localFieldCount goes
     * straight to ViewDataBinding.
     */
    protected OneAppWidgetBinding(Object bindingComponent, View root, int localFieldCount
        , android.widget.TextClock lblDay, android.widget.TextClock lblDow, android.widget.TextClock lblMon
        , android.widget.TextClock lblTime, android.widget.LinearLayout llayCalDay, android.widget.LinearLayout llayCalTime
        , android.widget.LinearLayout llayOneWidgetRoot, android.widget.ProgressBar pbarLoad) {
        super(bindingComponent, root, localFieldCount);
        this.lblDay = lblDay;
        this.lblDow = lblDow;
        this.lblMon = lblMon;
        this.lblTime = lblTime;
        this.llayCalDay = llayCalDay;
        this.llayCalTime = llayCalTime;
        this.llayOneWidgetRoot = llayOneWidgetRoot;
        this.pbarLoad = pbarLoad;
    }
    public static OneAppWidgetBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static OneAppWidgetBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object bindingComponent) {
        // With attachToRoot true the inflated layout is added to root; with false, root only
        // supplies layout parameters.
        return (OneAppWidgetBinding)android.databinding.ViewDataBinding.inflateInternal(inflater, R.layout.one_app_widget, root, attachToRoot, bindingComponent);
    }
    public static OneAppWidgetBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static OneAppWidgetBinding inflate(LayoutInflater inflater, Object bindingComponent) {
        // A null root with false inflates the layout detached, without parent layout parameters.
        return (OneAppWidgetBinding)android.databinding.ViewDataBinding.inflateInternal(inflater, R.layout.one_app_widget, null, false, bindingComponent);
    }
    public static OneAppWidgetBinding bind(View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static OneAppWidgetBinding bind(View view, Object bindingComponent) {
        // The layout id lets ViewDataBinding build this layout's binding around an existing view
        // instead of inflating a new one.
        return (OneAppWidgetBinding)bind(bindingComponent, view, R.layout.one_app_widget);
    }
}
