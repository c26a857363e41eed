/*
 * Drives the image database through the window's state machine. Each handler first asks the
 * enclosing SOMImageGUI to enter an in-progress state through transit, does its work only when
 * that is accepted, then moves to the state that fits the result. Each added image lives twice: as
 * a wrapper in somInputWrapperVector and as a thumbnail copy at the same index in
 * thumbnailImageVector, which is the copy imagePanel shows. Histograms are computed on a
 * background SwingWorker using the type and sample size kept in isHSB and sampleSize.
 * getSOMInputWrapper(String) reuses those two fields for an image outside the database.
 */
package org.ixraro;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * The image database: the images added to it, their thumbnails in imagePanel and their
 * histograms, which are the SOM inputs.
 */
public class ThumbnailImageControlPanel extends JPanel {
    /**
     * Layout components: jButton1 adds images, jButton2 removes the selected one and jButton3
     * calculates histograms. jComboBox1 picks RGB or HSB, and jTextField1 holds the sample size.
     */
    private JButton jButton1;
    private JButton jButton2;
    private JButton jButton3;
    private JComboBox jComboBox1;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JPanel jPanel6;
    private JTextField jTextField1;

    // Histograms are taken from the images scaled by this factor.
    private static final double SCALE = 0.5;

    /**
     * The grid that shows the thumbnail copies from thumbnailImageVector; its selection decides
     * what Remove takes.
     */
    private ThumbnailImagePanel imagePanel;

    // One wrapper per image, and at the same index the copy of its thumbnail shown in imagePanel.
    private Vector somInputWrapperVector;
    private Vector thumbnailImageVector;

    // Parameters of the last histogram calculation, used again for the image to be searched.
    private boolean isHSB;
    private int sampleSize;

    public ThumbnailImageControlPanel(ThumbnailImagePanel imagePanel) {
        // Components are built first, so the handlers and updateGUIBasedOnCurrentState find them
        // in place.
        initComponents();

        this.imagePanel = imagePanel;
        somInputWrapperVector = new Vector();
        thumbnailImageVector = new Vector();
        // These start at RGB, the combo box's first item, and at 32, the value the text field
        // shows at first.
        isHSB = false;
        sampleSize = 32;
    }

    private void initComponents() {
        jPanel1 = new JPanel();
        jPanel2 = new JPanel();
        jButton1 = new JButton();
        jButton2 = new JButton();
        jPanel3 = new JPanel();
        jPanel4 = new JPanel();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jPanel5 = new JPanel();
        jComboBox1 = new JComboBox();
        jTextField1 = new JTextField();
        jPanel6 = new JPanel();
        jButton3 = new JButton();

        setLayout(new BorderLayout());

        jPanel1.setLayout(new BorderLayout(5, 5));

        jPanel2.setLayout(new GridLayout(2, 0, 2, 2));

        jPanel2.setBorder(BorderFactory.createTitledBorder("Image database"));
        jButton1.setText("Add images...");
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });
        jPanel2.add(jButton1);

        jButton2.setText("Remove");
        jButton2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });
        jPanel2.add(jButton2);

        jPanel1.add(jPanel2, BorderLayout.NORTH);

        jPanel3.setLayout(new BorderLayout(2, 2));

        jPanel3.setBorder(BorderFactory.createTitledBorder("Histogram parameter"));
        jPanel4.setLayout(new GridLayout(2, 0));

        jLabel1.setText("Type");
        jPanel4.add(jLabel1);

        jLabel2.setText("Sample size");
        jPanel4.add(jLabel2);

        jPanel3.add(jPanel4, BorderLayout.WEST);

        jPanel5.setLayout(new GridLayout(2, 0));

        // The calculate handler compares the selected item with "HSB", so any other item means
        // RGB.
        jComboBox1.setModel(new DefaultComboBoxModel(new String[] { "RGB", "HSB" }));
        jPanel5.add(jComboBox1);

        jTextField1.setHorizontalAlignment(JTextField.RIGHT);
        jTextField1.setText("32");
        jPanel5.add(jTextField1);

        jPanel3.add(jPanel5, BorderLayout.CENTER);

        jButton3.setText("Calculate histogram");
        jButton3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton3ActionPerformed(evt);
            }
        });
        jPanel6.add(jButton3);

        jPanel3.add(jPanel6, BorderLayout.SOUTH);

        jPanel1.add(jPanel3, BorderLayout.SOUTH);

        add(jPanel1, BorderLayout.NORTH);
    }

    private void jButton1ActionPerformed(ActionEvent evt) {
        JFileChooser fc = new JFileChooser();
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setMultiSelectionEnabled(true);

        // The chooser comes before the state change, so cancelling it leaves the state as it was.
        if (fc.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }

        File[] files = fc.getSelectedFiles();
        SOMImageGUI somImageGUI = getSOMImageGUI();

        // A missing window or a refused transition ends the handler before any file is read.
        if (somImageGUI == null || !transit(somImageGUI, State.ADDING_IMAGE_TO_DATABASE_IN_PROGRESS)) {
            return;
        }

        // Files that are not images are left out with a warning.
        for (int i = 0; i < files.length; i++) {
            // Utils.isImageFile decodes the whole file here, and ThumbnailImage reads it a second
            // time below.
            if (!Utils.isImageFile(files[i])) {
                JOptionPane.showMessageDialog(this, "The selected file " + files[i].getName() + " is an invalid image.", "Invalid image", JOptionPane.WARNING_MESSAGE);
                continue;
            }

            // The wrapper keeps its own thumbnail and the grid gets a copy, since a component can
            // have only one parent; the copy shares the same icons.
            SOMInputWrapper somInputWrapper = new SOMInputWrapper(new ThumbnailImage(files[i].getAbsolutePath()));
            ThumbnailImage thumbnailImage = new ThumbnailImage(somInputWrapper.getThumbnailImage());
            somInputWrapperVector.add(somInputWrapper);
            thumbnailImageVector.add(thumbnailImage);
            imagePanel.addImage(thumbnailImage);
        }

        // Images added after a calculation have no histogram, so the state falls back to
        // IMAGE_DATABASE_READY even from HISTOGRAM_READY or SOM_READY. If every chosen file was
        // refused and the database was empty before, the state becomes EMPTY_IMAGE_DATABASE.
        transit(somImageGUI, somInputWrapperVector.isEmpty() ? State.EMPTY_IMAGE_DATABASE : State.IMAGE_DATABASE_READY);
    }

    private void jButton2ActionPerformed(ActionEvent evt) {
        SOMImageGUI somImageGUI = getSOMImageGUI();

        if (somImageGUI == null) {
            return;
        }

        // Vector.indexOf uses equals, which Component does not override, so only the exact copy
        // held in thumbnailImageVector matches. A thumbnail that was removed but is still selected
        // gives -1.
        int index = thumbnailImageVector.indexOf(imagePanel.getSelectedThumbnailImage());

        if (index < 0) {
            JOptionPane.showMessageDialog(this, "No image selected.", "No image", JOptionPane.WARNING_MESSAGE);
            return;
        }

        // The in-progress state is entered only once a selection is found, so the No image
        // selected warning leaves the state unchanged.
        if (!transit(somImageGUI, State.REMOVE_IMAGE_IN_PROGRESS)) {
            return;
        }

        // Both vectors lose the same index, so position i still pairs a wrapper with its shown
        // copy.
        imagePanel.removeImage((ThumbnailImage)thumbnailImageVector.remove(index));
        somInputWrapperVector.remove(index);

        // A SOM learned before no longer matches the database, so it must be learned again.
        if (somInputWrapperVector.isEmpty()) {
            transit(somImageGUI, State.EMPTY_IMAGE_DATABASE);
        } else if (getNumberOfTokenizedImage() == somInputWrapperVector.size()) {
            transit(somImageGUI, State.HISTOGRAM_READY);
        } else {
            transit(somImageGUI, State.IMAGE_DATABASE_READY);
        }
    }

    private void jButton3ActionPerformed(ActionEvent evt) {
        final SOMImageGUI somImageGUI = getSOMImageGUI();

        if (somImageGUI == null) {
            return;
        }

        // Input is checked before any transition, so a bad sample size leaves both the state and
        // the earlier parameters untouched.
        int parsedSampleSize = 0;

        try {
            parsedSampleSize = Integer.parseInt(jTextField1.getText());
        } catch(NumberFormatException exp) {
            JOptionPane.showMessageDialog(this, "Sample size text field must be integer", "Invalid input" , JOptionPane.ERROR_MESSAGE);
            return;
        }

        if (parsedSampleSize < 1 || parsedSampleSize > 256) {
            JOptionPane.showMessageDialog(this, "Sample size must within the range 1 to 256 (inclusive)", "Invalid input" , JOptionPane.ERROR_MESSAGE);
            return;
        }

        if (!transit(somImageGUI, State.HISTOGRAM_CALCULATION_IN_PROGRESS)) {
            return;
        }

        // The parameters are stored only after the transition is accepted.
        // getSOMInputWrapper(String) later reads these same two fields, so a searched image gets
        // the same kind of histogram as the database.
        sampleSize = parsedSampleSize;
        isHSB = "HSB".equals(jComboBox1.getSelectedItem());

        // construct runs on its own thread and reads somInputWrapperVector there. The in-progress
        // state is not an idle state, so updateGUIBasedOnCurrentState keeps Add and Remove
        // disabled until finished runs on the event thread.
        SwingWorker worker = new SwingWorker() {
            public Object construct() {
                for (int i = 0; i < somInputWrapperVector.size(); i++) {
                    SOMInputWrapper somInputWrapper = (SOMInputWrapper)somInputWrapperVector.get(i);
                    // Every wrapper gets a fresh histogram, which replaces any histogram from an
                    // earlier calculation.
                    somInputWrapper.setSOMInput(createSOMInput(somInputWrapper.getThumbnailImage().getFileName()));
                }
                return "done";
            }

            public void finished() {
                transit(somImageGUI, State.HISTOGRAM_READY);
            }
        };
        worker.start();
    }

    /**
     * SCALE is passed to SOMImageInput along with the file name; which histogram comes back
     * depends only on isHSB and sampleSize as last set.
     */
    private SOMInput createSOMInput(String fileName) {
        SOMImageInput somImageInput = new SOMImageInput(fileName, SCALE);

        if (isHSB) {
            return somImageInput.getHSBHistogramSOMInput(sampleSize);
        }
        return somImageInput.getHistogramSOMInput(sampleSize);
    }

    /**
     * Returns null, after an error dialog, when the panel is not inside a SOMImageGUI window;
     * every caller then returns without acting.
     */
    private SOMImageGUI getSOMImageGUI() {
        Component c = SwingUtilities.getWindowAncestor(this);

        if (!(c instanceof SOMImageGUI)) {
            JOptionPane.showMessageDialog(this, "Unable to get the parent window.", "Error", JOptionPane.ERROR_MESSAGE);
            return null;
        }
        return (SOMImageGUI)c;
    }

    /**
     * Writes the new state to the status bar and updates the window; warns when the state machine
     * refuses it.
     */
    private boolean transit(SOMImageGUI somImageGUI, State state) {
        // On refusal the status bar and the enabled controls stay as they were, and the caller
        // must stop.
        if (!somImageGUI.setMachineState(state)) {
            JOptionPane.showMessageDialog(this, "Unable to transit to " + state + ".",
                    "State machine warning" , JOptionPane.WARNING_MESSAGE);
            return false;
        }

        // The status bar shows the state's name, such as IMAGE_DATABASE_READY.
        somImageGUI.doWriteToStatusBar(somImageGUI.getMachineState().toString());
        somImageGUI.updateGUIBasedOnCurrentState();
        return true;
    }

    /**
     * Indices follow the order of adding, and a removal closes the gap; valid indices run from 0
     * to getSOMInputSize() - 1.
     */
    public int getSOMInputSize() {
        return somInputWrapperVector.size();
    }

    public SOMInput getSOMInput(int index) {
        // Null for an image whose histogram has not been calculated yet.
        return getSOMInputWrapper(index).getSOMInput();
    }

    public SOMInputWrapper getSOMInputWrapper(int index) {
        return (SOMInputWrapper)somInputWrapperVector.get(index);
    }

    /**
     * A new wrapper for an image outside the database, with its histogram taken as in the last
     * calculation so that it matches the learned SOM.
     */
    public SOMInputWrapper getSOMInputWrapper(String fileName) {
        // Builds the thumbnail and computes the histogram on the calling thread. An unreadable
        // file makes ThumbnailImage throw UncheckedIOException.
        SOMInputWrapper somInputWrapper = new SOMInputWrapper(new ThumbnailImage(fileName));
        somInputWrapper.setSOMInput(createSOMInput(fileName));
        return somInputWrapper;
    }

    /**
     * Counts the wrappers that hold a histogram: 0 right after adding, and the database size after
     * a calculation.
     */
    public int getNumberOfTokenizedImage() {
        int count = 0;

        for (int i = 0; i < somInputWrapperVector.size(); i++) {
            if (getSOMInput(i) != null) {
                count++;
            }
        }
        return count;
    }

    public void updateGUIBasedOnCurrentState() {
        SOMImageGUI somImageGUI = getSOMImageGUI();

        if (somImageGUI == null) {
            return;
        }

        State currentState = somImageGUI.getMachineState();
        // Idle states enable every control; EMPTY_IMAGE_DATABASE enables only adding, and any
        // in-progress state disables all five.
        boolean isIdle = currentState == State.IMAGE_DATABASE_READY || currentState == State.HISTOGRAM_READY || currentState == State.SOM_READY;

        jButton1.setEnabled(isIdle || currentState == State.EMPTY_IMAGE_DATABASE);
        jButton2.setEnabled(isIdle);
        jButton3.setEnabled(isIdle);
        jComboBox1.setEnabled(isIdle);
        jTextField1.setEnabled(isIdle);
    }
}
