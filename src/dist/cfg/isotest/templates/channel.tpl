channel = new org.jpos.iso.channel.ASCII2BChannel();
