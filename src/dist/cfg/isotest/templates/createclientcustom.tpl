<channel-adaptor name="<servicename>-adaptor" class="org.jpos.jpts.channel.OneShotChannelAdaptorMK2" logger="<servicename>">
  <channel class="org.jpos.ee.action.isotest.HarBSHChannel" packager="org.jpos.iso.packager.GenericPackager" logger="<servicename>" realm="<servicename>.channel">
    <property name="channel-config" value="cfg/isotest/channels/<channel>.bsh" />
    <property name="host" value="<destAddr>" />
    <property name="port" value="<port>" />
    <property name="packager-config" value="cfg/isotest/packagers/<packager>.xml" />
  </channel>
  <max-connections>1</max-connections>
  <reconnect-delay>10000</reconnect-delay>
  <in><servicename>-send</in>
  <out><servicename>-receive</out>
</channel-adaptor>
