package cc.velroro.im.core;

/**
 * One app's IM connection as the connector keeps it: the app's package name, where to connect,
 * who to log in as, and the holder that receives the connection's errors (null when the client
 * gave none, as for profiles restored by ConnectConfigStore).
 */
public class ConnectionProfile {

    private final String packageName;
    private final IConnectParameter connectParameter;
    private final IUserParameter userParameter;
    private final IExceptionHolder exceptionHolder;

    public ConnectionProfile(String packageName, IConnectParameter connectParameter,
            IUserParameter userParameter, IExceptionHolder exceptionHolder) {
        this.packageName = packageName;
        this.connectParameter = connectParameter;
        this.userParameter = userParameter;
        this.exceptionHolder = exceptionHolder;
    }

    public String getPackageName() {
        return packageName;
    }

    public IConnectParameter getConnectParameter() {
        return connectParameter;
    }

    public IUserParameter getUserParameter() {
        return userParameter;
    }

    public IExceptionHolder getExceptionHolder() {
        return exceptionHolder;
    }
}
