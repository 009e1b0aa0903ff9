/*
 * Reports aborted transactions through a named notification sender. Both prepare and
 * prepareForAbort vote PREPARED with READONLY, so the participant stays enlisted and the
 * transaction manager calls abort when a transaction fails. abort then builds a map from the
 * Context's SS_REQUEST, SS_RESPONSE, TIMESTAMP, TXNNAME and RC entries, the current time and the
 * first Result failure, and hands it to NotificationSender as an ALERT named "abort".
 * setConfiguration must run first, because it supplies the required sender name.
 */
package org.jpos.gw.participant;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.jpos.core.Configurable;
import org.jpos.core.Configuration;
import org.jpos.core.ConfigurationException;
import org.jpos.ee.BLException;
import org.jpos.iso.ISOMsg;
import org.jpos.notification.core.NotificationSender;
import org.jpos.notification.core.NotificationType;
import org.jpos.rc.Result;
import org.jpos.transaction.AbortParticipant;
import org.jpos.transaction.Context;
import org.jpos.transaction.TxnSupport;

/**
 * Sends notification to an ELK endpoint to inform if any transaction was aborted
 *
 * @param sender-name sender used for delivering the notification
 */
public class NotifyAbortToELK extends TxnSupport implements AbortParticipant, Configurable {

    /**
     * Required "sender-name" property; setConfiguration rejects a configuration without it.
     */
    private String senderName;

    @Override
    public int prepare(long id, Serializable o) {
        return PREPARED | READONLY;
    }

    @Override
    public int prepareForAbort(long id, Serializable o) {
        return PREPARED | READONLY;
    }

    @Override
    public void abort(long id, Serializable o) {
        // The transaction object is cast to Context, so this participant only works where the
        // manager passes a Context.
        sendELKNotification((Context)o);
    }

    private void sendELKNotification(Context ctx) {
        ISOMsg request = (ISOMsg)ctx.get("SS_REQUEST");
        ISOMsg response = (ISOMsg)ctx.get("SS_RESPONSE");
        Result result = ctx.getResult();
        // A new formatter is made on each call because SimpleDateFormat instances are not meant
        // for concurrent use; the output has millisecond precision in the JVM default time zone,
        // with no zone suffix.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

        Map<String, Object> notification = new HashMap<>();
        notification.put("SS_REQUEST", request);
        notification.put("SS_RESPONSE", response);
        notification.put("timestamp", ctx.get("TIMESTAMP"));
        notification.put("txnname", ctx.get("TXNNAME"));
        notification.put("time", sdf.format(new Date()));
        notification.put("rc", ctx.get("RC"));

        // Only the first failure is reported; any later entries in failureList are left out of the
        // notification.
        if (result != null && result.hasFailures()) {
            Result.Entry entry = result.failureList().get(0);
            notification.put("failure-message", entry.getMessage());
            notification.put("failure-irc", entry.getIrc().ircString());
            notification.put("failure-source", entry.getSource());
        }

        try {
            NotificationSender.send(senderName, NotificationType.ALERT, getRealm(), "abort", notification);
            ctx.log("Notification sent to ELK due to transaction abort");
        } catch (BLException e) {
            ctx.log("could not send abort notification to ELK");
            ctx.log(e);
        }
    }

    @Override
    public void setConfiguration(Configuration cfg) throws ConfigurationException {
        senderName = cfg.get("sender-name");
        if (senderName == null) {
            throw new ConfigurationException("sender name not set");
        }
    }
}
