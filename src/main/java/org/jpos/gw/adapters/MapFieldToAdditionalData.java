/*
 * Carries one ISO field inside a JSON object held in another field, 113.63 by default. Going into
 * CMF, it writes the field's value under a configured property; coming out of CMF, it reads that
 * property back into the field. Each direction can be turned off, and json-property and iso-field
 * must be configured. A single ObjectMapper is shared by all instances.
 */
package org.jpos.gw.adapters;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.jpos.core.Configurable;
import org.jpos.core.Configuration;
import org.jpos.core.ConfigurationException;
import org.jpos.ee.BLException;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;
import org.jpos.rc.CMF;
import org.jpos.transaction.Context;
import org.jpos.util.LogEvent;

public class MapFieldToAdditionalData implements CMFAdapter, Configurable {

  /**
   * Shared by all instances; ObjectMapper is thread-safe for reading and writing once configured.
   */
  protected static ObjectMapper mapper = new ObjectMapper();

  protected String isoField;
  protected String additionalDataField = "113.63";
  protected String jsonProperty;
  protected boolean applyFromCMF = true;
  protected boolean applyToCmf = true;
  protected boolean ignoreAdditionalDataNotInJson = true;

  public void toCMF(
    ISOMsg result, ISOMsg orig, ISOMsg request, Context context
  ) throws ISOException, BLException {
    if(!applyToCmf) {
      return;
    }

    // The value comes from orig but the JSON comes from result, so data written by earlier
    // adapters is extended rather than replaced. E.g. result {"a":"1"}, value "X", property "b"
    // gives {"a":"1","b":"X"}.
    String value = orig.getString(isoField);
    if(value != null) {
      String additionalData = result.getString(additionalDataField);

      Map<String, Object> node = null;
      // Existing content must parse as a JSON object, or a SYSTEM_ERROR BLException is thrown; the
      // JSON literal null gives a null map, which is replaced by an empty one.
      if(additionalData != null) {
        try {
          node = mapper.readValue(additionalData, new TypeReference<Map<String, Object>>() {});
        }
        catch(JsonProcessingException e){
          throw new BLException(CMF.SYSTEM_ERROR.ircString(), "additional data could not be parsed", e);
        }
      }
      if(node == null) {
        node = new HashMap<>();
      }

      // An existing entry under the same property is overwritten.
      node.put(jsonProperty, value);
      try {
        result.set(additionalDataField, mapper.writer().writeValueAsString(node));
      }
      catch(JsonProcessingException e) {
        throw new BLException(CMF.SYSTEM_ERROR.ircString(), "additional data could not be serialized", e);
      }
    }
  }

  public void fromCMF(
    ISOMsg result, ISOMsg orig, ISOMsg request, Context context
  ) throws ISOException, BLException {
    if(!applyFromCMF) {
      return;
    }
    String additionalData = orig.getString(additionalDataField);

    if(additionalData != null) {
      try {
        Map<String, Object> node = mapper.readValue(additionalData, new TypeReference<Map<String, Object>>() {});
        Object value = node != null ? node.get(jsonProperty) : null;
        // Only string values are copied; {"b":5} leaves the ISO field untouched.
        if(value instanceof String) {
          result.set(isoField, (String) value);
        }
      }
      catch(JsonProcessingException e) {
        // With the flag off, unparsable data raises BLException; otherwise a warning goes to the
        // context's log event, if any, and the field stays unset.
        if (!ignoreAdditionalDataNotInJson)
          throw new BLException("Error parsing additional data", e);

        LogEvent event = context.getLogEvent();
        if (event != null) {
          event.addMessage("warn", "could not parse additional data");
          event.addMessage(e);
        }
      }
    }
  }

  @Override
  public void setConfiguration(Configuration cfg) throws ConfigurationException {
    // Keeps the current value, 113.63 unless changed by the setter, when not configured.
    additionalDataField = cfg.get("additional-data-field", additionalDataField);

    try {
      // The property name is the exception message, so a missing one reports e.g. "Missing
      // property: json-property"; json-property is checked first.
      jsonProperty = Objects.requireNonNull(cfg.get("json-property", null), "json-property");
      isoField = Objects.requireNonNull(cfg.get("iso-field", null), "iso-field");
    }
    catch(NullPointerException e) {
      throw new ConfigurationException("Missing property: " + e.getMessage());
    }

    // Both directions and the lenient parsing default to true.
    applyToCmf = cfg.getBoolean("to-cmf", true);
    applyFromCMF = cfg.getBoolean("from-cmf", true);
    ignoreAdditionalDataNotInJson = cfg.getBoolean("ignore-additional-data-not-in-json", true);
  }

  public void setAdditionalDataField(String additionalDataField) {
    this.additionalDataField = additionalDataField;
  }

  public String getAdditionalDataField() {
    return additionalDataField;
  }

  public void setJsonProperty(String jsonProperty) {
    this.jsonProperty = jsonProperty;
  }

  public String getJsonProperty() {
    return jsonProperty;
  }

  public void setIsoField(String isoField) {
    this.isoField = isoField;
  }

  public String getIsoField() {
    return isoField;
  }
}
