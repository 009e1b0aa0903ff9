<mux name="<servicename>" class="org.jpos.q2.iso.QMUX" logger="<servicename>">
  <in><servicename>-receive</in>
  <out><servicename>-send</out>
  <request-listener class="org.jpos.bsh.BSHRequestListener" logger="<servicename>" realm="<servicename>.script">
    <property name="source" value="cfg/isotest/servicedef/support/<servicename>.bsh" />
    <property name="targeturl" value="<incomingURL>" />
  </request-listener>
</mux>
