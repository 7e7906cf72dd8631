/*
 * Bundles a buffer of log lines, separate read-write locks for that buffer and the log file, and a
 * timestamp taken at creation.
 */
package xos;

import xos.lang.DateTime;
import xos.lang.StringCollection;
import xos.thread.RWLock;

class LogState 
{
	public StringCollection m_logStrColl = new StringCollection();

	public RWLock m_logStrCollLock = new RWLock();

	public RWLock m_logFileLock = new RWLock();

	public DateTime m_lastTime = DateTime.now();
}
