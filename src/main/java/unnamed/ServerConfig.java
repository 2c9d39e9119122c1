/*
 * Holds a host and port pair with a validity check and a readable toString.
 */
package unnamed;

import android.text.TextUtils;

public class ServerConfig {
    private String host;
    private int port;

    public ServerConfig(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public boolean isValid() {
        // Valid means a non-empty host and a port of zero or more, so port 0 passes and a negative
        // port fails.
        return !TextUtils.isEmpty(this.host) && this.port >= 0;
    }

    public String getHost() {
        return this.host;
    }

    public int getPort() {
        return this.port;
    }

    @Override
    public String toString() {
        return "ServerConfig [host=" + this.host + ", port=" + this.port + "]";
    }

}
