package org.jpos.configmap.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;

import io.fabric8.kubernetes.client.DefaultKubernetesClient;
import io.fabric8.kubernetes.client.KubernetesClient;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * Wrapper with the methods to interact with kubernetes
 */
public class KubernetesClientWrapper {

    /**
     * Built whenever a wrapper is created, even if setClient later replaces it.
     */
    private KubernetesClient client = new DefaultKubernetesClient();

    private final ObjectMapper mapper = new ObjectMapper();

    /**
     * Get configmap
     * @param space namespace
     * @param configmap configmap name
     * @param name configmap name key
     * @return Map with data
     * @throws Exception
     */
    public Map<String, String> getConfigMap(String space, String configmap, String name) throws Exception {
        // The entry value is YAML, converted to JSON before parsing. A missing configmap or key
        // ends in an exception the caller must handle.
        return getMapOfConfigs(yamlToJson(client.configMaps()
                .inNamespace(space).withName(configmap).get().getData().get(name)));
    }

    /**
     * Return the decoded information stored in the secret
     * @param space namespace
     * @param nameSecret secret name
     * @param name secret name key
     * @return Map with data
     * @throws Exception
     */
    public Map<String, String> getSecret(String space, String nameSecret, String name) throws Exception {
        // Secret data is base64 per the Kubernetes API. The decoded text is parsed as JSON
        // directly, with no YAML step.
        return  getMapOfConfigs(new String(Base64.getDecoder()
                .decode(client.secrets().inNamespace(space)
                .withName(nameSecret).get().getData().get(name)), StandardCharsets.UTF_8));
    }

    public void setClient(KubernetesClient client) {
        this.client = client;
    }

    /**
     * Returns null when the YAML cannot be parsed, so the next parse step throws.
     */
    private String yamlToJson(String configMap){
        String l_jsonString = null;
        try {
            ObjectMapper yamlReader = new ObjectMapper(new YAMLFactory());
            Object obj = yamlReader.readValue(configMap, Object.class);
            l_jsonString = mapper.writeValueAsString(obj);
        } catch (JsonProcessingException e) {
            System.err.println("Error - KubernetesClientWrapper couldn't process configMap "+ ExceptionUtils.getStackTrace(e));
        }
        return  l_jsonString;
    }

    private Map<String, String> getMapOfConfigs(String config) throws Exception{
        // Value types are not checked. A number or nested map is kept as is, and reading it as a
        // String throws ClassCastException.
        return (Map<String, String>) mapper.readValue(config, Map.class);
    }
}
