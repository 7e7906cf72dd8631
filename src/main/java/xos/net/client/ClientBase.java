/*
 * Defines an abstract client that opens a connection described by a NET_NSN, sends JSON method
 * calls to a server and turns the replies into XOSIResult objects. Subclasses supply the transport
 * through I_Open, I_Close and I_CallServer. The base class builds each command with a fresh token,
 * encrypts the bytes with the key from onGetEncryptKey when encryption is on, then decodes and
 * optionally logs the reply. open must succeed before callServerMethod does any work, and close
 * resets the opened flag and the stored connection.
 */
package xos.net.client;

import xos.ConvertUtil;
import xos.JsonUtil;
import xos.StringUtil;
import xos.Util;
import xos.json.JsonArray;
import xos.json.JsonObject;
import xos.json.JsonValue;
import xos.lang.DateTime;
import xos.lang.XOSIResult;
import xos.net.NetUtil;
import xos.net.service.ServiceUtil;
import xos.thread.CacheHash;
import xos.thread.RWHashtable;
import xos.thread.StopWatch;

public abstract class ClientBase {
    /**
     * Filled from the NET_NSN only after I_Open succeeds, so subclass I_Open code must read its
     * settings from the argument, not from this field; it also supplies the AppKey and AppSecret
     * used for tokens.
     */
    protected NET_NSN connection = new NET_NSN();
    private String tokenSign = "";
    private boolean encrypt = false;
    private boolean enableLog = false;
    private boolean opened = false;
    /**
     * Held per thread, so a message stored with setLastError on one thread is not seen by
     * getLastError on another.
     */
    private final ThreadLocal<String> lastError = new ThreadLocal<String>();

    public abstract boolean I_Open(NET_NSN nsn);

    public abstract void I_Close();

    public void setLastError(String strError) {
        this.lastError.set(strError);
    }

    public void appendLog(String strMessage) {
        Util.appendLog(new StringBuilder(RWHashtable.decode("")).append(this.getClientName()).append(CacheHash.decode("")).append(strMessage).toString());
    }

    public void appendExceptionLog(String strMessage) {
        Util.appendExceptionLog(new StringBuilder(RWHashtable.decode("")).append(this.getClientName()).append(CacheHash.decode("")).append(strMessage).toString());
    }

    public void appendDebugLog(String strMessage) {
        Util.appendDebugLog(new StringBuilder(RWHashtable.decode("")).append(this.getClientName()).append(CacheHash.decode("")).append(strMessage).toString());
    }

    public abstract String getClientName();

    /**
     * Transport hook that receives the already encoded, and if enabled encrypted, command bytes; a
     * null return is reported by invokeServerMethod as error 200.
     */
    public abstract byte[] I_CallServer(byte[] byteCmd, boolean bClearReceiveBuffer, boolean bWaitReceiveRet);

    /**
     * Wraps onCheckToken in a result: iResult 0 on success, otherwise error code 102, the same
     * code invokeServerMethod treats specially in server replies.
     */
    public XOSIResult checkToken(String strToken) {
        XOSIResult result = new XOSIResult();
        if (this.onCheckToken(strToken)) {
            result.iResult = 0;
        } else {
            result.iErrorCode = 102;
            result.strError = "";
        }

        return result;
    }

    public boolean onCheckToken(String strToken) {
        String strSign = this.getTokenSign();
        String strAppKey = this.getTokenAppKey();
        String strAppSecret = this.getTokenAppSecret();
        return NetUtil.checkToken(strToken, strSign, strAppKey, strAppSecret, false);
    }

    public String onGetEncryptKey() {
        return RWHashtable.decode("");
    }

    /**
     * Subclass hook that open runs before I_Open; returning false stops the open and leaves the
     * client closed.
     */
    public boolean onInitParam(NET_NSN nsn) {
        return true;
    }

    /**
     * An open client is closed first, so a failed reopen leaves it closed. The conditions
     * short-circuit: a null or uninitialised nsn skips both hooks, and I_Open runs only after
     * onInitParam accepts the settings. The encrypt and log flags change only on success.
     */
    public boolean open(NET_NSN nsn, boolean bEncrypt, boolean bEnableLog) {
        if (this.opened) {
            this.close();
        }

        if (nsn != null && nsn.isInit() && this.onInitParam(nsn) && this.I_Open(nsn)) {
            this.opened = true;
            this.connection.init(nsn);
            this.enableLog = bEnableLog;
            this.encrypt = bEncrypt;
        }

        return this.opened;
    }

    /**
     * If the connection string does not parse, this returns false without touching the current
     * connection.
     */
    public boolean open(String strConnectionString, boolean bEncrypt, boolean bEnableLog) {
        NET_NSN nsn = new NET_NSN();
        return nsn.init(strConnectionString) ? this.open(nsn, bEncrypt, bEnableLog) : false;
    }

    public boolean isOpen() {
        return this.opened;
    }

    /**
     * Only acts when open, so repeated calls run I_Close once; enableLog keeps its value.
     */
    public void close() {
        if (this.opened) {
            this.I_Close();
            this.connection.clear();
            this.encrypt = false;
            this.opened = false;
            this.tokenSign = "";
        }

    }

    /**
     * Returns null when the call fails; otherwise the string form of the payload is converted to a
     * DateTime.
     */
    public DateTime getSrvTime() {
        DateTime dtRet = null;
        String strCmd = RWHashtable.decode("");
        XOSIResult result = this.callServerMethod(strCmd, (String) null, false, true);
        if (result.iResult == 0) {
            dtRet = ConvertUtil.toDateTime(result.oResult.toString());
        }

        return dtRet;
    }

    /**
     * Round-trip check: sends a freshly generated id as the only parameter and counts the link as
     * connected only when the call succeeds and the payload's string equals that id.
     */
    public boolean isConnected() {
        String strMethod = RWHashtable.decode("");
        String strId = Util.newGuid16StrID();
        JsonValue jsonParam = new JsonValue();
        jsonParam.setAttrValue(CacheHash.decode(""), strId);
        XOSIResult result = this.callServerMethod(strMethod, jsonParam.toJSONString(), false, true);
        return result.iResult == 0 && strId.equals(result.oResult.toString());
    }

    public String getToken() {
        String strSign = this.getTokenSign();
        String strAppKey = this.getTokenAppKey();
        String strAppSecret = this.getTokenAppSecret();
        // Uses the same sign, key and secret that onCheckToken verifies; invokeServerMethod calls
        // this for every command, so each request carries a newly made token.
        return NetUtil.getToken(strSign, strAppKey, strAppSecret, 3600L);
    }

    /**
     * When the client is closed, a new result holding only an error message is returned; when
     * strMethod is null or empty, no call is made and the initial empty result is returned.
     */
    private XOSIResult invokeServerMethod(String strMethod, String strParams, boolean bClearReceiveBuffer, boolean bWaitReceiveRet) {
        XOSIResult result = new XOSIResult();
        if (this.isOpen()) {
            if (strMethod != null && strMethod.length() > 0) {
                StopWatch swTemp = new StopWatch();
                swTemp.start();
                JsonValue jsonCmd = new JsonValue();
                if (strParams == null) {
                    strParams = "";
                }

                jsonCmd.setAttrValue(RWHashtable.decode(""), strMethod);
                jsonCmd.setAttrValue(CacheHash.decode(""), JsonUtil.objToJsonValue(strParams));
                String strSign = this.getToken();
                jsonCmd.setAttrValue(RWHashtable.decode(""), strSign);
                // The command object holds three attributes: the method name, the parameters as a
                // JSON value and the token.
                String strCmd = jsonCmd.toJSONString();
                boolean bLoop = true;
                Integer intInvalidTokenCount = 0;

                // Each path through the inner body clears bLoop, so the server is called once per
                // invocation: an error 102 reply sets the counter to 3, the increment makes it 4,
                // and the positive count ends the loop. An empty reply leaves the counter at 1,
                // with the same effect.
                while (true) {
                    while (bLoop) {
                        JsonValue jsonRet = null;

                        try {
                            byte[] byteCmd = strCmd.getBytes(CacheHash.decode(""));
                            // Encryption applies to the encoded command and decryption to the raw
                            // reply before decoding, so both ends must use the key from
                            // onGetEncryptKey.
                            if (this.isEncrypt()) {
                                byteCmd = this.encryptBytes(byteCmd);
                            }

                            byte[] byteRet = this.I_CallServer(byteCmd, bClearReceiveBuffer, bWaitReceiveRet);
                            String strRet = null;
                            if (byteRet != null) {
                                if (this.isEncrypt()) {
                                    byteRet = this.decryptBytes(byteRet);
                                }

                                strRet = new String(byteRet, RWHashtable.decode(""));
                                jsonRet = JsonUtil.objToJsonValue(strRet);
                            }

                            // A missing or null JSON reply keeps the current result object and
                            // marks it as error 200.
                            if (jsonRet != null && !jsonRet.isNull()) {
                                result = (XOSIResult) JsonUtil.jsonToObject(jsonRet, XOSIResult.class);
                                // A reply that does not map to XOSIResult leaves result null; the
                                // check after the loop replaces it with a new result carrying an
                                // error message.
                                if (result == null) {
                                    bLoop = false;
                                    continue;
                                }

                                if (result.iResult == -1) {
                                    switch (result.iErrorCode) {
                                        case 102:
                                            intInvalidTokenCount = 3;
                                            break;
                                        default:
                                            bLoop = false;
                                    }
                                } else {
                                    bLoop = false;
                                }
                            } else {
                                result.iResult = -1;
                                result.iErrorCode = 200;
                                result.strError = "";
                            }

                            ++intInvalidTokenCount;
                            if (!bLoop) {
                                continue;
                            }

                            if (intInvalidTokenCount <= 0) {
                                continue;
                            }

                            bLoop = false;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            bLoop = false;
                        }
                    }

                    // Arrays and objects in the payload are wrapped in JsonValue, so callers get
                    // structured results as JsonValue.
                    if (result != null) {
                        if (result.oResult instanceof JsonArray) {
                            result.oResult = new JsonValue((JsonArray) result.oResult);
                        } else if (result.oResult instanceof JsonObject) {
                            result.oResult = new JsonValue((JsonObject) result.oResult);
                        }
                    }

                    // The log line records the connection, method, elapsed time, parameters and
                    // the result serialized as JSON.
                    if (this.isEnableLog()) {
                        String strLogRet = "";
                        if (result != null) {
                            strLogRet = JsonUtil.objToJSONString(result);
                        }

                        String strLog = StringUtil.format(CacheHash.decode(""), this.connection.toString(), strMethod, swTemp.getElapsedString(), strParams, strLogRet);
                        this.appendDebugLog(strLog);
                    }
                    break;
                }
            }

            if (result == null) {
                result = new XOSIResult();
                result.strError = "";
            }
        } else {
            result = new XOSIResult();
            result.strError = "";
        }

        return result;
    }

    public XOSIResult callServerMethod(String strMethod, String strParams, boolean bClearReceiveBuffer, boolean bWaitReceiveRet) {
        return this.invokeServerMethod(strMethod, strParams, bClearReceiveBuffer, bWaitReceiveRet);
    }

    /**
     * Sends raw bytes straight to I_CallServer, skipping JSON, token and encryption; a null or
     * empty command returns null without calling the transport. Logging records both directions as
     * hex.
     */
    public byte[] callServer(byte[] byteCmd, boolean bClearReceiveBuffer, boolean bWaitReceiveRet) {
        byte[] byteRet = null;
        if (byteCmd != null && byteCmd.length > 0) {
            StopWatch swTemp = new StopWatch();
            swTemp.start();
            byteRet = this.I_CallServer(byteCmd, bClearReceiveBuffer, bWaitReceiveRet);
            if (this.isEnableLog()) {
                String strLogRet = "";
                if (byteRet != null) {
                    strLogRet = ConvertUtil.bytesToHexString(byteRet);
                }

                String strLog = StringUtil.format(CacheHash.decode(""), ConvertUtil.bytesToHexString(byteCmd), swTemp.getElapsedString(), strLogRet);
                this.appendDebugLog(strLog);
            }
        }

        return byteRet;
    }

    /**
     * Returns a new NET_NSN initialised from the current connection rather than the field itself.
     */
    public NET_NSN getNSN() {
        NET_NSN nsn = new NET_NSN();
        nsn.init(this.connection);
        return nsn;
    }

    public boolean isEnableLog() {
        return this.enableLog;
    }

    public boolean isEncrypt() {
        return this.encrypt;
    }

    /**
     * This and the next two getters return an empty string whenever StringUtil.isNotEmpty rejects
     * the stored value.
     */
    public String getTokenSign() {
        return StringUtil.isNotEmpty(this.tokenSign) ? this.tokenSign : "";
    }

    public String getTokenAppKey() {
        return StringUtil.isNotEmpty(this.connection.AppKey) ? this.connection.AppKey : "";
    }

    public String getTokenAppSecret() {
        return StringUtil.isNotEmpty(this.connection.AppSecret) ? this.connection.AppSecret : "";
    }

    /**
     * Triple DES with the key from onGetEncryptKey; subclasses change the key by overriding that
     * hook, and decryptBytes uses the same key.
     */
    protected byte[] encryptBytes(byte[] byteData) {
        return ServiceUtil.encryptByDES3(this.onGetEncryptKey(), byteData);
    }

    protected byte[] decryptBytes(byte[] byteData) {
        return ServiceUtil.decryptByDES3(this.onGetEncryptKey(), byteData);
    }

    /**
     * Returns null on a thread that has never called setLastError.
     */
    public String getLastError() {
        return this.lastError.get();
    }

    // Walks the string from the end, XOR-ing characters alternately with 1 and 0x3b.
    public static String unscramble(String strData) {
        // Example with length 3: index 2 is XORed with 1, index 1 with 0x3b and index 0 with 1. An
        // empty string skips the loop and returns an empty string.
        int iLen = strData.length();
        char[] cArray = new char[iLen];
        int iPos = iLen - 1;
        while (iPos >= 0) {
            cArray[iPos] = (char) (strData.charAt(iPos) ^ 1);
            int iNext = iPos - 1;
            if (iNext < 0) {
                break;
            }
            iPos = iNext - 1;
            cArray[iNext] = (char) (strData.charAt(iNext) ^ 0x3b);
        }

        return new String(cArray);
    }

    @Override
    protected void finalize() {
        this.close();
    }

    /**
     * Returns its argument unchanged.
     */
    public static String ALLATORIxDEMO(String s) {
        return s;
    }

    /**
     * Returns its argument unchanged.
     */
    public static String decode(String s) {
        return s;
    }
}
