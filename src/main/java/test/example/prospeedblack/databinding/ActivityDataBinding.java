/*
 * Stands for the class that the data binding compiler generates from res/layout/activity_data.xml:
 * one field for each view with an id.
 */
package test.example.prospeedblack.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import test.example.prospeedblack.R;

/**
 * Looks up the data layout's views once, in the constructor, and keeps them in public final fields
 * so callers never search the tree again.
 */
public class ActivityDataBinding extends LayoutBinding {

    /**
     * grpm and gtps are ImageViews, not TextViews. DataTest reads the end angle of a rotate
     * animation from them, so they work as needles.
     */
    public final ImageView grpm;
    public final ImageView gtps;
    /**
     * btnrec is an ImageView, while the play and pause controls are Buttons. DataTest checks its
     * background drawable to see whether recording is on.
     */
    public final ImageView btnrec;
    public final Button btnplayrec;
    public final Button btnpauserec;
    /**
     * mode is a Button here, but ActivityDatalogBinding declares the same R.id.mode as a TextView.
     * Each type must match the view class in its own layout.
     */
    public final Button mode;
    public final TextView txtrpm;
    public final TextView txttps;
    public final TextView frpin;
    public final TextView frpout;
    public final TextView mapin;
    public final TextView mapout;
    public final TextView map;
    public final TextView mafin;
    public final TextView mafout;
    public final TextView maf;
    public final TextView injin;
    public final TextView injout;
    public final TextView injall;
    public final TextView spd;
    public final TextView txtfreq;

    /**
     * Each findViewById takes its type from the field it is assigned to. If the layout holds a
     * view of another class under that id, the assignment throws ClassCastException. A missing id
     * leaves the field null. The super call runs first, so the root is tagged before any lookup.
     */
    public ActivityDataBinding(DataBindingComponent component, View root) {
        super(component, root);
        grpm = root.findViewById(R.id.grpm);
        gtps = root.findViewById(R.id.gtps);
        btnrec = root.findViewById(R.id.btnrec);
        btnplayrec = root.findViewById(R.id.btnplayrec);
        btnpauserec = root.findViewById(R.id.btnpauserec);
        mode = root.findViewById(R.id.mode);
        txtrpm = root.findViewById(R.id.txtrpm);
        txttps = root.findViewById(R.id.txttps);
        frpin = root.findViewById(R.id.frpin);
        frpout = root.findViewById(R.id.frpout);
        mapin = root.findViewById(R.id.mapin);
        mapout = root.findViewById(R.id.mapout);
        map = root.findViewById(R.id.map);
        mafin = root.findViewById(R.id.mafin);
        mafout = root.findViewById(R.id.mafout);
        maf = root.findViewById(R.id.maf);
        injin = root.findViewById(R.id.injin);
        injout = root.findViewById(R.id.injout);
        injall = root.findViewById(R.id.injall);
        spd = root.findViewById(R.id.spd);
        txtfreq = root.findViewById(R.id.txtfreq);
    }
}
