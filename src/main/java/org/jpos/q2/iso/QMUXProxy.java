/*
 * Exposes an existing QMUX over Java RMI: construction starts an RMI registry on the default port
 * if none is running and exports this object, after which each remote call is forwarded unchanged
 * to the wrapped QMUX.
 */
package org.jpos.q2.iso;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.ExportException;
import java.rmi.server.UnicastRemoteObject;

import org.jpos.core.Configuration;
import org.jpos.core.ConfigurationException;
import org.jpos.core.ReConfigurable;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;
import org.jpos.iso.ISOResponseListener;

public class QMUXProxy implements RemoteQMUX, ReConfigurable {
    QMUX qmux;
    Configuration cfg;
    private Remote stub;

    /**
     * Export runs inside the constructor, so the object is remotely callable before the
     * constructor returns, and a RemoteException from export aborts construction.
     */
    public QMUXProxy(QMUX qmux) throws RemoteException {
        super();
        this.qmux = qmux;
        startService();
    }

    private void startService() throws RemoteException {
        try {
            // When the port is already taken createRegistry throws ExportException, which is
            // swallowed so a second proxy in the same JVM still gets exported.
            LocateRegistry.createRegistry(Registry.REGISTRY_PORT);
        } catch (ExportException e) {
            // registry already running
        }
        // Makes this object callable remotely, on an anonymous port through a dynamic stub; the
        // stub is kept for the object's lifetime.
        this.stub = UnicastRemoteObject.exportObject(this, 0);
    }

    public boolean isConnected() {
        return qmux.isConnected();
    }


    public ISOMsg request(ISOMsg m, long timeout) throws ISOException {
        return qmux.request(m, timeout);
    }


    public void request(ISOMsg m, long timeout, ISOResponseListener rl, Object handBack) throws ISOException {
        qmux.request(m, timeout, rl, handBack);
    }

    /**
     * Reconfiguration goes straight to the wrapped QMUX; the proxy's own cfg field is left
     * untouched.
     */
    public void setConfiguration(Configuration cfg) throws ConfigurationException {
        qmux.setConfiguration(cfg);
    }
}
