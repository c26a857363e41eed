/*
 * Checks SOMImageInput's colour histograms and scaling against small PNGs in a temporary folder,
 * where every pixel colour is known. write() fills the pixels, and values() copies a SOMInput into
 * an array so that a whole histogram can be compared at once. The expected arrays list each
 * component's buckets in turn: red, green, blue, or hue, saturation, brightness.
 */
package org.ixraro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SOMImageInputTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes a PNG whose pixels take the given colours row by row.
     */
    private String write(int width, int height, Color... colours) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < width * height; i++) {
            // i % width and i / width walk the pixels row by row. Colours repeat when fewer are
            // given than there are pixels, so write(8, 6, RED, WHITE) alternates red and white.
            image.setRGB(i % width, i / width, colours[i % colours.length].getRGB());
        }
        File file = folder.newFile();
        ImageIO.write(image, "png", file);
        return file.getPath();
    }

    private static double[] values(SOMInput somInput) {
        double[] values = new double[somInput.getNumOfInput()];
        for (int i = 0; i < values.length; i++) {
            values[i] = somInput.getValue(i);
        }
        return values;
    }

    @Test
    public void rgbHistogramIsBucketedPerChannel() throws Exception {
        Color pink = new Color(255, 0, 128);
        Color sky = new Color(0, 127, 255);
        Color olive = new Color(100, 200, 50);
        SOMImageInput input = new SOMImageInput(write(4, 2, pink, pink, pink, pink, sky, sky, olive, olive), 1.0);

        // A sample size of 128 gives two buckets per channel, 0 to 127 and 128 to 255. Red: sky 0
        // and olive 100 give 4 low, pink 255 gives 4 high. Green: pink 0 and sky 127 give 6 low,
        // olive 200 gives 2 high. Blue: olive 50 gives 2 low, pink 128 and sky 255 give 6 high.
        // With 100 there are still two buckets, so red becomes 2 and 6, and green becomes 4 and 4.
        assertArrayEquals(new double[] { 4, 4, 6, 2, 2, 6 }, values(input.getHistogramSOMInput(128)), 0.0);
        // The last bucket takes bins 100 to 255.
        assertArrayEquals(new double[] { 2, 6, 4, 4, 2, 6 }, values(input.getHistogramSOMInput(100)), 0.0);
    }

    @Test
    public void hsbHistogramPlacesHueSaturationAndBrightness() throws Exception {
        // A sample size of 64 gives four buckets per component, twelve values in all. A value of 1
        // lands in the last bucket and 0.5 in the third.
        SOMImageInput input = new SOMImageInput(write(2, 2, Color.RED, Color.GREEN, Color.BLUE, new Color(128, 128, 128)), 1.0);

        // Hue: red and grey 0, green 1/3, blue 2/3. Saturation and brightness: 1, grey 0 and 0.5.
        assertArrayEquals(new double[] { 2, 1, 1, 0, 1, 0, 0, 3, 0, 0, 1, 3 }, values(input.getHSBHistogramSOMInput(64)), 0.0);
    }

    @Test
    public void scaledImageIsCountedAndSavedAtItsNewSize() throws Exception {
        SOMImageInput input = new SOMImageInput(write(8, 6, Color.RED, Color.WHITE), 0.5);
        assertEquals(4, input.getImageWidth());
        assertEquals(3, input.getImageHeight());

        // Scaling by 0.5 turns 8 by 6 into 4 by 3. Each channel's eight buckets from sample size
        // 32 must therefore count 12 pixels, not 48.
        double[] histogram = values(input.getHistogramSOMInput(32));
        for (int channel = 0; channel < 3; channel++) {
            double sum = 0;
            for (int i = 0; i < 8; i++) {
                sum += histogram[channel * 8 + i];
            }
            assertEquals(12, sum, 0.0);
        }

        File saved = new File(folder.getRoot(), "scaled.bmp");
        // The saved file must read back at the scaled 4 by 3 size.
        input.saveImage(saved.getPath());
        BufferedImage read = ImageIO.read(saved);
        assertEquals(4, read.getWidth());
        assertEquals(3, read.getHeight());
    }

    @Test
    public void badSampleSizeAndFileAreRefused() throws Exception {
        SOMImageInput input = new SOMImageInput(write(2, 2, Color.RED), 1.0);
        try {
            // 300 exceeds the 256 channel levels and must be refused.
            input.getHistogramSOMInput(300);
            fail();
        } catch (IllegalArgumentException exp) {
        }

        File text = folder.newFile("notes.txt");
        Files.write(text.toPath(), "not an image".getBytes());
        try {
            // A file that is not an image fails construction with a RuntimeException whose message
            // names the file.
            new SOMImageInput(text.getPath(), 1.0);
            fail();
        } catch (RuntimeException exp) {
            assertTrue(exp.getMessage().contains("notes.txt"));
        }
    }
}
