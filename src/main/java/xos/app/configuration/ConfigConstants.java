package xos.app.configuration;

final class ConfigConstants
{
	static final String EMPTY_STRING = "";
	
	static final String ROOT_ELEMENT_NAME = "xos.platform.config";
	
	
	static final String RUNTIME_INFO_NAME = "runtimeInfo";
	
	// This class should never be instantiated.
	private ConfigConstants() {}
}
