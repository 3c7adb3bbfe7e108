package com.cydavik.protocol.csc.spi;

import com.cydavik.protocol.csc.CscException;
import com.cydavik.protocol.util.AddressSelector;
import com.cydavik.protocol.util.IPv6PrefAddressSelector;
import com.cydavik.protocol.util.Logger;
import com.cydavik.protocol.util.NoSuitableAddressException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Arrays;

/** CSC Driver to open a connection (the socket is Connected)
 *
 */
public class Driver implements com.cydavik.protocol.csc.Driver {

	private static final Logger log = Logger.getLogger(Driver.class.getName());

	protected static final int VERSION_MAJOR = 1;
	protected static final int VERSION_MINOR = 0;

	protected static final String CSC_SIGNATURE = "<CSC/>";
	protected static final String EXC_MSG_NOT_CSC_CAPABLE = "Device is not CSC protocol capable";

	/** Public Constructor

	 */
	public Driver() {
	}

	/**
	 * 	Retrieves the major version of the CSC protocol (this driver
	 * 	implements)
	 *
	 * 	@return version number
	 */
	public int getMajorVersion() { return VERSION_MAJOR; }

	/**
	 * 	Retrieves the minor version of the CSC protocol (this driver
	 * 	implements)
	 *
	 * 	@return version number
	 */
	public int getMinorVersion() { return VERSION_MINOR; }

	
	/**
	 * 	Opens a CSC connection to the given host, trying each of its
	 * 	resolved addresses in turn.
	 * 
	 * 	@param host host name
	 * 	@param port TCP port number
	 * 	@param timeoutInMillis the connection timeout in milliseconds
	 * 	@param soTimeoutInMillis socket timeout for read in milliseconds
	 * 
	 * 	@return a <code>Connection</code> object that represents a
	 *  		connection to the device, or null if no address could be used
	 * 	@throws CscException exception
	 * 	@throws IOException exception
	 */
	public com.cydavik.protocol.csc.Connection connect(String host, int port,
	                                                   int timeoutInMillis, int soTimeoutInMillis)
	throws CscException, IOException {

		com.cydavik.protocol.csc.Connection result = null;
		InetAddress addresses[] = null;
		InetAddress address = null;

		try {
			addresses = InetAddress.getAllByName(host);
		} catch (UnknownHostException e) {
			log.debug("Connect Error",e);
			throw new CscException("Unknown host: "+e.getMessage());
		}
		if(addresses != null) {
			// Addresses are tried in the order IPv6PrefAddressSelector yields them; the first that
			// completes the CSC greeting wins and no further addresses are tried.
			AddressSelector as = new IPv6PrefAddressSelector(Arrays.asList(addresses), true);
			while (as.hasMoreAddress()) {
				try {
					address = as.getNextAddress();
					System.out.println("Connecting to: " + address.getHostAddress());
					result = connect(address, port, timeoutInMillis, soTimeoutInMillis);
					return result;
				} catch (NoSuitableAddressException e) {
					log.debug("Not a valid IP address");
					log.debug(e.getMessage());
				} catch (CscException e) {
					log.debug("Couldn't connect to: " + address.getHostAddress());
					log.debug(e.getMessage());
					// Errors are swallowed while more addresses remain; only the failure on the
					// last address is rethrown.
					checkThrowException(as, e);
				} catch (IOException e) {
					log.debug("Couldn't connect to: " + address.getHostAddress());
					log.debug(e.getMessage());
					checkThrowException(as, e);
				}
			}
		} else {
			log.debug("Couldn't find any Host mapping");
			throw new CscException("Unknown host: "+host);
		}
		return result;
	}

       /**
         *  Opens a CSC connection to the given host, trying each of its
         *  resolved addresses in turn, and announces the client connection ID.
         *
         *  @param host host name
         *  @param port TCP port number
         *  @param timeoutInMillis the connection timeout in milliseconds
         *  @param soTimeoutInMillis socket timeout for read in milliseconds
         *  @param connectionID the client connection ID
         *
         *  @return a <code>Connection</code> object that represents a
         *          connection to the device, or null if no address could be used
         *  @throws CscException exception
         *  @throws IOException exception
         */

	public com.cydavik.protocol.csc.Connection connect(String host, int port,
	                                                   int timeoutInMillis, int soTimeoutInMillis, String connectionID)
	throws CscException, IOException {

		com.cydavik.protocol.csc.Connection result = null;
		InetAddress addresses[] = null;
		InetAddress address = null;

		try {
			addresses = InetAddress.getAllByName(host);
		} catch (UnknownHostException e) {
			log.debug("Connect Error",e);
			throw new CscException("Unknown host: "+e.getMessage());
		}
		if(addresses != null) {
			AddressSelector as = new IPv6PrefAddressSelector(Arrays.asList(addresses), true);
			// Same address order and retry rules as the four-argument host overload; only the
			// per-address connect also sends the connection ID.
			while (as.hasMoreAddress()) {
				try {
					address = as.getNextAddress();
					System.out.println("Connecting to: " + address.getHostAddress());
					result = connect(address, port, timeoutInMillis, soTimeoutInMillis, connectionID);
					return result;
				} catch (NoSuitableAddressException e) {
					log.debug("Not a valid IP address");
					log.debug(e.getMessage());
				} catch (CscException e) {
					log.debug("Couldn't connect to: " + address.getHostAddress());
					log.debug(e.getMessage());
					checkThrowException(as, e);
				} catch (IOException e) {
					log.debug("Couldn't connect to: " + address.getHostAddress());
					log.debug(e.getMessage());
					checkThrowException(as, e);
				}
			}
		} else {
			log.debug("Couldn't find any Host mapping");
			throw new CscException("Unknown host: "+host);
		}
		return result;
	}

	/**
	 * Rethrows only when the selector has no addresses left; the new exception carries the message
	 * but not the original cause or stack trace. Any throwable that is neither CscException nor
	 * IOException is dropped.
	 */
	public void checkThrowException(AddressSelector as, Throwable e) throws CscException, IOException {
		if(!as.hasMoreAddress()) {
			if(e instanceof CscException) {
				throw new CscException(e.getMessage());
			} else if(e instanceof IOException) {
				throw new IOException(e.getMessage());
			}
		}
	}

	private static void closeQuietly(DataInputStream dis, Socket socket) {
		if (dis != null) {
			try {
				dis.close();
			} catch (Exception e1) {
				//ignore
			}
		}
		try {
			socket.close();
		} catch (Exception e1) {
			//ignore
		}
	}

	
	/**
	 * 	Opens a CSC connection to the given address.
	 * 
	 * 	@param address the IPAddress
	 * 	@param port the TCP port number
	 * 	@param timeoutInMillis the connection timeout in milliseconds
	 * 	@param soTimeoutInMillis socket timeout for read in milliseconds
	 * 
	 * 	@return a <code>Connection</code> object that represents a connection
	 * 	to the device
	 * 
	 * 	@throws CscException exception
	 * 	@throws IOException exception
	 */
	public com.cydavik.protocol.csc.Connection connect(InetAddress address, int port, 
			int timeoutInMillis, int soTimeoutInMillis) throws CscException, IOException {

		// A zero or negative port falls back to 5000.
		if (port<=0) {
			port=DEFAULT_CSC_PROTOCOL_PORT;
		}
		
		Socket socket = null;
		
		try {
			//Create socket...
			socket = new Socket();
			//... and connect it!
			socket.connect(new InetSocketAddress(address, port), timeoutInMillis);
			// The read timeout is set only after connect succeeds; timeoutInMillis limits just the
			// TCP handshake, soTimeoutInMillis every later read.
			socket.setSoTimeout(soTimeoutInMillis);
			socket.setKeepAlive(true);
			socket.setTcpNoDelay(true);
		} catch (UnknownHostException e) {
			log.debug("Connect Error",e);
			throw new CscException("Unknown host: "+e.getMessage());
		} catch (IOException e) {
			log.debug("Connect Error",e);
			throw e;
		} catch (SecurityException e) {
			log.debug("Connect Error",e);
			throw new CscException("Security violation: "+e.getMessage());
		}

		DataInputStream disTmp = null;
		try {
			disTmp = new DataInputStream( socket.getInputStream() );
		} catch (IOException e) {
			try {
				socket.close();
			} catch (Exception e1) {
				//ignore
			}
			log.error("Unable to get input stream", e);
			throw e;
		}
		final DataInputStream dis = disTmp;

		int packetLen = 0;
		try {
			//get the first packet (should be <CSC/>)
			packetLen = dis.readInt();
		} catch (IOException e) {
			try {
				dis.close();
			} catch (Exception e1) {
				//ignore
			}
			try {
				socket.close();
			} catch (Exception e1) {
				//ignore
			}
			log.error("Unable to read", e);
			throw e;
		}
		
		//Check if size of packet is the one of the <CSC/> message
		if(packetLen!=CSC_SIGNATURE.length()+4+1) {
			try {
				dis.close();
			} catch (Exception e1) {
				//ignore
			}
			try {
				socket.close();
			} catch (Exception e1) {
				//ignore
			}
			//Non CSC capable device
			log.debug(EXC_MSG_NOT_CSC_CAPABLE);
			throw new CscException("Connect: "+EXC_MSG_NOT_CSC_CAPABLE);

		}

		//Read packet data
		packetLen-=4+1;
		int bytesReadTotal = 0;
		int bytesReadLast = 0;
		byte[] byteBuffer = new byte[packetLen];
		
		boolean firstRead = true;
		try {
		// The loop stops once packetLen bytes are read or the stream ends; on end of stream
		// bytesReadTotal stays short and the signature check below rejects the partial text.
		while ((packetLen>bytesReadTotal) && ((bytesReadLast = dis.read(byteBuffer, bytesReadTotal, packetLen-bytesReadTotal)) != -1)) {
			bytesReadTotal += bytesReadLast;
			//check  if the first character of the xml is "<"
			if (firstRead) {
				if (bytesReadTotal > 0) {
					firstRead = false;
					// Bytes are decoded with the platform default charset; the check relies on "<"
					// being a single ASCII byte in that charset.
					String xmlData = new String(byteBuffer, 0, bytesReadTotal);
					xmlData = xmlData.trim();
					if (!xmlData.startsWith("<")) {
						try {
							dis.close();
						} catch (Exception e1) {
							//ignore
						}
						try {
							socket.close();
						} catch (Exception e1) {
							//ignore
						}
						//Non CSC capable device
						log.debug("Invalid XML from device!");
						throw new CscException("Connect: "+EXC_MSG_NOT_CSC_CAPABLE);
					}
				}
			}
		}

		String xmlData = new String(byteBuffer, 0, bytesReadTotal);
		xmlData = xmlData.trim();
		log.full("Read Xml:"+xmlData);
		
		//Compare with CSC signature
		if(!xmlData.equalsIgnoreCase(CSC_SIGNATURE)) {
			try {
				dis.close();
			} catch (Exception e1) {
				//ignore
			}
			try {
				socket.close();
			} catch (Exception e1) {
				//ignore
			}
			//Non CSC capable device
			log.debug("Invalid CSC Signature!");
			throw new CscException("Connect: "+EXC_MSG_NOT_CSC_CAPABLE);
		}
		
		//Read last byte (should be Zero)
		if(dis.readByte()!=(byte)0) {
			try {
				dis.close();
			} catch (Exception e1) {
				//ignore
			}
			try {
				socket.close();
			} catch (Exception e1) {
				//ignore
			}
			//Non CSC capable device
			log.debug("Last packet byte is not 0!");
			throw new CscException("Connect: "+EXC_MSG_NOT_CSC_CAPABLE);
		}
		} catch (IOException e) {
			closeQuietly(dis, socket);
			log.error("Unable to read", e);
			throw e;
		}

		// The socket stays open and now belongs to the returned Connection; every failure path
		// above closes it before throwing.
		return new Connection(socket);
	}

       /**
         *  Opens a CSC connection to the given address and announces the
         *  client connection ID.
         *
         *  @param address the IPAddress
         *  @param port the TCP port number
         *  @param timeoutInMillis the connection timeout in milliseconds
         *  @param soTimeoutInMillis socket timeout for read in milliseconds
         *  @param connectionID the client connection ID
         *
         *  @return a <code>Connection</code> object that represents a connection
         *  to the device
         *
         *  @throws CscException exception
         *  @throws IOException exception
         */
        public com.cydavik.protocol.csc.Connection connect(InetAddress address, int port,
                        int timeoutInMillis, int soTimeoutInMillis, String connectionID) throws CscException, IOException {

                if (port<=0) {
                        port=DEFAULT_CSC_PROTOCOL_PORT;
                }

                Socket socket = null;

                try {
                        //Create socket...
                        socket = new Socket();
                        //... and connect it!
                        socket.connect(new InetSocketAddress(address, port), timeoutInMillis);
                        socket.setSoTimeout(soTimeoutInMillis);
                        socket.setKeepAlive(true);
                        socket.setTcpNoDelay(true);
                } catch (UnknownHostException e) {
                        log.debug("Connect Error",e);
                        throw new CscException("Unknown host: "+e.getMessage());
                } catch (IOException e) {
                        log.debug("Connect Error",e);
                        throw e;
                } catch (SecurityException e) {
                        log.debug("Connect Error",e);
                        throw new CscException("Security violation: "+e.getMessage());
                }

		// send the connectionID (as CSC_Connect)
		try {
			String message = "<CSC_Connect ConnectionID=\"" + connectionID.trim() + "\"/>";
			// Encoded with the platform default charset, so the length written below is a byte count,
			// not a character count.
			byte[] mes = message.getBytes();
			DataOutputStream dosTmp = null;
			// Any failure here closes the socket before propagating,
			// like the read-side failures below.
			dosTmp = new DataOutputStream( socket.getOutputStream() );
			dosTmp.writeInt(mes.length + 4 + 1); // length of mes + packet length + zero byte
			dosTmp.write(mes);
			dosTmp.writeByte(0);
			// Flushed so the frame reaches the device before this method blocks reading the greeting.
			dosTmp.flush();
		} catch (IOException e) {
			closeQuietly(null, socket);
			log.error("Unable to write", e);
			throw e;
		} catch (RuntimeException e) {
			closeQuietly(null, socket);
			throw e;
		}

                DataInputStream disTmp = null;
                try {
                        disTmp = new DataInputStream( socket.getInputStream() );
                } catch (IOException e) {
                        try {
                                socket.close();
                        } catch (Exception e1) {
                                //ignore
                        }
                        log.error("Unable to get input stream", e);
                        throw e;
                }
                final DataInputStream dis = disTmp;

                int packetLen = 0;
                try {
                        //get the first packet (should be <CSC/>)
                        packetLen = dis.readInt();
                } catch (IOException e) {
                        try {
                                dis.close();
                        } catch (Exception e1) {
                                //ignore
                        }
                        try {
                                socket.close();
                        } catch (Exception e1) {
                                //ignore
                        }
                        log.error("Unable to read", e);
                        throw e;
                }

                //Check if size of packet is the one of the <CSC/> message
                if(packetLen!=CSC_SIGNATURE.length()+4+1) {
                        try {
                                dis.close();
                        } catch (Exception e1) {
                                //ignore
                        }
                        try {
                                socket.close();
                        } catch (Exception e1) {
                                //ignore
                        }
                        //Non CSC capable device
                        log.debug(EXC_MSG_NOT_CSC_CAPABLE);
                        throw new CscException("Connect: "+EXC_MSG_NOT_CSC_CAPABLE);

                }

                //Read packet data
                packetLen-=4+1;
                int bytesReadTotal = 0;
                int bytesReadLast = 0;
                byte[] byteBuffer = new byte[packetLen];

		boolean firstRead = true;
                try {
                while ((packetLen>bytesReadTotal) && ((bytesReadLast = dis.read(byteBuffer, bytesReadTotal, packetLen-bytesReadTotal)) != -1)) {
                        bytesReadTotal += bytesReadLast;
			//check  if the first character of the xml is "<"
			if (firstRead) {
				if (bytesReadTotal > 0) {
					firstRead = false;
					String xmlData = new String(byteBuffer, 0, bytesReadTotal);
					xmlData = xmlData.trim();
					if (!xmlData.startsWith("<")) {
						try {
							dis.close();
						} catch (Exception e1) {
							//ignore
						}
						try {
							socket.close();
						} catch (Exception e1) {
							//ignore
						}
						//Non CSC capable device
						log.debug("Invalid XML from device!");
						throw new CscException("Connect: "+EXC_MSG_NOT_CSC_CAPABLE);
					}
				}
			}
                }

                String xmlData = new String(byteBuffer, 0, bytesReadTotal);
                xmlData = xmlData.trim();
                log.full("Read Xml:"+xmlData);

                //Compare with CSC signature
                if(!xmlData.equalsIgnoreCase(CSC_SIGNATURE)) {
                        try {
                                dis.close();
                        } catch (Exception e1) {
                                //ignore
                        }
                        try {
                                socket.close();
                        } catch (Exception e1) {
                                //ignore
                        }
                        //Non CSC capable device
                        log.debug("Invalid CSC Signature!");
                        throw new CscException("Connect: "+EXC_MSG_NOT_CSC_CAPABLE);
                }

                //Read last byte (should be Zero)
                if(dis.readByte()!=(byte)0) {
                        try {
                                dis.close();
                        } catch (Exception e1) {
                                //ignore
                        }
                        try {
                                socket.close();
                        } catch (Exception e1) {
                                //ignore
                        }
                        //Non CSC capable device
                        log.debug("Last packet byte is not 0!");
                        throw new CscException("Connect: "+EXC_MSG_NOT_CSC_CAPABLE);
                }
                } catch (IOException e) {
                        closeQuietly(dis, socket);
                        log.error("Unable to read", e);
                        throw e;
                }

                return new Connection(socket);
        }

}
