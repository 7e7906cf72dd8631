/*
 * Abstract subclass of ClientActionBase that declares no members of its own.
 */
package ge.client;

import xos.http.ClientActionBase;

public abstract class ClientActionGEBase extends ClientActionBase {
}
