// Stand-in for the enterprise add-on's DB: a Hibernate session over the database that
// cfg/db.properties describes (hibernate.* settings, the "mappings" resources, and a "data" SQL
// file run at start so a fresh database has its rows). Values may use ${NAME:default}.
package org.jpos.ee;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;
import org.jpos.core.Environment;

public class DB implements Closeable {
    public static final String CONFIG = "cfg/db.properties";
    private static SessionFactory sessionFactory;
    private Session session;
    private Transaction tx;

    public interface Action<T> {
        T exec(DB db) throws Exception;
    }

    public static synchronized SessionFactory getSessionFactory() {
        if (sessionFactory == null) {
            Properties props = new Properties();
            try (InputStream in = new FileInputStream(CONFIG)) {
                props.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("can't read " + CONFIG, e);
            }
            Configuration cfg = new Configuration();
            props.stringPropertyNames().stream().filter(k -> k.startsWith("hibernate."))
                .forEach(k -> cfg.setProperty(k, Environment.get(props.getProperty(k))));
            for (String m : props.getProperty("mappings", "").split("[,\\s]+"))
                if (!m.isEmpty())
                    cfg.addResource(m);
            sessionFactory = cfg.buildSessionFactory();
            String data = props.getProperty("data");
            if (data != null)
                loadData(data);
        }
        return sessionFactory;
    }

    private static void loadData(String file) {
        try (Session s = sessionFactory.openSession()) {
            Transaction t = s.beginTransaction();
            for (String sql : new String(Files.readAllBytes(Paths.get(file))).split(";"))
                if (!sql.trim().isEmpty())
                    s.createNativeQuery(sql.trim()).executeUpdate();
            t.commit();
        } catch (IOException e) {
            throw new IllegalStateException("can't read " + file, e);
        }
    }

    public Session open() {
        if (session == null)
            session = getSessionFactory().openSession();
        return session;
    }
    public Session session() {
        return open();
    }
    public Transaction beginTransaction() {
        tx = session().beginTransaction();
        return tx;
    }
    public void commit() {
        if (tx != null && tx.isActive())
            tx.commit();
        tx = null;
    }
    public void rollback() {
        if (tx != null && tx.isActive())
            tx.rollback();
        tx = null;
    }
    public void save(Object obj) {
        session().save(obj);
    }
    public void close() {
        if (session != null)
            session.close();
        session = null;
    }

    /** Runs action in a transaction of its own: committed when it returns, rolled back when it throws. */
    public static <T> T execWithTransaction(Action<T> action) throws Exception {
        try (DB db = new DB()) {
            db.beginTransaction();
            try {
                T result = action.exec(db);
                db.commit();
                return result;
            } catch (Exception e) {
                db.rollback();
                throw e;
            }
        }
    }
}
