package test.example.prospeedblack;

import android.app.Activity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static test.example.prospeedblack.Start.connect;
import static test.example.prospeedblack.Start.idleUntil;
import static test.example.prospeedblack.Start.launch;
import static test.example.prospeedblack.Start.status;

public class MainActivityTest extends BoxTest {

    @Test
    public void connectsThroughTheDeviceListAndTellsOfALostLink() throws Exception {
        Activity main = launch();
        connect(main);
        idleUntil(() -> status(main).endsWith(" Connected."));
        assertEquals("Status : Black Connected.", status(main));

        box.drop();
        idleUntil(() -> status(main).equals("Status : Bluetooth Not Connect."));
    }
}
