/*
 * Stands for the class that the data binding compiler generates from res/layout/activity_graph.xml:
 * one field for each view with an id.
 */
package test.example.prospeedblack.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.jjoe64.graphview.GraphView;

import test.example.prospeedblack.R;

/**
 * Binds a GraphView plot and its start, stop and recording controls. It also binds one CheckBox
 * and TextView pair for each of nine channels, in the order rpm, tps, spd, frpin, mapin, mafin,
 * injin, injout, injall.
 */
public class ActivityGraphBinding extends LayoutBinding {

    /**
     * graph comes from the jjoe64 GraphView library. GraphTest reads its series list by index: rpm
     * at 0, tps at 1, spd at 2 and frpin at 3, with a tapped-sample cursor at 9.
     */
    public final GraphView graph;
    public final Button btnstart;
    public final Button btnstop;
    public final Button btnplayrec;
    public final Button btnpauserec;
    /**
     * As in ActivityDataBinding, btnrec is an ImageView while the four other controls are Buttons.
     */
    public final ImageView btnrec;
    /**
     * Each chk box sits beside a rec label. GraphTest expects the label to show the live value
     * while plotting and the tapped sample's value after stop. It also expects recspd to stay
     * blank while the spd series is empty.
     */
    public final CheckBox chkrpm;
    public final TextView recrpm;
    public final CheckBox chktps;
    public final TextView rectps;
    public final CheckBox chkspd;
    public final TextView recspd;
    public final CheckBox chkfrpin;
    public final TextView recfrpin;
    public final CheckBox chkmapin;
    public final TextView recmapin;
    public final CheckBox chkmafin;
    public final TextView recmafin;
    public final CheckBox chkinjin;
    public final TextView recinjin;
    public final CheckBox chkinjout;
    public final TextView recinjout;
    public final CheckBox chkinjall;
    public final TextView recinjall;

    /**
     * Lookups follow the field order. The GraphView class must be on the classpath, since it is
     * named both in the field type and in the cast inferred for R.id.graph.
     */
    public ActivityGraphBinding(DataBindingComponent component, View root) {
        super(component, root);
        graph = root.findViewById(R.id.graph);
        btnstart = root.findViewById(R.id.btnstart);
        btnstop = root.findViewById(R.id.btnstop);
        btnplayrec = root.findViewById(R.id.btnplayrec);
        btnpauserec = root.findViewById(R.id.btnpauserec);
        btnrec = root.findViewById(R.id.btnrec);
        chkrpm = root.findViewById(R.id.chkrpm);
        recrpm = root.findViewById(R.id.recrpm);
        chktps = root.findViewById(R.id.chktps);
        rectps = root.findViewById(R.id.rectps);
        chkspd = root.findViewById(R.id.chkspd);
        recspd = root.findViewById(R.id.recspd);
        chkfrpin = root.findViewById(R.id.chkfrpin);
        recfrpin = root.findViewById(R.id.recfrpin);
        chkmapin = root.findViewById(R.id.chkmapin);
        recmapin = root.findViewById(R.id.recmapin);
        chkmafin = root.findViewById(R.id.chkmafin);
        recmafin = root.findViewById(R.id.recmafin);
        chkinjin = root.findViewById(R.id.chkinjin);
        recinjin = root.findViewById(R.id.recinjin);
        chkinjout = root.findViewById(R.id.chkinjout);
        recinjout = root.findViewById(R.id.recinjout);
        chkinjall = root.findViewById(R.id.chkinjall);
        recinjall = root.findViewById(R.id.recinjall);
    }
}
