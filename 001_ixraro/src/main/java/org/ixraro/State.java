package org.ixraro;

/**
 * Type-safe enumeration. The private constructor makes these constants the only instances, so
 * StateMachine can compare them with ==. toString gives the text shown in the status bar.
 */
class State {
    private String string;
    
    public static final State S = new State("S");                                                     // Initial state of state machine    
    public static final State EMPTY_IMAGE_DATABASE = new State("EMPTY_IMAGE_DATABASE");               // Image database is empty. No action at that moment.
    public static final State ADDING_IMAGE_TO_DATABASE_IN_PROGRESS = new State("ADDING_IMAGE_TO_DATABASE_IN_PROGRESS"); // Adding image to image database in progress.    
    public static final State IMAGE_DATABASE_READY = new State("IMAGE_DATABASE_READY");               // Image database is ready. No action at that moment.
    public static final State HISTOGRAM_CALCULATION_IN_PROGRESS = new State("HISTOGRAM_CALCULATION_IN_PROGRESS");     // Histogram calculation in progress.
    public static final State HISTOGRAM_READY = new State("HISTOGRAM_READY");                         // Histogram is ready. No action at that moment.
    public static final State REMOVE_IMAGE_IN_PROGRESS = new State("REMOVE_IMAGE_IN_PROGRESS");       // Removing image in progress.    
    public static final State SOM_CALCULATION_IN_PROGRESS = new State("SOM_CALCULATION_IN_PROGRESS"); // SOM Calculation in progress.
    public static final State SOM_READY = new State("SOM_READY");                                     // SOM is done. No action at that moment.    

    private State(String string) {
        this.string = string;
    }

    @Override
    public String toString() {
        return string;
    }    
}
