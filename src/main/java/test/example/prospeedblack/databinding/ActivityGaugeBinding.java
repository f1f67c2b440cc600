/*
 * Stands for the class that the data binding compiler generates from res/layout/activity_gauge.xml:
 * one field for each view with an id.
 */
package test.example.prospeedblack.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import test.example.prospeedblack.R;

/**
 * Pairs five ImageViews with five TextViews. GaugeTest reads rotation angles from grpm, gmap and
 * gmaf, and background drawables from gtps and gfrp.
 */
public class ActivityGaugeBinding extends LayoutBinding {

    public final ImageView grpm;
    public final ImageView gmap;
    public final ImageView gmaf;
    public final ImageView gtps;
    public final ImageView gfrp;
    public final TextView txtrpm;
    public final TextView txttps;
    public final TextView txtfrp;
    public final TextView txtmap;
    public final TextView txtmaf;

    /**
     * Every lookup goes through the root passed in, so that root must be the inflated gauge
     * layout. A missing id leaves its field null rather than failing here.
     */
    public ActivityGaugeBinding(DataBindingComponent component, View root) {
        super(component, root);
        grpm = root.findViewById(R.id.grpm);
        gmap = root.findViewById(R.id.gmap);
        gmaf = root.findViewById(R.id.gmaf);
        gtps = root.findViewById(R.id.gtps);
        gfrp = root.findViewById(R.id.gfrp);
        txtrpm = root.findViewById(R.id.txtrpm);
        txttps = root.findViewById(R.id.txttps);
        txtfrp = root.findViewById(R.id.txtfrp);
        txtmap = root.findViewById(R.id.txtmap);
        txtmaf = root.findViewById(R.id.txtmaf);
    }
}
