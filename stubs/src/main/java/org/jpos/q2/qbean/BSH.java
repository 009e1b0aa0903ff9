// Stand-in for the ISO-8583 framework's BeanShell QBean: runs the BeanShell script of its <script>
// element when it starts, with "qbean" (itself) and "log" set.
package org.jpos.q2.qbean;

import org.jpos.core.Environment;
import org.jpos.q2.QBeanSupport;

import bsh.Interpreter;

public class BSH extends QBeanSupport {
    protected void startService() throws Exception {
        Interpreter bsh = new Interpreter();
        bsh.set("qbean", this);
        bsh.set("log", log);
        bsh.eval(Environment.get(getPersist().getChildText("script")));
    }
}
