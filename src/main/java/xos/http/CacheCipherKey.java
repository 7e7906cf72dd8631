package xos.http;

import xos.EncryptUtil;

/**
 * 客户端离线缓存文件的DES3密钥与向量(每个进程生成一次)
 */
class CacheCipherKey
{
	private static String key1 = null;
	private static String key2 = null;

	static synchronized String Key1()
	{
		if (key1 == null) {
			key1 = EncryptUtil.generateDES3KeyString();
		}
		return key1;
	}

	static synchronized String Key2()
	{
		if (key2 == null) {
			key2 = EncryptUtil.generateDES3IVString();
		}
		return key2;
	}
}
