/*
 * Delegates socket creation to a wrapped SSLSocketFactory and passes each new socket through
 * patch. The cipher suite queries are answered by the wrapped factory unchanged, so only the
 * enabled protocols differ from it.
 */
package com.velrivel.android.consumer.helper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Wraps a TLSv1.2 socket factory so that every socket it makes has TLS 1.2 enabled (API 16-21
 * support it but leave it off); ApiBuilder.enableTls12OnPreLollipop installs it.
 */
public class SSLSupportFactory extends SSLSocketFactory {

    private static final String[] TLS_V12_ONLY = {"TLSv1.2"};

    /**
     * Every socket and cipher list comes from this factory; the wrapper adds nothing but the
     * protocol setting.
     */
    private final SSLSocketFactory delegate;

    public SSLSupportFactory(SSLSocketFactory base) {
        this.delegate = base;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // This overload layers TLS over an existing socket s; the layered socket is patched the
        // same way as a fresh one.
        return patch(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return patch(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return patch(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return patch(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return patch(delegate.createSocket(address, port, localAddress, localPort));
    }

    /**
     * Each createSocket overload funnels its result through here, so all five overloads get the
     * same protocol setting.
     */
    private Socket patch(Socket s) {
        // setEnabledProtocols replaces the whole enabled list, so a patched socket negotiates only
        // TLS 1.2. Sockets that are not SSLSocket instances come back untouched.
        if (s instanceof SSLSocket) {
            ((SSLSocket) s).setEnabledProtocols(TLS_V12_ONLY);
        }
        return s;
    }
}
