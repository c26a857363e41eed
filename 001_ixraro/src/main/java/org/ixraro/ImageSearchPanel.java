/*
 * Lets the user pick an image file and then list the images that the self-organising map groups
 * with it. "Load image..." asks the enclosing SOMImageGUI window for the file's SOMInputWrapper
 * and keeps it in somInputWrapper. "Search" reads that field, asks the window for the best
 * matching unit and its group, and fills the result panel. Each action first checks that the
 * window ancestor is a SOMImageGUI. updateGUIBasedOnCurrentState enables both buttons only while
 * the window reports State.SOM_READY.
 */
package org.ixraro;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class ImageSearchPanel extends JPanel {

    private ThumbnailImagePanel searchedImagePanel;
    private ThumbnailImagePanel resultImagePanel;

    /**
     * Stays null until a load succeeds; the Search action refuses to run while it is null.
     */
    private SOMInputWrapper somInputWrapper;

    /**
     * The scroll panes are created inside initComponents, so the thumbnail panels can only be
     * attached to them after that call.
     */
    public ImageSearchPanel() {
        initComponents();

        searchedImagePanel = new ThumbnailImagePanel(1);
        resultImagePanel = new ThumbnailImagePanel(4);

        jScrollPane1.setViewportView(searchedImagePanel);
        jScrollPane2.setViewportView(resultImagePanel);

        jSplitPane1.setDividerLocation(415);
        somInputWrapper = null;
    }

    /**
     * Builds the layout. The left side is a vertical split with the sample image on top (divider
     * at 130 pixels) and the matched images below. The right side has the status row at the top
     * and the two buttons at the bottom.
     */
    private void initComponents() {
        jSplitPane1 = new JSplitPane();
        jPanel2 = new JPanel();
        jPanel1 = new JPanel();
        jLabel1 = new JLabel();
        jTextField1 = new JTextField();
        jPanel3 = new JPanel();
        jButton1 = new JButton();
        jButton2 = new JButton();
        jSplitPane2 = new JSplitPane();
        jScrollPane1 = new JScrollPane();
        jScrollPane2 = new JScrollPane();

        setLayout(new BorderLayout());

        jPanel2.setLayout(new BorderLayout());

        jPanel1.setLayout(new BorderLayout());

        jPanel1.setBorder(BorderFactory.createTitledBorder("Search engine information"));
        jLabel1.setText("Status");
        jPanel1.add(jLabel1, BorderLayout.WEST);

        // The field is read-only and only shows the "Ready" or "Not ready" text set by
        // updateGUIBasedOnCurrentState.
        jTextField1.setEditable(false);
        jTextField1.setHorizontalAlignment(SwingConstants.RIGHT);
        jTextField1.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        jPanel1.add(jTextField1, BorderLayout.EAST);

        jPanel2.add(jPanel1, BorderLayout.NORTH);

        jButton1.setText("Load image...");
        jButton1.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        jPanel3.add(jButton1);

        jButton2.setText("Search");
        jButton2.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });

        jPanel3.add(jButton2);

        jPanel2.add(jPanel3, BorderLayout.SOUTH);

        jSplitPane1.setRightComponent(jPanel2);

        jSplitPane2.setDividerLocation(130);
        jSplitPane2.setOrientation(JSplitPane.VERTICAL_SPLIT);
        jScrollPane1.setBorder(BorderFactory.createTitledBorder("Sample image to be searched"));
        jSplitPane2.setTopComponent(jScrollPane1);

        jScrollPane2.setBorder(BorderFactory.createTitledBorder("Matched images"));
        jSplitPane2.setRightComponent(jScrollPane2);

        jSplitPane1.setLeftComponent(jSplitPane2);

        add(jSplitPane1, BorderLayout.CENTER);

    }

    /**
     * Search handler. It clears old results before checking for the parent window, so a failed
     * lookup still leaves the result panel empty.
     */
    private void jButton2ActionPerformed(ActionEvent evt) {
        if (somInputWrapper == null) {
            JOptionPane.showMessageDialog(this, "No image loaded yet.", "No image", JOptionPane.WARNING_MESSAGE);
            return;
        }

        resultImagePanel.removeAllImages();

        Container c = SwingUtilities.getWindowAncestor(this);

        if (!(c instanceof SOMImageGUI)) {
            JOptionPane.showMessageDialog(this, "Unable to get the parent window.", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        SOMImageGUI somImageGUI = (SOMImageGUI) c;

        Point point = somImageGUI.getBestMatchingUnit(somInputWrapper);

        // The group size bounds the loop. For example, a size of 3 fetches entries 0, 1 and 2 for
        // that unit, and a size of 0 adds nothing.
        int size = somImageGUI.getGroupSize(point);

        for (int i = 0; i < size; i++) {
            SOMInputWrapper resultSOMInputWrapper = somImageGUI.getSOMInputWrapper(point, i);
            resultImagePanel.addImage(new ThumbnailImage(resultSOMInputWrapper.getThumbnailImage()));
        }
    }

    /**
     * Load handler. Cancelling the dialog does nothing. Each early return below leaves the
     * previous query and both panels unchanged.
     */
    private void jButton1ActionPerformed(ActionEvent evt) {
        JFileChooser fc = new JFileChooser();
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);

        int returnVal = fc.showOpenDialog(this);

        if (returnVal == JFileChooser.APPROVE_OPTION) {

            File file = fc.getSelectedFile();

            Container c = SwingUtilities.getWindowAncestor(this);

            if (!(c instanceof SOMImageGUI)) {
                JOptionPane.showMessageDialog(this, "Unable to get the parent window.", "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }
            SOMImageGUI somImageGUI = (SOMImageGUI) c;

            if (!Utils.isImageFile(file)) {
                JOptionPane.showMessageDialog(this, "The selected file is an invalid image.", "Invalid image", JOptionPane.WARNING_MESSAGE);
                return;
            }

            // If getCanonicalPath throws, the method returns without a message and keeps any
            // earlier somInputWrapper.
            try {
                this.somInputWrapper = somImageGUI.getSOMInputWrapper(file.getCanonicalPath());
            } catch (IOException exp) {
                return;
            }

            // Both panels are cleared so that matches from an earlier query do not stay next to
            // the new sample image.
            searchedImagePanel.removeAllImages();
            resultImagePanel.removeAllImages();

            searchedImagePanel.addImage(new ThumbnailImage(this.somInputWrapper.getThumbnailImage()));
        }
    }

    /**
     * The machine state comes from the enclosing window at call time. Both buttons and the status
     * text therefore follow it only when this method is called again.
     */
    public void updateGUIBasedOnCurrentState() {
        Container c = SwingUtilities.getWindowAncestor(this);

        if (!(c instanceof SOMImageGUI)) {
            JOptionPane.showMessageDialog(this, "Unable to get the parent window.", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        SOMImageGUI somImageGUI = (SOMImageGUI) c;
        State currentState = somImageGUI.getMachineState();

        if (currentState == State.SOM_READY) {
            jButton1.setEnabled(true);
            jButton2.setEnabled(true);
            jTextField1.setForeground(Color.BLUE);
            jTextField1.setText("Ready");
        } else {
            jButton1.setEnabled(false);
            jButton2.setEnabled(false);
            jTextField1.setForeground(Color.RED);
            jTextField1.setText("Not ready");
        }
    }

    // Variables declaration - do not modify
    private JButton jButton1;
    private JButton jButton2;
    private JLabel jLabel1;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JSplitPane jSplitPane1;
    private JSplitPane jSplitPane2;
    private JTextField jTextField1;
    // End of variables declaration
}
