package cc.velroro.im.core;

/**
 * The IM connections of the apps bound to ConnectorService, one per package name. A connection
 * logs the user in to the IM server and then receives the messages pushed to the user; the
 * service's timer and alarm keep it alive through ping and reconnect. Methods that take a null
 * package name apply to every connection.
 */
interface XmppConnector {

    /** Connects the package with these parameters, in the background, and keeps them for restarts. */
    void connect(String packageName, IConnectParameter connectParameter, IUserParameter userParameter);

    /**
     * Connects and logs in at once, blocking: call it off the main thread. Returns whether the
     * login succeeded; a failure throws.
     */
    boolean createConnection(String packageName, String connectToken, String xmppDomain,
            String httpDomain, String httpSendPath, int httpPort, IUserParameter userParameter)
            throws Exception;

    /** Logs the package's user out on the server and drops its connection and stored parameters. */
    void logout(String packageName);

    /** Drops the package's connection and its stored parameters, without telling the server. */
    void release(String packageName);

    /** Connects again every stored connection that is not open, as after a restart of the service. */
    void restoreConnections();

    boolean hasConnections();

    /** When the package's connection (any connection for null) last heard from the server; 0 if never. */
    long getLastActiveTime(String packageName);

    /** Logs in again; returns whether every connection concerned is logged in afterwards. */
    boolean reconnect(String packageName);

    /** Pings the server on every connection; returns whether all answered. */
    boolean ping();

    /** Whether any connection reached the server. */
    boolean isConnected();

    /** Whether any connection is logged in and heard from the server lately. */
    boolean isAlive();

    boolean isOnline(String packageName);

    boolean isLoggedIn(String packageName);

    boolean isAvailable(String packageName);

    /**
     * Sends one message as the user over the package's server; headers is the message's JSON.
     * Blocking; returns whether the server took it.
     */
    boolean sendMessage(String packageName, String type, String msgfrom, String msgto,
            String headers, int securityType, IUserParameter user) throws Exception;
}
