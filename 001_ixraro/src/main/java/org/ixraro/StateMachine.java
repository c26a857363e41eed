/*
 * Guards the application's workflow with a fixed set of allowed transitions between State values;
 * a request that is not allowed is refused and leaves the state unchanged. Both accessors are
 * synchronized, so threads calling them concurrently each see one consistent current state.
 */
package org.ixraro;

public class StateMachine {
    State state;

    public StateMachine() {
        state = State.S;
    }
    
    public synchronized State getState() {
        return state;
    }
    
    /**
     * Finds the branch for the requested target and checks the current state against the
     * predecessors listed for it. For example, from HISTOGRAM_READY a move to
     * SOM_CALCULATION_IN_PROGRESS returns true, but a move to SOM_READY returns false, because
     * only SOM_CALCULATION_IN_PROGRESS may precede it. Requesting S, or the state already held,
     * also returns false. Comparing with == works because State's constructor is private and only
     * its static instances exist.
     */
    public synchronized boolean setState(State s) {
        if (s == State.EMPTY_IMAGE_DATABASE) {
            if (state == State.S || state == State.ADDING_IMAGE_TO_DATABASE_IN_PROGRESS || state == State.REMOVE_IMAGE_IN_PROGRESS) {
                state = s;
                return true;
            }
        }
        else if (s == State.ADDING_IMAGE_TO_DATABASE_IN_PROGRESS) {
            if (state == State.EMPTY_IMAGE_DATABASE || state == State.IMAGE_DATABASE_READY || state == State.HISTOGRAM_READY || state == State.SOM_READY) {
                state = s;
                return true;
            }
        }
        else if (s == State.IMAGE_DATABASE_READY) {
            if (state == State.REMOVE_IMAGE_IN_PROGRESS || state == State.ADDING_IMAGE_TO_DATABASE_IN_PROGRESS || state == State.HISTOGRAM_CALCULATION_IN_PROGRESS) {
                state = s;
                return true;
            }
        }
        else if (s == State.HISTOGRAM_CALCULATION_IN_PROGRESS) {
            if (state == State.IMAGE_DATABASE_READY || state == State.HISTOGRAM_READY || state == State.SOM_READY) {
                state = s;
                return true;
            }
        }
        else if (s == State.HISTOGRAM_READY) {
            if (state == State.HISTOGRAM_CALCULATION_IN_PROGRESS || state == State.REMOVE_IMAGE_IN_PROGRESS || state == State.SOM_CALCULATION_IN_PROGRESS) {
                state = s;
                return true;
            }            
        }
        else if (s == State.REMOVE_IMAGE_IN_PROGRESS) {
            if (state == State.IMAGE_DATABASE_READY || state == State.HISTOGRAM_READY || state == State.SOM_READY) {
                state = s;
                return true;
            }                        
        }
        else if (s == State.SOM_CALCULATION_IN_PROGRESS) {
            if (state == State.HISTOGRAM_READY || state == State.SOM_READY) {
                state = s;
                return true;
            }
        }
        else if (s == State.SOM_READY) {
            if (state == State.SOM_CALCULATION_IN_PROGRESS) {
                state = s;
                return true;
            }            
        }
        return false; 
    }     
}
