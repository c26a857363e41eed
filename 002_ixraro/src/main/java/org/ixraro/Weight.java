/*
 * Stores a fixed-length vector of doubles, all zero until set; indexes outside 0 to numOfInput-1
 * throw ArrayIndexOutOfBoundsException.
 */
package org.ixraro;

public class Weight {
	private double [] value;
	private int numOfInput;
	
	public Weight(int numOfInput) {
		this.value = new double [numOfInput];
		this.numOfInput = numOfInput;
	}
	
	public double getValue(int index)
	{
		return this.value[index];
	}
	
	public void setValue(double value, int index)
	{
		this.value[index] = value;
	}
	
	public int getNumOfInput()
	{
		return this.numOfInput;
	}
}
