/*
 * Stands for the class that the data binding compiler generates from res/layout/activity_setting.xml:
 * one field for each view with an id.
 */
package test.example.prospeedblack.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import test.example.prospeedblack.R;

/**
 * Holds three groups of views, for frp, inj and spd. Each group has a left Button, a TextView
 * value and a right Button. The frp and inj groups add an ImageView, the spd group adds a
 * ProgressBar, and load and send Buttons follow.
 */
public class ActivitySettingBinding extends LayoutBinding {

    public final ImageView imgfrp;
    public final Button lfrp;
    public final TextView frp;
    public final Button rfrp;
    public final ImageView imginj;
    public final Button linj;
    public final TextView inj;
    public final Button rinj;
    public final Button lspd;
    public final TextView spd;
    public final Button rspd;
    public final ProgressBar pgspd;
    public final Button load;
    public final Button send;

    /**
     * Each lookup assigns one final field. A layout that lacks an id leaves that field null, and
     * one that gives the id another view class makes the assignment throw ClassCastException.
     */
    public ActivitySettingBinding(DataBindingComponent component, View root) {
        super(component, root);
        imgfrp = root.findViewById(R.id.imgfrp);
        lfrp = root.findViewById(R.id.lfrp);
        frp = root.findViewById(R.id.frp);
        rfrp = root.findViewById(R.id.rfrp);
        imginj = root.findViewById(R.id.imginj);
        linj = root.findViewById(R.id.linj);
        inj = root.findViewById(R.id.inj);
        rinj = root.findViewById(R.id.rinj);
        lspd = root.findViewById(R.id.lspd);
        spd = root.findViewById(R.id.spd);
        rspd = root.findViewById(R.id.rspd);
        pgspd = root.findViewById(R.id.pgspd);
        load = root.findViewById(R.id.load);
        send = root.findViewById(R.id.send);
    }
}
