// Stand-in for the ISO-8583 framework's RC: a result code as a network answers it, with its display text.
package org.jpos.rc;

public interface RC {
    String rc();
    String display();
}
