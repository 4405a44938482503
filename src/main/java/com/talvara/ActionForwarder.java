/*
 * Listener that passes every action event to the handleAction method of the launcher given second.
 */
package com.talvara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionForwarder implements ActionListener {
    ActionForwarder(SwingLauncher outer, SwingLauncher s) {
        super();

        owner = s;
    }

    public void actionPerformed(ActionEvent e) {
        owner.handleAction(e);
    }

    SwingLauncher owner;
}
