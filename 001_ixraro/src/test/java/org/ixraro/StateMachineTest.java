/*
 * Walks a fresh StateMachine through one full cycle, from the initial state S through an empty
 * database, adding images, histogram and SOM calculation, and back via image removal. At each step
 * it checks that setState returns true for an allowed move and false for a refused one.
 */
package org.ixraro;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StateMachineTest {

    @Test
    public void allowsOnlyTheListedTransitions() {
        StateMachine stateMachine = new StateMachine();
        // A refused move returns false and leaves the state unchanged.
        assertFalse(stateMachine.setState(State.IMAGE_DATABASE_READY));
        assertSame(State.S, stateMachine.getState());

        assertTrue(stateMachine.setState(State.EMPTY_IMAGE_DATABASE));
        // Setting the current state again counts as a refused move.
        assertFalse(stateMachine.setState(State.EMPTY_IMAGE_DATABASE));
        assertFalse(stateMachine.setState(State.HISTOGRAM_CALCULATION_IN_PROGRESS));
        assertFalse(stateMachine.setState(State.REMOVE_IMAGE_IN_PROGRESS));
        assertTrue(stateMachine.setState(State.ADDING_IMAGE_TO_DATABASE_IN_PROGRESS));
        assertTrue(stateMachine.setState(State.IMAGE_DATABASE_READY));
        // SOM calculation cannot skip the histogram step.
        assertFalse(stateMachine.setState(State.SOM_CALCULATION_IN_PROGRESS));
        assertTrue(stateMachine.setState(State.HISTOGRAM_CALCULATION_IN_PROGRESS));
        assertFalse(stateMachine.setState(State.SOM_READY));
        assertTrue(stateMachine.setState(State.HISTOGRAM_READY));
        assertFalse(stateMachine.setState(State.SOM_READY));
        assertTrue(stateMachine.setState(State.SOM_CALCULATION_IN_PROGRESS));
        assertFalse(stateMachine.setState(State.ADDING_IMAGE_TO_DATABASE_IN_PROGRESS));
        assertTrue(stateMachine.setState(State.SOM_READY));
        assertFalse(stateMachine.setState(State.SOM_READY));
        // Image removal is accepted from SOM_READY and can lead back to an empty database.
        assertTrue(stateMachine.setState(State.REMOVE_IMAGE_IN_PROGRESS));
        assertTrue(stateMachine.setState(State.EMPTY_IMAGE_DATABASE));
        assertSame(State.EMPTY_IMAGE_DATABASE, stateMachine.getState());
    }
}
