package org.ixraro;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * An image file shown as a thumbnail, that can switch to the image at its original size.
 */
public class ThumbnailImage extends JLabel {

    private static final int THUMBNAIL_SIZE = 100;

    public ThumbnailImage(String fileName) {
        BufferedImage image;
        try {
            image = ImageIO.read(new File(fileName));
        } catch (IOException exp) {
            throw new UncheckedIOException(fileName, exp);
        }
        this.fileName = fileName;
        originalImageIcon = new ImageIcon(image);

        // Scaled down only, keeping the aspect ratio.
        double factor = Math.min(1.0, (double)THUMBNAIL_SIZE / Math.max(image.getWidth(), image.getHeight()));
        int width = Math.max(1, (int)(image.getWidth() * factor));
        int height = Math.max(1, (int)(image.getHeight() * factor));
        scaledImageIcon = new ImageIcon(image.getScaledInstance(width, height, Image.SCALE_SMOOTH));
        useScaledImageIcon();
    }

    /**
     * A component has only one parent, so a thumbnail shown in a second place is a copy.
     */
    public ThumbnailImage(ThumbnailImage thumbnailImage) {
        this.fileName = thumbnailImage.fileName;
        this.originalImageIcon = thumbnailImage.originalImageIcon;
        this.scaledImageIcon = thumbnailImage.scaledImageIcon;
        useScaledImageIcon();
    }

    public String getFileName() {
        return fileName;
    }

    public void useScaledImageIcon() {
        setIcon(scaledImageIcon);
    }

    public void useOriginalImageIcon() {
        setIcon(originalImageIcon);
    }

    private String fileName;
    private ImageIcon originalImageIcon;
    private ImageIcon scaledImageIcon;
}
