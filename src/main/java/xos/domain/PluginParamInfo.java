/*
 * Name and type of one exported method parameter, filled by PluginMethodInfo.
 */
package xos.domain;

class PluginParamInfo
{
	String name = null;

	Class<?> type = null;

	PluginParamInfo(String name, Class<?> type)
	{
		this.name = name;
		this.type = type;
	}
}
