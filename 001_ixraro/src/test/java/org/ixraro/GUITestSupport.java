/*
 * Test helpers that open the application's real window through SOMImageGUI.main and operate its
 * controls. Work on components runs on the event thread through onEDT or invokeAndWait, while
 * waiting and polling stay on the test thread. runAnswering is the core helper: it queues an
 * action that may open modal dialogs, polls the open dialogs from the test thread, and answers
 * each file chooser with the given files and each option pane with OK. flush and waitForState let
 * queued event work and background calculations finish before a test checks the result.
 */
package org.ixraro;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Starts the real window and drives it as a user would, answering its dialogs.
 */
class GUITestSupport {

    static SOMImageGUI start() throws Exception {
        SOMImageGUI.main(new String[0]);
        // Polls for up to 100 × 100 ms, about 10 seconds, for the window to be showing.
        for (int i = 0; i < 100; i++) {
            for (Frame frame : Frame.getFrames()) {
                if (frame instanceof SOMImageGUI && frame.isShowing()) {
                    flush();
                    return (SOMImageGUI)frame;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("window did not open");
    }

    static void close(SOMImageGUI gui) throws Exception {
        if (gui != null) {
            SwingUtilities.invokeAndWait(gui::dispose);
        }
    }

    /** Lets the tasks queued on the event thread run. */
    static void flush() throws Exception {
        // Runs two rounds because a task run in the first round may itself queue another, and the
        // second round waits for that one too.
        SwingUtilities.invokeAndWait(() -> { });
        SwingUtilities.invokeAndWait(() -> { });
    }

    static <T> T onEDT(Callable<T> callable) throws Exception {
        List<T> result = new ArrayList<>();
        // The list carries the result out of the lambda, and a checked exception is wrapped so it
        // can leave the Runnable.
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.add(callable.call());
            } catch (Exception exp) {
                throw new RuntimeException(exp);
            }
        });
        return result.get(0);
    }

    static <T extends Component> List<T> findAll(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Searches depth first in component order, so find returns the first match in that order.
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(findAll((Container)c, type));
            }
        }
        return found;
    }

    static <T extends Component> T find(Container root, Class<T> type) {
        // Throws IndexOutOfBoundsException when nothing matches.
        return findAll(root, type).get(0);
    }

    static AbstractButton button(Container root, String text) {
        for (AbstractButton b : findAll(root, AbstractButton.class)) {
            if (text.equals(b.getText())) {
                return b;
            }
        }
        throw new AssertionError("no button " + text);
    }

    static String statusBar(SOMImageGUI gui) throws Exception {
        flush();
        // Assumes the status bar is the JLabel placed at BorderLayout.SOUTH of the content pane.
        return onEDT(() -> ((JLabel)((BorderLayout)gui.getContentPane().getLayout()).getLayoutComponent(BorderLayout.SOUTH)).getText());
    }

    /**
     * Runs the action on the event thread; a file chooser it opens is given the files, and the
     * messages of the option panes it shows are returned, each answered with OK.
     */
    static List<String> runAnswering(Runnable action, File... files) throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        List<String> messages = new ArrayList<>();
        Map<Object, Object> answered = new IdentityHashMap<>();
        // Uses invokeLater rather than invokeAndWait because a modal dialog blocks the action
        // until it is closed, and only this thread can close it.
        SwingUtilities.invokeLater(() -> {
            try {
                action.run();
            } finally {
                done.set(true);
            }
        });
        // Fails after 20 seconds if a dialog is never answered or the action never ends.
        long end = System.currentTimeMillis() + 20000;
        while (!done.get()) {
            assertTrue("action did not end", System.currentTimeMillis() < end);
            for (Window window : Window.getWindows()) {
                if (!(window instanceof JDialog) || !window.isShowing()) {
                    continue;
                }
                List<JFileChooser> choosers = findAll((JDialog)window, JFileChooser.class);
                List<JOptionPane> panes = findAll((JDialog)window, JOptionPane.class);
                // The identity map answers each chooser or pane only once, because it stays
                // showing until the queued answer runs on the event thread. A chooser is handled
                // before any pane in the same dialog.
                if (!choosers.isEmpty() && answered.put(choosers.get(0), "") == null) {
                    JFileChooser chooser = choosers.get(0);
                    SwingUtilities.invokeLater(() -> {
                        chooser.setSelectedFiles(files);
                        chooser.approveSelection();
                    });
                } else if (!panes.isEmpty() && answered.put(panes.get(0), "") == null) {
                    JOptionPane pane = panes.get(0);
                    messages.add(String.valueOf(pane.getMessage()));
                    // Setting the value closes the pane's dialog and lets showMessageDialog
                    // return.
                    SwingUtilities.invokeLater(() -> pane.setValue(JOptionPane.OK_OPTION));
                }
            }
            Thread.sleep(50);
        }
        flush();
        return messages;
    }

    static void click(Component component, int clickCount) throws Exception {
        // Sends a single synthetic MOUSE_CLICKED at (1, 1) with the given click count; no press or
        // release event is sent.
        SwingUtilities.invokeAndWait(() -> component.dispatchEvent(new MouseEvent(component, MouseEvent.MOUSE_CLICKED,
                System.currentTimeMillis(), 0, 1, 1, clickCount, false, MouseEvent.BUTTON1)));
    }

    static void waitForState(SOMImageGUI gui, State state) throws Exception {
        // Waits up to 300 × 100 ms, about 30 seconds, for a background calculation to reach the
        // state.
        for (int i = 0; i < 300 && gui.getMachineState() != state; i++) {
            Thread.sleep(100);
        }
        if (gui.getMachineState() != state) {
            fail("state is " + gui.getMachineState() + ", not " + state);
        }
        // Lets the event-thread task that changed the state also finish updating the status bar
        // and controls.
        flush();
    }

    /**
     * Every pixel gets the one colour, and the image is written as PNG under the given name.
     */
    static File image(File dir, String name, int width, int height, Color colour) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, colour.getRGB());
            }
        }
        File file = new File(dir, name);
        ImageIO.write(image, "png", file);
        return file;
    }

    /**
     * Adds the files from the Image Database tab and returns the warnings shown.
     */
    static List<String> addImages(SOMImageGUI gui, File... files) throws Exception {
        AbstractButton add = button(find(gui.getContentPane(), ThumbnailImageControlPanel.class), "Add images...");
        return runAnswering(add::doClick, files);
    }
}
