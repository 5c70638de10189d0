/*
 * Background thread that serves one content Uri over HTTP with Apache HttpCore. The constructor
 * wires response interceptors, an HttpService and a registry that routes every path to one
 * PDFRequestHandler. run then binds a ServerSocket and accepts connections one at a time on this
 * thread. Callers set the Uri through setUri before clients connect, start the thread, and end it
 * with stopRunning.
 */
package com.evernote.pdf.webserver;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;

import org.apache.http.HttpException;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpRequestHandlerRegistry;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.ResponseServer;

public class PDFWebServer extends Thread {

    public ServerSocket mSocket;

    public BasicHttpProcessor mProcessor;

    public HttpRequestHandlerRegistry mRegistry;

    public HttpService mService;

    public BasicHttpContext mHttpContext;

    public InetAddress mInetAddress;

    public int mPort;


    public boolean mIsRunning = true;

    public PDFRequestHandler mHandler;


    public PDFWebServer(Context context) {
        super("PDF serving thread");

        mProcessor = new BasicHttpProcessor();
        mHttpContext = new BasicHttpContext();

        // ResponseContent is what turns the handler's length -1 entity into a chunked response;
        // ResponseDate and ResponseConnControl add the Date and Connection headers.
        mProcessor.addInterceptor(new ResponseDate());
        mProcessor.addInterceptor(new ResponseServer());
        mProcessor.addInterceptor(new ResponseContent());
        mProcessor.addInterceptor(new ResponseConnControl());

        mService = new HttpService(mProcessor,
                new DefaultConnectionReuseStrategy(),
                new DefaultHttpResponseFactory());

        mRegistry = new HttpRequestHandlerRegistry();
        mHandler = new PDFRequestHandler(context);
        // The wildcard pattern sends every request path to the single handler, so whatever setUri
        // last stored is what all clients receive.
        mRegistry.register("*", mHandler);

        mService.setHandlerResolver(mRegistry);


    }

    public int getPort() {
        return mPort;
    }

    public void run() {
        super.run();


        try {


            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface
                    .getNetworkInterfaces();

            NetworkInterface networkInterface;

            // Only the first interface in the enumeration is examined; its first IPv4 address is
            // used, and if it has none, mInetAddress keeps its earlier value.
            networkInterface = networkInterfaces.nextElement();

            InetAddress ipAddress;

            // Bind to the first IPv4 address of the first network interface
            Enumeration<InetAddress> inetAddressess = networkInterface.getInetAddresses();

            while(inetAddressess.hasMoreElements()) {
                ipAddress = inetAddressess.nextElement();
                 if (ipAddress instanceof Inet4Address) {
                         mInetAddress = ipAddress;
                         break;
                    }
            }

            // Port 8080 with a backlog of one; a null bind address makes ServerSocket listen on
            // all local addresses.
            mSocket = new ServerSocket(8080, 1, mInetAddress);

            while (mIsRunning) {


                try {
                    // Blocks until a client connects; stopRunning closes mSocket, which makes this
                    // throw an IOException that the catch below swallows before the loop rechecks
                    // mIsRunning.
                    Socket socket = mSocket.accept();

                    if (socket != null) {
                        DefaultHttpServerConnection conn = new DefaultHttpServerConnection();

                        conn.bind(socket, new BasicHttpParams());

                        // Exactly one request is served per accepted socket, because the
                        // connection is shut down right after, whatever the reuse strategy allows;
                        // mHttpContext is shared by every request.
                        mService.handleRequest(conn, mHttpContext);

                        conn.shutdown();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (HttpException e) {
                    e.printStackTrace();
                }

            }

        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    public void setInetAddress(InetAddress inetAddress) {
        mInetAddress = inetAddress;
    }

    public void setPort(int port) {
        mPort = port;
    }


    public void setUri(Uri uri) {
        mHandler.setUri(uri);
    }


    public void stopRunning() {

        try {
            mSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mIsRunning = false;

    }
}
