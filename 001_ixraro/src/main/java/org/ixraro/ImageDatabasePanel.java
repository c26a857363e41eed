/*
 * Shows a split view of image thumbnails and a control panel, and forwards every SOM query to that
 * control panel. The left side is a scrollable ThumbnailImagePanel constructed with 4. The right
 * side is a ThumbnailImageControlPanel that receives the same ThumbnailImagePanel instance, so it
 * can act on the thumbnails shown on the left.
 */
package org.ixraro;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

public class ImageDatabasePanel extends JPanel {

    private JSplitPane jSplitPane1;

    private ThumbnailImagePanel imagePanel = new ThumbnailImagePanel(4);
    private ThumbnailImageControlPanel thumbnailImageControlPanel;
    
    /**
     * Both halves are built before initComponents, but jSplitPane1 only exists after that call, so
     * the three split-pane calls below must stay after it to avoid a NullPointerException.
     */
    public ImageDatabasePanel() {

        JScrollPane scrollPane = new JScrollPane(imagePanel);
        thumbnailImageControlPanel = new ThumbnailImageControlPanel(imagePanel);

        initComponents();

        jSplitPane1.setLeftComponent(scrollPane);
        jSplitPane1.setRightComponent(thumbnailImageControlPanel);
        // Puts the divider 415 pixels from the left edge, giving the thumbnail grid most of the
        // width.
        jSplitPane1.setDividerLocation(415);
        
    }

    /**
     * Each public method from here down returns the control panel's answer unchanged, so indexes,
     * file names and their bounds follow that panel's rules.
     */
    public int getSOMInputSize() {
        return thumbnailImageControlPanel.getSOMInputSize();
    }

    public SOMInput getSOMInput(int index) {
        return thumbnailImageControlPanel.getSOMInput(index);
    }

    public void updateGUIBasedOnCurrentState() {
        thumbnailImageControlPanel.updateGUIBasedOnCurrentState();
    }

    public int getNumberOfTokenizedImage() {
        return thumbnailImageControlPanel.getNumberOfTokenizedImage();
    }

    public SOMInputWrapper getSOMInputWrapper(int index) {
        return thumbnailImageControlPanel.getSOMInputWrapper(index);
    }

    public SOMInputWrapper getSOMInputWrapper(String fileName) {
        return thumbnailImageControlPanel.getSOMInputWrapper(fileName);
    }

    private void initComponents() {
        jSplitPane1 = new JSplitPane();

        setLayout(new BorderLayout());

        add(jSplitPane1, BorderLayout.CENTER);

    }
}
