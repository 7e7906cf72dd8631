/*
 * Wraps one loaded plugin. initPlugin records its name, version and JAR path and builds a
 * PluginClassInfo for each exported action class; getClassInfo then finds these by name, ignoring
 * case. Resource names are resolved under the plugin's top namespace.
 */
package xos.domain;

import java.util.Map;

import xos.Util;
import xos.lang.XArrayList;
import xos.lang.XHashtable;

class PluginHolder
{
	private IPlugin plugin = null;
	private String name = null;
	private String version = null;
	private String description = null;
	private String jarPath = null;
	private XHashtable classInfos = new XHashtable();
	private XArrayList implementClasses = null;

	/**
	 * Must run before the getters; until then they return null, and getResourcePath needs the
	 * plugin to be set. strName becomes the description, while the name comes from the plugin
	 * itself.
	 */
	boolean initPlugin(String strName, IPlugin plugin)
	{
		if (plugin == null) {
			return false;
		}
		this.plugin = plugin;
		this.description = strName;
		this.name = plugin.getPluginName();
		this.version = plugin.getPluginVer();
		this.jarPath = Util.getClassJARPath(plugin.getClass());
		XHashtable actions = plugin.enumActionObject();
		if (actions != null) {
			for (Map.Entry<Object, Object> entry : actions.entrySet()) {
				// Each value must be a Class; any other type makes the cast throw
				// ClassCastException.
				classInfos.put(entry.getKey().toString(), new PluginClassInfo((Class<?>) entry.getValue()));
			}
		}
		this.implementClasses = plugin.enumIEventObject();
		return true;
	}

	PluginClassInfo getClassInfo(String className)
	{
		return (PluginClassInfo) classInfos.getValueNoCase(className, null);
	}

	IPlugin getPlugin()
	{
		return plugin;
	}

	String getName()
	{
		return name;
	}

	String getVersion()
	{
		return version;
	}

	String getDescription()
	{
		return description;
	}

	String getJarPath()
	{
		return jarPath;
	}

	String getResourcePath(String resName)
	{
		String ns = plugin.getTopNamespace().replace('.', '/');
		String res = resName.replace('\\', '/').replaceFirst("^/+", "");
		// Example: namespace "com.x" and "\img/a.png" give "com/x/img/a.png"; an empty namespace
		// gives just "img/a.png".
		return ns.isEmpty() ? res : ns + "/" + res;
	}

	XArrayList getImplementClasses()
	{
		return implementClasses;
	}
}
