/*
 * Shows a grid of ThumbnailImage components, each wrapped in a small panel with its file name,
 * numOfImagePerRow to a row. One shared mouse listener handles clicks: a single click moves a red
 * border to the clicked image, and a double click switches the panel to show only that image at
 * original size. Another double click rebuilds the grid. Removals and mode changes rebuild the
 * whole grid from thumbNailImageVector, while addImage appends one wrapper in place.
 */
package org.ixraro;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class ThumbnailImagePanel extends JPanel {

    /**
     * Creates new form ThumbnailImagePanel
     */
    public ThumbnailImagePanel(int numOfImagePerRow) {
        initComponents();
        numOfImage = 0;
        this.numOfImagePerRow = numOfImagePerRow;
        isSingleImageDisplayMode = false;
        thumbNailImageVector = new Vector<ThumbnailImage>();
        selectedThumbnailImage = null;
    }

    /**
     * Restores each image's scaled icon and detaches the shared listener before dropping the
     * image, then rebuilds an empty one-row grid.
     */
    public void removeAllImages() {
        removeAll();
        Iterator iterator = thumbNailImageVector.iterator();
        while (iterator.hasNext()) {
            ThumbnailImage thumbnailImage = (ThumbnailImage)iterator.next();
            thumbnailImage.useScaledImageIcon();
            thumbnailImage.removeMouseListener(thumbnailImageMouseAdapter);
        }
        thumbNailImageVector.clear();
        numOfImage = 0;
        restoreToMultipleImageDisplayMode();
    }    

    public void removeImage(ThumbnailImage thumbnailImage) {
        thumbnailImage.useScaledImageIcon();
        thumbnailImage.removeMouseListener(thumbnailImageMouseAdapter);
        // Each thumbnail sits in its own wrapper JPanel next to its file-name label, so the
        // wrapper is what gets removed from this panel. One added in single-image mode has none.
        Container c = SwingUtilities.getAncestorOfClass(JPanel.class, thumbnailImage);
        if (c != null) {
            remove(c);
        }
        thumbNailImageVector.remove(thumbnailImage);
        // The grid is rebuilt from the vector afterwards, so removing an image also takes the
        // panel out of single-image mode.
        numOfImage--;
        restoreToMultipleImageDisplayMode();
    }    
        
    class ThumbnailImageMouseAdapter extends MouseAdapter {
        public void mouseClicked(MouseEvent evt) {
            int clickCount = evt.getClickCount();
            // Every click that is not the second of a double click only moves the selection; this
            // includes the first click of a double click and triple clicks. As a result, a
            // double-clicked image is also left selected.
            if (clickCount != 2) {
                if (selectedThumbnailImage != null) {
                    // Set the previously selected ThumbnailImage to normal border
                    selectedThumbnailImage.setBorder(BorderFactory.createLineBorder(Color.black));
                }
                selectedThumbnailImage = (ThumbnailImage)evt.getSource();
                selectedThumbnailImage.setBorder(BorderFactory.createLineBorder(Color.red));
                return;
            }
            
            // Toggles between the two views; restoreToMultipleImageDisplayMode also resets this
            // flag to false.
            isSingleImageDisplayMode = !isSingleImageDisplayMode;
            if (isSingleImageDisplayMode)
            {
                ThumbnailImage myImage = (ThumbnailImage)evt.getSource();
                myImage.useOriginalImageIcon();
                // Adding the image to the new holder panel takes it out of its grid wrapper, since
                // a Swing component has only one parent. Leaving this mode rebuilds the grid from
                // the vector.
                removeAll();
                setLayout(new GridLayout(1, 1, 5, 5));

                JPanel panel = new JPanel();
                panel.setLayout(new FlowLayout());
                panel.add(myImage);
                add(panel);

                revalidate();
                repaint();
            }
            else
            {
                restoreToMultipleImageDisplayMode();
            }
        }
    }
    
    private void restoreToMultipleImageDisplayMode() {
        int col = numOfImagePerRow;
        // This integer division rounds the row count up: 7 images at 3 per row give 1 + 6/3 = 3
        // rows. With no images, (0 - 1)/3 truncates to 0, which gives one row.
        int row = 1 + (numOfImage - 1) / numOfImagePerRow;
        
        removeAll();
        setLayout(new GridLayout(row, col, 5, 5));
        for (int i = 0; i < thumbNailImageVector.size(); i++)
        {                
            ThumbnailImage myImage = (ThumbnailImage)thumbNailImageVector.get(i);
            // Puts back the scaled icon in case this image was the one shown at original size.
            myImage.useScaledImageIcon();

            String fileName = new File(myImage.getFileName()).getName();
            
            JPanel panel = new JPanel();
            panel.setLayout(new FlowLayout());
            panel.add(myImage);
            panel.add(new JLabel(fileName));
            add(panel);
        }
        isSingleImageDisplayMode = false;
        revalidate();
        repaint();
    }
    
    public void addImage(ThumbnailImage thumbnailImage) {
        // The count and the vector are updated in either mode, but in single-image mode the new
        // image is only displayed once the grid is rebuilt.
        numOfImage++;
        thumbnailImage.setBorder(BorderFactory.createLineBorder(Color.black));
        
        thumbNailImageVector.add(thumbnailImage);

        int col = numOfImagePerRow;
        int row = 1 + (numOfImage - 1) / numOfImagePerRow;

        thumbnailImage.addMouseListener(thumbnailImageMouseAdapter);
        
        if (!isSingleImageDisplayMode) {
            setLayout(new GridLayout(row, col, 5, 5));

            String fileName = new File(thumbnailImage.getFileName()).getName();
            
            JPanel panel = new JPanel();
            panel.setLayout(new FlowLayout());
            panel.add(thumbnailImage);
            panel.add(new JLabel(fileName));
            add(panel);
            
            revalidate();
            repaint();        
        }        
    }

    public ThumbnailImage getSelectedThumbnailImage() {
        return selectedThumbnailImage;
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        setLayout(new BorderLayout());

    }

    private int  numOfImage;
    private int  numOfImagePerRow;
    private boolean isSingleImageDisplayMode;
    private Vector thumbNailImageVector;
    private ThumbnailImage selectedThumbnailImage;
    /**
     * A single listener instance is shared by all thumbnails, so removeImage and removeAllImages
     * can detach it by reference.
     */
    private ThumbnailImageMouseAdapter thumbnailImageMouseAdapter = new ThumbnailImageMouseAdapter();
}
