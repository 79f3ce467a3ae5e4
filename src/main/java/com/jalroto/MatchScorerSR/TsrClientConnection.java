package com.jalroto.MatchScorerSR;

import com.jalroto.Shared.TsrServiceConstants;
import com.jalroto.Shared.XmlUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import static com.jalroto.MatchScorerSR.TcpClientConnectionManager.*;

import org.w3c.dom.Element;

//
// Client side of the XML (SOAP) connection to the server. Outgoing documents
// are queued and sent through a TcpClientConnectionManager.
//
// This class requires an "xmlListener", which receives every connection
// notification and every complete document received from the server.
//
public class TsrClientConnection implements ActionListener, SoapXmlConstants, TsrServiceConstants
{
    // Time between reconnection attempts (in 100ms units)
    private static final int RECONNECT_DELAY = 3;

    // Number of consecutive bad connection attempts before
    // reconnection attempts are stopped
    private static final int TOO_MANY_RECONNECTS = 3;

    // Used to discard non-XML data in the received stream.
    private static final String RESPONSE_PREFIX_1ST_CHAR = "<"; // Envelope
    private static final String RESPONSE_PREFIX = "<?xml"; // Envelope
    private static final String RESPONSE_SUFFIX = "</env:Envelope>";

    // *** these instance data members are set at creation time and don't change
    private final String server;
    private final int serverPort;
    private final ActionListener xmlListener;
    private Object notifierLock;
    private TcpClientConnectionManager mgr;

    // Requests waiting to be sent
    private ArrayList<TransmitRequest> sendQueue;

    // *** mutable instance data members that are accessed from multiple threads.
    // Since many members in this group are related to each other, a single synch
    // lock is used, which helps to prevent deadlocks among the various synch objects.
    // In addition, each synch block should be kept as short as possible to avoid hanging
    // up the caller thread.
    private Timer pollTimer;
    /**
     * True while the poller should bring up or keep the connection. Once false, the poller tears
     * it down and stops.
     */
    private boolean beConnected;
    private int connectDelay;
    private int failedConnectionsCount;
    /**
     * Stays set across retries of the same request. It is cleared only when the request is
     * reported sent, runs out of attempts, or is flushed.
     */
    private TransmitRequest beingSent;
    private boolean sendingNow;
    private StringBuilder rxMessage;
    /**
     * Zero means no receive timer is active. Otherwise this holds the absolute
     * System.currentTimeMillis() deadline.
     */
    private long rxMessageTimeout;

    /**
     * Replaced as a whole list by checkForOfficials, never changed in place.
     */
    public ArrayList<String> allOfficials;

    //
    // Static methods/members to help generate and parse api messages
    //
    public static XmlUtils.FileInfo createSoapDocument()
    {
        // Create a new document
        ByteArrayOutputStream stream = new ByteArrayOutputStream(10 * 1024);
        String description = new String("TsrClientConnection.request");
        XmlUtils.FileInfo returnMe = XmlUtils.createXmlStream(stream, SOAP_ENVELOPE_TAG, description);

        if (null == returnMe)
        {
            return null;
        }

        //
        // Fill in the document template
        //
        Element envelope = returnMe.getRoot();
        XmlUtils.addAttribute(returnMe, envelope, SOAP_NAMESPACE_ATTR_NAME, SOAP_NAMESPACE_ATTR_VALUE);
        XmlUtils.addChildElement(returnMe, envelope, SOAP_BODY_TAG);

        // See if anything went wrong
        if (null != returnMe.getError())
        {
            // There was an error, so close the document and return null.
            XmlUtils.closeFileInfo(returnMe);
            returnMe = null;
        }

        return (returnMe);
    }
    public static Element getBody(XmlUtils.FileInfo info)
    {
        return (info == null ? null : XmlUtils.getChildElement(info, info.getRoot(), SOAP_BODY_TAG));
    }

    public static XmlUtils.FileInfo buildServiceDocument(String docType, String serviceType)
    {
        //
        // Make sure all inputs make at least a bit of sense
        //
        if ((null == docType) || (null == serviceType)
            || (0 == docType.trim().length()) || (0 == serviceType.trim().length()))
        {
            return null;
        }

        // Build a document out of the SOAP skeleton
        XmlUtils.FileInfo myDoc = createSoapDocument();
        // The document is rejected if docType or serviceType is null or only whitespace.
        if (null != myDoc)
        {
            // Get the <env:Body> element, which is what we're modifying
            Element body = getBody(myDoc);

            // Add the document type element with the service namespace,
            // a timestamp and the service type
            Element typeNode = XmlUtils.addChildElement(myDoc, body, docType);
            XmlUtils.addAttribute(myDoc, typeNode, XMLNS, TSR_NAMESPACE);
            // The millisecond timestamp is taken at build time. getHashInput later requires it to
            // be positive.
            XmlUtils.addAttribute(myDoc, typeNode, TIMESTAMP, System.currentTimeMillis());
            XmlUtils.addChildElement(myDoc, typeNode, SERVICE_TYPE, serviceType);

            // See if anything went wrong
            if (null != myDoc.getError())
            {
                // There was an error, so close the document and return null.
                XmlUtils.closeFileInfo(myDoc);
                myDoc = null;
            }
        }

        return (myDoc);
    }

    public static Element addServiceData(XmlUtils.FileInfo builder, Element docType, String dataType)
    {
        // Check some pre-conditions
        if ((null == builder) || (null == docType) || (null == dataType)) 
        {
            return null;
        }

        // Build the XML fragment to hold the data
        Element dataElement = XmlUtils.addChildElement(builder, docType, SERVICE_DATA);
        // This builds <tsr:data> holding <tsr:data_type> and an empty <tsr:bulk_data>. The caller
        // fills in bulk_data.
        Element typeElement = XmlUtils.addChildElement(builder, dataElement, DATA_TYPE, dataType);
        Element blobElement = XmlUtils.addChildElement(builder, dataElement, DATA_BLOB);

        // Only hand back the blob element if every piece was created
        if ((null == dataElement) || (null == typeElement) || (null == blobElement))
        {
            // If any of the three elements could not be created, null is returned. Partly built
            // elements stay in the document.
            blobElement = null;
        }

        return (blobElement);
    }

    public static Element getDocumentType(XmlUtils.FileInfo checkMe)
    {
        if (null == checkMe)
        {
            return null;
        }

        // Assume the worst
        Element returnMe = null;

        // Make sure there is an SOAP body element
        Element soapBody = getBody(checkMe);
        if (null != soapBody)
        {
            // Find all of the child elements (if any) of <env:Body>
            Vector<Element> children = XmlUtils.getChildElements(checkMe, soapBody, null);
            // The body must hold exactly one child element. An empty body or a body with two
            // documents gives null.
            if ((children != null) && (children.size() == 1))
            {
                Element candidate = children.elementAt(0);

                // Look for the Tournament SR namespace attribute
                String namespace = XmlUtils.getAttribute(checkMe, candidate, XMLNS, null);
                // The namespace is matched by the literal attribute name "xmlns:tsr" on that
                // child.
                if ((null != namespace) && TSR_NAMESPACE.equals(namespace))
                {
                    // That's about as good as it's going to get for us. 
                    returnMe = candidate;
                }
            }
        }

        return (returnMe);
    }

    //
    // Default implementation that only checks one or two basic things
    //
    public static boolean isServiceDocument(XmlUtils.FileInfo message, String docType, String serviceType)
    {
        // Sanity check some inputs
        if ((message == null) || (docType == null) || (serviceType == null)) 
        {
            return (false);
        }

        Element document = getDocumentType(message);
        String service = getServiceType(message, document);

        // The tag name is compared as written, prefix included, so docType must be spelled the
        // same way it was built.
        return ((document != null) && (service != null) && document.getTagName().equals(docType)
            && service.equals(serviceType));
    }

    // Gets the timestamp of a service document. 
    public static long getTimestamp(XmlUtils.FileInfo checkMe, Element docType)
    {
        long timestamp = -1;

        if ((checkMe != null) && (docType != null))
        {
            timestamp = XmlUtils.getLongAttribute(checkMe, docType, TIMESTAMP, -1);
        }

        return (timestamp);
    }

    /*
     * Returns the service type from the specified SOAP XML file.
     */
    public static String getServiceType(XmlUtils.FileInfo checkMe, Element docType)
    {
        return (getChildValueString(checkMe, docType, SERVICE_TYPE));
    }

    /*
     * Gets the String value of a child element that is normally used as
     * a simple control type string field (e.g. "<service>xxx</service>".
     * 
     * Returns null if anything goes wrong, including if the returned value is 0-length.
     */
    public static String getChildValueString(XmlUtils.FileInfo checkMe, Element parent, String findMe)
    {
        if ((checkMe == null) || (parent == null) || (findMe == null))
        {
            return null;
        }

        // Look for 1 element that is exactly a child of "parent" and named "<findMe>"
        Vector<Element> candidates = XmlUtils.getChildElements(checkMe, parent, findMe);
        // No match or two or more matches both give null.
        if ((candidates.size() != 1))
        {
            return (null);
        }

        // Since there is exactly one child element, get it's string value
        String value = XmlUtils.getValue(checkMe, candidates.elementAt(0), null);
        if (value == null)
        {
            return (null);
        }
        // Surrounding whitespace is trimmed, so " OK " reads as "OK", and a blank value reads as
        // null.
        value = value.trim();
        if (value.length() == 0)
        {
            return (null);
        }

        return (value);
    }

    /*
     * Returns one of:
     *     OK
     *     Unsupported
     *     Unavailable
     *     BadPassword
     *     Corrupt
     *     NotFound
     *     NoLocations
     *     
     * Returns null if any other status is seen.
     */
    public static String getStatus(XmlUtils.FileInfo checkMe, Element docType)
    {
        String status = getChildValueString(checkMe, docType, SERVICE_STATUS);

        // Sanity check what was found
        if (status != null)
        {
            // Each match is replaced with its string constant, so the result is always one of these
            // seven string constants or null.
            if (status.equals(SERVICE_STATUS_OK))
            {
                status = SERVICE_STATUS_OK;
            }
            else if (status.equals(SERVICE_STATUS_UNSUPPORTED))
            {
                status = SERVICE_STATUS_UNSUPPORTED;
            }
            else if (status.equals(SERVICE_STATUS_UNAVAILABLE))
            {
                status = SERVICE_STATUS_UNAVAILABLE;
            }
            else if (status.equals(SERVICE_STATUS_BAD_PASSWORD))
            {
                status = SERVICE_STATUS_BAD_PASSWORD;
            }
            else if (status.equals(SERVICE_STATUS_CORRUPT))
            {
                status = SERVICE_STATUS_CORRUPT;
            }
            else if (status.equals("NotFound"))
            {
                status = "NotFound";
            }
            else if (status.equals("NoLocations"))
            {
                status = "NoLocations";
            }
            else
            {
                status = null;
            }
        }

        return (status);
    }

    /*
     * Extracts the <data> elements from a SOAP XML message and builds
     * a Vector containing all of them.
     * 
     * Each <data> element must have a <data_type> element and exactly one
     * <bulk_data> element.  If dataType is not null, only <data> elements
     * with that <data_type> are returned.
     * 
     * Any non-conformant <data> elements are silently ignored.
     * 
     * Returns null if checkMe or docType is null; otherwise, the returned
     * Vector might be empty.
     */
    public static Vector<Element> getServiceData(XmlUtils.FileInfo checkMe, Element docType, String dataType)
    {
        if ((checkMe == null) || (docType == null))
        {
            return null;
        }

        // Find all of the possible data elements
        Vector<Element> candidates = XmlUtils.getChildElements(checkMe, docType, SERVICE_DATA);

        // Look through the list of candidates and remove any that don't match the requested mode
        for (int i = candidates.size() - 1; i >= 0; i--)
        {
            // Assume a match and check if there is a <data_type> element and exactly one
            // <bulk_data> element.
            Element e = candidates.elementAt(i);
            String candidateDT = getChildValueString(checkMe, e, DATA_TYPE);

            if (candidateDT == null)
            {
                // There is no data_type in this data element
                e = null;
            }
            else
            {
                // Check for a bulk_data element
                Vector<Element> blobs = XmlUtils.getChildElements(checkMe, e, DATA_BLOB);
                // A data element with no bulk_data, or with more than one, is dropped even when
                // dataType is null.
                if (blobs.size() != 1)
                {
                    e = null;
                }

                // If data elements aren't being split by the <data_type> in them, then the callers
                // are on their own in determining what to do with them.
                if ((dataType != null) && (!candidateDT.equals(dataType)))
                {
                    // The caller doesn't care about this one
                    e = null;
                }
            }

            // If the element made it to there, then it is good data for the caller.  Otherwise,
            // e is null and the element should be removed from the return value
            if (e == null)
            {
                candidates.remove(i);
            }
        }

        // Hand back what is left
        return (candidates);
    }

    /*
     * Returns the child elements named findMe inside the <bulk_data>
     * element of a <data> element.
     */
    public static Vector<Element> getBlobChildren(XmlUtils.FileInfo checkMe, Element data, String findMe)
    {
        Element blob = getDataBlob(checkMe, data);
        if (blob != null)
        {
            return XmlUtils.getChildElements(checkMe, blob, findMe);
        }

        // There is no blob, so hand back an empty list
        return new Vector<Element>();
    }

    /*
     * Helper routine to get the element containing the
     * data from a <data> element.
     */
    public static Element getDataBlob(XmlUtils.FileInfo checkMe, Element data)
    {
        return XmlUtils.getChildElement(checkMe, data, DATA_BLOB);
    }

    /*
     * Builds up a string of the server password, request info, and "data"
     * stuff for use in generating or validating the request hash.
     */
    public static String getHashInput(XmlUtils.FileInfo message, Element docType, String password)
    {
        if ((message == null) || (docType == null))
        {
            return (null);
        }

        // The <service> tag is used in the string for verifying the HASH			
        String serviceType = getServiceType(message, docType);
        if (serviceType == null)
        {
            return null;
        }

        // Validate the timestamp				
        long timestamp = getTimestamp(message, docType);
        // A missing or unparsable timestamp reads as -1, so a document without a positive
        // tsr:timestamp gives no hash input.
        if (timestamp <= 0)
        {
            return null;
        }

        // Build the String used for hashing using the required information.
        // Include the password, if present.
        StringBuilder builder = new StringBuilder();
        // Each field ends with '\n'. A null password drops its line entirely, so the digest then
        // covers only the service, timestamp and data lines.
        if (password != null)
        {
            builder.append(password);
            builder.append('\n');
        }
        builder.append(serviceType);
        builder.append('\n');
        builder.append(timestamp);
        builder.append('\n');

        // Add in all of the <data> elements.
        Vector<Element> dataElements = getServiceData(message, docType, null);
        // Data elements are taken in document order. Only ones with a data_type and exactly one
        // bulk_data are included, so malformed ones do not affect the digest.
        if ((dataElements != null) && (dataElements.size() > 0))
        {
            // Grab the entire XML subtree (without spaces) that starts with 
            // each data element
            for (int i = 0; i < dataElements.size(); i++)
            {
                String dataText = XmlUtils.getAsString(message, dataElements.get(i));
                if (dataText == null)
                {
                    // Something went wrong
                    return null;
                }

                // XML pretty prints can add some extra stuff to the text,
                // so "compress" it out.
                builder.append(dataText.replaceAll(">\\s*<", "><").trim());
                builder.append('\n');
            }
        }

        // Hand back the built-up string
        return (builder.toString());
    }

    /*
     * Get the SHA-256 Message Digest of inputText and converts it to a string to
     * return to the caller.
     */
    public static String getDigestText(String inputText)
    {
        // An empty or null input gives null rather than the digest of an empty string.
        if ((inputText == null) || (inputText.length() == 0))
        {
            return null;
        }

        try
        {
            MessageDigest calculator = MessageDigest.getInstance("SHA-256");
            byte[] image = inputText.getBytes("UTF-8");
            // SHA-256 always yields 32 bytes. XmlUtils.getHexDigits converts them to the returned
            // text.
            byte[] hash = calculator.digest(image);

            // Convert the hash to a string and return it
            return (XmlUtils.getHexDigits(hash));
        }
        catch (NoSuchAlgorithmException nsae)
        {
            // SHA-256 isn't supported(!)
        }
        catch (UnsupportedEncodingException uee)
        {
            // UTF-8 encoding isn't supported(!)
        }

        // The only way we should ever get to here is if the UTF-8 encoding isn't supported or
        // the SHA-256 MessageDigest isn't available at run time.
        return null;
    }

    /*
     * Builds the connection manager and initializes the data
     * members and anything that doesn't rely on the connection
     * manager state or contents.
     */
    public TsrClientConnection(boolean forTournamentUpload,
        String host,
        int port,
        ActionListener client)
    {
        // Keep track of stuff that doesn't change
        server = host;
        serverPort = port;
        xmlListener = client;
        notifierLock = new Object();
        // This sets both the manager's receive limit and the starting capacity of rxMessage: 100
        // KB when forTournamentUpload is true, 5 MB otherwise.
        int maxRxMessageBytes = forTournamentUpload ? (100 * 1024) : (5 * 1024 * 1024);
        int maxTxMessageBytes = (50 * 1024);

        // The manager and a queueing buffer for messages that need to be sent
        mgr = new TcpClientConnectionManager(this, maxRxMessageBytes, maxTxMessageBytes, 2000);
        sendQueue = new ArrayList<TransmitRequest>();

        // Nothing to do until something has to go over the wire
        pollTimer = null;

        // Reset the reconnect logic to be sane
        beConnected = false;
        connectDelay = 0;
        failedConnectionsCount = 0;

        // Nothing is being sent, so reset the sending status
        beingSent = null;
        sendingNow = false;

        // Nothing is currently being received
        rxMessage = new StringBuilder(maxRxMessageBytes);
        rxMessageTimeout = 0;

        allOfficials = new ArrayList<String>();
    }

    //
    // Some other public methods to support the structure
    //
    public class CurrentStatus
    {
        public final int connectionState;
        public final boolean isSending;
        public final boolean isWaitingForResponse;
        public final int txAttempt;

        /**
         * connectionState is read before the lock is taken, so it may not match the send and
         * receive fields read inside the lock.
         */
        private CurrentStatus()
        {
            // Get a stable connection state
            connectionState = mgr.getConnectionState();

            // Get a consistent send and receive state
            synchronized (TsrClientConnection.this)
            {
                // Build a snapshot of the current transport state
                isSending = (beingSent != null);
                isWaitingForResponse = (rxMessageTimeout != 0);
                // txAttempt is nonzero only while a send is actually in progress. A request
                // waiting to be retried reports 0.
                if (sendingNow)
                {
                    txAttempt = beingSent.txAttempts;
                }
                else
                {
                    // this is kind of a lie, but it is the least bad choice
                    txAttempt = 0;
                }
            }
        }
    }

    public CurrentStatus getConnectionState()
    {
        return new CurrentStatus();
    }

    /*
     * Queues the entire sendMe document to be sent to the server.  Allows
     * up to maxAttempts to be used to send the Request.
     * 
     * The sendMe parameter must be an XML document written to a
     * ByteArrayOutputStream.  It is closed here and its bytes are sent
     * as a single message.
     * 
     * Starts the poller (and so the connection) if it isn't running.  Return:
     *      true  iff the file was enqueued for transmission
     *      false otherwise
     */
    public boolean send(XmlUtils.FileInfo sendMe, int maxAttempts)
    {
        // The document has to be written to a byte array stream so that its
        // bytes can be sent.  If it isn't, then we don't want it
        if (sendMe == null)
        {
            return (false);
        }
        OutputStream sendStream = sendMe.getOutputStream();
        if (!(sendStream instanceof ByteArrayOutputStream))
        {
            return (false);
        }

        // Make sure that the document is consistent
        String error = XmlUtils.closeFileInfo(sendMe);
        // The document is closed before queueing so its byte stream is complete when sendNow()
        // copies it. The caller must not change it after this call.
        if (error != null)
        {
            return (false);
        }
        // A maxAttempts of zero or less is raised to one, so every queued document is sent at
        // least once.
        if (maxAttempts < 1)
        {
            // At least one attempt must be made.
            maxAttempts = 1;
        }

        // Queue the request under the lock
        synchronized (this)
        {
            // Put this onto the end of the queue and then
            // start the processing timer, if appropriate
            sendQueue.add(new TransmitRequest(sendMe, maxAttempts));
            // Counters are reset only when a new poller starts. Adding to a running poller leaves
            // its reconnect state alone.
            if (pollTimer == null)
            {
                // There is something to send and a poll timer must be started
                beConnected = true;
                connectDelay = 0;
                failedConnectionsCount = 0;

                //
                // A very quick check is best to initiate communications
                //           
                pollTimer = new Timer();
                // The first tick comes after 5ms so the connection starts almost at once. Ticks
                // then follow every 100ms.
                pollTimer.scheduleAtFixedRate(new PollTimerTask(), 5, 100);
            }
        }

        return (true);
    }

    /*
     * Starts the timer for a specific period.  If a previous timer
     * is pending, then the new one will replace it.
     */
    public synchronized void startRxTimer(long msDelay)
    {
        // The receive timer is armed only while the poller runs and a connection is wanted. Any
        // other call, including a delay below 1ms, clears a running timer.
        if ((pollTimer == null) || (!beConnected) || (msDelay < 1))
        {
            // We're not configured for this at all
            rxMessageTimeout = 0;
        }
        else
        {
            // Start the timer
            rxMessageTimeout = System.currentTimeMillis() + msDelay;
        }
    }

    /*
     * Returns whether there is a received-message timeout timer
     * active now.
     */
    public synchronized boolean isRxTimerActive()
    {
        return (rxMessageTimeout != 0);
    }

    /*
     * Stops a previously started receive message timeout timer if there
     * is one active.
     */
    public synchronized void rxMessageReceived()
    {
        rxMessageTimeout = 0;
    }

    /*
     * Returns:
     * 	true iff the connection is already shut down
     * 	false otherwise; the poller finishes the shutdown later
     */
    public synchronized boolean shutdown()
    {
        // Returns true only when no poller exists. Otherwise the final type 0 event arrives later
        // through the listener. A repeat call during shutdown changes nothing.
        if (pollTimer == null)
        {
            // There is nothing to be sent, so we can just return immediately
            // since we're already shut down.
            return (true);
        }
        else if (!beConnected)
        {
            // The old poller should still be in its shutdown stage, so we'll just
            // have to wait for it to clean up all of the stuff.
            return (false);
        }

        // Set up to manage the shutdown of all things
        beConnected = false;
        rxMessageTimeout = 0;

        return (false);
    }

    /*
     * Returns a string describing the class' guts.
     */
    public String getDebugText()
    {
        // Format what is currently going on
        StringBuffer details = new StringBuffer();
        details.append("pollTimer is ");
        details.append((pollTimer == null) ? "null" : "non-null");
        details.append(", sendQueue.size()=");
        details.append(sendQueue.size());
        details.append(", beConnected=");
        details.append(beConnected);

        return (details.toString());
    }

    //
    // Socket connection notifier
    //
    /*
     * This binding is used to provide specific notifications about the
     * connection state to the client.
     */
    public class ClientMessageEvent extends ActionEvent
    {
        private final int notification;
        private final boolean connectionClosed;
        private final XmlUtils.FileInfo document;

        public ClientMessageEvent(int type, boolean closed, XmlUtils.FileInfo data)
        {
            super(TsrClientConnection.this, ActionEvent.ACTION_PERFORMED, null);
            notification = type;
            connectionClosed = closed;
            document = data;
        }

        public int getType()
        {
            return (notification);
        }

        public boolean isClosed()
        {
            return (connectionClosed);
        }

        public XmlUtils.FileInfo getData()
        {
            return (document);
        }
    }

    /*
     * This marshals a document to be sent and keeps track of
     * the retry limits.
     */
    private class TransmitRequest
    {
        // The actual request
        public final XmlUtils.FileInfo request;
        // The max number of times that this message will be sent
        public final int maxTxAttempts;
        // The number of times that this message has been sent
        public int txAttempts;

        public TransmitRequest(XmlUtils.FileInfo sendMe, int maxAttempts)
        {
            request = sendMe;
            maxTxAttempts = maxAttempts;
            txAttempts = 0;
        }
    }

    /*
     * Runs every 100ms to bring the connection up, send queued requests,
     * tear the connection down and check the receive timeout.
     */
    private class PollTimerTask extends TimerTask
    {
        @Override
        public void run()
        {
            ClientMessageEvent appEvent;
            int connectionState;

            // Get a stable connection state
            connectionState = mgr.getConnectionState();

            // Check for a change where a notification is needed
            appEvent = null;
            synchronized (TsrClientConnection.this)
            {
                // shutdown() only clears beConnected. Teardown is finished on later ticks: first
                // the socket is disconnected and pending work is flushed. Once the state reads
                // NOT_CONNECTED_STATE or TCP_SHUTDOWN_STATE, the timer is cancelled and a type 0
                // event is sent.
                if (!beConnected)
                {
                    // The socket should not be up, so make sure it
                    // is torn down and then indicate that the poller
                    // is no longer needed.
                    if ((connectionState != NOT_CONNECTED_STATE)
                        && (connectionState != TCP_SHUTDOWN_STATE))
                    {
                        // The socket isn't all the way down yet
                        mgr.disconnect();

                        // Flush anything pending
                        sendQueue.clear();
                        sendingNow = false;
                        beingSent = null;
                        rxMessageTimeout = 0;
                    }
                    else if (pollTimer != null)
                    {
                        pollTimer.cancel();
                        pollTimer = null;
                        rxMessageTimeout = 0;

                        // Inform the caller that the connection is down
                        appEvent = new ClientMessageEvent(0, true, null);
                    }
                }
                else if (connectionState == NOT_CONNECTED_STATE)
                {
                    // The socket needs to be brought up, once the reconnect
                    // delay (if any) has run out.
                    if (connectDelay <= 0)
                    {
                        // Clear out any stale data and try to connect

                        rxMessage.delete(0, rxMessage.length());
                        // The receive buffer was cleared above so no bytes from an earlier
                        // connection are joined to the new one. A connect that fails immediately
                        // is counted like a dropped connection.
                        if (!mgr.connect(server, serverPort))
                        {
                            // the connection attempt failed immediately, so 
                            // go through the equivalent of the drop path
                            appEvent = connectionDropped(false);
                        }
                    }
                    else
                    {
                        // We're still waiting for the time to try to do it again
                        connectDelay--;
                    }
                }
                else if (connectionState == TCP_CONNECTED_STATE)
                {
                    // The socket is up and connected, so reset the
                    // count of failed connection attempts.
                    failedConnectionsCount = 0;

                    // Send the request, if needed (if one isn't currently being sent)
                    if (!sendingNow)
                    {
                        // Only one request is ever outstanding. While sendingNow is true, later
                        // requests wait in sendQueue.
                        appEvent = sendNow();
                    }
                }
            }

            // Inform the caller about what happened
            if (appEvent != null)
            {
                synchronized (notifierLock)
                {
                    xmlListener.actionPerformed(appEvent);
                }
            }

            // See if a reception timeout event needs to happen now
            appEvent = null;
            synchronized (TsrClientConnection.this)
            {
                // The receive timeout is checked only on poll ticks, so it fires up to about 100ms
                // late. The -6 event is raised once, then the timer is cleared.
                if (rxMessageTimeout != 0)
                {
                    // See if the delay has expired
                    long now = System.currentTimeMillis();
                    if (now >= rxMessageTimeout)
                    {
                        // Inform the caller of the timeout condition
                        appEvent = new ClientMessageEvent(-6, false, null);
                        rxMessageTimeout = 0;
                    }
                }
            }
            if (appEvent != null)
            {
                synchronized (notifierLock)
                {
                    xmlListener.actionPerformed(appEvent);
                }
            }
        }
    }

    /*
     * This routine fields TcpClientConnectionManager.TcpClientEvent's
     * and returns the data if it is of the correct form.
     */
    public void actionPerformed(ActionEvent evt)
    {
        XmlUtils.FileInfo data;
        boolean shouldProcess;
        boolean closed;
        int type;

        // See if this is an event from a managed socket
        shouldProcess = true;
        // Only events from this connection's own manager are handled. Anything else is dropped.
        if (evt.getSource() == mgr)
        {
            TcpClientConnectionManager.TcpClientEvent e = (TcpClientConnectionManager.TcpClientEvent)evt;
            type = e.getType();
            data = null;
            closed = true;
            switch (type)
            {
                // Received data is reassembled directly and bypasses processMgrEvent. Complete
                // documents reach the listener as type 4 events.
                case RX_DATA_RECEIVED:
                    // Data was received.  Reassemble it into complete documents and
                    // hand those to the caller.
                    processRxData(e.getData());
                    shouldProcess = false;
                    closed = false;
                    break;

                case TX_MESSAGE_TIMEOUT:
                case TX_MESSAGE_BUFFERED:
                    // A send has finished.  Pass it up with the request that was sent.
                    closed = false;
                    synchronized (TsrClientConnection.this)
                    {
                        // A shutdown may have flushed the request already
                        data = (beingSent != null) ? beingSent.request : null;
                    }
                    break;

                case CONNECTION_READY:
                    // The connection is ready for sending
                    closed = false;
                    break;

                // These types, together with NORMAL_SHUTDOWN and REMOTE_SHUTDOWN, reach
                // processMgrEvent with closed set to true.
                case UNEXPECTED_CLOSE:
                case INPUT_OUTPUT_FAILED:
                case TCP_CONNECTION_TIMEOUT:
                case TCP_CONNECTION_FAIL:
                case NORMAL_SHUTDOWN:
                case REMOTE_SHUTDOWN:
                    // The connection is closed or failed
                    break;

                // Types not listed above are dropped without notifying the listener.
                default:
                    // Ignore anything else
                    shouldProcess = false;
                    break;
            }
        }
        else
        {
            // Events from anything else are ignored
            shouldProcess = false;
            type = -1;
            closed = true;
            data = null;
        }

        // See if the event received was one that the client cares about and 
        // have that supporting logic deal with it.
        if (shouldProcess)
        {
            processMgrEvent(type, closed, data);
        }
    }

    /*
     * This method looks in the specified Document for the current set
     * of officials and, if found, replaces allOfficials with it.
     */
    public void checkForOfficials(XmlUtils.FileInfo message, Element docType)
    {
        Vector<Element> officialSetChildren = getServiceData(message, docType, OFFICIAL_NAMES_SET);
        // The list is replaced only when exactly one OfficialSet data element exists. Otherwise
        // allOfficials keeps its previous contents.
        if (officialSetChildren.size() == 1)
        {
            ArrayList<String> newOfficials = new ArrayList<String>();

            // Get the vector of official name elements from the blob
            Element officials = officialSetChildren.get(0);
            officialSetChildren = getBlobChildren(message, officials, OFFICIAL_NAME);

            for (int i = 0; i < officialSetChildren.size(); i++)
            {
                // Get the name string and stash it into a list
                String official = XmlUtils.getValue(message, officialSetChildren.get(i), null);
                // Official elements with no value are skipped. The rest keep their document order.
                if (official != null)
                {
                    newOfficials.add(official);
                }
            }

            // Keep track of this new current set of officials
            allOfficials = newOfficials;
        }
    }

    /*
     * When the socket manager returns, update the state information about
     * what is going on at the connection state.
     */
    private void processMgrEvent(int type, boolean closed, XmlUtils.FileInfo data)
    {
        ArrayList<ClientMessageEvent> appEvents = new ArrayList<ClientMessageEvent>();

        // Process information about the new state of things as appropriate
        synchronized (TsrClientConnection.this)
        {
            if (closed)
            {
                // With beConnected still true the close was not asked for, so it counts as a drop.
                // Only REMOTE_SHUTDOWN is passed as a remote shutdown, which skips the retry count
                // and stops at once.
                if (beConnected)
                {
                    // The socket got closed unexpectedly, so clean up the state.
                    ClientMessageEvent evt = connectionDropped(type == REMOTE_SHUTDOWN);
                    if (evt != null)
                    {
                        appEvents.add(evt);
                    }
                }
                else if (pollTimer != null)
                {
                    // This is perfectly working as it should -- do shutdown
                    // clean up and inform the client of our status.

                    pollTimer.cancel();
                    // With beConnected false this close is the expected end of a shutdown(). The
                    // poller stops here and the client gets the final type 0 event.
                    pollTimer = null;

                    connectDelay = 0;
                    sendingNow = false;
                    rxMessage.delete(0, rxMessage.length());
                    rxMessageTimeout = 0;

                    // Inform the caller
                    appEvents.add(new ClientMessageEvent(0, true, null));
                }
            }
            else
            {
                // Process the specific message that was received
                switch (type)
                {
                    // The request stays in beingSent, so the next sendNow() resends the same
                    // document until its attempts run out.
                    case TX_MESSAGE_TIMEOUT:
                    {
                        // The send failed; the poller will try it again
                        sendingNow = false;
                        break;
                    }

                    // A finished send is reported with its request. The case then falls through
                    // into case 2 so the next queued request goes out without waiting for a poll
                    // tick.
                    case TX_MESSAGE_BUFFERED:
                    {
                        // Inform the client of the disposition of the message that was 
                        // sent and clear out the send state.
                        ClientMessageEvent evt = new ClientMessageEvent(type, false, data);
                        appEvents.add(evt);

                        sendingNow = false;
                        beingSent = null;
                    }
                    // falls through to send the next request

                    case CONNECTION_READY:
                    {
                        // The writer is ready to go, is there a request to send?
                        if (!sendingNow)
                        {
                            // sendNow() may return a -5 event for a request that used up its
                            // attempts and still start the next one in the same call.
                            ClientMessageEvent evt = sendNow();
                            if (evt != null)
                            {
                                appEvents.add(evt);
                            }
                        }
                        break;
                    }

                    default:
                    {
                        break;
                    }
                }
            }
        }

        // If any appEvents were generated, deliver them outside of the
        // connection lock so as not to accidentally hang anything due to a lock
        // loop.
        if (appEvents.size() > 0)
        {
            // Events collected under the connection lock are delivered here in order, after that
            // lock is released.
            synchronized (notifierLock)
            {
                for (int i = 0; i < appEvents.size(); i++)
                {
                    ClientMessageEvent event = appEvents.get(i);
                    xmlListener.actionPerformed(event);
                }
            }
        }
    }

    /*
     * This routine collects the received data and splits complete SOAP
     * documents out of it, since TCP may deliver a document in pieces.
     */
    private void processRxData(byte[] newData)
    {
        if ((null == newData) || (0 == newData.length))
        {
            return;
        }

        // Convert the byte array into a string to start the parsing
        String rxText;
        try
        {
            rxText = new String(newData, "UTF-8");
        }
        catch (UnsupportedEncodingException uee)
        {
            // UTF-8 encoding isn't supported(!)
            return;
        }

        int dataIndex;
        ArrayList<XmlUtils.FileInfo> docs = new ArrayList<XmlUtils.FileInfo>();
        synchronized (this)
        {
            // Stash the new part and then search through it to
            // find all of the new complete messages
            rxMessage.append(rxText);
            dataIndex = 0;
            // TCP can split one document over several chunks or pack several into one, so this
            // loop consumes only whole documents from the front of rxMessage. A trailing partial
            // document is left in the buffer to be joined with the next chunk.
            while (dataIndex < rxMessage.length())
            {
                // Locate the first character of the known prefix and throw away everything
                // up to that point.
                int start = rxMessage.indexOf(RESPONSE_PREFIX_1ST_CHAR);
                if (start != 0)
                {
                    dataIndex = (start == -1) ? rxMessage.length() : start;
                    rxMessage.delete(0, dataIndex);
                    dataIndex = 0;
                }

                // Make sure there is enough stuff to actually do this work
                if (rxMessage.length() < RESPONSE_PREFIX.length())
                {
                    // Fewer than five characters could still be the start of "<?xml", so they are
                    // kept rather than thrown away.
                    break;
                }

                // Make sure there is a real header
                if (rxMessage.indexOf(RESPONSE_PREFIX) != 0)
                {
                    // The message header isn't here, so strip out one character and try again
                    rxMessage.delete(0, 1);
                    // A '<' that does not begin "<?xml" is dropped one character at a time. The
                    // scan then resumes at the next '<'.
                    continue;
                }

                // Try to find the end of the message
                int end = rxMessage.indexOf(RESPONSE_SUFFIX);
                if (-1 != end)
                {
                    // Found a complete message starting at offset 0
                    end += RESPONSE_SUFFIX.length();

                    // Extract the entire message and then eat it
                    String candidate = rxMessage.substring(0, end);
                    byte[] imageBytes = null;
                    try
                    {
                        imageBytes = candidate.getBytes("UTF-8");
                    }
                    catch (UnsupportedEncodingException uee)
                    {
                        // UTF-8 encoding isn't supported(!)
                        return;
                    }
                    XmlUtils.FileInfo soapDocument = XmlUtils.openXmlStream(new ByteArrayInputStream(imageBytes),
                        "TsrClientConnection.processRxData");
                    // A complete span that fails to parse is still removed from the buffer below.
                    // It is never reported to the listener.
                    if (soapDocument != null)
                    {
                        // hang onto it and throw away the characters that were copied
                        // into the newly created document
                        docs.add(soapDocument);
                    }
                    rxMessage.delete(0, end);
                    continue;
                }
                else
                {
                    // check for leading cruft
                    int start2 = rxMessage.indexOf(RESPONSE_PREFIX, RESPONSE_PREFIX.length());
                    // No end tag yet. If a second "<?xml" appears after the first, a new document
                    // began before the old one ended, so everything before it is discarded.
                    // Otherwise the partial document stays buffered and the loop exits.
                    if (start2 != -1)
                    {
                        // There is leading cruft, so eat the cruft from the offsets we already know
                        rxMessage.delete(0, start2);
                        continue;
                    }

                    // There is no suffix and no leading cruft, so the next partial chunk needs to be checked
                    dataIndex = rxMessage.length();
                }
            }
        }

        // If a complete message was seen, then pass it up
        if (docs.size() > 0)
        {
            // Listener calls happen after the connection lock is released. They are serialized on
            // notifierLock, so the poller thread and the manager's event thread never call the
            // listener at the same time.
            synchronized (notifierLock)
            {
                // Return each message to the caller, outside of the connection lock.
                for (int i = 0; i < docs.size(); i++)
                {
                    XmlUtils.FileInfo response = docs.get(i);
                    xmlListener.actionPerformed(new ClientMessageEvent(4, false, response));
                }
            }
        }
    }

    /*
     * Helper routine to send a request over the wire to the server.
     * This routine is only called with the lock held, and takes
     * care of setting sendingNow to true.
     */
    private ClientMessageEvent sendNow()
    {
        ClientMessageEvent returnMe;

        returnMe = null;

        // If the current request has used up all of its attempts,
        // then give up on it and tell the caller.
        if ((beingSent != null) && (beingSent.txAttempts >= beingSent.maxTxAttempts))
        {
            // Attempts are counted per call to mgr.send(), including calls that return false. For
            // example, with maxAttempts 3 the third failure is followed by this -5 event carrying
            // the request, and the queue moves on.
            returnMe = new ClientMessageEvent(-5, false, beingSent.request);
            sendingNow = false;
            beingSent = null;
        }

        // If nothing is being sent, take the next request from the queue.
        if (beingSent == null)
        {
            // When the last request has given up and the queue is empty, its -5 event is still
            // returned.
            if (sendQueue.isEmpty())
            {
                // There is nothing left to send
                return (returnMe);
            }

            // There is more data to send
            beingSent = sendQueue.remove(0);
        }

        // An attempt at transmitting this message can be made
        beingSent.txAttempts++;
        // The copy of the closed document's bytes is taken on every attempt, so a retry resends
        // identical bytes.
        OutputStream stream = beingSent.request.getOutputStream();
        byte[] messageBytes = ((ByteArrayOutputStream)stream).toByteArray();

        // The transmit timeout grows with the size of the message
        int txTimeoutMs = 100 + (messageBytes.length / (4 * 1024)) * 100;
        // The timeout is 100ms plus 100ms per whole 4 KB. A 10 KB message gives 100 + 2 * 100 =
        // 300ms, and a 50 KB message gives 100 + 12 * 100 = 1300ms. A false return leaves
        // sendingNow false, so the next poll tick tries again.
        if (mgr.send(messageBytes, txTimeoutMs))
        {
            // A request is outstanding!
            sendingNow = true;
        }
        // Else: the poller will try the send again.

        return (returnMe);
    }

    /*
     * Helper routine to handle a dropped or failed connection.  Schedules
     * a reconnect, or after too many failures (or a remote shutdown) stops
     * the poller and returns the event to report to the caller.
     */
    private ClientMessageEvent connectionDropped(boolean remoteShutdown)
    {
        ClientMessageEvent returnMe = null;

        if (!remoteShutdown)
        {
            failedConnectionsCount++;
            // With TOO_MANY_RECONNECTS at 3, the first two consecutive failures schedule a retry.
            // The third stops the poller. A successful connection (TCP_CONNECTED_STATE) resets the count to
            // zero.
            if (failedConnectionsCount < TOO_MANY_RECONNECTS)
            {
                // wait a reasonable period to see if it gets better
                connectDelay = RECONNECT_DELAY;
                // beingSent stays queued, so the next connection sends it again
                sendingNow = false;

                return (returnMe);
            }
        }

        // Stop polling and reset the connection state.
        pollTimer.cancel();
        // Teardown from here on also ends the poller, so send() must be called again to restart
        // it.
        pollTimer = null;

        beConnected = false;
        connectDelay = 0;
        sendingNow = false;
        rxMessage.delete(0, rxMessage.length());
        rxMessageTimeout = 0;

        // Select the specific reason that the connection dropped for reporting up.
        if (beingSent != null)
        {
            // A message was being sent when the connection was lost
            returnMe = new ClientMessageEvent(-1, true, beingSent.request);
        }
        else if (remoteShutdown)
        {
            // The remote system hung up on us, tell the caller about it
            returnMe = new ClientMessageEvent(1, true, null);
        }
        else
        {
            // The connection could not be established
            returnMe = new ClientMessageEvent(-4, true, null);
            // Only this path empties the queue. After a drop during a send, or a remote shutdown,
            // queued requests and beingSent stay in place. They go out when send() next starts the
            // poller.
            sendQueue.clear();
        }

        return (returnMe);
    }

}
