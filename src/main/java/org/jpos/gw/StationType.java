/*
 * Names the context keys each side of a gateway uses for four messages: incoming request,
 * query-host request, query-host response and outgoing response. SOURCE and DESTINATION mirror
 * each other around REQUEST and RESPONSE: SOURCE sends its query-host request and receives its
 * reply under those keys, while DESTINATION receives its incoming request and writes its outgoing
 * response there.
 */
package org.jpos.gw;

import org.jpos.transaction.ContextConstants;

public enum StationType {
  /**
   * Constructor order: incoming request, query-host request, query-host response, outgoing
   * response.
   */
  SOURCE(
      "SS_REQUEST",
      ContextConstants.REQUEST.toString(),
      ContextConstants.RESPONSE.toString(),
      "SS_RESPONSE"),
  DESTINATION(
      ContextConstants.REQUEST.toString(),
      "DS_REQUEST",
      "DS_RESPONSE",
      ContextConstants.RESPONSE.toString());

  private String incomingRequestKey;
  private String queryHostRequestKey;
  private String queryHostResponseKey;
  private String outgoingResponseKey;

  StationType(String incomingRequestKey, String queryHostRequestKey, String queryHostResponseKey, String outgoingResponseKey) {
    this.incomingRequestKey = incomingRequestKey;
    this.queryHostRequestKey = queryHostRequestKey;
    this.queryHostResponseKey = queryHostResponseKey;
    this.outgoingResponseKey = outgoingResponseKey;
  }

  public String defaultIncomingRequestKey() {
    return incomingRequestKey;
  }

  public String defaultQueryHostRequestKey() {
    return queryHostRequestKey;
  }

  public String defaultQueryHostResponseKey() {
    return queryHostResponseKey;
  }

  public String defaultOutgoingResponseKey() {
    return outgoingResponseKey;
  }

}
