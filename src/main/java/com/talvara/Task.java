package com.talvara;

/**
 * A unit of work run on TaskRunner's background thread.
 */
interface Task {
    void execute ();
}
