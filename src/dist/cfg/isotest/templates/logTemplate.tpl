<logger name="<servicename>" class="org.jpos.q2.qbean.LoggerAdaptor">
  <property name="file" value="log/<servicename>.log" />
</logger>
