// Stand-in for the ISO-8583 framework's Logger: writes each event to standard output and, when
// configured with a "file" property, appends it to that file (log/q2.log for the program's logger).
package org.jpos.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import org.jpos.core.Configurable;
import org.jpos.core.Configuration;
import org.jpos.core.ConfigurationException;

public class Logger implements Configurable {
    private String name = "";
    private PrintStream file;

    public static Logger getLogger(String name) {
        synchronized (Logger.class) {
            Logger l = (Logger) NameRegistrar.getIfExists("logger." + name);
            if (l == null) {
                l = new Logger();
                l.name = name;
                NameRegistrar.register("logger." + name, l);
            }
            return l;
        }
    }

    public static void log(LogEvent evt) {
        Logger l = evt.getSource() != null ? evt.getSource().getLogger() : null;
        if (l != null)
            l.write(evt);
    }

    public void setConfiguration(Configuration cfg) throws ConfigurationException {
        String f = cfg.get("file", null);
        if (f != null) {
            try {
                File target = new File(f);
                if (target.getParentFile() != null)
                    target.getParentFile().mkdirs();
                file = new PrintStream(new FileOutputStream(target, true), true);
            } catch (IOException e) {
                throw new ConfigurationException(e);
            }
        }
    }

    public synchronized void write(LogEvent evt) {
        String s = evt.toString();
        // Every event is printed to standard output here, whatever the configuration, unlike the
        // jPOS Logger, which writes nothing itself and only passes events to the LogListeners
        // added to it.
        System.out.print(s);
        System.out.flush();
        if (file != null)
            file.print(s);
    }

    public String getName() {
        return name;
    }
}
