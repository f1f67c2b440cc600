/*
 * Stands for the class that the data binding compiler generates from res/layout/activity_home.xml:
 * one field for each view with an id.
 */
package test.example.prospeedblack.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;
import android.widget.Button;

import test.example.prospeedblack.R;

public class ActivityHomeBinding extends LayoutBinding {

    public final Button btndata;
    public final Button btndatalog;
    public final Button btngauge;
    public final Button btngraph;
    public final Button btnsetting;
    public final Button btnpassword;

    public ActivityHomeBinding(DataBindingComponent component, View root) {
        super(component, root);
        btndata = root.findViewById(R.id.btndata);
        btndatalog = root.findViewById(R.id.btndatalog);
        btngauge = root.findViewById(R.id.btngauge);
        btngraph = root.findViewById(R.id.btngraph);
        btnsetting = root.findViewById(R.id.btnsetting);
        btnpassword = root.findViewById(R.id.btnpassword);
    }
}
