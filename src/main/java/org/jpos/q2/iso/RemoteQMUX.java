/*
 * Declares the QMUX calls offered over RMI; each can fail with RemoteException when the remote
 * call itself fails.
 */
package org.jpos.q2.iso;

import java.rmi.Remote;
import java.rmi.RemoteException;

import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;
import org.jpos.iso.ISOResponseListener;

/**
 * A QMUX as RMI offers it (see QMUXProxy).
 */
public interface RemoteQMUX extends Remote {
    boolean isConnected() throws RemoteException;
    ISOMsg request(ISOMsg m, long timeout) throws RemoteException, ISOException;
    /**
     * The reply is reported to rl along with handBack instead of being returned.
     */
    void request(ISOMsg m, long timeout, ISOResponseListener rl, Object handBack) throws RemoteException, ISOException;
}
