/*
 * Stands for the mapper that the data binding compiler generates: DataBindingUtil asks it for the
 * binding class of each layout.
 */
package android.databinding;

import android.view.View;

import test.example.prospeedblack.R;
import test.example.prospeedblack.databinding.ActivityDataBinding;
import test.example.prospeedblack.databinding.ActivityDatalogBinding;
import test.example.prospeedblack.databinding.ActivityGaugeBinding;
import test.example.prospeedblack.databinding.ActivityGraphBinding;
import test.example.prospeedblack.databinding.ActivityHomeBinding;
import test.example.prospeedblack.databinding.ActivityMainBinding;
import test.example.prospeedblack.databinding.ActivityPasswordBinding;
import test.example.prospeedblack.databinding.ActivitySettingBinding;

/**
 * Maps a layout resource id to a new binding over an already inflated view. It keeps no state, so
 * each call builds a fresh binding object.
 */
class DataBinderMapper {
    static final int TARGET_MIN_SDK = 21;

    /**
     * Each case passes the component and root view straight to that binding's constructor, which
     * looks up all its views at once. Case labels must be compile-time constants, so the R.layout
     * ids used here are final fields. Any id outside these eight falls through to null.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        switch (layoutId) {
            case R.layout.activity_main:
                return new ActivityMainBinding(component, view);
            case R.layout.activity_home:
                return new ActivityHomeBinding(component, view);
            case R.layout.activity_data:
                return new ActivityDataBinding(component, view);
            case R.layout.activity_datalog:
                return new ActivityDatalogBinding(component, view);
            case R.layout.activity_gauge:
                return new ActivityGaugeBinding(component, view);
            case R.layout.activity_graph:
                return new ActivityGraphBinding(component, view);
            case R.layout.activity_setting:
                return new ActivitySettingBinding(component, view);
            case R.layout.activity_password:
                return new ActivityPasswordBinding(component, view);
        }
        return null;
    }

    /**
     * A list of root views is not supported: this overload returns null for every layout id.
     */
    ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    /**
     * Any tag gives 0, and convertBrIdToString gives null for any id. Neither lookup consults the
     * layouts.
     */
    int getLayoutId(String tag) {
        return 0;
    }

    String convertBrIdToString(int id) {
        return null;
    }
}
