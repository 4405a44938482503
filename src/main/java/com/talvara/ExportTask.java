/*
 * Task that runs the engine's RVML conversion from source to target between the launcher's
 * beginTask and endTask calls.
 */
package com.talvara;

class ExportTask implements Task {
    public void execute () {
        launcher.beginTask();
        launcher.engine.convertToRvml(source, target);
        launcher.endTask();
    }

    public ExportTask(SwingLauncher owner, String s, String t) {
        super();

        launcher = owner;
        source = s;
        target = t;
    }

    final SwingLauncher launcher;
    private String target;
    private String source;
}
