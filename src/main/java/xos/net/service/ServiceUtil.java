/*
 * Static helpers that the service transports use to move and protect message bytes. readFrame and
 * writeFrame send one message over a stream, either raw or wrapped in an 8-byte header. The header
 * holds four fixed marker bytes and a 4-byte payload length; buildFrame writes it and
 * getFrameDataLen parses it. encryptByDES3 and decryptByDES3 derive a triple-DES key and IV from
 * one shared string and run the data through EncryptUtil. Both return their input unchanged when
 * the key is empty or the data is null.
 */
package xos.net.service;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;

import xos.ConvertUtil;
import xos.EncryptUtil;
import xos.StringUtil;
import xos.Util;
import xos.lang.ByteBuilder;
import xos.thread.CacheHash;
import xos.thread.RWHashtable;

public abstract class ServiceUtil
{	
	public static byte[] readFrame(InputStream in, boolean bSupportFrameHeader)
	{		
		byte[] byteFix = null;
		
		boolean isSucceed = false;
		byte[] totalBuffer = null;
		
		try
		{
			if(bSupportFrameHeader)
			{				
				int readLen = 0;
				byteFix = new byte[8];
				// A single read must return all 8 header bytes; a shorter read counts as failure
				// and readFrame returns null.
				readLen = in.read(byteFix, 0, byteFix.length);				
				if (readLen == byteFix.length)
				{					
					int dataLen = ServiceUtil.getFrameDataLen(byteFix);
										
					if (dataLen > 0)
					{
						ByteBuilder frame = new ByteBuilder();
						// The chunk is capped at 8192 bytes; for example, a 20000-byte payload
						// takes at least three reads: 8192, 8192 and 3616.
						byte[] chunk = new byte[Math.min(dataLen, 8192)];
						
						int pos = 0;
						for (;pos < dataLen;)
						{
							try
							{
								readLen = in.read(chunk, 0, Math.min(chunk.length, dataLen - pos));
							}
							catch (SocketTimeoutException e)
							{
								// Timeouts are retried only once the header is in, so a
								// half-received frame is finished rather than dropped. A timeout
								// while reading the header reaches the outer catch, and readFrame
								// returns null.
								continue; // the header is read: wait for the rest of the body
							}
							
							if (readLen > 0)
							{
								frame.append(chunk, 0, readLen);
								pos += readLen;
								if (pos == dataLen)
								{									
									isSucceed = true;
									totalBuffer = frame.toByteArray();
									
									break;
								}
							}
							else
							{								
								break;
							}
						}
					}
				}
				
				// The header bytes are logged in hex when bytes were read but no full frame
				// resulted, for example a header without the marker bytes, which yields length 0.
				if (!isSucceed && readLen > 0)
				{					
					Util.appendDebugLog(RWHashtable.ALLATORIxDEMO(""), ConvertUtil.bytesToHexString(byteFix));
				}
			}
			else
			{
				ByteBuilder buffer = new ByteBuilder();
				int size = 1024;
				try
				{
					byteFix = new byte[size];
					int readLen = 0;
					// Without a header, reading continues only while each read fills the whole
					// 1024-byte buffer. A short read, end of stream or an exception such as a
					// timeout ends the loop, and whatever was collected is still returned.
					do
					{		
						readLen = in.read(byteFix);
						if (readLen > 0)
						{
							buffer.append(byteFix, 0, readLen);
						}						
					}
					while (readLen >= size);
				}				
				catch (Exception e)
				{
				}
				if (buffer.length() > 0)
				{
					isSucceed = true;
					totalBuffer = buffer.toByteArray();
				}				
			}			
		}
		catch (IOException e)
		{
		}
		
		if(!isSucceed)
		{
			totalBuffer = null;
		}
		
		return totalBuffer;
	}
	
	public static byte[] encryptByDES3(String strKey, byte[] byteDecrypt)
	{
		byte[] byteEncrypt = byteDecrypt;
		if (!StringUtil.isEmpty(strKey) && byteDecrypt!=null)
		{
			// Key and IV are built from strKey and constant pieces, then converted by EncryptUtil
			// for triple-DES use. decryptByDES3 must derive the same pair for data to round-trip.
			String key = strKey + RWHashtable.ALLATORIxDEMO("") + strKey;
			String iv = CacheHash.ALLATORIxDEMO("") + strKey + RWHashtable.ALLATORIxDEMO("");
			
			key = EncryptUtil.convertDES3Key(key);
			iv = EncryptUtil.convertDES3IV(iv);
						
			byteEncrypt = EncryptUtil.encryptByDES3(key, iv, byteDecrypt);		
		}
		
		return byteEncrypt;
	}
	
	public static boolean writeFrame(OutputStream out, byte[] byteVal, boolean bSupportFrameHeader)
	{
		boolean isSuccess = false;
		if (byteVal != null)
		{		
			try
			{
				byte[] data = null;
				if (bSupportFrameHeader)
				{					
					data = ServiceUtil.buildFrame(byteVal);
				}
				else
				{
					data = byteVal;
				}
				
				// Header and payload go out in one write, followed by a flush; any exception makes
				// writeFrame return false.
				out.write(data);	
				out.flush();	
				
				isSuccess = true;
			}
			catch (Exception e)
			{
			}
		}
				
		return isSuccess;
	}
	
	public static byte[] decryptByDES3(String strKey, byte[] byteEncrypt) 
	{
		byte[] byteDecrypt = byteEncrypt;
		if (!StringUtil.isEmpty(strKey) && byteEncrypt!=null)
		{			
			String key = strKey + CacheHash.ALLATORIxDEMO("") + strKey;
			String iv = RWHashtable.ALLATORIxDEMO("") + strKey + CacheHash.ALLATORIxDEMO("");
			
			key = EncryptUtil.convertDES3Key(key);
			iv = EncryptUtil.convertDES3IV(iv);
					
			byteDecrypt = EncryptUtil.decryptByDES3(key, iv, byteEncrypt);	
		}
		
		return byteDecrypt;
	}
	
	public static int getFrameDataLen(byte[] byteFix)
	{		
		Integer dataLen = 0;
		if(byteFix != null)
		{
			if(byteFix.length >= 8)
			{
				//SFGE
				if(byteFix[0] == 83 && byteFix[1] == 70 && byteFix[2] == 71 && byteFix[3] == 69)
				{
					byte[] lenBuffer = new byte[4];
					System.arraycopy(byteFix, 4, lenBuffer, 0, lenBuffer.length);
					// Bytes 4 to 7 become the length. Any other marker leaves 0, which readFrame
					// treats as no frame.
					dataLen = ConvertUtil.toInt(lenBuffer);
				}				
			}
		}
		
		return dataLen;
	}
	
	public static byte[] buildFrame(byte[] byteData)
	{
		Integer dataLen = byteData.length;		
		
		byte[] byteFix = new byte[8];
		byteFix[0] = 83;
		byteFix[1] = 70;
		byteFix[2] = 71;
		byteFix[3] = 69;
		
		// For example, a 5-byte payload gives a 13-byte array: 8 header bytes, then the payload.
		// The length is written with ConvertUtil.toBytes and read back with ConvertUtil.toInt, so
		// both must use the same byte order.
		byte[] byteVal = new byte[dataLen + byteFix.length];
		System.arraycopy(ConvertUtil.toBytes(dataLen), 0, byteFix, 4, 4);		
		System.arraycopy(byteFix, 0, byteVal, 0, byteFix.length);
		System.arraycopy(byteData, 0, byteVal, byteFix.length, dataLen);
		
		return byteVal;
	}
}
