/*
 * Loads one Kubernetes configmap entry into a map once, at construction, and answers jPOS
 * environment lookups from that map under the cm_ prefix. The constructor asks
 * KubernetesClientWrapper for the YAML text stored under the data key named in KubernetesConstant.
 * The wrapper converts that text to JSON and parses it into the map, so lookups never reach the
 * cluster again.
 */
package org.jpos.configmap;

import static org.jpos.configmap.util.KubernetesConstant.CONFIGMAP_DATA_KEY;
import static org.jpos.configmap.util.KubernetesConstant.CONFIGMAP_NAME;
import static org.jpos.configmap.util.KubernetesConstant.CONFIGMAP_SPACE;

import java.util.Map;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.jpos.configmap.util.KubernetesClientWrapper;
import org.jpos.core.EnvironmentProvider;

/**
 * JPOS environment provider for configmap
 */
public class ConfigmapEnvironmentProvider implements EnvironmentProvider {

    private final KubernetesClientWrapper kubernetesClientWrapper = new KubernetesClientWrapper();

    private Map<String, String> configMap;

    private static final String PREFIX_CONFIGMAP = "cm_";

    public ConfigmapEnvironmentProvider(){
        try {
            configMap = kubernetesClientWrapper.getConfigMap(CONFIGMAP_SPACE, CONFIGMAP_NAME, CONFIGMAP_DATA_KEY);
        } catch (Exception e) {
            // Any exception is only printed to stderr, so construction still succeeds and get
            // returns null for every key.
            System.err.println("Error - ConfigmapEnvironmentProvider couldn't process configmap "+ ExceptionUtils.getStackTrace(e));
        }

    }

    @Override
    public String prefix() {
        return PREFIX_CONFIGMAP;
    }

    @Override
    public String get(String s) {
        // configMap stays null when loading failed in the constructor
        return configMap == null ? null : configMap.get(s);
    }
}
