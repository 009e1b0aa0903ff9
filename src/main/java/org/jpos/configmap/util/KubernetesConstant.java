/*
 * Holds the fixed namespace, object names and data keys that both environment providers read; none
 * of them can be changed at runtime.
 */
package org.jpos.configmap.util;

/**
 * Constants how to interact with kubernetes
 */
public class KubernetesConstant {

    private KubernetesConstant() {
        // Any call to this constructor fails, including one made through reflection.
        throw new IllegalStateException("Utility class");
    }

    public static final String CONFIGMAP_SPACE = "default";

    public static final String SECRET_SPACE = "default";

    public static final String CONFIGMAP_NAME = "jpts-configmap";

    public static final String SECRET_NAME = "key-db-jpts";

    public static final String CONFIGMAP_DATA_KEY= "jpts-configmap.yaml";

    public static final String SECRET_DATA_KEY= "configBD";
}
