package org.ixraro.numrecognition;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

/**
 * Holds one image read from a file, and gives its size and its colour histograms.
 */
public class NumberImageProcessor {

    public NumberImageProcessor(String fileName) {
        try {
            image = ImageIO.read(new File(fileName));
        } catch (IOException exp) {
            throw new UncheckedIOException("Unable to read " + fileName, exp);
        }
        if (image == null) {
            throw new IllegalArgumentException("Not an image: " + fileName);
        }
    }

    /**
     * Scales both sides by factor, keeping at least one pixel each way.
     */
    public void scale(double factor) {
        int width = Math.max(1, (int)Math.round(image.getWidth() * factor));
        int height = Math.max(1, (int)Math.round(image.getHeight() * factor));
        BufferedImage scaledImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = scaledImage.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, 0, 0, width, height, null);
        g.dispose();
        image = scaledImage;
    }

    public int getWidth() {
        return image.getWidth();
    }

    public int getHeight() {
        return image.getHeight();
    }

    /**
     * Counts of the red, green and blue values, one row of 256 bins per channel.
     */
    public int[][] getHistogram() {
        int[][] histogram = new int[3][256];
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int rgb = image.getRGB(x, y);
                histogram[0][(rgb >> 16) & 0xff]++;
                histogram[1][(rgb >> 8) & 0xff]++;
                histogram[2][rgb & 0xff]++;
            }
        }
        return histogram;
    }

    /**
     * Counts of the hue, saturation and brightness values, each in [0, 1] and spread over 256
     * bins.
     */
    public int[][] getHSBHistogram() {
        int[][] histogram = new int[3][256];
        float[] hsb = new float[3];
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int rgb = image.getRGB(x, y);
                Color.RGBtoHSB((rgb >> 16) & 0xff, (rgb >> 8) & 0xff, rgb & 0xff, hsb);
                for (int channel = 0; channel < 3; channel++) {
                    histogram[channel][Math.min(255, (int)(hsb[channel] * 256))]++;
                }
            }
        }
        return histogram;
    }

    /**
     * The file name's extension picks the format.
     */
    public void save(String fileName) {
        String format = fileName.substring(fileName.lastIndexOf('.') + 1);
        try {
            if (!ImageIO.write(image, format, new File(fileName))) {
                throw new IllegalArgumentException("No writer for " + fileName);
            }
        } catch (IOException exp) {
            throw new UncheckedIOException("Unable to write " + fileName, exp);
        }
    }

    private BufferedImage image;
}
