/*
 * Keeps one process-wide connection to a configured server in static fields, either a plain TCP
 * socket or a TLS socket chosen by useSSL. The getters connect lazily on first use.
 * sendTcpDataToMFCB writes bytes through the singleton from getTcpClient, and closeTcpSocket tears
 * the connection down so the next getter call reconnects. Each method acts only on the socket that
 * matches the current flag, so set the flag before connecting.
 */
package com.renriro.ness.network;

import android.util.Log;

import com.renriro.ness.utils.Constant;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

public final class TcpClient
{
	private static final String LOG_TAG = "TcpClient";
	public static String serverIPAddress = "172.16.1.111";
	public static String serverRealIp = "";
	public static String serverReal = "";
	private static int serverListenPort = 48999;
	/**
	 * Milliseconds. Only the plain path passes this to connect; the TLS path calls createSocket
	 * without a timeout.
	 */
	private static int connectTimeout = 4000;
	private static Socket tcpClientSocket = null;

	private static TcpClient tcpClient = null;

	// sslsocket
	private static final String CLIENT_AGREEMENT = "TLS";
	private static boolean useSSL = false;
	private static SSLSocket sslClientSocket = null;

	private TcpClient()
	{
	}

	/**
	 * When connecting fails, closeTcpSocket leaves the field null, so this returns null and the
	 * next call tries again.
	 */
	public static synchronized Socket getTcpSocket()
	{
		if (tcpClientSocket == null)
		{
			initialClientSocket();
		}
		return tcpClientSocket;
	}

	public static synchronized SSLSocket getSSLSocket()
	{
		if (sslClientSocket == null)
		{
			initialClientSocket();
		}
		return sslClientSocket;
	}

	private static Boolean initialClientSocket()
	{
		Boolean bRet = true;
		if (useSSL)
		{
			try
			{
				SSLContext sslContext = SSLContext.getInstance(CLIENT_AGREEMENT);
				// The platform's trusted certificates, and the certificate must name the server
				sslContext.init(null, null, new SecureRandom());
				// createSocket with a host and port connects immediately. The handshake waits for
				// the first read or write, so the endpoint check set just after it still applies.
				sslClientSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(serverIPAddress,
						serverListenPort);
				SSLParameters sslParameters = sslClientSocket.getSSLParameters();
				sslParameters.setEndpointIdentificationAlgorithm("HTTPS");
				sslClientSocket.setSSLParameters(sslParameters);
			}
			catch (Exception e)
			{
				Log.e(LOG_TAG, "" + e.getMessage());
				e.printStackTrace();
				closeTcpSocket();
				bRet = false;
			}
		}
		else
		{

			try
			{

				tcpClientSocket = new Socket();
				System.out.println("Tester:: serverIPAddress = " + serverIPAddress);
				System.out.println("Tester:: serverListenPort = " + serverListenPort);
				tcpClientSocket.connect(new InetSocketAddress(serverIPAddress, serverListenPort), connectTimeout);
				System.out.println("++++++++++++IDP protocol tcpSocketConnected");
				// Resolves the configured name to a numeric address, while serverReal keeps the
				// name as configured. Both are set only after a successful connect.
				serverRealIp = InetAddress.getByName(serverIPAddress).getHostAddress();
				System.out.println("***********TcpClient:-->DNS:serverRealIp=" + serverRealIp);
				serverReal = serverIPAddress;
			}
			catch (Exception e1)
			{
				System.out.println("IDP Socket IOException");
				e1.printStackTrace();
				closeTcpSocket();
				bRet = false;
			}
		}
		return bRet;
	}

	public static synchronized TcpClient getTcpClient()
	{
		if (tcpClient == null)
		{
			tcpClient = new TcpClient();
		}
		return tcpClient;
	}

	/**
	 * isConnected stays true once a socket has connected, even if the peer later drops. This
	 * therefore returns false only when the field is null, as it is after closeTcpSocket.
	 */
	public static boolean testSocketStatus()
	{
		boolean status = false;
		if (useSSL)
		{
			if (sslClientSocket != null)
			{
				status = sslClientSocket.isConnected();
			}
			else
			{
				status = false;
			}
		}
		else
		{
			if (tcpClientSocket != null)
			{
				status = tcpClientSocket.isConnected();
			}
			else
			{
				status = false;
			}
		}
		return status;
	}

	/**
	 * Locks the singleton instance, not the class that the static methods lock. sPackageLength
	 * must not exceed buffer.length. An IOException during the write closes the socket and is not
	 * rethrown, and a null socket is only logged, so the caller sees no error in either case.
	 */
	public synchronized void sendTcpDataToMFCB(byte[] buffer, short sPackageLength) throws IOException, Exception
	{
		if (buffer == null || buffer.length == 0)
		{
			System.out.println("No data to send!");
			return;
		}

		if (useSSL)
		{
			if (sslClientSocket != null)
			{
				OutputStream sslSocketOut = sslClientSocket.getOutputStream();
				try
				{
					sslSocketOut.write(buffer, 0, sPackageLength);
					sslSocketOut.flush();
				}
				catch (IOException e)
				{
					Log.e(LOG_TAG, "" + e.getMessage());
					e.printStackTrace();
					sslSocketOut.close();
					closeTcpSocket();
				}
			}
			else
			{
				System.out.println("sslClientSocket is null.");
			}
		}
		else
		{
			if (tcpClientSocket != null)
			{
				OutputStream socketOut = tcpClientSocket.getOutputStream();
				try
				{
					socketOut.write(buffer, 0, sPackageLength);
					socketOut.flush();
				}
				catch (IOException e)
				{
					Log.e(LOG_TAG, "" + e.getMessage());
					e.printStackTrace();
					socketOut.close();
					closeTcpSocket();
				}
			}
			else
			{
				System.out.println("sendTcpDataToMFCB :tcpClientSocket is null.");
			}
		}
	}

	public static synchronized void closeTcpSocket()
	{
		// Cleared first, so the session counts as unregistered even if closing fails.
		Constant.isRegistered = false;
		if (useSSL)
		{
			shutdownTcpSocket();
			if (sslClientSocket != null)
			{
				try
				{
					sslClientSocket.close();

				}
				catch (IOException e)
				{
					sslClientSocket = null;
					Log.e(LOG_TAG, "" + e.getMessage());
					e.printStackTrace();
				}
				sslClientSocket = null;
			}

		}
		else
		{
			System.out.println("tcpClientSocket will shutdownInput");
			shutdownTcpSocket();
			if (tcpClientSocket != null)
			{
				try
				{
					tcpClientSocket.close();
				}
				catch (IOException e)
				{
					tcpClientSocket = null;
					e.printStackTrace();
				}
				// Nulled whether or not close threw, so the next getter call reconnects.
				tcpClientSocket = null;

				System.out.println("tcpClientSocket be null");

			}
		}

	}

	public static synchronized void shutdownTcpSocket()
	{
		try
		{
			if (useSSL)
			{
				if (sslClientSocket != null)
				{
					sslClientSocket.shutdownInput();
				}
			}
			else
			{
				if (tcpClientSocket != null)
				{
					tcpClientSocket.shutdownInput();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static boolean getSSLSwitchStatus()
	{
		return useSSL;
	}

	public static void setSSLSwitchStatus(boolean status)
	{
		// Only changes which socket later calls use. A socket already open under the other setting
		// is left as it is.
		useSSL = status;
	}
}
