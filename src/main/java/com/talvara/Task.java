package com.talvara;

/**
 * A unit of work run on TaskRunner's background thread. It throws no checked exceptions.
 */
public interface Task {

    /**
     * Runs the task.
     */
    public void execute();
}
