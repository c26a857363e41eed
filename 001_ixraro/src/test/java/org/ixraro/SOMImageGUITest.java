/*
 * Checks the main window and the thumbnail panel through real Swing components. The window tests
 * start the GUI and inspect its title, size, centred position, tabs, menus and status bar, and one
 * test switches the look and feel from the menu. The thumbnail test builds a ThumbnailImagePanel
 * on the event thread. It then drives selection and the full-size toggle with single and double
 * clicks, checking borders, icon widths and which thumbnails the panel holds.
 */
package org.ixraro;

import static org.ixraro.GUITestSupport.click;
import static org.ixraro.GUITestSupport.image;
import static org.ixraro.GUITestSupport.onEDT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuBar;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SOMImageGUITest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private SOMImageGUI gui;

    @After
    public void tearDown() throws Exception {
        GUITestSupport.close(gui);
        // A look-and-feel change is global to UIManager, so Metal is restored to keep the Nimbus
        // switch from carrying into later tests in the same JVM.
        UIManager.setLookAndFeel(new MetalLookAndFeel());
    }

    @Test
    public void windowOpensCentredWithTabsMenusAndState() throws Exception {
        gui = GUITestSupport.start();
        assertEquals("Image Content Analyzer", gui.getTitle());
        assertEquals(new Dimension(660, 600), gui.getSize());
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        // The 660 by 600 window is centred. On a 1920 by 1080 screen that puts it at x 630 and y
        // 240.
        assertEquals((screen.width - 660) / 2, gui.getX());
        assertEquals((screen.height - 600) / 2, gui.getY());

        JTabbedPane tabs = GUITestSupport.find(gui.getContentPane(), JTabbedPane.class);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Image Database", tabs.getTitleAt(0));
        assertEquals("Neural Network", tabs.getTitleAt(1));
        assertEquals("Image Searcher", tabs.getTitleAt(2));

        JMenuBar menuBar = gui.getJMenuBar();
        assertEquals("File", menuBar.getMenu(0).getText());
        assertEquals("Quit", menuBar.getMenu(0).getItem(0).getText());
        assertEquals("Look n Feel", menuBar.getMenu(1).getText());
        // There is one menu item per installed look and feel.
        assertEquals(UIManager.getInstalledLookAndFeels().length, menuBar.getMenu(1).getItemCount());
        assertEquals("EMPTY_IMAGE_DATABASE", GUITestSupport.statusBar(gui));
    }

    @Test
    public void lookAndFeelItemChangesTheLookAndFeel() throws Exception {
        gui = GUITestSupport.start();
        JRadioButtonMenuItem nimbus = null;
        for (Component c : gui.getJMenuBar().getMenu(1).getMenuComponents()) {
            // The cast relies on every entry of the Look n Feel menu being a radio item, and the
            // loop keeps the one labelled Nimbus.
            if ("Nimbus".equals(((JRadioButtonMenuItem)c).getText())) {
                nimbus = (JRadioButtonMenuItem)c;
            }
        }
        final JRadioButtonMenuItem item = nimbus;
        // After the click runs on the event thread, UIManager reports Nimbus and the clicked item
        // shows as selected.
        onEDT(() -> { item.doClick(); return null; });
        assertEquals("Nimbus", UIManager.getLookAndFeel().getName());
        assertTrue(item.isSelected());
    }

    @Test
    public void clickSelectsAndDoubleClickTogglesFullSize() throws Exception {
        List<ThumbnailImage> thumbnails = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            thumbnails.add(new ThumbnailImage(image(folder.getRoot(), i + ".png", 300, 150, Color.GREEN).getPath()));
        }
        ThumbnailImagePanel panel = onEDT(() -> {
            ThumbnailImagePanel p = new ThumbnailImagePanel(2);
            thumbnails.forEach(p::addImage);
            return p;
        });
        ThumbnailImage first = thumbnails.get(0);
        ThumbnailImage second = thumbnails.get(1);
        // A 300 by 150 image becomes a 100 by 50 icon, keeping its 2:1 aspect ratio.
        assertEquals(100, first.getIcon().getIconWidth());
        assertEquals(50, first.getIcon().getIconHeight());

        // Clicking a second thumbnail moves the selection: the newly selected one gets a red line
        // border and the previous one goes back to black.
        click(first, 1);
        click(second, 1);
        assertSame(second, panel.getSelectedThumbnailImage());
        assertEquals(Color.red, ((LineBorder)second.getBorder()).getLineColor());
        assertEquals(Color.black, ((LineBorder)first.getBorder()).getLineColor());

        // A double click leaves this thumbnail as the panel's only component and swaps its icon to
        // the full 300 pixel width.
        click(second, 2);
        assertEquals(1, panel.getComponentCount());
        assertSame(second, GUITestSupport.find(panel, ThumbnailImage.class));
        assertEquals(300, second.getIcon().getIconWidth());

        // A second double click restores all three thumbnails and the 100 pixel icon.
        click(second, 2);
        assertEquals(3, GUITestSupport.findAll(panel, ThumbnailImage.class).size());
        assertEquals(100, second.getIcon().getIconWidth());

        // A thumbnail added while one image is shown has no wrapper yet, and can still be removed.
        click(second, 2);
        // The fourth thumbnail shows the same file as the first, and the test adds it while the
        // single-image view is open.
        ThumbnailImage fourth = new ThumbnailImage(first.getFileName());
        onEDT(() -> { panel.addImage(fourth); panel.removeImage(fourth); return null; });
        assertEquals(3, GUITestSupport.findAll(panel, ThumbnailImage.class).size());
    }
}
