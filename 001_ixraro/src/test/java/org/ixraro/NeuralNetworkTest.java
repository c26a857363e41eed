/*
 * Drives the neural network and search tabs of a running SOMImageGUI end to end. Each test starts
 * from six 60 by 40 images, three red and three blue, already added and histogrammed, and reaches
 * a trained map through learn(). The resulting groups are then checked three ways: the table's
 * per-unit counts, the thumbnails shown for a selected row, and the matches returned for a loaded
 * image. Each is compared with the groups read straight from the GUI.
 */
package org.ixraro;

import static org.ixraro.GUITestSupport.button;
import static org.ixraro.GUITestSupport.findAll;
import static org.ixraro.GUITestSupport.onEDT;
import static org.ixraro.GUITestSupport.runAnswering;
import static org.ixraro.GUITestSupport.waitForState;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Point;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NeuralNetworkTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private SOMImageGUI gui;
    private NeuralNetworkPanel networkPanel;
    private ImageSearchPanel searchPanel;
    private JTable table;
    private File[] images;

    @Before
    public void setUp() throws Exception {
        gui = GUITestSupport.start();
        networkPanel = GUITestSupport.find(gui.getContentPane(), NeuralNetworkPanel.class);
        searchPanel = GUITestSupport.find(gui.getContentPane(), ImageSearchPanel.class);
        table = GUITestSupport.find(networkPanel, JTable.class);
        // Indexes 0 to 2 hold the red images and 3 to 5 the blue ones.
        images = new File[6];
        for (int i = 0; i < 3; i++) {
            images[i] = GUITestSupport.image(folder.getRoot(), "red" + i + ".png", 60, 40, new Color(220, 20, 20));
            images[i + 3] = GUITestSupport.image(folder.getRoot(), "blue" + i + ".png", 60, 40, new Color(20, 20, 220));
        }
        GUITestSupport.addImages(gui, images);
        // The state machine refuses SOM calculation from IMAGE_DATABASE_READY, so the histogram is
        // calculated here and the test waits for HISTOGRAM_READY before any test body runs.
        runAnswering(button(gui.getContentPane(), "Calculate histogram")::doClick);
        waitForState(gui, State.HISTOGRAM_READY);
    }

    @After
    public void tearDown() throws Exception {
        GUITestSupport.close(gui);
    }

    /** Width, Height, Iteration and Learning rate. */
    private List<JTextField> parameterFields() {
        // Read-only text fields, such as the learn status, are left out, so index 0 here is width
        // and index 2 is iteration.
        List<JTextField> fields = new ArrayList<>();
        for (JTextField field : findAll(networkPanel, JTextField.class)) {
            if (field.isEditable()) {
                fields.add(field);
            }
        }
        return fields;
    }

    private List<String> learn() throws Exception {
        // The returned list holds the messages raised during the click, and an empty list means
        // learning was accepted.
        List<String> messages = runAnswering(button(networkPanel, "Learn")::doClick);
        // A refused run stays in HISTOGRAM_READY and never reaches SOM_READY, so the wait happens
        // only when nothing was reported.
        if (messages.isEmpty()) {
            waitForState(gui, State.SOM_READY);
        }
        return messages;
    }

    private Set<String> fileNames(ThumbnailImagePanel panel) {
        Set<String> names = new HashSet<>();
        for (ThumbnailImage thumbnail : findAll(panel, ThumbnailImage.class)) {
            names.add(thumbnail.getFileName());
        }
        return names;
    }

    /**
     * Builds the reference group for a unit by reading each of its getGroupSize(point) wrappers by
     * index. A set is used so that the order of the file names does not matter when comparing.
     */
    private Set<String> group(Point point) {
        Set<String> names = new HashSet<>();
        for (int i = 0; i < gui.getGroupSize(point); i++) {
            names.add(gui.getSOMInputWrapper(point, i).getThumbnailImage().getFileName());
        }
        return names;
    }

    @Test
    public void learnWithDefaultsGroupsEveryImage() throws Exception {
        onEDT(() -> {
            // Every input is set to 1 first, so the values read back can only have come from the
            // Default button.
            parameterFields().forEach(field -> field.setText("1"));
            button(networkPanel, "Default").doClick();
            return null;
        });
        List<String> values = new ArrayList<>();
        parameterFields().forEach(field -> values.add(field.getText()));
        assertEquals(Arrays.asList("9", "9", "400", "0.2"), values);

        assertEquals(Arrays.asList(), learn());
        assertEquals("SOM_READY", GUITestSupport.statusBar(gui));
        // Index 1 among all text fields, read-only ones included, is the learn status.
        assertEquals("Learned", findAll(networkPanel, JTextField.class).get(1).getText());

        int total = 0;
        for (int row = 0; row < table.getRowCount(); row++) {
            // A 9 by 9 map has coordinates 0 to 8, so each label is single-digit, e.g. x=4 y=7.
            // Column 1 holds the group size as text.
            assertTrue(((String)table.getValueAt(row, 0)).matches("x=\\d y=\\d"));
            total += Integer.parseInt((String)table.getValueAt(row, 1));
        }
        // The group sizes over all rows must add up to the six images.
        assertEquals(6, total);
    }

    @Test
    public void refusedFieldLeavesTheState() throws Exception {
        onEDT(() -> { parameterFields().get(0).setText("0"); return null; });
        assertEquals(Arrays.asList("SOM width must greater or equal to 1"), learn());
        // Width is still 0 here, yet only the iteration message comes back, so the integer check
        // on iteration is reported ahead of the width range check.
        onEDT(() -> { parameterFields().get(2).setText("many"); return null; });
        assertEquals(Arrays.asList("Iteration text field must be integer"), learn());
        assertSame(State.HISTOGRAM_READY, gui.getMachineState());
        assertEquals(0, table.getRowCount());
    }

    @Test
    public void groupRowShowsItsImages() throws Exception {
        learn();
        ThumbnailImagePanel grid = GUITestSupport.find(networkPanel, ThumbnailImagePanel.class);
        for (int row = 0; row < table.getRowCount(); row++) {
            final int r = row;
            onEDT(() -> { table.setRowSelectionInterval(r, r); return null; });
            // Selecting row r and then single-clicking the table loads that unit's images into the
            // thumbnail grid.
            GUITestSupport.click(table, 1);

            // Splitting "x=3 y=5" on "x=" or " y=" gives "", "3", "5", so the coordinates sit at
            // indexes 1 and 2.
            String[] xy = ((String)table.getValueAt(row, 0)).split("x=| y=");
            Set<String> expected = group(new Point(Integer.parseInt(xy[1]), Integer.parseInt(xy[2])));
            assertEquals(Integer.parseInt((String)table.getValueAt(row, 1)), expected.size());
            assertEquals(expected, fileNames(grid));
        }
    }

    @Test
    public void searchShowsTheGroupOfADatabaseImage() throws Exception {
        JScrollPane matched = null;
        for (JScrollPane pane : findAll(searchPanel, JScrollPane.class)) {
            if (pane.getBorder() instanceof TitledBorder && "Matched images".equals(((TitledBorder)pane.getBorder()).getTitle())) {
                matched = pane;
            }
        }
        ThumbnailImagePanel results = (ThumbnailImagePanel)matched.getViewport().getView();
        // Before a map exists, both search buttons are disabled and the first status field reads
        // Not ready.
        assertFalse(button(searchPanel, "Load image...").isEnabled());
        assertFalse(button(searchPanel, "Search").isEnabled());
        assertEquals("Not ready", findAll(searchPanel, JTextField.class).get(0).getText());

        learn();
        File text = folder.newFile("notes.txt");
        // A text file given to runAnswering as the file to load is refused with this single
        // message.
        assertEquals(Arrays.asList("The selected file is an invalid image."), runAnswering(button(searchPanel, "Load image...")::doClick, text));

        // The last image trained, so the map has not moved since its group was recorded.
        File sample = images[3];
        assertEquals(Arrays.asList(), runAnswering(button(searchPanel, "Load image...")::doClick, sample));
        assertEquals(Arrays.asList(), runAnswering(button(searchPanel, "Search")::doClick));

        Set<String> found = fileNames(results);
        assertTrue(found.contains(sample.getAbsolutePath()));
        // The matches must be exactly the group at the unit recorded for image 3.
        assertEquals(group(gui.getSOMInputWrapper(3).getPoint()), found);
    }
}
