/*
 * Holds one exported class and its ExportMethod-annotated public methods by name, in the order
 * getMethods returns them, read once by reflection.
 */
package xos.domain;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import xos.ajax.ExportMethod;

class PluginClassInfo
{
	Class<?> clazz = null;

	Map<String, PluginMethodInfo> methods = new LinkedHashMap<String, PluginMethodInfo>();

	PluginClassInfo(Class<?> clazz)
	{
		this.clazz = clazz;
		// public methods, the inherited ones (e.g. of FileAjaxBase) included
		for (Method m : clazz.getMethods()) {
			if (m.getAnnotation(ExportMethod.class) != null) {
				// Keyed by name only, so among overloaded exported methods the last one seen
				// replaces the others.
				methods.put(m.getName(), new PluginMethodInfo(m));
			}
		}
	}
}
