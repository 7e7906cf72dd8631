/*
 * Implements the transport over HTTP or HTTPS POST: each call creates a new HttpConnection to the
 * connection's URL, posts the command bytes as the body and returns the response body bytes.
 * Opening only checks the protocol name, and closing has nothing to release.
 */
package xos.net.client;

import xos.lang.XOSErrorCode;
import xos.net.HttpConnection;
import xos.thread.RWHashtable;

public class ClientHTTPBase extends ClientBase {
    final int connectTimeout = 5000;
    final int readTimeout = 10000;

    @Override
    public String getClientName() {
        return XOSErrorCode.decode("");
    }

    @Override
    public boolean I_Open(NET_NSN nsn) {
        // Accepts only two protocol names; any other protocol makes open fail.
        if (RWHashtable.decode("").equals(nsn.Protocol) || XOSErrorCode.decode("").equals(nsn.Protocol)) {
            return true;
        }
        return false;
    }

    @Override
    public byte[] I_CallServer(byte[] byteCmd, boolean bClearReceiveBuffer, boolean bWaitReceiveRet) {
        byte[] byteRet = null;
        String strUrl = this.connection.getUrl();
        HttpConnection hc = new HttpConnection(this.isEnableLog());
        // The 5000 ms connect and 10000 ms read timeouts are set only when the caller does not
        // wait for a reply; otherwise HttpConnection keeps its own settings.
        if (!bWaitReceiveRet) {
            hc.setConnectionTimeoutMillisecond(5000);
            hc.setReadTimeoutMillisecond(10000);
        }

        HttpConnection.HttpRespons resp = null;
        // The first protocol name selects HTTPS; any other value goes over plain HTTP.
        if (RWHashtable.decode("").equals(this.connection.Protocol)) {
            resp = hc.sendHttpsPostBytes(strUrl, byteCmd, "", null);
        } else {
            resp = hc.sendHttpPostBytes(strUrl, byteCmd, "", null);
        }

        // A null response yields null, which invokeServerMethod reports as error 200.
        if (resp != null) {
            byteRet = resp.getContentBytes();
        }

        return byteRet;
    }

    @Override
    public void I_Close() {
    }

    @Override
    protected void finalize() {
        super.finalize();
    }

    public ClientHTTPBase() {
    }
}
