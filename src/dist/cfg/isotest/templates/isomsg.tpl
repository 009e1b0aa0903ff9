<isomsg>
  <field id="0" value="0800"/>
  <field id="11" value="000001"/>
  <field id="70" value="301"/>
</isomsg>
