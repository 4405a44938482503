package com.talvara;

/**
 * A unit of work that throws no checked exceptions.
 *
 */

public interface Task {

    /**
     * Runs the task.
     *
     */
    public void execute();
}
