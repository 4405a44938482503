/*
 * Task that runs the engine's SWF conversion from source to target between the launcher's
 * beginTask and endTask calls.
 */
package com.talvara;

class SaveTask implements Task {

    public void execute() {
        // If convertToSwf throws, endTask is skipped.
        launcher.beginTask();
        launcher.engine.convertToSwf(source, target);
        launcher.endTask();
    }

    /**
     * The target comes before the source here, the reverse of the order passed to convertToSwf.
     */
    public SaveTask(SwingLauncher owner, String target_, String s) {
        super();

        launcher = owner;
        target = target_;
        source = s;
    }

    final SwingLauncher launcher;
    private String target;
    private String source;
}
