package org.ixraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Point;

import org.junit.Test;

public class SOM2DTest {

    private static SOMInput input(double... values) {
        SOMInput somInput = new SOMInput(values.length);
        for (int i = 0; i < values.length; i++) {
            somInput.setValue(values[i], i);
        }
        return somInput;
    }

    @Test
    public void trainingMovesTheWinnerAndNeighboursInsideTheShrinkingRadius() {
        // A 10 by 10 map has radius 5.0; over 2 iterations it shrinks to about 2.24 at the second.
        SOM2D som = new SOM2D(2, 10, 10);
        som.init(2, 0.5, 0.0, 0.0);

        assertFalse(som.train(input(1.0, 2.0)));
        // All weights were equal, so the first unit wins and moves half way to the input.
        assertEquals(0.5, som.getWeightValue(0, 0, 0), 1e-12);
        assertEquals(1.0, som.getWeightValue(0, 0, 1), 1e-12);
        assertTrue(som.getWeightValue(3, 0, 0) > 0.0);
        assertEquals(0.0, som.getWeightValue(9, 9, 0), 0.0);

        double atTwo = som.getWeightValue(2, 0, 0);
        double atThree = som.getWeightValue(3, 0, 0);
        assertTrue(som.train(input(1.0, 2.0)));
        assertTrue(som.getWeightValue(2, 0, 0) > atTwo);
        assertEquals(atThree, som.getWeightValue(3, 0, 0), 0.0);

        // Finished: further calls change nothing.
        double winner = som.getWeightValue(0, 0, 0);
        assertTrue(som.train(input(5.0, 5.0)));
        assertEquals(winner, som.getWeightValue(0, 0, 0), 0.0);
    }

    @Test
    public void trainReturnsTrueExactlyOnTheLastIteration() {
        SOM2D som = new SOM2D(1, 3, 3);
        som.init(3, 0.2, 0.0, 1.0);
        assertFalse(som.train(input(0.5)));
        assertFalse(som.train(input(0.5)));
        assertTrue(som.train(input(0.5)));
        assertEquals(3, som.getCurrentIteration());
    }

    @Test
    public void tiesKeepTheFirstUnitInRowMajorOrder() {
        SOM2D som = new SOM2D(1, 4, 3);
        som.init(10, 0.5, 0.0, 0.0);
        assertEquals(new Point(0, 0), som.getBestMatchingUnit(input(7.0)));

        // (1, 0) and (0, 1) lie at the same distance from the winner, so they get equal weights.
        som.train(input(1.0));
        double neighbour = som.getWeightValue(1, 0, 0);
        assertEquals(neighbour, som.getWeightValue(0, 1, 0), 0.0);
        assertEquals(new Point(1, 0), som.getBestMatchingUnit(input(neighbour)));
    }
}
