/*
 * Describes one exported method: the Method plus a PluginParamInfo for each parameter in
 * declaration order, read once at construction.
 */
package xos.domain;

import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.ArrayList;
import java.util.List;

class PluginMethodInfo
{
	Method method = null;

	List<PluginParamInfo> params = new ArrayList<PluginParamInfo>();

	PluginMethodInfo(Method method)
	{
		this.method = method;
		for (Parameter p : method.getParameters()) {
			params.add(new PluginParamInfo(p.getName(), p.getType()));
		}
	}
}
