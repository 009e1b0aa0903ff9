/*
 * Loads one Kubernetes secret entry into a map once, at construction, and answers jPOS environment
 * lookups from that map under the sk_ prefix. The wrapper Base64-decodes the value stored under
 * the key from KubernetesConstant into UTF-8 text. It parses that text directly as JSON, with no
 * YAML step as for configmaps.
 */
package org.jpos.configmap;

import static org.jpos.configmap.util.KubernetesConstant.SECRET_DATA_KEY;
import static org.jpos.configmap.util.KubernetesConstant.SECRET_NAME;
import static org.jpos.configmap.util.KubernetesConstant.SECRET_SPACE;

import java.util.Map;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.jpos.configmap.util.KubernetesClientWrapper;
import org.jpos.core.EnvironmentProvider;

/**
 * JPOS environment provider for secrets data
 */
public class SecretEnvironmentProvider implements EnvironmentProvider {

    private final KubernetesClientWrapper kubernetesClientWrapper = new KubernetesClientWrapper();

    private Map<String, String> secrets;

    private static final String PREFIX_SECRETS = "sk_";

    public SecretEnvironmentProvider(){
        try {
            secrets = kubernetesClientWrapper.getSecret(SECRET_SPACE, SECRET_NAME, SECRET_DATA_KEY);
        } catch (Exception e) {
            // Exceptions are only printed, so secrets stays null and every get returns null.
            System.err.println("Error - SecretEnvironmentProvider couldn't process secrets "+ ExceptionUtils.getStackTrace(e));
        }
    }

    @Override
    public String prefix() {
        return PREFIX_SECRETS;
    }

    @Override
    public String get(String s) {
        // secrets stays null when loading failed in the constructor
        return secrets == null ? null : secrets.get(s);
    }
}
