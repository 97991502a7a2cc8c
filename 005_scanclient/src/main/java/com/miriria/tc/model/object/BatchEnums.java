/*
 * Holder for the enums of batch mode and workflow queue. Its private constructor prevents
 * instances.
 */
package com.miriria.tc.model.object;

public final class BatchEnums {
    
    private BatchEnums() {
        // utility class, disable constructors
    }
    
    public enum Mode {
        READY, LOCKED, ERROR;

        @Override
        public String toString() {
            // Lowercases the name, then uppercases only its first letter, so LOCKED displays as
            // "Locked".
            String s = super.toString().toLowerCase();
            return s.substring(0, 1).toUpperCase() + s.substring(1).toLowerCase();
        } 
    }

    public enum Queue {
        INIT, SCAN, INDEX, RELEASE, FINISH, ERROR, UNKNOWN;

        @Override
        public String toString() {
            // Same display rule as Mode, so INDEX displays as "Index".
            String s = super.toString().toLowerCase();
            return s.substring(0, 1).toUpperCase() + s.substring(1).toLowerCase();
        }
        
        /**
         * INIT always moves to SCAN first. Without skip, the queue then moves one more step: INIT
         * with skip false ends at INDEX, and RELEASE goes to FINISH. With skip true, SCAN stays
         * SCAN. FINISH, ERROR and UNKNOWN never change.
         */
        public Queue promote(boolean skip) {
            Queue newQueue = this;
            if (newQueue == INIT) newQueue = SCAN;
            if (!skip) {
                if (newQueue == SCAN) newQueue = INDEX;
                else if (newQueue == INDEX) newQueue = RELEASE;
                else if (newQueue == RELEASE) newQueue = FINISH;
            }
            return newQueue;
        }       
    }
}
