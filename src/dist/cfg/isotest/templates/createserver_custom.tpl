<server name="<servicename>" class="org.jpos.q2.iso.QServer" logger="<servicename>">
  <attr name="port" type="java.lang.Integer"><port></attr>
  <channel class="org.jpos.ee.action.isotest.HarBSHChannel" packager="org.jpos.iso.packager.GenericPackager" logger="<servicename>" realm="<servicename>.channel">
    <property name="channel-config" value="cfg/isotest/channels/<channel>.bsh" />
    <property name="packager-config" value="cfg/isotest/packagers/<packager>.xml" />
  </channel>
  <request-listener class="org.jpos.bsh.BSHRequestListener" logger="<servicename>" realm="<servicename>.script">
    <property name="source" value="cfg/isotest/servicedef/support/<servicename>.bsh" />
    <property name="targeturl" value="<incomingURL>" />
  </request-listener>
</server>
