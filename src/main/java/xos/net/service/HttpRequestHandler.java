/*
 * Turns each HTTP request into one call on the owning service. serve reads the request body up to
 * the length taken from a header. It passes those bytes, with an address string built from two
 * other headers, to the service's handleData, and returns any bytes it gets back as the response
 * body. The constructors bind through the parent server to a port, or to a host and port, and keep
 * the service for serve to call.
 */
package xos.net.service;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import xos.ConvertUtil;
import xos.ShellUtil;
import xos.lang.ByteBuilder;
import xos.thread.RWHashtable;

class HttpRequestHandler extends HttpServer
{		
	ServiceBase service = null;
	
	@Override
	public Response serve(IHTTPSession session)
	{
		Response response = null;
		try
		{		
			response = new Response("");
			
			// This declared length bounds the read loop below, so it stops at the body's end
			// instead of waiting for the stream to close.
			Integer nContentLen = ConvertUtil.toInt(session.getHeaders().get(ShellUtil.ALLATORIxDEMO("")));         
			ByteBuilder body = new ByteBuilder();
			
			String strIPAndPort = session.getHeaders().get(RWHashtable.ALLATORIxDEMO("")) + ShellUtil.ALLATORIxDEMO("") + session.getHeaders().get(RWHashtable.ALLATORIxDEMO(""));
			try
			{								
				InputStream in = session.getInputStream();
				byte[] buffer = new byte[1024];
				int index = 0;
				while(index < nContentLen)
				{
					// Each read asks for at most the bytes still owed; for example, 2500 bytes
					// arrive as reads of 1024, 1024 and 452. A read returning 0 or -1 ends the
					// loop with a shorter body.
					int nRet = in.read(buffer, 0, Math.min(buffer.length, nContentLen - index));
					if(nRet < 1)
					{
						break;
					}
					
					body.append(buffer, 0, nRet);
					index += nRet;
				}				
			}
			catch (Exception e)
			{
			}
			
			byte[] byteData = body.toByteArray();
			
			byte[] byteResult = this.service.handleData(strIPAndPort, byteData);
			// A null result from the service leaves the empty-text response created above.
			if(byteResult == null)
			{
				return response;
			}
			
			try 
			{
				InputStream inputStream = new ByteArrayInputStream(byteResult);
				response.setData(inputStream);
			}
			catch (Exception e1) 
			{
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Any failure outside the two inner blocks makes serve return null instead of a
			// response.
			response = null;
		}
		
		return response;
	}	
	
	public HttpRequestHandler(ServiceBase service, int port)
	{
		super(port);		
		this.service = service;
	}
	
	public HttpRequestHandler(ServiceBase service, String hostname, int port)
	{
		super(hostname, port);		
		this.service = service;
	}
}
