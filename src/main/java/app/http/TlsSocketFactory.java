/*
 * Socket factory for the Apache HTTP client, built from a given trust store. Both socket-creation
 * overrides pass straight through to the superclass, so connections behave as the base factory
 * sets them up.
 */
package app.http;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;

public final class TlsSocketFactory extends SSLSocketFactory { 
  /**
   * This initializer runs during construction, so a missing TLS provider surfaces as the
   * constructor's NoSuchAlgorithmException.
   */
  private final SSLContext sslContext = SSLContext.getInstance("TLS");

  public TlsSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, 
      KeyStoreException, UnrecoverableKeyException {
    super(truststore);
  }

  @Override
  public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
    return super.createSocket(socket, host, port, autoClose);
  }

  @Override
  public Socket createSocket() throws IOException {
    return super.createSocket();
  }
}
