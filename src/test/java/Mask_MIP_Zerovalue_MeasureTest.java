/*
 * Runs the plug-in through ImageJ's plug-in runner on tiny one-row images shown in batch mode,
 * then checks the static result it keeps and the messages printed to standard output. Each test
 * builds images with show and calls run, whose macro options pick the mask and data images by
 * title. setUp seeds the result with a known string and captures System.out; tearDown restores
 * output, clears the escape state and closes every open image, so tests share no windows.
 */
import ij.IJ;
import ij.ImagePlus;
import ij.Macro;
import ij.WindowManager;
import ij.macro.Interpreter;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/* Runs the plug-in as ImageJ's menu does, on images made in batch mode, the dialog answered by macro options. */
public class Mask_MIP_Zerovalue_MeasureTest {

    /**
     * Never cleared within a test, so later assertions also see messages from earlier runs.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final PrintStream stdout = System.out;

    @Before
    public void setUp() {
        Thread.currentThread().setName("Run$_test");    // ImageJ reads macro options on such threads only.
        Interpreter.batchMode = true;
        // A known starting value lets a test tell an untouched result from a newly computed one.
        Mask_MIP_Zerovalue_Measure.result = "earlier";
        System.setOut(new PrintStream(out, true));      // With no ImageJ window, messages are printed.
    }

    @After
    public void tearDown() {
        System.setOut(stdout);
        IJ.resetEscape();
        int[] ids = WindowManager.getIDList();
        // getIDList gives null when no image is open, hence the check.
        for (int i = 0; ids != null && i < ids.length; i++) {
            WindowManager.getImage(ids[i]).close();
        }
    }

    private static void show(String title, String type, int... values) {
        // Width equals the value count and height is 1, so linear index i is pixel x = i.
        ImagePlus imp = IJ.createImage(title, type, values.length, 1, 1);
        for (int i = 0; i < values.length; i++) {
            imp.getProcessor().set(i, values[i]);
        }
        imp.show();
    }

    private static void run(String options) {
        Macro.setOptions(options);
        IJ.runPlugIn("Mask_MIP_Zerovalue_Measure", "");
        Macro.setOptions(null);
    }

    @Test
    public void countsZeroDataPixelsWhereMaskIsAbove200() {
        // Mask pixels above 200 sit at indexes 0, 1 and 4; data there is 0, 0 and 7, giving two
        // zeros, so 200 itself is excluded.
        show("data", "16-bit black", 0, 0, 0, 0, 7);
        show("mask", "8-bit black", 255, 201, 200, 0, 255);
        run("mask=mask data=data");
        assertEquals("2.0", Mask_MIP_Zerovalue_Measure.getResult());

        // A 2-pixel data image against the 5-pixel mask fails and must leave the earlier 2.0 in
        // place.
        show("small", "16-bit black", 0, 0);
        run("mask=mask data=small");
        assertTrue(out.toString(), out.toString().contains("Data image must have at least as many pixels as the mask"));
        assertEquals("2.0", Mask_MIP_Zerovalue_Measure.getResult());
    }

    @Test
    public void refusesOtherTypesAndASingleImage() {
        show("data", "8-bit black", 0);
        show("rgb", "RGB black", 0);
        run("mask=rgb data=data");
        assertTrue(out.toString(), out.toString().contains("Plugin requires 8-, 16- and 32 bit image"));
        assertFalse(out.toString(), out.toString().contains("requires an image of type"));
        assertEquals("earlier", Mask_MIP_Zerovalue_Measure.getResult());

        // Only one image remains open after this.
        WindowManager.getImage("rgb").close();
        run("mask=data data=data");
        assertTrue(out.toString(), out.toString().contains("There must be at least two windows open"));
        assertEquals("earlier", Mask_MIP_Zerovalue_Measure.getResult());
    }

    @Test
    public void escapeKeepsTheLastResult() {
        show("data", "8-bit black", 0);
        show("mask", "8-bit black", 255);
        // Escape is held down before the run starts.
        IJ.setKeyDown(KeyEvent.VK_ESCAPE);
        run("mask=mask data=data");
        assertEquals("earlier", Mask_MIP_Zerovalue_Measure.getResult());
    }
}
