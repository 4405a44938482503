/*
 * Daemon thread that runs at most one pending Task at a time; submit stores the task and wakes the
 * loop.
 */
package com.talvara;

class TaskRunner extends Thread {

    /**
     * An unstarted task is replaced by a newer one; because execute runs while holding lock,
     * submit waits for a running task to finish.
     */
    public void submit(Task t) {
        synchronized (lock) {
            pendingTask = t;
            lock.notify();
        }
    }

    public TaskRunner() {
        setDaemon(true);
    }

    public void run() {
        while (true) {
            synchronized (lock) {
                if (pendingTask != null) {
                    pendingTask.execute();
                    pendingTask = null;
                } else {
                    try {
                        lock.wait();
                    } catch (InterruptedException ex) {}
                }

            }
        }
    }

    private Object lock = new Object();
    private Task pendingTask = null;
}
