/*
 * Checks the gauge screen's five readouts as it polls the box: the text values, the needle angles
 * for rpm, map and maf, and the band drawables for tps and frp. Values changed on the box after
 * the screen opens must show on later polls, including bands at both ends.
 */
package test.example.prospeedblack;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static test.example.prospeedblack.Start.idleUntil;

public class GaugeTest extends BoxTest {

    @Test
    public void showsTheValuesWithNeedlesAndBands() throws Exception {
        box.rpm = 4000;
        box.tps = 50;
        box.frpIn = 0x800;
        box.map = 100;
        box.maf = 50;
        gauge screen = open(gauge.class);
        idleUntil(() -> text(screen, R.id.txtrpm).equals("4000"));
        assertEquals("50", text(screen, R.id.txttps));
        assertEquals("2.50", text(screen, R.id.txtfrp));
        assertEquals("100", text(screen, R.id.txtmap));
        assertEquals("50", text(screen, R.id.txtmaf));
        // rpm 4000 gives 183.2 degrees, map 100 gives 223.5 and maf 50 gives 145.5. The tps band
        // for 50 is tbg4, and frp 2048 gives fbg5.
        assertEquals(183.2f, needle(screen.findViewById(R.id.grpm)), 0.01f);
        assertEquals(223.5f, needle(screen.findViewById(R.id.gmap)), 0.01f);
        assertEquals(145.5f, needle(screen.findViewById(R.id.gmaf)), 0.01f);
        assertEquals(R.drawable.tbg4, background(screen.findViewById(R.id.gtps)));
        assertEquals(R.drawable.fbg5, background(screen.findViewById(R.id.gfrp)));
    }

    @Test
    public void padsTheFrpAndPicksTheBandsAtTheirEdges() throws Exception {
        // tps 101 gives band tbg7, and frp 4095 gives fbg10 with text 5.00.
        box.tps = 101;
        box.frpIn = 4095;
        gauge screen = open(gauge.class);
        idleUntil(() -> text(screen, R.id.txtfrp).equals("5.00"));
        assertEquals(R.drawable.tbg7, background(screen.findViewById(R.id.gtps)));
        assertEquals(R.drawable.fbg10, background(screen.findViewById(R.id.gfrp)));

        box.tps = 0;
        box.frpIn = 0;
        // A zero frp reading shows 0 with no decimals rather than 0.00, and both bands drop to
        // their 0 drawables.
        idleUntil(() -> text(screen, R.id.txtfrp).equals("0"));
        assertEquals(R.drawable.tbg0, background(screen.findViewById(R.id.gtps)));
        assertEquals(R.drawable.fbg0, background(screen.findViewById(R.id.gfrp)));
    }
}
