/*
 * Interface supplying a header sink, string-pair entries, a scope, entry and child lists, and user
 * data.
 */
package com.talvara;

import java.util.List;

public interface ItemSource {
    ErrorSink getHeader();
    void putEntry(String param1, String param2);
    void setScope(ActionScope scope);
    List getEntries();
    List getChildren();
    Object getUserData();
}
