package org.ixraro;

import java.awt.Point;
import java.util.Random;

/**
 * Two dimensional self organizing map.
 */
public class SOM2D {
	
	/**
	 * Width of the map.
	 */
    private final int width;
    
    /**
	 * Height of the map.
	 */
    private final int height;
    
    /**
     * Number of weight value per connection. Assume we have an input vector 
     * (5, 6, 7), and a weight vector (1, 2, 3). When someone is feeding us 
     * with unlimited amount of input vector, instead of weight vector, 
     * how many component per vector are we suppose to expect ? The number is 3.
     */
    private final int numOfInput;
    
    /**
     * Weight vector.
     */
    private Weight[][] weights;
    
    /**
     * Radius of 2D map (SOM).
     */
    private final double mapRadius;
    
    /**
     * To calculate the neighbourhoodRadius.
     */
    private double timeConstant;
    
    /**
     * Initial learning rate, decayed as training goes on.
     */
    private double learningRate;
    
    /**
     * Total number of training iterations.
     */
    private int numOfIteration;
    
    /**
     * Number of training iterations done so far.
     */
    private int currentIteration;

    private Random random;

    public SOM2D(int _numOfInput, int _width, int _height) {
        this.width = _width;
        this.height = _height;
        this.numOfInput = _numOfInput;
        // Stored as weights[row][column], that is [y][x]; every other method indexes in that
        // order.
        weights = new Weight[height][_width];
        
        for (int j = 0 ; j < _height ; ++j) {
            for (int i = 0 ; i < _width ; ++i ) {
                weights[j][i] = new Weight(_numOfInput);
            }
        }
        
        // Half the longer side, so a 10 by 6 map gives 5.0. Above 1.0 its logarithm is positive,
        // which the radius decay in train needs to shrink.
        mapRadius = Math.max(_width, _height) / 2.0;
        timeConstant = 0;
        learningRate = 0;
        numOfIteration = 0;
        currentIteration = 0;
        // Created on the first init and reused by later calls.
        random = null; 
    } 
    
    public void setLearningRate(double learningRate) {
    	this.learningRate = learningRate;
    }
    
    public double getLearningRate() {
    	return this.learningRate;
    }
    
    public void setNumOfIteration(int numOfIteration) {
    	this.numOfIteration = numOfIteration;
		// Recomputed here so the radius still reaches 1.0 at the last iteration; 100 iterations
		// with mapRadius 5.0 give about 62.1.
		this.timeConstant = numOfIteration / Math.log(mapRadius);
    }
    
    public int getNumOfIteration() {
    	return this.numOfIteration;
    }
    
    public int getCurrentIteration() {
    	return this.currentIteration;
    }
    
    public double getTimeConstant() {
    	return this.timeConstant;
    }
    
    public double getMapRadius() {
    	return this.mapRadius;
    }
    
    public int getWidth() { return this.width; }
    public int getHeight() { return this.height; }
    public int getNumOfInput() { return this.numOfInput; }
    /**
     * x picks the column and y the row, the reverse of the array order.
     */
    public double getWeightValue(int x, int y, int index) { return weights[y][x].getValue(index); }
    
    // Initialization.
    public void init(int numOfIteration, double learningRate, double weightLowerBound, double weightUpperBound) {
    	// Restarts training; the weights are redrawn below, so earlier learning is discarded.
    	this.currentIteration = 0;
    	this.learningRate = learningRate;
    	this.numOfIteration = numOfIteration;
    	
		this.timeConstant = numOfIteration / Math.log(mapRadius);
    	
        if (random == null) {
        	random = new Random();
        }
    	for (int j = 0; j < height; ++j) {
    		for(int i = 0; i < width; ++i) {
    			for (int n = 0; n < numOfInput; ++n) {
        			// Uniform in [lower, upper).
        			double newValue = weightLowerBound + random.nextDouble() * (weightUpperBound - weightLowerBound );
        			weights[j][i].setValue(newValue, n);
        		}
    		}
    	}
    }
    
    /**
     * Train the SOM once
     * @param somInput input
     * @return true if the training completed, false if otherwise.
     */
    public boolean train(SOMInput somInput) {
    	// Already finished, so weights stay as they are. With zero iterations no call ever updates
    	// them.
    	if (currentIteration >= numOfIteration) return true;
    	
    	// The radius decays from mapRadius to 1.0 at the last iteration, since exp(-numOfIteration
    	// / timeConstant) equals 1 / mapRadius. The rate decays from learningRate toward
    	// learningRate / e.
    	Point bestMatchingUnit = getBestMatchingUnit(somInput);
    	
    	// Calculate the current neighbourhood radius.
    	double neighbourhoodRadius = mapRadius * Math.exp(-currentIteration / timeConstant);
    	// Calculate the current learning rate.
    	double currentLearningRate = learningRate * Math.exp(-(double)currentIteration / numOfIteration);
    	
    	for(int j = 0; j < height; ++j) {
    		for(int i = 0; i < width; ++i)
    		{
    			int bestX = bestMatchingUnit.x;
		        int bestY = bestMatchingUnit.y;
			    
			    // Distance between cells on the grid, not between weights. Comparing squares
			    // avoids a square root.
			    double squaredEuclideanDistance = (bestX - i) * (bestX - i) + (bestY - j) * (bestY - j);    			
                double squaredNeighbourhoodRadius = neighbourhoodRadius * neighbourhoodRadius;
                // Cells inside the radius get influence from 1.0 at the best unit down to
                // exp(-0.5), about 0.61, at the edge. Cells outside are left untouched.
                if (squaredEuclideanDistance <= squaredNeighbourhoodRadius) {
    			    // Calculate the scaling factor (or influence in other words).
				    double influence = Math.exp(-squaredEuclideanDistance/(2.0 * squaredNeighbourhoodRadius));
            	    // Move each weight towards the input, scaled by learning rate and influence.
            	    for (int n = 0; n < numOfInput; ++n) {
            		    double weightValue = weights[j][i].getValue(n);
            		    double somInputValue = somInput.getValue(n);
            		    // While rate times influence is at most 1, the weight moves toward the
            		    // input without passing it.
            		    double newValue = weightValue + currentLearningRate * influence * (somInputValue - weightValue);                	
                	    weights[j][i].setValue(newValue, n);
        	        }
                }
    		}
    	}
    	// Counted after the update, so the call doing the last iteration returns true.
    	currentIteration ++;
        return currentIteration >= numOfIteration;
    }
    
    /**
     * Get the square of Euclidean distance, d(x, w).
     * d(x, w) = sqrt(sum((x - w).^2))
     */
    private double getSquaredEuclideanDistance(SOMInput somInput, int x, int y) {
    	// No square root is taken, since it would not change which distance is smallest. The input
    	// needs at least numOfInput components; extra ones are ignored.
    	double total = 0;
        for( int index = 0 ; index < numOfInput ; ++index ) {
        	double value1 = this.getWeightValue(x, y, index);
        	double value2 = somInput.getValue(index);
        	total += (value2 - value1) * (value2 - value1);
        }
        return total;
    }
    
    /**
     * Get the best matching unit of the SOM. 
     * @param somInput input
     * @return location of the unit whose weights are closest to the input
     */
    public Point getBestMatchingUnit(SOMInput somInput) {
    	// The strict comparison keeps the first minimum in row-major order when several cells tie.
    	double minValue = getSquaredEuclideanDistance(somInput, 0, 0);
    	Point bestLocation = new Point(0, 0);
        for (int y = 0 ; y < height ; ++y) {
	      for (int x = 0 ; x < width ; ++x) {
	    	  double tmp = getSquaredEuclideanDistance(somInput, x, y);
	    	  if (tmp < minValue) {
	    		  minValue = tmp;
	    		  bestLocation = new Point(x, y);
	    	  }
	      }
        }
        return bestLocation;
    }
    
}
