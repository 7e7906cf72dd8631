/*
 * Derives the DES3 key and IV for the client cache from the user.home property, so both stay the
 * same across restarts for the same user.
 */
package xos.http;

import xos.EncryptUtil;

/**
 * 客户端缓存文件(会话ID、登录信息、调用结果)的DES3密钥与向量: 由本机用户目录导出,
 * 重启后仍能读出以前保存的缓存(ClientActionBase 用它离线登录与读取结果)
 */
class CacheCipherKey
{
	private static String getSeed()
	{
		return System.getProperty("user.home", "");
	}

	static String Key1()
	{
		return EncryptUtil.convertDES3Key(getSeed());
	}

	static String Key2()
	{
		return EncryptUtil.convertDES3IV(getSeed());
	}
}
