/*
 * Stands for the class that the data binding compiler generates from res/layout/activity_password.xml:
 * one field for each view with an id.
 */
package test.example.prospeedblack.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import test.example.prospeedblack.R;

public class ActivityPasswordBinding extends LayoutBinding {

    public final EditText oldpass;
    public final EditText newpass;
    public final EditText renewpass;
    public final Button btnsubmit;

    public ActivityPasswordBinding(DataBindingComponent component, View root) {
        super(component, root);
        oldpass = root.findViewById(R.id.oldpass);
        newpass = root.findViewById(R.id.newpass);
        renewpass = root.findViewById(R.id.renewpass);
        btnsubmit = root.findViewById(R.id.btnsubmit);
    }
}
