/*
 * Discovers plugins when the manager is constructed and then serves them to the rest of the domain
 * layer. The constructor scans a plugin directory for jar files and a site-configured list of
 * class names, and wraps each initialized IPlugin in a PluginHolder. It publishes the finished
 * table in a single assignment. Callers reach plugins by lower-cased name to invoke exported
 * methods reflectively (after annotation and permission checks, with arguments decoded from JSON),
 * to generate client-side script stubs for an exported class, and to read HTML, text or binary
 * resources. HTML resources pass through the plugin's own pre-render hook, then path-macro
 * substitution, then embedded script evaluation. In developer mode resources are first looked up
 * through a per-plugin directory map read from an XML file, and otherwise through the class
 * loader.
 */
package xos.domain;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.dom4j.Document;
import org.dom4j.Element;

import xos.ConvertUtil;
import xos.FileUtil;
import xos.JsonUtil;
import xos.OSinfo;
import xos.StringUtil;
import xos.Util;
import xos.XmlUtil;
import xos.ajax.ExportClass;
import xos.ajax.ExportMethod;
import xos.core.action.CoreAction;
import xos.http.ClientActionBase;
import xos.http.HttpContext;
import xos.json.JsonValue;
import xos.lang.StringCollection;
import xos.lang.XArrayList;
import xos.lang.XHashBase;
import xos.lang.XHashtable;
import xos.lang.XListHash;
import xos.lang.XOSException;
import xos.script.ScriptUtil;
import xos.thread.RWHashtable;

class PluginManager
{

	/**
	 * Extension-to-MIME-type table shared by all instances and filled lazily on the first
	 * getMimeType call; null means it has not been loaded yet.
	 */
	private static XHashtable mimeTypes = null;
	
	/**
	 * Lower-cased plugin name to PluginHolder. initPlugins sets it once during construction, and
	 * every lookup below dereferences it without a null check.
	 */
	private RWHashtable plugins = null;
	
	/**
	 * Generated class-script bodies keyed by plugin, class and the forWXA flag. Nothing here
	 * removes entries, so each variant is built at most once per manager instance.
	 */
	private RWHashtable htmlCache = new RWHashtable();
	
	/**
	 * Developer-mode map from lower-cased plugin name to a root directory, read lazily by
	 * getDevResourcePath; null means not read yet.
	 */
	private XHashtable pluginPaths = null;

	/**
	 * Fills a local table and assigns the field only at the end, so no reader sees a half-built
	 * table; the null guard makes a second call do nothing.
	 */
	private void initPlugins() {
		if (plugins == null) {
			RWHashtable newPlugins = new RWHashtable();
			// 初始化导出的类对象
			String strPath;
			// Web-site apps resolve the plugin directory under the web-info path; other apps use
			// the site path itself.
			if (Util.isWebSiteApp()) {
				strPath = Util.addWebInfoPathToFileName(ClientActionBase.ALLATORIxDEMO_4(""));
			} else {
				strPath = Util.getSitePath();
			}
			File file = new File(strPath);
			// When the path is not a directory the jar scan is skipped entirely and only
			// configured classes are loaded.
			if (file.isDirectory()) {
				IPlugin plugin;
				PluginHolder pluginHolder;
				String pluginKey;
				String strMsg;
				String[] files = file.list();
				// Each listed name is resolved against strPath again; subdirectories fail the
				// isFile test and are ignored.
				for (Integer i = 0 ; i < files.length; i++) {
					file = new File(strPath + CoreAction.ALLATORIxDEMO("")
							+ files[i]);
					if (file.isFile()) {
						try {
							// loadPlugin yields null for files that don't match its naming rule,
							// and init() must also return true before the plugin is considered at
							// all; neither case is logged.
							plugin = loadPlugin(file.getPath());
							if ((plugin != null) && (plugin.init())) {
								boolean validPlugin = true;
								boolean loaded = false;
								// Only outside developer mode, and only when release encryption
								// validation is on, does the jar have to pass Util.isReatorJAR;
								// otherwise every initialized plugin counts as valid.
								if (!Util.isDeveloperMode()) {
									if (Util.isRelease_ValidEncrypt()) {
										validPlugin = Util.isReatorJAR(file
												.getPath());
									}
								}
								if (validPlugin) {
									pluginHolder = new PluginHolder();
									if (pluginHolder
											.initPlugin(file.getName(), plugin)) {
										loaded = true;
										// Jar plugins are keyed by the holder's name, lower-cased,
										// which is the form every lookup in this class uses.
										pluginKey = pluginHolder.getName()
												.toLowerCase();
										newPlugins.put(pluginKey, pluginHolder);
										Util.appendDebugLog(
												ClientActionBase.ALLATORIxDEMO_4(""),
												file.getPath(),
												pluginHolder.getJarPath());
									}
								}
								// Reached when the plugin initialized but failed validation or the
								// holder's initPlugin.
								if (!loaded) {
									strMsg = String.format(
											CoreAction.ALLATORIxDEMO(""),
											file.getPath());
									Util.appendDebugLog(strMsg);
								}
							}
						} catch (Exception e) {
							strMsg = String
									.format(ClientActionBase.ALLATORIxDEMO_4(""),
											file.getPath(),
											ConvertUtil.toString(e));
							Util.appendDebugLog(strMsg);
						}
					}
				}
			}
			// 初始化配置的类对象
			StringCollection siteClasses = ConvertUtil
					.toStringColl(Util.getSiteConfigString("",
							""));
			String className;
			Class clazz;
			boolean load;
			IPlugin plugin;
			PluginHolder pluginHolder;
			String pluginName;
			String strMsg;
			Integer cnt = siteClasses.size();
			if (cnt > 0) {
				for (Integer i = 0; i < cnt; i++) {
					className = siteClasses.get(i);
					try {
						load = false;
						plugin = null;
						// An unknown class name throws here and is logged in the catch; a class
						// that doesn't implement IPlugin leaves plugin null and is logged as not
						// loaded.
						clazz = Class.forName(className);
						if (clazz != null) {
							if (IPlugin.class.isAssignableFrom(clazz)) {
								plugin = (IPlugin) Util.newInstance(clazz);
							}
						}
						if ((plugin != null) && (plugin.init())) {
							pluginName = plugin.getPluginName();
							pluginHolder = new PluginHolder();
							if (pluginHolder.initPlugin(pluginName, plugin)) {
								load = true;
								newPlugins.put(pluginName.toLowerCase(), pluginHolder);
								Util.appendDebugLog(CoreAction.ALLATORIxDEMO("")
										+ className + ClientActionBase.ALLATORIxDEMO_4("") + pluginName);
							}
						}
						if (!load) {
							strMsg = String.format(CoreAction.ALLATORIxDEMO(""),
									className);
							Util.appendDebugLog(strMsg);
						}
					} catch (Exception e) {
						strMsg = String.format(ClientActionBase.ALLATORIxDEMO_4(""), className,
								ConvertUtil.toString(e));
						Util.appendDebugLog(strMsg);
					}
				}
			}

			plugins = newPlugins;

		}
	}

	/**
	 * Shared by every invoke overload. Resolves the class info, requires ExportClass on the class
	 * and ExportMethod on the method, runs checkAccess, builds the argument array and calls the
	 * method reflectively. An unknown plugin, class or method skips all of this and reaches the
	 * final throw.
	 */
	private Object invokeMethod(String pluginName
									, String className
									, String strMethodName
									, Object params) throws XOSException {
		PluginMethodInfo methodInfo;
		PluginClassInfo classInfo = this
				.getPluginClassInfo(pluginName, className);
		if (classInfo != null) {
			methodInfo = classInfo.methods.get(strMethodName);
			if (methodInfo != null) {
				ExportClass ec = classInfo.clazz.getAnnotation(ExportClass.class);
				// A class without ExportClass is refused even though it is registered with the
				// plugin, so only annotated classes are callable from here.
				if (ec == null) {
					throw new XOSException(CoreAction.ALLATORIxDEMO("")
												, ClientActionBase.ALLATORIxDEMO_4("")
												+ className
												+ CoreAction.ALLATORIxDEMO(""));
				} else {
					ExportMethod em = methodInfo.method
							.getAnnotation(ExportMethod.class);
					if (em == null) {
						throw new XOSException(ClientActionBase.ALLATORIxDEMO_4("")
												, CoreAction.ALLATORIxDEMO("")
												+ className
												+ ClientActionBase.ALLATORIxDEMO_4("")
												+ strMethodName
												+ CoreAction.ALLATORIxDEMO(""));
					}
					// 权限检测
					this.checkAccess(className, strMethodName, methodInfo.method, ec, em);
				}
				// Arguments come either positionally from a StringCollection (value i for
				// parameter i) or by parameter name from an XHashBase; any other params type
				// leaves every argument null. A null params makes getClass throw inside the try,
				// which is reported as a conversion XOSException.
				Integer pcnt = methodInfo.params.size();
				Object[] paramObjs = new Object[pcnt];
				Object paramVal;
				PluginParamInfo paramInfo;
				String strValue;
				try {
					for (Integer i = 0; i < pcnt; i++) {
						// Clears the array first, so any parameter with no supplied value is
						// passed as null.
						paramObjs[i] = null;
					}
					Object objValue;
					String paramName;
					for (Integer i = 0; i < pcnt; i++) {
						paramInfo = methodInfo.params.get(i);
						paramVal = null;
						if (StringCollection.class
								.isAssignableFrom(
										params.getClass())) {
							StringCollection sc = (StringCollection) params;
							// Positions past the end of the collection stay null, so sending fewer
							// values than parameters is accepted; a primitive parameter would then
							// fail at invoke.
							if (i < sc.size()) {
								paramVal = sc.get(i);
							}
						} else if (XHashBase.class
								.isAssignableFrom(params.getClass())) {
							XHashBase hash = (XHashBase) params;
							paramName = paramInfo.name;
							paramVal = hash.get(paramName);
						}
						// Each value is taken as a JSON string and converted to the declared
						// parameter type; for example the positional values "5" and "\"abc\""
						// against (int a, String b) become 5 and abc.
						if (paramVal != null) {
							strValue = paramVal.toString();
							objValue = JsonUtil.jsonToObject(strValue,
									paramInfo.type);
							paramObjs[i] = objValue;
						} else if (paramInfo.name
								.startsWith(ClientActionBase.ALLATORIxDEMO_4(""))) {
							paramObjs[i] = null;
						}
					}
				} catch (Exception ex) {
					throw new XOSException(CoreAction.ALLATORIxDEMO("")
												, className
												+ ClientActionBase.ALLATORIxDEMO_4("")
												+ strMethodName
												+ CoreAction.ALLATORIxDEMO(""));
				}
				Object result = null;
				try {
					// setAccessible lets exported methods that are not public be invoked too.
					methodInfo.method.setAccessible(true);
					// Static methods get a null target; instance methods get a fresh object per
					// call, so no instance state carries between calls. If newInstance returns
					// null the call is skipped and null is returned.
					boolean isStatic = (methodInfo.method.getModifiers() & Modifier.STATIC) > 0;
					if (isStatic) {
						result = methodInfo.method.invoke(null, paramObjs);
					} else {
						Object createObj = Util.newInstance(classInfo.clazz);
						if (createObj != null) {
							result = methodInfo.method
									.invoke(createObj, paramObjs);
						}
					}
					return result;
				} catch (Exception ex) {
					throw new XOSException(ClientActionBase.ALLATORIxDEMO_4(""),
							ConvertUtil.toString(ex));
				}
			}
		}
		throw new XOSException(CoreAction.ALLATORIxDEMO(""),
				ClientActionBase.ALLATORIxDEMO_4("")
				+ className + CoreAction.ALLATORIxDEMO("")
				+ strMethodName + ClientActionBase.ALLATORIxDEMO_4(""));
	}

	/**
	 * Returns script text that declares a variable holding one remote-call stub per exported
	 * method of the class. The per-class body is cached; the variable prefix, path root and WXA
	 * wrapper are added on every call. An empty varName selects a default name built from plugin
	 * and class plus the web site path as root; otherwise the current request's URL site path is
	 * the root. Null is returned when the plugin or class is unknown.
	 */
	String buildClientScript(String pluginName
								, String className
								, String varName
								, boolean forWXA) {
		String result = null;
		String strPathRoot = "";
		if (StringUtil.isEmpty(varName)) {
			varName = ClientActionBase.ALLATORIxDEMO_4("") + pluginName
					+ CoreAction.ALLATORIxDEMO("") + className
					+ ClientActionBase.ALLATORIxDEMO_4("");
			strPathRoot = Domain.getWebSitePath();
		} else {
			strPathRoot = HttpContext.getHttpContext().getUrlSitePath();
		}
		strPathRoot = FileUtil.trimEndPathSeparator(strPathRoot);
		String key = CoreAction.ALLATORIxDEMO("") + pluginName
				+ ClientActionBase.ALLATORIxDEMO_4("") + className
				+ CoreAction.ALLATORIxDEMO("") + ConvertUtil.toString(forWXA)
				+ ClientActionBase.ALLATORIxDEMO_4("");
		// The key includes forWXA because the two variants produce different bodies for the same
		// class.
		String classScript = (String) htmlCache.get(key);
		if (classScript == null) {
			PluginHolder pluginHolder = (PluginHolder) this.getPlugins().get(
					pluginName.toLowerCase());
			if (pluginHolder != null) {
				PluginClassInfo ci = pluginHolder.getClassInfo(className);
				if (ci != null) {
					// 逐个生成远程调用JS代码
					StringBuilder sb = new StringBuilder();
					String jsName;
					PluginMethodInfo mi;
					ExportMethod em;
					String methodName;
					Integer pcnt;
					String paramName;
					PluginParamInfo pi;
					String callerName;
					StringBuilder strParams;
					StringBuilder strCallParams;
					// A class without ExportClass produces an empty body, which is still cached
					// below.
					ExportClass ec = ci.clazz.getAnnotation(ExportClass.class);
					if (ec != null) {
						// The map key is the default script name of each method; a non-empty
						// ExportMethod.methodName overrides it, and methods without ExportMethod
						// are left out of the script.
						for (Map.Entry<String, PluginMethodInfo> entry: ci.methods.entrySet()) {
							callerName = entry.getKey();
							mi = entry.getValue();
							// Two fragments are built per method; strParams is always emitted,
							// while strCallParams is emitted only when forWXA is false.
							strParams = new StringBuilder();
							strCallParams = new StringBuilder();
							// 如果有方法名设定，则按照方法名设定的名字还做远程调用函数名
							em = mi.method
									.getAnnotation(ExportMethod.class);
							if (em != null) {
								if (em.methodName().length() > 0) {
									callerName = em.methodName();
								}
								jsName = callerName.replace(CoreAction.ALLATORIxDEMO(""),
										ClientActionBase.ALLATORIxDEMO_4(""))
										+ CoreAction.ALLATORIxDEMO("");
								strParams.append(jsName);
								jsName = callerName.replace(ClientActionBase.ALLATORIxDEMO_4(""),
										CoreAction.ALLATORIxDEMO(""))
										+ ClientActionBase.ALLATORIxDEMO_4("");
								strCallParams.append(jsName);
								pcnt = mi.params.size();
								// Parameter names go into both fragments in declared order;
								// strCallParams gets a separator only between names, so a method
								// with parameters (a, b) gets exactly one.
								for (Integer i = 0; i < pcnt; i++) {
									paramName = mi.params.get(i).name;
									strParams.append(paramName);
									strParams.append(CoreAction.ALLATORIxDEMO(""));
									strCallParams.append(paramName);
									if (i < (pcnt - 1)) {
										strCallParams
												.append(ClientActionBase.ALLATORIxDEMO_4(""));
									}
								}
								strParams.append(CoreAction.ALLATORIxDEMO(""));
								strParams.append(ClientActionBase.ALLATORIxDEMO_4(""));
								strCallParams.append(CoreAction.ALLATORIxDEMO(""));
								strCallParams.append(ClientActionBase.ALLATORIxDEMO_4(""));
								strParams.append(CoreAction.ALLATORIxDEMO(""));
								methodName = ClientActionBase.ALLATORIxDEMO_4("")
										+ callerName.replace(CoreAction.ALLATORIxDEMO(""),
												ClientActionBase.ALLATORIxDEMO_4(""))
										+ CoreAction.ALLATORIxDEMO("");
								strParams.append(methodName);
								strCallParams.append(ClientActionBase.ALLATORIxDEMO_4(""));
								methodName = CoreAction.ALLATORIxDEMO("")
										+ callerName.replace(ClientActionBase.ALLATORIxDEMO_4(""),
												CoreAction.ALLATORIxDEMO(""))
										+ ClientActionBase.ALLATORIxDEMO_4("");
								strCallParams.append(methodName);
								// Second pass over the same parameters, appending each name after
								// a fixed prefix to both fragments.
								for (Integer i = 0; i < pcnt; i++) {
									pi = mi.params.get(i);
									paramName = pi.name;
									strParams.append(CoreAction.ALLATORIxDEMO(""));
									strCallParams.append(ClientActionBase.ALLATORIxDEMO_4(""));
									strParams.append(paramName);
									strCallParams.append(paramName);
								}
								strParams.append(CoreAction.ALLATORIxDEMO(""));
								strCallParams.append(ClientActionBase.ALLATORIxDEMO_4(""));
								sb.append(strParams.toString());
								if (!forWXA) {
									sb.append(strCallParams.toString());
								}
							}
						}
						// 拼接远程调用JS类
						jsName = pluginName + CoreAction.ALLATORIxDEMO("") + className;
						if (!forWXA) {
							sb.append(ClientActionBase.ALLATORIxDEMO_4(""));
							sb.append(CoreAction.ALLATORIxDEMO(""));
						} else {
							sb.append(ClientActionBase.ALLATORIxDEMO_4(""));
							sb.append(CoreAction.ALLATORIxDEMO(""));
						}
						methodName = ClientActionBase.ALLATORIxDEMO_4("") + jsName + ""
								+ CoreAction.ALLATORIxDEMO("");
						sb.append(methodName);
					}
					classScript = sb.toString();
					htmlCache.put(key, classScript);
				}
			}
		}
		// forWXA adds a header before the variable declaration and a closing line naming varName
		// after the path root.
		if (classScript != null) {
			StringBuilder sbScript = new StringBuilder();
			if (forWXA) {
				sbScript.append(ClientActionBase.ALLATORIxDEMO_4(""));
				sbScript.append(CoreAction.ALLATORIxDEMO(""));
			}
			String jsVar = ClientActionBase.ALLATORIxDEMO_4("") + varName
					+ CoreAction.ALLATORIxDEMO("");
			sbScript.append(jsVar);
			sbScript.append(classScript);
			jsVar = ClientActionBase.ALLATORIxDEMO_4("") + strPathRoot
					+ CoreAction.ALLATORIxDEMO("");
			sbScript.append(jsVar);
			if (forWXA) {
				jsVar = ClientActionBase.ALLATORIxDEMO_4("") + varName
						+ CoreAction.ALLATORIxDEMO("");
				sbScript.append(jsVar);
			}
			result = sbScript.toString();
		}
		return result;
	}

	/**
	 * Builds a JSON array with one item per loaded plugin: version, jar path, name and
	 * description, plus three main attributes from the jar manifest. If the jar can't be opened,
	 * for example for a configured class that isn't in a jar, the error is ignored and the item is
	 * still added without those attributes.
	 */
	JsonValue getPluginsInfo() {
		JsonValue result = new JsonValue();
		RWHashtable plugins = this.getPlugins();
		if (plugins != null) {
			PluginHolder pluginHolder;
			String path;
			JsonValue item;
			StringCollection keys = plugins.keysToStrColl();
			Integer cnt = keys.size();
			for (Integer i = 0; i < cnt; i++) {
				String key = keys.get(i);
				pluginHolder = (PluginHolder) plugins.get(key);
				path = Util.getClassJARPath(pluginHolder.getPlugin()
						.getClass());
				item = new JsonValue();
				item.setAttrValue(CoreAction.ALLATORIxDEMO("")
						, pluginHolder.getVersion());
				item.setAttrValue(ClientActionBase.ALLATORIxDEMO_4("")
						, path);
				item.setAttrValue(CoreAction.ALLATORIxDEMO("")
						, pluginHolder.getName());
				item.setAttrValue(ClientActionBase.ALLATORIxDEMO_4("")
						, pluginHolder.getDescription());
				try {
					JarFile jarFile = new JarFile(path);
					if (jarFile != null) {
						Manifest manifest = jarFile.getManifest();
						if (manifest != null) {
							Attributes attrs = manifest.getMainAttributes();
							if (attrs != null) {
								item.setAttrValue(CoreAction.ALLATORIxDEMO("")
										, attrs.getValue(ClientActionBase.ALLATORIxDEMO_4("")));
								item.setAttrValue(CoreAction.ALLATORIxDEMO("")
										, attrs.getValue(ClientActionBase.ALLATORIxDEMO_4("")));
								item.setAttrValue(CoreAction.ALLATORIxDEMO("")
										, attrs.getValue(ClientActionBase.ALLATORIxDEMO_4("")));
							}
						}
					}
				} catch (Exception ex) {
				}
				result.appendArrItemByRef(item);
			}
		}
		return result;
	}

	/**
	 * Plain accessor; the table is filled by the constructor, so it is not loaded lazily here.
	 */
	private RWHashtable getPlugins() {
		return plugins;
	}
	
	private void checkAccess(String strClassName
							, String strMethodName
							, Method method
							, ExportClass ec
							, ExportMethod em) throws XOSCloseWindowException {

		// 版权判断
		switch (ec.copyrightState()) {
		case ValidCopyright:
			// Nothing here reads a result from Domain.validCopyright, so the call itself decides
			// whether to stop the invocation.
			Domain.validCopyright(ec.moduleID());
			break;
		default:
			break;
		}

		// 权限判断
		switch (em.rightState()) {
		// Login only requires a logged-in session.
		case Login:
			if (!Domain.isLogin()) {
				throw new XOSCloseWindowException(CoreAction.ALLATORIxDEMO("")
						, String.format(ClientActionBase.ALLATORIxDEMO_4("")));
			}
			break;
		// ValidRight first requires login, then Domain.validRight for the class's moduleID and the
		// method's rightID; either failure throws XOSCloseWindowException.
		case ValidRight:
			if (!Domain.isLogin()) {
				throw new XOSCloseWindowException(CoreAction.ALLATORIxDEMO("")
						, String.format(ClientActionBase.ALLATORIxDEMO_4("")));
			} else if (!Domain.validRight(ec.moduleID()
					, em.rightID())) {
				throw new XOSCloseWindowException(CoreAction.ALLATORIxDEMO("")
						, String.format(ClientActionBase.ALLATORIxDEMO_4("")));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The Object cast selects the private dispatcher; without it this overload would resolve to
	 * itself and recurse.
	 */
	Object invokeMethodAsJson(String pluginName
							, String className
							, String strMethodName
							, XHashtable params) throws XOSException {
		return this.invokeMethodAsJson(pluginName
				, className, strMethodName, (Object) params);
	}
	
	/**
	 * Loads every plugin eagerly, so each manager instance performs the full directory and
	 * configuration scan and holds its own table.
	 */
	public PluginManager() {
		this.initPlugins();
	}
	
	/**
	 * Returns null when either the plugin or the class is unknown; pluginName must not be null
	 * because it is lower-cased before the lookup.
	 */
	private PluginClassInfo getPluginClassInfo(String pluginName
											, String className) {
		PluginClassInfo result = null;
		PluginHolder pluginHolder = (PluginHolder) this.getPlugins().get(
				pluginName.toLowerCase());
		if (pluginHolder != null) {
			result = pluginHolder.getClassInfo(className);
		}
		return result;
	}
	
	/**
	 * Positional variant; the cast routes to the private invokeMethod taking Object.
	 */
	Object invokeMethod(String pluginName
						, String className
						, String strMethodName
						, StringCollection strValues) throws XOSException {
		return this.invokeMethod(pluginName
				, className, strMethodName, (Object) strValues);
	}
	
	/**
	 * Positional variant; the cast routes to the private invokeMethodAsJson taking Object.
	 */
	Object invokeMethodAsJson(String pluginName
							, String className
							, String strMethodName
							, StringCollection strValues) throws XOSException {
		return this.invokeMethodAsJson(
				pluginName, className, strMethodName, (Object) strValues);
	}

	/**
	 * Derives a class name from the jar file title through two text replacements and loads it with
	 * Class.forName. It accepts the class only when it implements IPlugin and its own jar location
	 * equals the scanned path, ignoring case. The jar must therefore already be on the class path,
	 * because no loader is created here. Any exception, or a class found in a different jar,
	 * yields null.
	 */
	private IPlugin loadPlugin(String path)
	{
		IPlugin result = null;
		if (path != null)
		{
			// Only files ending in the configured extension are considered; others return null
			// immediately.
			if (path.toLowerCase().endsWith(CoreAction.ALLATORIxDEMO("")))
			{
				// 以约定的规则查找类名：jar包名+
				String className = FileUtil.getFileTitle(path);
					className = className.replace(ClientActionBase.ALLATORIxDEMO_4(""), CoreAction.ALLATORIxDEMO(""));
					className = className.replace(ClientActionBase.ALLATORIxDEMO_4(""), CoreAction.ALLATORIxDEMO(""));
					try {
					Class clazz = Class.forName(className);
					if (clazz != null) {
						if (IPlugin.class.isAssignableFrom(clazz)) {
							// 找到类的JAR文件真实路径
							String jarPath = Util.getClassJARPath(clazz);
							// The class's jar path is made absolute and URL-decoded so it can be
							// compared with the directory listing's path form.
							jarPath = StringUtil.decodeURL(new File(jarPath).getAbsolutePath());
							if (path.equalsIgnoreCase(jarPath)) {
								result = (IPlugin) Util
										.newInstance(clazz);
							}
						}
					}
					
				} catch (Exception e) {
				}
			}
		}
		return result;
	}

	/**
	 * Invokes, then turns the result into a JSON string unless it is a dom4j Document, which is
	 * returned unchanged; a null result stays null.
	 */
	private Object invokeMethodAsJson(String pluginName
							, String className
							, String strMethodName
							, Object params) throws XOSException {
		Object result = null;
		result = this.invokeMethod(pluginName
				, className, strMethodName, params);
		try {
			if (result != null) {
				Class rc = result.getClass();
				if (rc != Document.class) {
					result = JsonUtil
							.objToJSONString(result);
				}
			} else {
				result = null;
			}
		} catch (Exception ex) {
			throw new XOSException(CoreAction.ALLATORIxDEMO("")
					, ClientActionBase.ALLATORIxDEMO_4("")
					+ ConvertUtil.toString(ex));
		}
		return result;
	}

	/**
	 * Invokes, then returns a Document result as is or converts any other result with
	 * JsonUtil.objToXMLNodeDoc under a fixed root name; null stays null.
	 */
	private Document invokeMethodAsXml(String pluginName
							, String className
							, String strMethodName
							, Object params) throws XOSException {
		Document result = null;

		Object resObj = null;

		resObj = this.invokeMethod(pluginName
				, className, strMethodName, params);
		try {
			if (resObj != null) {
				Class rc = resObj.getClass();
				if (rc == Document.class) {
					result = (Document) resObj;
				} else {
					result = JsonUtil.objToXMLNodeDoc(
							resObj, CoreAction.ALLATORIxDEMO(""));
				}
			}
		} catch (Exception ex) {
			throw new XOSException(ClientActionBase.ALLATORIxDEMO_4("")
					, CoreAction.ALLATORIxDEMO("")
					+ ConvertUtil.toString(ex));
		}
		return result;
	}

	/**
	 * Positional variant; the cast routes to the private invokeMethodAsXml taking Object.
	 */
	Document invokeMethodAsXml(String pluginName
				, String className
				, String strMethodName
				, StringCollection strValues) throws XOSException {
		return this.invokeMethodAsXml(pluginName
						, className
						, strMethodName
						, (Object) strValues);
	}

	/**
	 * Named-argument variant; the cast routes to the private invokeMethodAsXml taking Object.
	 */
	Document invokeMethodAsXml(String pluginName
			, String className
			, String strMethodName
			, XHashtable params) throws XOSException {
		return this.invokeMethodAsXml(pluginName
							, className
							, strMethodName
							, (Object) params);
	}

	/**
	 * Named-argument variant; the cast routes to the private invokeMethod taking Object.
	 */
	Object invokeMethod(String pluginName
			, String className
			, String strMethodName
			, XHashtable params) throws XOSException {
		return this.invokeMethod(pluginName
				, className
				, strMethodName
				, (Object) params);
	}

	/**
	 * parseCodeSign returns the text with marked regions cut out and records each region in sps as
	 * an insert offset (key) and inner text (value). Each inner text is trimmed and looked up as a
	 * macro name without regard to case, defaulting to an empty string. Returns null when macros
	 * is null.
	 */
	String replaceMacros(String html
								, XHashBase macros)
	{
		String result = null;
		if (macros != null) {
			XListHash sps = new XListHash();
			StringBuilder sb = new StringBuilder();
			String codeFlag = StringUtil.parseCodeSign(
					html, ClientActionBase.ALLATORIxDEMO_4(""),
					CoreAction.ALLATORIxDEMO(""), sps);
			sb.append(codeFlag);
			if (sps.size() > 0) {
				try {
					StringCollection keys = sps.keysToStrColl();
					StringCollection values = sps.valuesToStrColl();
					Integer pos;
					String script;
					int cnt = values.size() - 1;
					// Inserts from the last region to the first so earlier offsets stay valid;
					// with regions at offsets 5 and 12, inserting at 12 first leaves offset 5
					// untouched.
					for (Integer i = cnt; i >= 0; i--) {
						pos = ConvertUtil.toInt(keys.get(i.intValue()));
						script = values.get(i);
						script = macros.getValueNoCase(script.trim(),
								"").toString();
						sb.insert(pos, script);
					}
				} catch (Exception ex) {
				}
			}
			result = sb.toString();
		}
		return result;
	}

	/**
	 * Two passes with different marker pairs. The first evaluates all its blocks in one
	 * ScriptUtil.eval call and puts each non-empty result back at its block's offset. The second
	 * evaluates its blocks only for their side effects, so those regions vanish from the output.
	 * On Android apps the HTML is returned unchanged.
	 */
	String processScripts(String html)
	{
		if (!Util.isAndroidApp()) {
			XListHash sps = new XListHash();
			StringBuilder sb = new StringBuilder();
			String codeFlag = StringUtil.parseCodeSign(
										html, ClientActionBase.ALLATORIxDEMO_4(""),
										CoreAction.ALLATORIxDEMO(""), sps);
			sb.append(codeFlag);
			if (sps.size() > 0) {
				try {
					StringCollection keys = sps.keysToStrColl();
					StringCollection values = sps.valuesToStrColl();
					XHashBase results = ScriptUtil.eval(values);
					String key;
					Object resObj;
					String strValue;
					Integer pos;
					if (results != null) {
						int cnt = values.size() - 1;
						for (Integer i = cnt; i >= 0; i--) {
							// Results are keyed by each block's index as a string, "0", "1" and so
							// on, and processed from the last index down so offsets stay valid.
							key = ConvertUtil.toString(i.intValue());
							resObj = results.get(key);
							if (resObj != null) {
								strValue = resObj.toString();
								if (strValue.length() > 0) {
									pos = ConvertUtil.toInt(keys.get(i.intValue()));
									sb.insert(pos, strValue);
								}
							}
						}
					}
				} catch (Exception ex) {
					String strErr = String.format(
							ClientActionBase.ALLATORIxDEMO_4(""),
							ConvertUtil.toJSString(ex));
					// On an evaluation error the formatted message is placed at the very start of
					// the output and the blocks are not reinserted.
					sb.insert(0, strErr);
				}
			}
			html = sb.toString();

			// The second pass parses the output of the first pass, so text produced by first-pass
			// scripts can contain second-pass markers.
			sps = new XListHash();
			sb = new StringBuilder();
			codeFlag = StringUtil.parseCodeSign(
										html, CoreAction.ALLATORIxDEMO(""),
										ClientActionBase.ALLATORIxDEMO_4(""), sps);
			sb.append(codeFlag);
			if (sps.size() > 0) {
				try {
					StringCollection values = sps.valuesToStrColl();
					ScriptUtil.eval(values);
				} catch (Exception ex) {
					String strErr = String.format(
							CoreAction.ALLATORIxDEMO(""),
							ConvertUtil.toJSString(ex));
					sb.insert(0, strErr);
				}
			}
			html = sb.toString();
		}
		return html;
	}

	/**
	 * Applies the plugin's embed or page pre-render hook, then path macros, then scripts, in that
	 * order. An unknown plugin skips only the hook. Any exception is swallowed and the last value
	 * reached is returned.
	 */
	String preRenderHtml(String pluginName
							, String pageID
							, String html
							, boolean isEmbed) {
		String result = html;
		try {
			PluginHolder pluginHolder = (PluginHolder) this.getPlugins().get(
					pluginName.toLowerCase());
			if (pluginHolder != null) {
				if (isEmbed) {
					result = pluginHolder.getPlugin().preRenderEmbedHTML(
							pageID, result);
				} else {
					result = pluginHolder.getPlugin().preRenderHTML(pageID,
							result);
				}
			}
			// 替换路径宏
			result = this.applyPathMacros(result);
			// 执行脚本
			result = this.processScripts(result);
		} catch (Exception ex) {
		}
		return result;
	}

	/**
	 * Supplies two macros, one for the web site path and one for the web app store path.
	 */
	String applyPathMacros(String html)
	{
		XHashtable macros = new XHashtable();
		macros.put(ClientActionBase.ALLATORIxDEMO_4(""),
				Domain.getWebSitePath());
		macros.put(CoreAction.ALLATORIxDEMO(""),
				Domain.getWebAppStorePath());
		return this.replaceMacros(html, macros);
	}

	/**
	 * Returns false when no plugin is registered under the lower-cased name; otherwise the
	 * plugin's own answer.
	 */
	boolean processHttpHandler(String pluginName
							, String funName
							, String url
							, Object params
							, HttpContext context) {
		PluginHolder pluginHolder = (PluginHolder) this.getPlugins().get(
				pluginName.toLowerCase());
		return pluginHolder != null
				? pluginHolder.getPlugin().processHttpHandler(funName, url, params, context)
				: false;
	}

	/**
	 * On first use reads an XML config file, a different file on macOS. A missing file or one with
	 * the wrong root becomes an empty document, so the map ends up empty. Each child element with
	 * a non-empty key and value attribute adds a lower-cased key. A resource then resolves to that
	 * plugin's root joined with the holder's resource path, and the result is returned only when
	 * that file exists; otherwise null.
	 */
	String getDevResourcePath(String pluginName, String remoteFile) {
		String result = null;
		if (pluginPaths == null) {
			XHashtable newPluginPaths = new XHashtable();
			String configFileName = CoreAction.ALLATORIxDEMO("");
			if (OSinfo.isMacOS() || OSinfo.isMacOSX()) {
				configFileName = ClientActionBase.ALLATORIxDEMO_4("");
			}
			Document doc = XmlUtil.loadFile(configFileName);
			if (doc != null) {
				if (!XmlUtil.isValidRoot(doc, CoreAction.ALLATORIxDEMO(""))) {
					doc = null;
				}
			}
			if (doc == null) {
				doc = XmlUtil.createDocument(ClientActionBase.ALLATORIxDEMO_4(""));
			}
			// 初始化各根路径信息
			Element subElem;
			String key, val;
			Element rootElem = doc.getRootElement();
			List<Element> el = rootElem.elements();
			if (el != null) {
				int cnt = el.size();
				for (Integer i = 0; i < cnt; i++) {
					subElem = el.get(i);
					key = XmlUtil.getAttrAsString(subElem
							, CoreAction.ALLATORIxDEMO(""), "");
					val = XmlUtil.getAttrAsString(subElem
							, ClientActionBase.ALLATORIxDEMO_4(""), "");
					if ((key.length() > 0) && (val.length() > 0)) {
						newPluginPaths.put(key.toLowerCase()
								, val);
					}
				}
			}

			// Assigned even when empty, so the file is read at most once per instance.
			pluginPaths = newPluginPaths;
		}

		if (pluginPaths != null) {
			String key = pluginName.toLowerCase();
			String val = (String) pluginPaths.get(key);
			if (val != null) {
				PluginHolder holder = (PluginHolder) this.getPlugins().get(key);
				if (holder != null) {
					String subVal = "";
					// The holder's resource path is used only when remoteFile starts with a fixed
					// prefix; any other name leaves subVal empty and the method returns null.
					if (remoteFile.startsWith(CoreAction.ALLATORIxDEMO(""))) {
						subVal = holder.getResourcePath(remoteFile);
					}
					if (!subVal.isEmpty()) {
						subVal = subVal.replace(ClientActionBase.ALLATORIxDEMO_4(""), CoreAction.ALLATORIxDEMO(""));
						// Trailing separators are trimmed from the root before joining, so a root
						// with or without one gives the same path.
						subVal = StringUtil.trimEnd(val, ClientActionBase.ALLATORIxDEMO_4(""))
								+ CoreAction.ALLATORIxDEMO("") + subVal;
						boolean valid = FileUtil.isExistFile(subVal);
						if (valid) {
							result = subVal;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Unlike invokeMethod, this does not require ExportClass, so any class known to the plugin
	 * holder can be instantiated. An unknown class throws XOSException, and construction failures
	 * are rethrown with the exception text.
	 */
	Object createInstance(String pluginName, String className)
			throws XOSException {
		PluginClassInfo pi = this.getPluginClassInfo(pluginName, className);
		if (pi == null) {
			throw new XOSException(ClientActionBase.ALLATORIxDEMO_4(""),
					CoreAction.ALLATORIxDEMO("") + className
							+ ClientActionBase.ALLATORIxDEMO_4(""));
		}
		Object result = null;
		try {
			result = Util.newInstance(pi.clazz);
		} catch (Exception e) {
			throw new XOSException(CoreAction.ALLATORIxDEMO(""),
					ConvertUtil.toString(e));
		}
		if (result == null) {
			result = null;
		}
		return result;
	}
	
	/**
	 * Matches without regard to case, because keys are stored lower-cased.
	 */
	boolean containsPlugin(String pluginName) {
		boolean result = false;
		String n = pluginName.toLowerCase();
		if (this.getPlugins().containsKey(n)) {
			result = true;
		}
		return result;
	}
	
	/**
	 * In developer mode the developer directory is tried first, and an empty file there counts as
	 * not found. Otherwise the resource is read through the class loader at the holder's resource
	 * path. Found HTML is then pre-rendered. Returns an empty string when nothing is found or any
	 * step throws.
	 */
	String getResourceHtml(String pluginName
							, String resName
							, boolean isEmbed) {
		String result = "";
		try {
			PluginHolder pluginHolder = (PluginHolder) this.getPlugins().get(
					pluginName.toLowerCase());
			if (pluginHolder != null) {
				// 读取引用模块原始HTML
				boolean foundHTML = false;
				if (Util.isDeveloperMode()) {
					String devFileName = this.getDevResourcePath(
							pluginName, resName);
					if (devFileName != null) {
						if (devFileName.length() > 0) {
							result = FileUtil.streamToString(
									devFileName, ClientActionBase.ALLATORIxDEMO_4(""));
							if (result.length() > 0) {
								foundHTML = true;
							}
						}
					}
				}
				if (!foundHTML) {
					String realResName = pluginHolder.getResourcePath(
							resName);
					InputStream streams = PluginManager.class
							.getClassLoader().getResourceAsStream(
									realResName);
					if (streams != null) {
						result = FileUtil.streamToString(streams,
								StringUtil.getCurResEncoding());
						streams.close();
						foundHTML = true;
					}
				}
				if (foundHTML) {
					result = this.preRenderHtml(pluginName, resName, result,
							isEmbed);
				}
			}
		} catch (Exception ex) {
		}
		return result;
	}
	
	/**
	 * Developer directory first, then the class loader. The buffer is sized from available() and
	 * filled by repeated reads. Any exception makes the result null.
	 */
	byte[] readResourceBytes(String pluginName, String remoteFile) {
		byte[] result = null;
		try {
			boolean foundRes = false;
			if (Util.isDeveloperMode()) {
				String devFile = this.getDevResourcePath(pluginName,
						remoteFile);
				if (devFile != null) {
					if (devFile.length() > 0) {
						result = FileUtil.streamToBinArray(devFile);
						if (result.length > 0) {
							foundRes = true;
						}
					}
				}
			}
			if (!foundRes) {
				PluginHolder pluginHolder = (PluginHolder) this.getPlugins()
						.get(pluginName.toLowerCase());
				if (pluginHolder != null) {
					String strFile = pluginHolder.getResourcePath(remoteFile);
					InputStream streams = PluginManager.class.getClassLoader()
							.getResourceAsStream(strFile);
					if (streams != null) {
						Integer len = streams.available();
						result = new byte[len];
						Integer offset = 0;
						Integer readed = 0;
						while (offset < len) {
							readed = streams.read(result, offset, len - offset);
							offset += readed;
						}
						streams.close();
					}
				}
			}
		} catch (Exception ex) {
			result = null;
		}
		return result;
	}
	
	/**
	 * The first call loads the table from a class-path resource. Each line splits into fields, and
	 * only lines with exactly two fields are used: the second, lower-cased, is the extension key
	 * and the first is the type. The file's extension is lower-cased and trimmed before the
	 * lookup, and null is returned for unknown extensions.
	 */
	static String getMimeType(String fileName) {
		if (mimeTypes == null) {
			mimeTypes = new XHashtable();
			InputStream streams = PluginManager.class.getClassLoader()
					.getResourceAsStream(ClientActionBase.ALLATORIxDEMO_4(""));
			if (streams != null) {
				String mimeTypesText = FileUtil.streamToString(streams,
						StringUtil.getCurResEncoding());
				StringCollection lines = ConvertUtil.toStringColl(
						mimeTypesText, CoreAction.ALLATORIxDEMO(""));
				String line;
				String key;
				StringCollection mts;
				for (int i = 0; i < lines.size(); i++) {
					line = lines.get(i);
					mts = ConvertUtil.toStringColl(line, ClientActionBase.ALLATORIxDEMO_4(""));
					if (mts.size() == 2) {
						key = mts.get(1).toLowerCase();
						mimeTypes.put(key, mts.get(0));
					}
				}
			}
		}
		String ext = FileUtil.getFileExt(fileName).toLowerCase();
		ext = StringUtil.trim(ext, CoreAction.ALLATORIxDEMO(""));
		return (String) mimeTypes.get(ext);
	}
	
	/**
	 * Same lookup order as getResourceHtml but without pre-rendering; returns an empty string when
	 * nothing is found or an error occurs.
	 */
	String readResourceText(String pluginName, String resName) {
		String result = "";
		try {
			boolean foundRes = false;
			if (Util.isDeveloperMode()) {
				String devFileName = this.getDevResourcePath(pluginName,
						resName);
				if (devFileName != null) {
					if (devFileName.length() > 0) {
						result = FileUtil.streamToString(
								devFileName,
								StringUtil.getCurResEncoding());
						if (result.length() > 0) {
							foundRes = true;
						}
					}
				}
			}
			if (!foundRes) {
				PluginHolder pluginHolder = (PluginHolder) this.getPlugins()
						.get(pluginName.toLowerCase());
				if (pluginHolder != null) {
					String realResName = pluginHolder
							.getResourcePath(resName);
					InputStream streams = PluginManager.class
							.getClassLoader().getResourceAsStream(
									realResName);
					if (streams != null) {
						result = FileUtil.streamToString(streams,
								StringUtil.getCurResEncoding());
						streams.close();
						foundRes = true;
					}
				}
			}
		} catch (Exception ex) {
		}
		return result;
	}
	
	/**
	 * For an interface, returns a new instance of every class recorded by any plugin holder that
	 * implements it. A null type or a non-interface gives an empty list. A class that fails to
	 * instantiate, or yields null, is skipped without stopping the scan.
	 */
	XArrayList getImplementations(Class<?> intfType) {
		XArrayList result = new XArrayList();
		if (intfType != null) {
			if (intfType.isInterface()) {
				RWHashtable plugins = this.getPlugins();
				if (plugins != null) {
					XArrayList ks = plugins.keys();
					Integer cnt = ks.size();
					PluginHolder holder;
					String key;
					if (cnt > 0) {
						for (Integer i = 0; i < cnt; i++) {
							key = ks.get(i).toString();
							holder = (PluginHolder) plugins.get(key);
							if (holder != null) {
								if (holder.getImplementClasses() != null) {
									Class<?> implClass;
									// 每个插件
									int implCnt = holder.getImplementClasses()
											.size();
									if (implCnt > 0) {
										for (Integer j = 0; j < implCnt; j++) {
											try {
												implClass = (Class<?>) holder
														.getImplementClasses()
														.get(j);
												if (intfType
														.isAssignableFrom(implClass)) {
													Object impl = Util
															.newInstance(implClass);
													if (impl != null) {
														result.add(impl);
													}
												}
											} catch (Exception ex) {
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return result;
	}
}
