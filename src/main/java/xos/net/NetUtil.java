/*
 * Gives static helpers for sending HTTP and HTTPS requests, for rewriting text through chained
 * substring replacements, and for building and checking base64 tokens that carry a key, an expiry
 * and an MD5 digest. Every public request method forwards to one of four private senders. Each
 * sender builds a fresh HttpConnection, sets its default encoding and cookie cache, and sends. The
 * public methods differ only in scheme, in the method string they pass, in whether the body is a
 * parameter map or raw bytes, and in how they unpack the response: as the response object, text,
 * bytes or parsed JSON. getToken writes a token whose decoded form checkToken and getTokenAppKey
 * split into three parts.
 */
package xos.net;

import xos.ConvertUtil;
import xos.EncryptUtil;
import xos.JsonUtil;
import xos.StringUtil;
import xos.json.JsonValue;
import xos.lang.StringCollection;
import xos.lang.XHashBase;
import xos.net.HttpConnection.HttpRespons;
import xos.script.ScriptCache;
import xos.thread.CacheHash;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Final, with only static methods and no fields, so nothing in this class is shared from one call
 * to the next.
 */
public 
final 
class NetUtil{
	
	// XORs the characters alternately with 0x34 and 0x48, starting from the last one
	public static final String decodeString(String strText){
		final int iLength;
		final char chrs[];
		int i;
		
		// A null argument throws NullPointerException here. An empty string skips the loop and
		// gives an empty string, and the result always has the same length as the input.
		iLength = strText.length();
		chrs = new char[iLength];
		// The loop walks backward, so a character's mask depends on its distance from the end: for
		// length 3, indexes 2 and 0 get 0x34 and index 1 gets 0x48; for length 4, indexes 3 and 1
		// get 0x34 and indexes 2 and 0 get 0x48.
		i = iLength-1;
		
		while(i>=0){
			chrs[i] = (char)(strText.charAt(i) ^ 0x34);
			i--;
			// This check ends the loop after an odd number of characters. Without it the second
			// XOR would read index -1 and throw StringIndexOutOfBoundsException.
			if(i<0){
				break;
			}
			chrs[i] = (char)(strText.charAt(i) ^ 0x48);
			i--;
		}
		
		// XOR with the same mask undoes itself, so passing this result back through the method
		// with the same length returns the input text.
		return new String(chrs);
	}
	
	/**
	 * Turns any object into text, then runs ten substitutions over it. Null gives an empty string
	 * rather than an exception.
	 */
	public static final String enc(Object obj){
		if(obj==null){
			return "";
		}
		
		// A String is used as it is. Any other object is first serialized with
		// JsonUtil.objToJSONString, so the substitutions act on its JSON text.
		final String js=(obj instanceof String)?(String)obj:JsonUtil.objToJSONString(obj);

		// Each replace runs on the output of the one before, so the order of these ten pairs
		// matters: text put in by an earlier pair can be matched and changed again by a later one.
		// Each target comes from CacheHash.decodeString and each replacement from
		// ScriptCache.decodeString.
		final String strEnc=js
			.replace(CacheHash.decodeString(""), ScriptCache.decodeString(""))
			.replace(CacheHash.decodeString(""), ScriptCache.decodeString(""))
			.replace(CacheHash.decodeString(""), ScriptCache.decodeString(""))
			.replace(CacheHash.decodeString(""), ScriptCache.decodeString(""))
			.replace(CacheHash.decodeString(""), ScriptCache.decodeString(""))
			.replace(CacheHash.decodeString(""), ScriptCache.decodeString(""))
			.replace(CacheHash.decodeString(""), ScriptCache.decodeString(""))
			.replace(CacheHash.decodeString(""), ScriptCache.decodeString(""))
			.replace(CacheHash.decodeString(""), ScriptCache.decodeString(""))
			.replace(CacheHash.decodeString(""), ScriptCache.decodeString(""));
		return strEnc;
	}
	
	/**
	 * Runs its own chain of ten substitutions, in the same target-then-replacement form as enc.
	 * Null gives an empty string, so callers never get null back.
	 */
	public static final String unenc(String strEnc){
		if(strEnc!=null){
			return strEnc.replace(CacheHash.decodeString(""), ScriptCache.decodeString(""))
				.replace(CacheHash.decodeString(""), ScriptCache.decodeString(""))
				.replace(CacheHash.decodeString(""), ScriptCache.decodeString(""))
				.replace(CacheHash.decodeString(""), ScriptCache.decodeString(""))
				.replace(CacheHash.decodeString(""), ScriptCache.decodeString(""))
				.replace(CacheHash.decodeString(""), ScriptCache.decodeString(""))
				.replace(CacheHash.decodeString(""), ScriptCache.decodeString(""))
				.replace(CacheHash.decodeString(""), ScriptCache.decodeString(""))
				.replace(CacheHash.decodeString(""), ScriptCache.decodeString(""))
				.replace(CacheHash.decodeString(""), ScriptCache.decodeString(""));
		}
		else return "";
	}
	
	/**
	 * Builds a new HttpConnection for this one request, so no connection object is reused between
	 * calls. Encoding and cookie settings are applied before sendHttp so they are in place when
	 * the request goes out.
	 */
	private static final HttpRespons sendHttpRequest(String strURL, String strMethod, XHashBase oParams, boolean bUTF8Param, XHashBase headers, String strDefaultEncoding, String strCookieCacheID, int iCookieCacheMins, boolean bDebug){
		final HttpConnection htp_con;
		HttpRespons http_res;
		
		htp_con = new HttpConnection(bDebug);
		// A null encoding skips setDefaultEncoding, so the connection keeps whatever default it
		// starts with.
		if(strDefaultEncoding!=null){
			htp_con.setDefaultEncoding(strDefaultEncoding);
		}
		// The cookie cache is configured on every call, even when the ID is null or the minutes
		// are zero. What those values then mean is decided inside HttpConnection.
		htp_con.setCookieCacheEnable(strCookieCacheID, iCookieCacheMins);
		http_res= htp_con.sendHttp(strURL, strMethod, oParams, bUTF8Param, headers);
		
		return http_res;
	}
	
	/**
	 * Same steps as sendHttpRequest but ends in sendHttps. The response, which the callers below
	 * allow to be null, is handed back unchanged.
	 */
	private static final HttpRespons sendHttpsRequest(String strURL, String strMethod, XHashBase oParams, boolean bUTF8Param, XHashBase headers, String strDefaultEncoding, String strCookieCacheID, int iCookieCacheMins, boolean bDebug){
		final HttpConnection htp_con;
		HttpRespons http_res;
		
		htp_con = new HttpConnection(bDebug);
		if(strDefaultEncoding!=null){
			htp_con.setDefaultEncoding(strDefaultEncoding);
		}
		
		htp_con.setCookieCacheEnable(strCookieCacheID, iCookieCacheMins);
		http_res= htp_con.sendHttps(strURL, strMethod, oParams, bUTF8Param, headers);
		return http_res;
	}

	/**
	 * Sends a raw byte body with an explicit content type over HTTPS. Unlike the map-based senders
	 * it takes no method string, no parameter map and no bUTF8Param.
	 */
	private static final HttpRespons sendHttpsPostBytesRequest(String strURL, byte[] bytes, String strContentType, XHashBase headers, String strDefaultEncoding, String strCookieCacheID, int iCookieCacheMins, boolean bDebug){
		final HttpConnection htp_con;
		HttpRespons http_res;
		
		htp_con = new HttpConnection(bDebug);
		if(strDefaultEncoding!=null){
			htp_con.setDefaultEncoding(strDefaultEncoding);
		}
		htp_con.setCookieCacheEnable(strCookieCacheID, iCookieCacheMins);
		http_res= htp_con.sendHttpsPostBytes(strURL, bytes, strContentType, headers);
		return http_res;
	}
	
	/**
	 * HTTP counterpart of sendHttpsPostBytesRequest, with the same configuration order, ending in
	 * sendHttpPostBytes.
	 */
	private static final HttpRespons sendHttpPostBytesRequest(String strURL, byte[] bytes, String strContentType, XHashBase headers, String strDefaultEncoding, String strCookieCacheID, int iCookieCacheMins, boolean bDebug){
		final HttpConnection htp_con;
		HttpRespons http_res;
		
		htp_con = new HttpConnection(bDebug);
		if(strDefaultEncoding!=null){
			htp_con.setDefaultEncoding(strDefaultEncoding);
		}
		htp_con.setCookieCacheEnable(strCookieCacheID, iCookieCacheMins);
		http_res= htp_con.sendHttpPostBytes(strURL, bytes, strContentType, headers);
		
		return http_res;
	}

	/**
	 * Passes the method string from ScriptCache.decodeString. The map-based Post methods pass one
	 * from CacheHash.decodeString instead, and that string is the only difference between a Get
	 * and a Post call with the same scheme.
	 */
	public static final HttpRespons HttpsGet(String strURL, XHashBase oParams, boolean bUTF8Param, XHashBase headers, String strDefaultEncoding, String strCookieCacheID, int iCookieCacheMins, boolean bDebug){
		return sendHttpsRequest(strURL, ScriptCache.decodeString(""), oParams, bUTF8Param, headers, strDefaultEncoding, strCookieCacheID, iCookieCacheMins, bDebug);
	}
	
	public static final HttpRespons HttpGet(String strURL, XHashBase oParams, boolean bUTF8Param, XHashBase headers, String strDefaultEncoding, String strCookieCacheID, int iCookieCacheMins, boolean bDebug){
		return sendHttpRequest(strURL, ScriptCache.decodeString(""), oParams, bUTF8Param, headers, strDefaultEncoding, strCookieCacheID, iCookieCacheMins, bDebug);
	}
	
	public static final HttpRespons HttpsPost(String strURL, XHashBase oParams, boolean bUTF8Param, XHashBase headers, String strDefaultEncoding, String strCookieCacheID, int iCookieCacheMins, boolean bDebug){
		return sendHttpsRequest(strURL, CacheHash.decodeString(""), oParams, bUTF8Param, headers, strDefaultEncoding, strCookieCacheID, iCookieCacheMins, bDebug);
	}
	
	public static final HttpRespons HttpPost(String strURL, XHashBase oParams, boolean bUTF8Param, XHashBase headers, String strDefaultEncoding, String strCookieCacheID, int iCookieCacheMins, boolean bDebug){
		return sendHttpRequest(strURL, CacheHash.decodeString(""), oParams, bUTF8Param, headers, strDefaultEncoding, strCookieCacheID, iCookieCacheMins, bDebug);
	}
	
	/**
	 * Returns an empty string, not null, when sendHttpsRequest returns null. A response with an
	 * empty body gives the same result, so the two cases cannot be told apart here.
	 */
	public static final String HttpsGetText(String strURL, XHashBase oParams, boolean bUTF8Param, XHashBase headers, String strDefaultEncoding, String strCookieCacheID, int iCookieCacheMins, boolean bDebug){
		HttpRespons http_res;
		
		http_res = sendHttpsRequest(strURL, ScriptCache.decodeString(""), oParams, bUTF8Param, headers, strDefaultEncoding, strCookieCacheID, iCookieCacheMins, bDebug);
		if(http_res!=null){
			return http_res.getContentText();
		}
		return "";
	}
	
	public static final String HttpGetText(String strURL, XHashBase oParams, boolean bUTF8Param, XHashBase headers, String strDefaultEncoding, String strCookieCacheID, int iCookieCacheMins, boolean bDebug){
		HttpRespons http_res;
		
		http_res = sendHttpRequest(strURL, ScriptCache.decodeString(""), oParams, bUTF8Param, headers, strDefaultEncoding, strCookieCacheID, iCookieCacheMins, bDebug);
		if(http_res!=null){
			return http_res.getContentText();
		}
		return "";
	}
	
	public static final String HttpPostText(String strURL, XHashBase oParams, boolean bUTF8Param, XHashBase headers, String strDefaultEncoding, String strCookieCacheID, int iCookieCacheMins, boolean bDebug){
		HttpRespons http_res;
		
		http_res = sendHttpRequest(strURL, CacheHash.decodeString(""), oParams, bUTF8Param, headers, strDefaultEncoding, strCookieCacheID, iCookieCacheMins, bDebug);
		if(http_res!=null){
			return http_res.getContentText();
		}
		return "";
	}
	
	public static final String HttpsPostText(String strURL, XHashBase oParams, boolean bUTF8Param, XHashBase headers, String strDefaultEncoding, String strCookieCacheID, int iCookieCacheMins, boolean bDebug){
		HttpRespons http_res;
		
		http_res = sendHttpsRequest(strURL, CacheHash.decodeString(""), oParams, bUTF8Param, headers, strDefaultEncoding, strCookieCacheID, iCookieCacheMins, bDebug);
		if(http_res!=null){
			return http_res.getContentText();
		}
		return "";
	}
	
	/**
	 * The byte-returning methods give null, not an empty array, when there is no response, so
	 * callers must check for null before using the result.
	 */
	public static final byte[] HttpsPostBytes(String strURL, XHashBase oParams, boolean bUTF8Param, XHashBase headers, String strDefaultEncoding, String strCookieCacheID, int iCookieCacheMins, boolean bDebug){
		HttpRespons http_res;
		
		http_res = sendHttpsRequest(strURL, CacheHash.decodeString(""), oParams, bUTF8Param, headers, strDefaultEncoding, strCookieCacheID, iCookieCacheMins, bDebug);
		if(http_res!=null){
			return http_res.getContentBytes();
		}
		return null;
	}
	
	public static final byte[] HttpPostBytes(String strURL, XHashBase oParams, boolean bUTF8Param, XHashBase headers, String strDefaultEncoding, String strCookieCacheID, int iCookieCacheMins, boolean bDebug){
		HttpRespons http_res;
		
		http_res = sendHttpRequest(strURL, CacheHash.decodeString(""), oParams, bUTF8Param, headers, strDefaultEncoding, strCookieCacheID, iCookieCacheMins, bDebug);
		if(http_res!=null){
			return http_res.getContentBytes();
		}
		return null;
	}
	
	public static final byte[] HttpsGetBytes(String strURL, XHashBase oParams, boolean bUTF8Param, XHashBase headers, String strDefaultEncoding, String strCookieCacheID, int iCookieCacheMins, boolean bDebug){
		HttpRespons http_res;
		
		http_res = sendHttpsRequest(strURL, ScriptCache.decodeString(""), oParams, bUTF8Param, headers, strDefaultEncoding, strCookieCacheID, iCookieCacheMins, bDebug);
		if(http_res!=null){
			return http_res.getContentBytes();
		}
		return null;
	}
	
	public static final byte[] HttpGetBytes(String strURL, XHashBase oParams, boolean bUTF8Param, XHashBase headers, String strDefaultEncoding, String strCookieCacheID, int iCookieCacheMins, boolean bDebug){
		HttpRespons http_res;
		
		http_res = sendHttpRequest(strURL, ScriptCache.decodeString(""), oParams, bUTF8Param, headers, strDefaultEncoding, strCookieCacheID, iCookieCacheMins, bDebug);
		
		if(http_res!=null){
			return http_res.getContentBytes();
		}
		
		return null;
	}
	
	/**
	 * Yields null in two cases: no response at all, or content text that parseJSON rejects. A
	 * JsonValue comes back only after parseJSON reports success.
	 */
	public static final JsonValue HttpsPostJSON(String strURL, XHashBase oParams, boolean bUTF8Param, XHashBase headers, String strDefaultEncoding, String strCookieCacheID, int iCookieCacheMins, boolean bDebug){
		HttpRespons http_res;
		JsonValue json;
		
		json = null;
		http_res = sendHttpsRequest(strURL, CacheHash.decodeString(""), oParams, bUTF8Param, headers, strDefaultEncoding, strCookieCacheID, iCookieCacheMins, bDebug);
		if(http_res!=null){
			json = new JsonValue();
			// The new JsonValue is dropped when parsing fails, so a failed parse is never returned
			// as a value.
			if(!json.parseJSON(http_res.getContentText())){
				json = null;
			}
		}
		return json;
	}
	
	public static final JsonValue HttpPostJSON(String strURL, XHashBase oParams, boolean bUTF8Param, XHashBase headers, String strDefaultEncoding, String strCookieCacheID, int iCookieCacheMins, boolean bDebug){
		HttpRespons http_res;
		JsonValue json;
		
		json = null;
		http_res = sendHttpRequest(strURL, CacheHash.decodeString(""), oParams, bUTF8Param, headers, strDefaultEncoding, strCookieCacheID, iCookieCacheMins, bDebug);
		if(http_res!=null){
			json = new JsonValue();
			if(!json.parseJSON(http_res.getContentText())){
				json = null;
			}
		}
		return json;
	}
	
	public static final JsonValue HttpsGetJSON(String strURL, XHashBase oParams, boolean bUTF8Param, XHashBase headers, String strDefaultEncoding, String strCookieCacheID, int iCookieCacheMins, boolean bDebug){
		HttpRespons http_res;
		JsonValue json;
		
		json = null;
		http_res = sendHttpsRequest(strURL, ScriptCache.decodeString(""), oParams, bUTF8Param, headers, strDefaultEncoding, strCookieCacheID, iCookieCacheMins, bDebug);
		if(http_res!=null){
			json = new JsonValue();
			if(!json.parseJSON(http_res.getContentText())){
				json = null;
			}
		}
		return json;
	}

	public static final JsonValue HttpGetJSON(String strURL, XHashBase oParams, boolean bUTF8Param, XHashBase headers, String strDefaultEncoding, String strCookieCacheID, int iCookieCacheMins, boolean bDebug){
		HttpRespons http_res;
		JsonValue json;
		
		json = null;
		
		http_res = sendHttpRequest(strURL, ScriptCache.decodeString(""), oParams, bUTF8Param, headers, strDefaultEncoding, strCookieCacheID, iCookieCacheMins, bDebug);
		
		if(http_res!=null){
			json = new JsonValue();
			if(!json.parseJSON(http_res.getContentText())){
				json = null;
			}
		}
		
		return json;
	}
	
	/**
	 * Overload with a raw body: bytes and strContentType go straight to sendHttpsPostBytesRequest,
	 * and the empty-string-on-null rule of the map-based text methods still holds.
	 */
	public static final String HttpsPostText(String strURL, byte[] bytes, String strContentType, XHashBase headers, String strDefaultEncoding, String strCookieCacheID, int iCookieCacheMins, boolean bDebug){
		HttpRespons http_res;
		
		http_res = sendHttpsPostBytesRequest(strURL, bytes, strContentType, headers, strDefaultEncoding, strCookieCacheID, iCookieCacheMins, bDebug);
		if(http_res!=null){
			return http_res.getContentText();
		}
		return "";
	}
	
	public static final String HttpPostText(String strURL, byte[] bytes, String strContentType, XHashBase headers, String strDefaultEncoding, String strCookieCacheID, int iCookieCacheMins, boolean bDebug){
		HttpRespons http_res;
		
		http_res = sendHttpPostBytesRequest(strURL, bytes, strContentType, headers, strDefaultEncoding, strCookieCacheID, iCookieCacheMins, bDebug);
		if(http_res!=null){
			return http_res.getContentText();
		}
		return "";
	}
	
	/**
	 * Raw-body HTTP variant that returns null when no response comes back, like the other
	 * byte-returning methods.
	 */
	public static final byte[] HttpPostBytes(String strURL, byte[] bytes, String strContentType, XHashBase headers, String strDefaultEncoding, String strCookieCacheID, int iCookieCacheMins, boolean bDebug){
		HttpRespons http_res;
		
		http_res = sendHttpPostBytesRequest(strURL, bytes, strContentType, headers, strDefaultEncoding, strCookieCacheID, iCookieCacheMins, bDebug);
		if(http_res!=null){
			return http_res.getContentBytes();
		}
		return null;
	}
	
	public static final byte[] HttpsPostBytes(String strURL, byte[] bytes, String strContentType, XHashBase headers, String strDefaultEncoding, String strCookieCacheID, int iCookieCacheMins, boolean bDebug){
		HttpRespons http_res;
		
		http_res = sendHttpsPostBytesRequest(strURL, bytes, strContentType, headers, strDefaultEncoding, strCookieCacheID, iCookieCacheMins, bDebug);
		if(http_res!=null){
			return http_res.getContentBytes();
		}
		return null;
	}
	
	public static final JsonValue HttpsPostJSON(String strURL, byte[] bytes, String strContentType, XHashBase headers, String strDefaultEncoding, String strCookieCacheID, int iCookieCacheMins, boolean bDebug){
		HttpRespons http_res;
		JsonValue json;
		
		json = null;
		http_res = sendHttpsPostBytesRequest(strURL, bytes, strContentType, headers, strDefaultEncoding, strCookieCacheID, iCookieCacheMins, bDebug);
		if(http_res!=null){
			json = new JsonValue();
			if(!json.parseJSON(http_res.getContentText())){
				json = null;
			}
		}
		return json;
	}
	
	/**
	 * Raw-body HTTP variant with the same two null cases as the map-based JSON methods.
	 */
	public static final JsonValue HttpPostJSON(String strURL, byte[] bytes, String strContentType, XHashBase headers, String strDefaultEncoding, String strCookieCacheID, int iCookieCacheMins, boolean bDebug){
		HttpRespons http_res;
		JsonValue json;
		
		json = null;
		http_res = sendHttpPostBytesRequest(strURL, bytes, strContentType, headers, strDefaultEncoding, strCookieCacheID, iCookieCacheMins, bDebug);
		if(http_res!=null){
			json = new JsonValue();
			if(!json.parseJSON(http_res.getContentText())){
				json = null;
			}
		}
		return json;
	}
	
	/**
	 * Reads only the first part of a token and checks neither its expiry nor its digest, so the
	 * result does not show that the token is valid; checkToken does that. An empty token, or one
	 * that does not split into exactly three parts, gives null.
	 */
	public static final String getTokenAppKey(String strToken){
		final StringCollection aToken;
		
		if(!StringUtil.isEmpty(strToken)){
			// Innermost first: URL-decode, trim whitespace, pass through StringUtil.trim with a
			// second argument from ScriptCache.decodeString, base64-decode, then split with a
			// separator from CacheHash.decodeString.
			aToken = ConvertUtil.toStringColl(ConvertUtil.base64ToString(StringUtil.trim(StringUtil.decodeURL(strToken).trim(), ScriptCache.decodeString(""))), CacheHash.decodeString(""));
			if(aToken.size()==3){
				return aToken.get(0);
			}
		}
		
		return null;
	}
	
	/**
	 * lExp is in seconds, while the expiry written into the token is in milliseconds since the
	 * epoch.
	 */
	public static final String getToken(String strTokenSign, String strAppKey, String strAppSecret, long lExp){
		final String strResult;
		String strTmpAppSecret;
		final long lValidExpiryTime;

		// For example, lExp 3600 at current time T gives T + 3,600,000 ms, one hour later. A zero
		// or negative lExp gives a token that checkToken rejects as expired when it checks expiry.
		lValidExpiryTime=System.currentTimeMillis()+(lExp*1000L);
		// The raw secret never goes into the token. Only its lowercase MD5 hex is fed into the
		// digest below.
		strTmpAppSecret= EncryptUtil.getMd5Hash(strAppSecret).toLowerCase();
		// The digest is the lowercase MD5 of a string formatted by StringUtil.format from key,
		// expiry, hashed secret and strTokenSign. checkToken rebuilds it with the same format call
		// and the same argument order.
		strTmpAppSecret=EncryptUtil.getMd5Hash(StringUtil.format(CacheHash.decodeString(""), strAppKey, ConvertUtil.toString(lValidExpiryTime), strTmpAppSecret, strTokenSign)).toLowerCase();
		// Only key, expiry and digest are passed into the base64 text. strTokenSign and the secret
		// are not, so the checker must supply both again.
		strResult=ConvertUtil.stringToBase64(StringUtil.format(ScriptCache.decodeString(""), strAppKey, ConvertUtil.toString(lValidExpiryTime), strTmpAppSecret));
		
		return strResult;
	}
	
	/**
	 * Returns true only when the token decodes into exactly three parts, the first equals
	 * strAppKey, the expiry has not passed (checked only when bValidExpiryTime is set), and the
	 * digest rebuilt from strAppSecret and strTokenSign matches the third part.
	 */
	public static final boolean checkToken(String strToken, String strTokenSign, String strAppKey, String strAppSecret, boolean bValidExpiryTime){
		final String strTmpAppKey, strMd5;
		String strTmpAppSecret;
		final StringCollection aToken;
		final long lExpiryTime;
		
		if(StringUtil.isEmpty(strToken)){
			return false;
		}
		
		// Hashed exactly as in getToken so the rebuilt digest can match the one in the token.
		strTmpAppSecret= EncryptUtil.getMd5Hash(strAppSecret).toLowerCase();
		
		// Same decoding steps as getTokenAppKey, but here the StringUtil.trim argument comes from
		// CacheHash.decodeString and the separator from ScriptCache.decodeString.
		aToken = ConvertUtil.toStringColl(ConvertUtil.base64ToString(StringUtil.trim(StringUtil.decodeURL(strToken).trim(), CacheHash.decodeString(""))), ScriptCache.decodeString(""));
		if(aToken.size()!=3){
			return false;
		}
	
		strTmpAppKey = aToken.get(0);
		// The key is compared before any hashing, so a token for another key fails early. A null
		// strAppKey also fails here, since equals returns false for null.
		if(!strTmpAppKey.equals(strAppKey)){
			return false;
		}
		// Read as milliseconds, which is how getToken writes the expiry.
		lExpiryTime=ConvertUtil.toLong(aToken.get(1));
		// An expiry equal to the current millisecond already counts as expired. With
		// bValidExpiryTime false the time is not compared, but it is still fed into the digest
		// below.
		if(bValidExpiryTime && lExpiryTime<=System.currentTimeMillis()){
			return false;
		}
		
		strMd5 = aToken.get(2);
		
		// Rebuilt with the expiry parsed from the token, so a token whose expiry text was edited
		// produces a different digest and fails.
		strTmpAppSecret=EncryptUtil.getMd5Hash(StringUtil.format(CacheHash.decodeString(""), strTmpAppKey, ConvertUtil.toString(lExpiryTime), strTmpAppSecret, strTokenSign)).toLowerCase();
		
		// MessageDigest.isEqual compares the UTF-8 bytes of the two hex strings. A difference in
		// length or in any byte gives false.
		if(!MessageDigest.isEqual(strMd5.getBytes(StandardCharsets.UTF_8), strTmpAppSecret.getBytes(StandardCharsets.UTF_8))){
			return false;
		}
		
		return true;
	}

	/**
	 * Returns its argument unchanged, null included.
	 */
	public static String ALLATORIxDEMO(String s) {
		return s;
	}

	/**
	 * Returns s exactly as given, with no decoding step, null included.
	 */
	public static String decode(String s) {
		return s;
	}
}
