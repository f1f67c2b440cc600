/*
 * Stands for the class that the data binding compiler generates from res/layout/activity_main.xml:
 * one field for each view with an id.
 */
package test.example.prospeedblack.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import test.example.prospeedblack.R;

public class ActivityMainBinding extends LayoutBinding {

    public final TextView stat;
    public final EditText txtpass;
    public final Button btnsubmit;
    public final Button btnconnect;
    public final Button btnoffline;

    public ActivityMainBinding(DataBindingComponent component, View root) {
        super(component, root);
        stat = root.findViewById(R.id.stat);
        txtpass = root.findViewById(R.id.txtpass);
        btnsubmit = root.findViewById(R.id.btnsubmit);
        btnconnect = root.findViewById(R.id.btnconnect);
        btnoffline = root.findViewById(R.id.btnoffline);
    }
}
