/*
 * Holds one fixed-length input vector by forwarding reads, writes and its length to a wrapped
 * Weight.
 */
package org.ixraro;

public class SOMInput {
	private Weight weight;
	
	public SOMInput(int numOfInput) {
		weight = new Weight(numOfInput);
	}
	
	public double getValue(int index)
	{
		return weight.getValue(index);
		
	}
	
	public void setValue(double value, int index)
	{
		weight.setValue(value, index);
	}
	
	public int getNumOfInput()
	{
		return weight.getNumOfInput();
	}
}
