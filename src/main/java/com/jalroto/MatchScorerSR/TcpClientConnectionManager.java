package com.jalroto.MatchScorerSR;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

/**
 * Runs one worker thread per connection, started by connect(). All listener notifications are
 * delivered on that worker thread. The final notification is sent only after the state has
 * returned to NOT_CONNECTED_STATE.
 */
public class TcpClientConnectionManager implements Runnable {

	// Error notifications sent to listener
	public static final int TCP_CONNECTION_FAIL = -1;	// Cannot open TCP connection
	public static final int TCP_CONNECTION_TIMEOUT = -2; // Can't get TCP connection open within time limit
	public static final int INPUT_OUTPUT_FAILED = -3; 	// Can't send or receive valid data
	public static final int UNEXPECTED_CLOSE = -4;		// TCP connection terminated before requested
	public static final int TX_MESSAGE_TIMEOUT = -5;	// Message (or part of message) can't be written within time limit
	public static final int RX_MESSAGE_TIMEOUT = -6;	// Message (or part of message) can't be read within time limit
	
	// Shutdown notifications sent to listener
	public static final int NORMAL_SHUTDOWN = 0; 		// Normal shutdown complete 
	public static final int REMOTE_SHUTDOWN = 1;		// Remote side shut down unexpectedly

	// Events to be forwarded to listener 
	public static final int CONNECTION_READY = 2;		// TCP connection established with server
	public static final int TX_MESSAGE_BUFFERED = 3;	// Message "write" request complete
	public static final int RX_DATA_RECEIVED = 4;		// Data downloaded from server available

	// Returns from getConnectionState()
	public static final int NOT_CONNECTED_STATE = 0;
	public static final int TCP_CONNECTING_STATE = 1;
	public static final int TCP_CONNECTED_STATE = 3;
	public static final int TCP_SHUTDOWN_STATE = 5;

	private ActionListener listener;
	private long connectTimeoutMs;
	private ByteBuffer clientReadBuffer; // Incoming data bufferring
	private ByteBuffer clientWriteBuffer; // Outgoing data bufferring
	private String server;
	private int serverPort;
	private Thread connectionMgr;
	private int connectionState; // Protected with synchronized (this) block
	private boolean manualAbort;
	private int errorNotification;

	private byte[] appData; // Protected with synchronized (this) block
	private int nextToSend;
	private long txBufferingTimeout;

    // Connection maintenance thread public methods
    public TcpClientConnectionManager(ActionListener notifyMe, int maxRxMessageSize,
    		int maxTxMessageSize, int maxConnectMs) {
    	listener = notifyMe;
    	// Zero or negative arguments select defaults: a 2000 ms connect timeout, a 1 MiB receive
    	// buffer and a 20 KiB transmit buffer.
    	connectTimeoutMs = (maxConnectMs <= 0) ? 2000 : maxConnectMs;
       	if (maxRxMessageSize <= 0) maxRxMessageSize = 1024*1024;
       	if (maxTxMessageSize <= 0) maxTxMessageSize = 20*1024;
       	// The receive buffer is drained on every loop pass, so its capacity caps how many bytes a
       	// single RX_DATA_RECEIVED event can carry.
       	clientReadBuffer = ByteBuffer.allocate(maxRxMessageSize); 
       	clientWriteBuffer = ByteBuffer.allocate(maxTxMessageSize); 
    	server = null;
    	serverPort = 0;
    	connectionMgr = null;
    	connectionState = NOT_CONNECTED_STATE;
    	manualAbort = false;
    	errorNotification = 0;
    	appData = null;
    	nextToSend = 0;
    	txBufferingTimeout = 0L;
    }

    public boolean connect(String host, int port) {
    	// Thread-safe business
    	synchronized (this) {
    		// Refuses to connect while an abort is still winding down. Returns true without
    		// starting a second thread if a connection is already active.
    		if (manualAbort && (connectionState != NOT_CONNECTED_STATE)) return false;
    		if (connectionState != NOT_CONNECTED_STATE) return true;
    		appData = null;  // Mustn't be anything buffered when connection starts anyway
    		nextToSend = 0;
    	}
    	connectionState = TCP_CONNECTING_STATE;
    	manualAbort = false;
    	errorNotification = 0;
    	server = (host == null || host.trim().length() == 0) ? "127.0.0.1" : host.trim();
    	serverPort = (port <= 0 || port > 65535) ? 12644 : port;
    	// Kick off thread
    	connectionMgr = new Thread(this);
    	connectionMgr.start();
    	return true;
    }
    
    /**
     * Returns true only when already idle. Otherwise it only raises the abort flag; the worker
     * thread sees it on its next pass and reports NORMAL_SHUTDOWN.
     */
    public boolean disconnect() {
    	synchronized (this) {
     		if (connectionState == NOT_CONNECTED_STATE) return true;
    	}
    	manualAbort = true;
    	return false;
    }
    
    /**
     * Only one message can be outstanding. The array is kept by reference and copied into the
     * write buffer piece by piece, so the caller must not change it before TX_MESSAGE_BUFFERED
     * arrives. Returns false if not connected or if a previous message is still pending.
     */
    public boolean send(byte[] message, int txTimeoutMs) {
    	if ((message == null) || (message.length == 0) || (txTimeoutMs <= 0)) return false;
    	synchronized (this) {
    		if (appData != null) return false;
    		if (connectionState != TCP_CONNECTED_STATE) return false;
    		appData = message;
    		nextToSend = 0;
    		// The timeout is counted from when the worker first copies part of the message, not
    		// from this call.
    		txBufferingTimeout = (long)txTimeoutMs;
    		return true;
    	}
    }
    
    public int getConnectionState() {
    	synchronized (this) {
    		// While an abort or an error is being processed the thread is still alive, and this
    		// state is reported instead of the raw state.
    		if ( (connectionState != NOT_CONNECTED_STATE) &&
    			 (manualAbort || (errorNotification != 0))
    		) return TCP_SHUTDOWN_STATE;
    		else return connectionState;
    	}
    }

    public void run() {
    	
    	// Ensure buffers are clean and ready for use
    	clientReadBuffer.clear();
    	clientWriteBuffer.clear();
    	
    	// Create non-blocking channel and open connection to specified IP address
    	SocketChannel socketChannel = null;
    	try {
    		socketChannel = SocketChannel.open();
    		socketChannel.configureBlocking(false);
    	}
    	catch (IOException ioe) {
    		runExiting(TCP_CONNECTION_FAIL);
    		return;
    	}
    	
    	// Attempt to open connection to specified server. Note that the following InetSocketAddress call
    	// can conceivably throw an unchecked exception, so it runs inside a try block.
    	long connectStartTime = System.currentTimeMillis();
    	boolean connected = false;
    	try {
    		InetSocketAddress serverAddress = new InetSocketAddress(server, serverPort);
    		connected = socketChannel.connect(serverAddress);
    	}
    	// Make sure channel is closed before doing anything else
    	catch (Exception iae) {
    		closeChannel(socketChannel);
    		runExiting(TCP_CONNECTION_FAIL);
    		return;
    	}
    	// Loop until connected, or attempt cancelled, or timeout period expired
    	while (!connected && !manualAbort) {
    		try {
    			Thread.sleep(10L);
    		}
    		catch (InterruptedException ie) {
    			// Do nothing, if it happens it happens
    		}
    		try {
    			connected = socketChannel.finishConnect();
    			if (connected) {
    				break;	// Ready for work
    			}
    			// Try again
    			else if((System.currentTimeMillis() - connectStartTime) > connectTimeoutMs) {
    				closeChannel(socketChannel);
    				runExiting(TCP_CONNECTION_TIMEOUT); 
    				return;
    			}
    		}
    		catch (IOException ioe) {
    			closeChannel(socketChannel);
    			runExiting(TCP_CONNECTION_FAIL); 
    			return;
    		}
    	} // while(!connected && !manualAbort)
    	// Manual abort?
    	if (manualAbort) {
			closeChannel(socketChannel);
			runExiting(NORMAL_SHUTDOWN); 
			return;
    	}
    	
    	// Connection is now open. Declare status and send notification
    	synchronized (this) {
    		connectionState = TCP_CONNECTED_STATE;
    	}
    	sendNotification(CONNECTION_READY);

    	// Primary message processing loop
    	long transmitStartTime = 0L;
    	while (!manualAbort && (errorNotification == 0)) {
    		byte[] rxBytes = null;
    		boolean allDataWritten = false;
    		
    		synchronized (this) {
    			// Step 1 - if any application data is waiting to be sent, copy as much as possible over
    			//          to clientWriteBuffer. allDataWritten is set once the trailing part of the
    			//          application data block has been copied.
    			if (appData != null) {
    				int txAvailable = clientWriteBuffer.remaining();
    				if (txAvailable > 0) {
    					// Copies the unsent remainder, capped by free buffer space. Example: a
    					// 50000-byte message with a 20480-byte buffer copies 20480 bytes on the
    					// first pass, then more as the socket drains, and allDataWritten is set
    					// only on the pass that copies the last byte.
    					int writeCount = appData.length;
    					if (nextToSend == 0) transmitStartTime = System.currentTimeMillis();
    					else writeCount -= nextToSend;
    					if (writeCount > txAvailable) writeCount = txAvailable;
    					else allDataWritten = true;
    					clientWriteBuffer.put(appData, nextToSend, writeCount);
    					if (allDataWritten) {
    						appData = null;
    						nextToSend = 0;
    						transmitStartTime = 0L; // "No outstanding message"
    					}
    					else nextToSend += writeCount;
    				}
    			}
    			// Step 2 - if anything is in clientWriteBuffer then send up to the entire contents.
    			if (clientWriteBuffer.position() > 0) {
    				try {
    					clientWriteBuffer.flip();
    					socketChannel.write(clientWriteBuffer);
    					// compact() moves any bytes the socket did not take to the start of the
    					// buffer, so position stays above 0 and they are retried on the next pass.
    					clientWriteBuffer.compact();
    				}
    				catch (Exception we) {
    					// A channel that is no longer connected means the peer closed it in
    					// mid-send. Setting errorNotification and continuing ends the loop.
    					errorNotification = socketChannel.isConnected() ? INPUT_OUTPUT_FAILED : UNEXPECTED_CLOSE;
    					continue;
    				}
    			}
    			try {
    				// End of stream: the server closed the connection. This pass still reports a
    				// completed transmit before the loop ends.
    				if (socketChannel.read(clientReadBuffer) < 0)
    					errorNotification = (appData != null) ? UNEXPECTED_CLOSE : REMOTE_SHUTDOWN;
    			}
    			// Assume if this happens and socketChannel is still live, that the read attempt failed.
    			// If on the other hand the channel is now disconnected, treat it as a remote shutdown,
    			// unless any transmit data was in the process of being sent, in which case a distinct
    			// error code is used to reflect this.
    			catch (Exception re) {
    				if (socketChannel.isConnected()) errorNotification = INPUT_OUTPUT_FAILED;
    				else if (appData != null) errorNotification = UNEXPECTED_CLOSE;
    				else errorNotification = REMOTE_SHUTDOWN;
    				continue;
    			}
    			// Step 3 - Copy whatever has been received from the server out for the listener.
    			int readCount = clientReadBuffer.position();
    			if (readCount > 0) {
    				try {
    					// Each event gets its own array, so the listener can keep it after the
    					// buffer is reused.
    					rxBytes = new byte[readCount];
    					clientReadBuffer.flip();
    					clientReadBuffer.get(rxBytes);
    					clientReadBuffer.compact();
    				}
    				catch (BufferUnderflowException bue) {
    					errorNotification = INPUT_OUTPUT_FAILED;
    					continue;
    				}
    			}
    		} // synchronized (this)
    			
    		// Outside the lock: report a completed transmit or a transmit timeout, and pass on
    		// any received data.
    		if (!manualAbort) {
				if (allDataWritten) sendNotification(TX_MESSAGE_BUFFERED);
				else if ((transmitStartTime != 0L) &&
					(  System.currentTimeMillis() >= transmitStartTime + txBufferingTimeout  ) ) {
					synchronized (this) {
						clientWriteBuffer.clear();
						appData = null;
						nextToSend = 0;
						transmitStartTime = 0L;
					} // synchronized block
					sendNotification(TX_MESSAGE_TIMEOUT);
				}
				if (rxBytes != null) sendNotification(RX_DATA_RECEIVED, rxBytes, null);
				try {
					// The 5 ms pause limits how often this loop polls the socket.
					Thread.sleep(5L);
				}
				catch (InterruptedException ie) {}
    		} // if !manualAbort
    	} // while(!manualAbort && (errorNotification == 0))
    	
    	closeChannel(socketChannel);
    	runExiting(errorNotification);
    	
    }	// run()
    
    private void closeChannel(SocketChannel channel) {
    	try {
    		channel.close();
    	}
    	catch(IOException ioe) {}
    }
    
    private void runExiting(int notification) {
       	// Clearing the flag lets a later connect() proceed.
       	manualAbort = false; // Clean up
       	
       	// Declare as quitting before sending notification, much harder this way to mess up calls 
       	// to getConnectionState() (they may still use order-of-code to infer wrongly about the
       	// object state, but there should still be much less scope for this)
       	synchronized (this) {
       		connectionState = NOT_CONNECTED_STATE;
       	}
    	connectionMgr = null;
    	sendNotification(notification);
    }
    
    private void sendNotification(int type) {
    	if (listener == null) return;
    	listener.actionPerformed(new TcpClientEvent(type));
    }
    
    private void sendNotification(int type, byte[] data, String description) {
    	if (listener == null) return;
    	listener.actionPerformed(new TcpClientEvent(type, data, description));
    }
    
    // User-friendly subclass of ActionEvent. The ActionEvent base class constructor handles
    // everything apart from the eventType value, which is how applications need to identify the type
    // of event, and any received data. There are getters only for these values.
    public class TcpClientEvent extends java.awt.event.ActionEvent {
    	public TcpClientEvent(int type) {
    		super(TcpClientConnectionManager.this, ActionEvent.ACTION_PERFORMED, null);
    		eventType = type;
    		eventData = null;
    	}
    	public TcpClientEvent(int type, byte[] data, String description) {
    		super(TcpClientConnectionManager.this, ActionEvent.ACTION_PERFORMED, description);
    		eventType = type;
    		eventData = data;
    	}
    	public int getType() { return eventType; }
    	public byte[] getData() { return eventData; }
    	private final int eventType;
    	private final byte[] eventData;
    }
    
} // class TcpClientConnectionManager
