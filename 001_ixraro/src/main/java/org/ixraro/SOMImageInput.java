/*
 * Loads an image file through NumberImageProcessor and scales it once at construction. It then
 * turns the image's per-channel histograms into fixed-length SOMInput vectors by summing runs of
 * adjacent bins. Both histogram methods share one bucketing scheme and differ only in whether they
 * read the plain or the HSB histogram. The size and save calls act on the scaled image.
 */
package org.ixraro;

import org.ixraro.numrecognition.NumberImageProcessor;

public class SOMImageInput {

    public SOMImageInput(String fileName, double scale) {
        this.scale = scale;
        processor = new NumberImageProcessor(fileName);
        processor.scale(scale);
    }
    
    public SOMInput getHistogramSOMInput(int sampleSizePerChannel)
    {
        // The accepted range is 0 to 256 bins per bucket; anything outside it throws with the
        // rejected value as the message.
        if (sampleSizePerChannel > 256 || sampleSizePerChannel < 0) {
            throw new IllegalArgumentException("" + sampleSizePerChannel);
        }
        
        int histogram[][] = processor.getHistogram();
        
        // Bins that do not fill a whole bucket are folded into the last one. With 256 bins and a
        // bucket size of 10 there are 25 buckets: the first 24 cover 10 bins each and the last
        // covers 10 + 6 = 16 bins (indices 240 to 255).
        int numOfSamplePerChannel = histogram[0].length / sampleSizePerChannel;
        int lastSampleSizePerChannel = sampleSizePerChannel + (histogram[0].length - numOfSamplePerChannel * sampleSizePerChannel);

        // The vector is channel-major: bucket i of channel c goes to slot i + c *
        // numOfSamplePerChannel. The sizes come from channel 0, so every channel's histogram must
        // have the same length as channel 0's.
        SOMInput somInput = new SOMInput(histogram.length * numOfSamplePerChannel);
        
        for (int channel = 0; channel < histogram.length; channel++) {
            for (int i = 0; i < numOfSamplePerChannel - 1; i++) {
                int index = i * sampleSizePerChannel;
                int value = 0;
                for (int j = index; j < index + sampleSizePerChannel; j++) {
                    value += histogram[channel][j];
                }
                somInput.setValue(value, i + channel * numOfSamplePerChannel);
            }
            // Last one
            int index = (numOfSamplePerChannel - 1) * sampleSizePerChannel;
            int value = 0;
            for (int j = index; j < index + lastSampleSizePerChannel; j++) {
                value += histogram[channel][j];
            }
            somInput.setValue(value, (numOfSamplePerChannel - 1) + channel * numOfSamplePerChannel);
        }
        return somInput;
    }
    
    public SOMInput getHSBHistogramSOMInput(int sampleSizePerChannel)
    {
        if (sampleSizePerChannel > 256 || sampleSizePerChannel < 0) {
            throw new IllegalArgumentException("" + sampleSizePerChannel);
        }
        
        int histogram[][] = processor.getHSBHistogram();
        
        // Same bucketing, remainder folding and channel-major layout as getHistogramSOMInput,
        // applied to the HSB histogram instead.
        int numOfSamplePerChannel = histogram[0].length / sampleSizePerChannel;
        int lastSampleSizePerChannel = sampleSizePerChannel + (histogram[0].length - numOfSamplePerChannel * sampleSizePerChannel);

        SOMInput somInput = new SOMInput(histogram.length * numOfSamplePerChannel);
        
        for (int channel = 0; channel < histogram.length; channel++) {
            for (int i = 0; i < numOfSamplePerChannel - 1; i++) {
                int index = i * sampleSizePerChannel;
                int value = 0;
                for (int j = index; j < index + sampleSizePerChannel; j++) {
                    value += histogram[channel][j];
                }
                somInput.setValue(value, i + channel * numOfSamplePerChannel);
            }
            // Last one
            int index = (numOfSamplePerChannel - 1) * sampleSizePerChannel;
            int value = 0;
            for (int j = index; j < index + lastSampleSizePerChannel; j++) {
                value += histogram[channel][j];
            }
            somInput.setValue(value, (numOfSamplePerChannel - 1) + channel * numOfSamplePerChannel);
        }
        return somInput;
    }    
    
    public double getScale() {
        return scale;
    }
    
    public int getImageWidth() {
        return processor.getWidth();
    }
    
    public int getImageHeight() {
        return processor.getHeight();
    }

    public void saveImage(String fileName)
    {
        processor.save(fileName);
    }
        
    private NumberImageProcessor processor;
    
    private double scale;
}
