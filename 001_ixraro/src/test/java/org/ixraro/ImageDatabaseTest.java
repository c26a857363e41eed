/*
 * Checks the image database controls end to end through the real window. It covers adding images,
 * refusing non-images and bad sample sizes, calculating RGB and HSB histograms, and removing the
 * selected thumbnail. Each test starts a fresh window with three solid 40 × 20 PNG files, red,
 * green and blue, in a temporary folder, and closes the window afterwards. Dialog messages come
 * back from runAnswering as a list, so an empty list means no warning was shown. Background
 * calculations are awaited with waitForState before results are checked.
 */
package org.ixraro;

import static org.ixraro.GUITestSupport.addImages;
import static org.ixraro.GUITestSupport.button;
import static org.ixraro.GUITestSupport.image;
import static org.ixraro.GUITestSupport.runAnswering;
import static org.ixraro.GUITestSupport.waitForState;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImageDatabaseTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private SOMImageGUI gui;
    private ThumbnailImageControlPanel controlPanel;
    private ThumbnailImagePanel grid;
    private File red;
    private File green;
    private File blue;

    @Before
    public void setUp() throws Exception {
        gui = GUITestSupport.start();
        controlPanel = GUITestSupport.find(gui.getContentPane(), ThumbnailImageControlPanel.class);
        // The grid is looked up inside ImageDatabasePanel, which holds the thumbnails shown for
        // the database.
        grid = GUITestSupport.find(GUITestSupport.find(gui.getContentPane(), ImageDatabasePanel.class), ThumbnailImagePanel.class);
        red = image(folder.getRoot(), "red.png", 40, 20, Color.RED);
        green = image(folder.getRoot(), "green.png", 40, 20, Color.GREEN);
        blue = image(folder.getRoot(), "blue.png", 40, 20, Color.BLUE);
    }

    @After
    public void tearDown() throws Exception {
        GUITestSupport.close(gui);
    }

    private List<String> calculate(String type, String sampleSize) throws Exception {
        GUITestSupport.onEDT(() -> {
            // The fields are set on the event thread before the click, because the handler reads
            // them there.
            GUITestSupport.find(controlPanel, JComboBox.class).setSelectedItem(type);
            GUITestSupport.find(controlPanel, JTextField.class).setText(sampleSize);
            return null;
        });
        return runAnswering(button(controlPanel, "Calculate histogram")::doClick);
    }

    private List<String> remove() throws Exception {
        return runAnswering(button(controlPanel, "Remove")::doClick);
    }

    @Test
    public void addShowsImagesAndRefusesOtherFiles() throws Exception {
        File text = folder.newFile("notes.txt");
        Files.write(text.toPath(), "hello".getBytes());

        // Only notes.txt draws a warning and is skipped, so the three images keep their order and
        // green sits at index 1.
        assertEquals(Arrays.asList("The selected file notes.txt is an invalid image."), addImages(gui, red, text, green, blue));
        assertSame(State.IMAGE_DATABASE_READY, gui.getMachineState());
        assertEquals("IMAGE_DATABASE_READY", GUITestSupport.statusBar(gui));
        assertEquals(3, GUITestSupport.findAll(grid, ThumbnailImage.class).size());
        assertEquals(3, gui.getSOMInputSize());
        // No image has a histogram until Calculate histogram has run.
        assertEquals(0, gui.getNumberOfTokenizedImage());
        assertEquals(green.getAbsolutePath(), gui.getSOMInputWrapper(1).getThumbnailImage().getFileName());
    }

    @Test
    public void onlyTextFileLeavesTheDatabaseEmpty() throws Exception {
        File text = folder.newFile("notes.txt");
        // The single warning is the invalid image message; nothing was added, so the state goes
        // back to EMPTY_IMAGE_DATABASE.
        assertEquals(1, addImages(gui, text).size());
        assertSame(State.EMPTY_IMAGE_DATABASE, gui.getMachineState());
        assertEquals(0, gui.getSOMInputSize());
    }

    @Test
    public void calculateHistogramForRGBAndHSB() throws Exception {
        addImages(gui, red, green, blue);

        assertEquals(Collections.emptyList(), calculate("RGB", "64"));
        waitForState(gui, State.HISTOGRAM_READY);
        assertEquals("HISTOGRAM_READY", GUITestSupport.statusBar(gui));
        assertEquals(3, gui.getNumberOfTokenizedImage());
        // The test expects 12 inputs per image for RGB with sample size 64, and 6 for HSB with
        // sample size 100 further down.
        assertEquals(12, gui.getSOMInput(0).getNumOfInput());
        // Red in the first red bucket: none of its pixels.
        assertEquals(0.0, gui.getSOMInput(0).getValue(0), 0.0);

        // A second calculation replaces every histogram with the new type and sample size.
        assertEquals(Collections.emptyList(), calculate("HSB", "100"));
        waitForState(gui, State.HISTOGRAM_READY);
        assertEquals(6, gui.getSOMInput(2).getNumOfInput());
        // Red has hue 0: all its pixels in the first hue bucket.
        assertTrue(gui.getSOMInput(0).getValue(0) > 0.0);
        // The searched sample gets the same kind of histogram.
        assertEquals(6, gui.getSOMInputWrapper(blue.getPath()).getSOMInput().getNumOfInput());
    }

    @Test
    public void badSampleSizeIsRefused() throws Exception {
        addImages(gui, red);
        // Neither refusal enters the calculation state, so the database stays ready and no image
        // gets a histogram.
        assertEquals(Arrays.asList("Sample size text field must be integer"), calculate("RGB", "abc"));
        assertEquals(Arrays.asList("Sample size must within the range 1 to 256 (inclusive)"), calculate("RGB", "0"));
        assertSame(State.IMAGE_DATABASE_READY, gui.getMachineState());
        assertEquals(0, gui.getNumberOfTokenizedImage());
    }

    @Test
    public void removeTakesTheSelectedImage() throws Exception {
        addImages(gui, red, green, blue);
        calculate("RGB", "32");
        waitForState(gui, State.HISTOGRAM_READY);

        // Before any click no thumbnail copy is selected, so Remove warns and the state is
        // unchanged.
        assertEquals(Arrays.asList("No image selected."), remove());
        assertSame(State.HISTOGRAM_READY, gui.getMachineState());

        List<ThumbnailImage> shown = GUITestSupport.findAll(grid, ThumbnailImage.class);
        // shown keeps the order red, green, blue, so this click selects green. Both remaining
        // images have histograms, so the state stays HISTOGRAM_READY and blue moves to index 1.
        GUITestSupport.click(shown.get(1), 1);
        assertEquals(Collections.emptyList(), remove());
        assertSame(State.HISTOGRAM_READY, gui.getMachineState());
        assertEquals(2, gui.getSOMInputSize());
        assertEquals(blue.getAbsolutePath(), gui.getSOMInputWrapper(1).getThumbnailImage().getFileName());
        assertEquals(2, GUITestSupport.findAll(grid, ThumbnailImage.class).size());

        // The removed thumbnail is still the selected one, but no longer in the database.
        assertEquals(Arrays.asList("No image selected."), remove());
        assertEquals(2, gui.getSOMInputSize());

        // Green comes back without a histogram. Removing red then leaves 1 of 2 images tokenized,
        // which gives IMAGE_DATABASE_READY.
        addImages(gui, green);
        GUITestSupport.click(shown.get(0), 1);
        remove();
        assertSame(State.IMAGE_DATABASE_READY, gui.getMachineState());

        // The last removal empties both the database and the grid.
        for (ThumbnailImage thumbnail : GUITestSupport.findAll(grid, ThumbnailImage.class)) {
            GUITestSupport.click(thumbnail, 1);
            remove();
        }
        assertSame(State.EMPTY_IMAGE_DATABASE, gui.getMachineState());
        assertEquals("EMPTY_IMAGE_DATABASE", GUITestSupport.statusBar(gui));
        assertEquals(0, grid.getComponentCount());
    }
}
